/*
 * Reads a Java properties file, whose path is given to the constructor or setter, into a
 * caller-supplied map that describes an API proxy. loadProxyConfigDetails fills top-level keys:
 * the overwrite flag, version, template and destination folders, swagger file name and filter. It
 * also fills a nested "proxy" map with name, description, virtual hosts and per-target endpoint
 * lists. Target names and service names are comma-separated lists paired by position into
 * TargetObject entries. Their name_service prefixes feed the endpoint lists and the joined
 * "targetEndpoint" string. The target fields are overwritten on every call and are left holding
 * the last target's values.
 */
package com.valsaro.utils;

import com.valsaro.apigee.TargetObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The Class ProxyEndpointConfig.
 */
public final class ProxyEndpointConfig {

	/**
	 * Instantiates a new proxy config of proxybundle config file.
	 * 
	 * @param proxyConfigFile
	 *            the proxy config file
	 */
	public ProxyEndpointConfig(final String proxyConfigFile) {
		// Only the path is stored; the file is not opened until loadProxyConfigDetails runs.
		this.setProxyConfigFile(proxyConfigFile);
	}

	/** The proxy config file. */
	private String proxyConfigFile = "";
	/**
	 * Starts as the raw target.name list, then is reassigned to each target's name in the final
	 * loop of the load method.
	 */
	String targetName;
	String targetServiceName;
	/**
	 * Prefix built as name + "_" + service, e.g. "orders" and "svc" give "orders_svc".
	 */
	String tgtfilePrefix;
	String tgtproxyEndPoint;
	/**
	 * Replaced with a fresh list on each load, holding one entry per target name.
	 */
	private ArrayList<TargetObject> targets;

	/** The class logger. */
	final static Logger log = Logger.getLogger(ProxyEndpointConfig.class);

	/**
	 * Sets the proxy config file.
	 * 
	 * @param proxyConfigFile
	 *            the new proxy config file
	 */
	public void setProxyConfigFile(final String proxyConfigFile) {
		this.proxyConfigFile = proxyConfigFile;
	}

