package com.valsaro.apigee;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generates the common files shared by the proxies, from the template that the policy.filter
 * entry policyTemplate names, under CoreAPI/Common of the template root.
 */
public final class CommonsGen {

	final Configuration templateCfg = new Configuration();

	// Template folder path, relative to the template root folder
	private final String tmplCommon = "CoreAPI" + "/Common" + "/";

	private final String STR_POLICY_TEMPLATE = "policyTemplate";
	private final String STR_POLICY_NAME = "policyName";
	private final String STR_VERSION = "version";
	private final String STR_ENTRY_SEPARATOR = ",";
	private final String STR_VALUE_SEPARATOR = "=";

	private final String FTL_FILE_EXT = ".ftl";
	private final String XML_FILE_EXT = ".xml";

	private final String FLDR_COMMON = "Common";
	private final String FLDR_POLICIES = "policies";

	static final Logger log = Logger.getLogger(CommonsGen.class);

	/**
	 * Splits the policy.filter value, "key=value,key=value", into a map with trimmed keys and
	 * values. An absent or blank filter gives an empty map.
	 */
	public Map<String, String> createMap(String filter) {
		log.debug("Start - CommonsGen.createMap");
		Map<String, String> filterMap = new HashMap<String, String>();
		if (filter != null && !filter.trim().isEmpty()) {
			for (String entry : filter.split(STR_ENTRY_SEPARATOR)) {
				// Entries without '=', such as the empty one after a trailing comma, are skipped.
				String pair[] = entry.split(STR_VALUE_SEPARATOR, 2);
				if (pair.length == 2) {
					filterMap.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		log.debug("End - CommonsGen.createMap");
		return filterMap;
	}

	/**
	 * Processes CoreAPI/Common/<policyTemplate>.xml.ftl into
	 * <destRootFolder>/Common/<version>/policies/<policyName>.xml, with the filter's entries and
	 * the version as its data. Without a policyTemplate nothing is written.
	 */
	public void generateCommonsCode(String templateRootFolder, String filter, String destRootFolder, String version)
			throws IOException, TemplateException {
		log.debug("Start - CommonsGen.generateCommonsCode");

		Map<String, Object> data = new HashMap<String, Object>(createMap(filter));
		String policyTemplate = (String) data.get(STR_POLICY_TEMPLATE);
		if (policyTemplate != null) {
			templateCfg.setTemplateLoader(new FileTemplateLoader(new File(templateRootFolder)));
			Template template = templateCfg.getTemplate(tmplCommon + policyTemplate + XML_FILE_EXT + FTL_FILE_EXT);

			// Example: destination "/out/CoreAPI", version "v1" and policyName "CheckKey" give
			// "/out/CoreAPI/Common/v1/policies/CheckKey.xml".
			String dstPolicies = destRootFolder + File.separatorChar + FLDR_COMMON + File.separatorChar + version
					+ File.separatorChar + FLDR_POLICIES;
			new File(dstPolicies).mkdirs();
			String dstFileName = dstPolicies + File.separatorChar + data.get(STR_POLICY_NAME) + XML_FILE_EXT;
			log.debug("Common Policy File Name - " + dstFileName);

			data.put(STR_VERSION, version);
			Writer file = new FileWriter(dstFileName);
			try {
				template.process(data, file);

				file.flush();
			} finally {
				file.close();
			}
		}

		log.debug("End - CommonsGen.generateCommonsCode");
	}
}
