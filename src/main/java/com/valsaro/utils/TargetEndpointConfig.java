package com.valsaro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The Class TargetEndpointConfig.
 */
public final class TargetEndpointConfig {

	/**
	 * Instantiates a new target config.
	 * 
	 * @param targetConfigFile
	 *            the target config file
	 */
	public TargetEndpointConfig(final String targetConfigFile) {
		this.setTargetConfigFile(targetConfigFile);
	}

	/** The target config file. */
	private String targetConfigFile = "";

	/** The class logger. */
	final static Logger log = Logger.getLogger(TargetEndpointConfig.class);

	/**
	 * Sets the target config file.
	 * 
	 * @param targetConfigFile
	 *            the new target config file
	 */
	public void setTargetConfigFile(final String targetConfigFile) {
		this.targetConfigFile = targetConfigFile;
	}

	/**
	 * Load target config details.
	 * 
	 * @param targetConfigDtls
	 *            the target config dtls
	 * @throws FileNotFoundException
	 *             the file not found exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void loadTargetConfigDetails(
			final Map<String, Object> targetConfigDtls)
			throws FileNotFoundException, IOException {
		log.debug("Start - TargetConfig.loadTargetConfigDetails");
		Properties prop = new Properties();
		// This reads the same keys as ProxyEndpointConfig for version, multi-target flag, service
		// name and root folders, with the same defaults.
		InputStream input = new FileInputStream(this.targetConfigFile);
		try {
			prop.load(input);
		} finally {
			input.close();
		}
		targetConfigDtls.put("version", prop.getProperty("proxy.version", "v1"));
		targetConfigDtls
				.put("targetPath", prop.getProperty("target.service.URI"));
		targetConfigDtls.put("targetDescription",
				prop.getProperty("target.description"));
		targetConfigDtls.put("targetName", prop.getProperty("target.name"));
		
		targetConfigDtls.put("targetOverwritefiles", prop.getProperty("target.overwritefiles", "true"));
		// Stored as the raw string, defaulting to "true"; no interpretation happens here.
		targetConfigDtls.put("targetIsmultitarget", prop.getProperty("target.ismultitarget","true"));
		targetConfigDtls.put("targetServiceName",  prop.getProperty("target.service.name"));
		// The comma list of proxy endpoint names is stored unsplit.
		targetConfigDtls.put("targetProxyMap",   prop.getProperty("target.proxyendpoint.name"));
		

		// If code.template.rootFolder is absent, concatenation yields a path starting with "null".
		targetConfigDtls.put("targetCommonCodeTemplateRootFolder",
                prop.getProperty("code.template.rootFolder") + File.separatorChar
                        + "CoreAPI" + File.separatorChar + "Common");
        targetConfigDtls.put("targetCodeTemplateRootFolder", prop
                .getProperty("code.template.rootFolder"));

		targetConfigDtls.put("targetCodeDestinationRootFolder",
				prop.getProperty("code.destination.rootFolder") + File.separatorChar + "CoreAPI");
		log.debug("End - TargetConfig.loadTargetConfigDetails");
	}

}