	/**
	 * Load proxy config details.
	 * 
	 * @param proxyCfgDtls
	 *            the proxy cfg dtls
	 * @throws FileNotFoundException
	 *             the file not found exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void loadProxyConfigDetails(final Map<String, Object> proxyCfgDtls)
			throws FileNotFoundException, IOException {
		log.debug("Start - ProxyConfig.loadProxyConfigDetails");
		Properties prop = new Properties();
		// The stream is opened before the try, so a missing file throws before there is anything
		// to close; the finally closes it even when parsing fails.
		InputStream input = new FileInputStream(this.proxyConfigFile);
		// load a properties file
		try {
			prop.load(input);
		} finally {
			input.close();
		}

		// Absent keys fall back to "true" and "v1".
		proxyCfgDtls.put("overwritefiles",
				prop.getProperty("proxy.overwritefiles", "true"));
		proxyCfgDtls.put("version", prop.getProperty("proxy.version", "v1"));
		
		// With code.template.rootFolder "/tpl" on Unix this gives "/tpl/CoreAPI/Common"; an absent
		// key concatenates as "null/CoreAPI/Common".
		proxyCfgDtls.put("proxyCommonCodeTemplateRootFolder",
                prop.getProperty("code.template.rootFolder") + File.separatorChar
                        + "CoreAPI" + File.separatorChar + "Common");
        proxyCfgDtls.put("proxyCodeTemplateRootFolder", prop
                .getProperty("code.template.rootFolder"));
		proxyCfgDtls.put("proxyCodeDestinationRootFolder",
				prop.getProperty("code.destination.rootFolder") + File.separatorChar + "CoreAPI");
		proxyCfgDtls.put("swaggerFileName",
				prop.getProperty("swagger.File.Name"));
		
		
		

		// Proxy element Map
		Map<String, Object> proxy = new HashMap<String, Object>();
		// The map is registered before it is filled, so later puts into it are visible through
		// proxyCfgDtls.
		proxyCfgDtls.put("proxy", proxy);
		proxy.put("name", prop.getProperty("proxy.name"));

		proxy.put("description", prop.getProperty("proxy.description"));
		proxy.put("HTTPTargetConnection",
				prop.getProperty("proxy.HTTPTargetConnection"));
		List<String> virtualHostList = new ArrayList<String>();
		proxy.put("virtualHostList", virtualHostList);
		// "default,secure" yields two hosts; tokens are not trimmed, and empty tokens between
		// commas are skipped.
		String vHosts = prop.getProperty("proxy.virtualHostList", "default");
		StringTokenizer list = new StringTokenizer(vHosts, ",");
		while (list.hasMoreElements()) {
			virtualHostList.add(list.nextToken());
		}

		// Target Endpoint element
		List<String> targetEndpointList = new ArrayList<String>();
		proxy.put("targetEndpointList", targetEndpointList);
		List<String> targetEndpointNameList = new ArrayList<String>();
		proxy.put("targetEndpointNameList", targetEndpointNameList);
		 // Block to allow multiple targets
	    List<String> targetProxyEndpointList = new ArrayList<String>();
	    proxy.put("targetProxyEndpointList", targetProxyEndpointList);
	    // Defaults to "true"; any other value, compared case-insensitively, selects the
	    // single-target branch.
	    proxy.put("targetIsmultitarget", prop.getProperty("target.ismultitarget","true"));
	    boolean bIsMultipleTargets = ((String) proxy.get("targetIsmultitarget")).equalsIgnoreCase("true");
	    // target.name and target.service.name must be present in both branches, and
	    // target.proxyendpoint.name in the multi-target one; a null value throws
	    // NullPointerException when it is split or trimmed.
	    targetName=prop.getProperty("target.name");
	    targetServiceName=prop.getProperty("target.service.name"); 
	    tgtproxyEndPoint=(prop.getProperty("target.proxyendpoint.name"));
	    
	    if (bIsMultipleTargets){
	        targets = new ArrayList<TargetObject>();
	        String targetNames[] = targetName.split(",");
	          String targetServiceNames[] = targetServiceName.split(",");
	          String descriptions [] = targetName.split(",");
	          String uris [] = targetName.split(",");
	          // Proxy endpoint names are added untrimmed, and their count is independent of the
	          // number of targets.
	          String tgtproxyEndPoints [] = tgtproxyEndPoint.split(",");
	          for(String endpointName : tgtproxyEndPoints){
	        	  targetProxyEndpointList.add(endpointName);
	          }
	          // Names pair with service names by index, so the service list needs at least as many
	          // entries as the name list or indexing throws; extra service names are ignored.
	          // "a,b" with "s1,s2" gives prefixes "a_s1" and "b_s2".
	          for (int i = 0; i<targetNames.length; i++){
	        	  tgtfilePrefix =  targetNames[i].trim() + "_" + targetServiceNames[i].trim();
	          TargetObject targetObject = new TargetObject( targetNames[i].trim(), targetServiceNames[i].trim(),descriptions [i].trim(),uris [i].trim(), tgtfilePrefix, "");
	          targets.add(targetObject);  
	          }
	        
	      }
	    else{
	        // The whole strings are used as one target, so commas in them stay in the name.
	        tgtfilePrefix =  targetName.trim() + "_" + targetServiceName.trim();
	        targets = new ArrayList<TargetObject>();
	        TargetObject targetObject = new TargetObject(targetName.trim(), targetServiceName.trim(), targetName.trim(), targetName.trim(), tgtfilePrefix, "");
	        targets.add(targetObject);
	      }
	    String endPoint="";
	    for(TargetObject target: targets) {
	    	  targetName = target.getName();
	    	targetServiceName = target.getServiceName();
	    	tgtfilePrefix = target.getFilePrefix();
	  		// For prefix "a_s1" this adds "a_s1" and "a_s1_Target,default".
	  		targetEndpointList.add(tgtfilePrefix);
	  		targetEndpointNameList.add(tgtfilePrefix + "_Target,default");
	  		// The first prefix is assigned directly and each later one is appended after a comma,
	  		// so the example above ends as "a_s1,b_s2".
	  		if(endPoint!=""){
	  			endPoint= endPoint + "," + tgtfilePrefix;
	  		}else{
	  			endPoint=tgtfilePrefix;
	  		}
	    }
		proxyCfgDtls.put("targetEndpoint", endPoint);

		
		// Stored as null when policy.filter is absent.
		proxyCfgDtls.put("filter", prop.getProperty("policy.filter") );

		log.debug("End - ProxyConfig.loadProxyConfigDetails");
	}

}
