/*
 * Builds an API proxy bundle on disk from a proxy config file and a Swagger file, mostly by
 * running FreeMarker templates from a template root folder. run loads the config to generate
 * common files through CommonsGen, then a second ProxyCodeGen's generateProxyCode writes the
 * proxy, and that instance's API list is handed to TargetCodeGen for the target endpoint.
 * generateProxyCode fills the shared proxyCfgDtls map, sets the destination folder fields and
 * points the template loader at the template root; the template and copy steps that follow depend
 * on all three. processProxyTemplate runs after the policy, XSL and JSC steps because it lists the
 * files they wrote. Templated files that already exist are kept unless overwritefiles is "true";
 * XSL and JSC copies are written without that check.
 */
package com.valsaro.apigee;

import com.valsaro.utils.ProxyEndpointConfig;
import com.valsaro.utils.ProxySwaggerDetails;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public final class ProxyCodeGen {

	/**
	 * getTemplate names are resolved against the template root only after generateProxyCode
	 * installs the FileTemplateLoader, so no template can be loaded before that call.
	 */
	final Configuration templateCfg = new Configuration();
	/**
	 * Data model shared by every step: ProxyEndpointConfig and ProxySwaggerDetails fill it,
	 * processProxyEndpointTemplate adds policyTemplate and policyName, and the endpoint and
	 * route-rule templates receive the whole map.
	 */
	final Map<String, Object> proxyCfgDtls = new HashMap<>();

	// Template folder paths, relative to the template root folder
	private final String tmplApiFragflows = "CoreAPI" + "/Proxy" + "/flowfragments" + "/";
	private final String tmplPolicies = "CoreAPI" + "/Proxy" + "/policies" + "/";
	private final String tmplProxies = "CoreAPI" + "/Proxy" + "/proxies" + "/";
	/**
	 * These paths serve both as FreeMarker template names relative to the loader root and,
	 * prefixed with the template root folder, as file-system folders to list.
	 */
	private final String tmplResourcesXSL = "CoreAPI" + "/Proxy" + "/resources" + "/xsl" + "/";
	private final String tmplResourcesJSC = "CoreAPI" + "/Proxy" + "/resources" + "/jsc" + "/";
	private final String tmplProxy = "CoreAPI" + "/Proxy" + "/";

	private final String STR_NAME = "name";
	private final String STR_UNDERSCORE = "_";
	private final String STR_API = "api";

	private final String FTL_FILE_EXT = ".ftl";
	private final String XSLT_FILE_EXT = ".xslt";
	private final String XML_FILE_EXT = ".xml";
	private final String JS_FILE_EXT = ".js";
	private final String EMPTY_STRING = "";

	private final String ENDPOINT_XML_SUFFIX = "Endpoint.xml";

	private final String FLDR_RESOURCES = "resources";
	private final String FLDR_XSL = "xsl";
	private final String FLDR_XSD = "xsd";
	private final String FLDR_JSC = "jsc";
	private final String FLDR_JAVA = "java";
	private final String  FLDR_POLICIES="policies"; 
	
	/**
	 * Template file-name markers: a template containing GET_ is used only for GET APIs, one
	 * containing ALL_ for every API, and one with neither only for non-GET APIs; the marker is
	 * removed from the output name.
	 */
	private final String STR_ALL = "ALL_";
	private final String STR_GET = "GET_";

	/**
	 * Empty until createDestinationFolderStructure sets them, so every writing step must run after
	 * it.
	 */
	private String dstApiFragflows = EMPTY_STRING;
	private String dstPolicies = EMPTY_STRING;
	private String dstProxies = EMPTY_STRING;
	private String dstResourcesXSL = EMPTY_STRING;
	private String dstResourcesJSC = EMPTY_STRING;
	private String dstResourcesXsd = EMPTY_STRING;
	private String dstResourcesJava = EMPTY_STRING;
	
	/**
	 * Stays null until generateProxyCode reads the "apis" entry; run passes the second instance's
	 * list to TargetCodeGen.
	 */
	private List<Map<String, String>> apiList = null;

	public List<Map<String, String>> getApiList() {
		return apiList;
	}

	/**
	 * Set from the overwritefiles config value; when false, each templated output that already
	 * exists is left untouched.
	 */
	private boolean bOverwritefiles = false;
	static final Logger log = Logger.getLogger(ProxyCodeGen.class);

	/**
	 * args[0] is the proxy config file path; calling with no arguments throws
	 * ArrayIndexOutOfBoundsException before any work is done.
	 */
	public static void main(String[] args) throws Exception {


		System.out.println("Working Directory = " +
				System.getProperty("user.dir"));
		
		// Sets up log4j console output so the debug messages below are printed.
		BasicConfigurator.configure();
		String path = args[0];

		System.out.println(path);

		ProxyCodeGen codeGen = new ProxyCodeGen();
		codeGen.run(path);

	}

	/**
	 * This instance loads the config only to read the common-generation settings; the proxy itself
	 * is built by a fresh instance that reloads the same file into its own map, so this instance's
	 * apiList stays null.
	 */
	private void run(String path) throws Exception {
		ProxyEndpointConfig proxyCfg = new ProxyEndpointConfig(path);
		proxyCfg.loadProxyConfigDetails(proxyCfgDtls);

		log.debug("Start - CommonGen.Generating common files");
		CommonsGen commonGen = new CommonsGen();

		String sourceDir = (String) proxyCfgDtls.get("proxyCodeTemplateRootFolder");
		String filterString = (String) proxyCfgDtls.get("filter");
		String destDir = (String) proxyCfgDtls.get("proxyCodeDestinationRootFolder");
		String version = (String) proxyCfgDtls.get("version");
		commonGen.generateCommonsCode(sourceDir, filterString, destDir, version);

		log.debug("Start - ProxyCodeGen.Generating API Proxy");
		// A separate instance is used, so its proxyCfgDtls and destination fields start empty and
		// do not mix with this one's map.
		ProxyCodeGen codeGen = new ProxyCodeGen();
		codeGen.generateProxyCode(path);

		// Generate TargetEndpoint
		TargetCodeGen targetGen = new TargetCodeGen();
		// Must follow generateProxyCode, which is where getApiList gets its value.
		targetGen.setApiList(codeGen.getApiList());
		targetGen.generateTargetEndpointCode(path);

		log.debug("End - ProxyCodeGen.Generating API Proxy");
	}

	/*
	 * Return a list of file names in the folder whose extension is ''ext'' The
	 * file extension will be removed if ''removeFileExt'' is ''true''
	 */
	private List<String> getFileList(String rootFolder, String ext, boolean removeFileExt) {
		// Any exception yields null rather than an empty list; File.list returns null when the
		// folder is missing or unreadable, and the loop then fails and lands in the catch.
		try {
			log.debug("Start - ProxyCodeGen.getFileList");
			List<String> fileList = new ArrayList<String>();
			File file = new File(rootFolder);
			String[] fileNames = file.list();
			for (String fileName : fileNames) {
				if (fileName.endsWith(ext)) {
					if (removeFileExt) {
						// replace removes every occurrence of ext, not just the suffix; for
						// example "a.xml" with ".xml" gives "a".
						fileName = fileName.replace(ext, EMPTY_STRING);
					}
					fileList.add(fileName);
				}
			}
			log.debug("End - ProxyCodeGen.getFileList");
			return fileList;
		} catch (Exception e) {
			return null;
		}

	}

	/*
	 * Copies a file from source folder to destination folder
	 */
	private static void copyFileUsingFileStreams(String srcFileName, String dstFileName) throws IOException {
		// The destination is created or truncated; bytes are moved through a 1 KB buffer until
		// read returns -1 at end of file.
		log.debug("Start - ProxyCodeGen.copyFileUsingFileStreams");

		File source = new File(srcFileName);
		File dest = new File(dstFileName);
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
		log.debug("End - ProxyCodeGen.copyFileUsingFileStreams");
	}

	/*
	 * XSL Code Generation logic
	 */
	private void createXSLResources(List<Map<String, String>> apiList) throws IOException {

		log.debug("Start - ProxyCodeGen.createXSLResources");

		// The template folder path ends in "/" and the file name is appended after another
		// separator.
		String rootFolder = (String) proxyCfgDtls.get("proxyCodeTemplateRootFolder") + File.separatorChar
				+ tmplResourcesXSL;

		// A missing or unreadable template folder gives null, and the null check below then skips
		// all XSL work.
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		// Loop thru APIs
		if (fileList != null)
			for (Map<String, String> apiMap : apiList) {
				String apiName = apiMap.get(STR_NAME);
				String verb = apiMap.get("verb");

				// For each template in the "resources/xsl" folder
				for (String fileName : fileList) {
					// Applies the GET_/ALL_ marker rule; for a GET API, a template with neither
					// marker is skipped.
					if (verb.equalsIgnoreCase("GET")) {
						if (fileName.contains(STR_GET) || fileName.contains(STR_ALL)) {
						} else {
							continue;
						}
					} else {
						if (fileName.contains(STR_GET)) {
							continue;
						}
					}

					String srcFileName = rootFolder + File.separatorChar + fileName;
					// Example: API "orders" and template "GET_transform.xslt.ftl" give
					// "orders_transform.xslt" in resources/xsl. The replace calls act on the whole
					// path, so a ".ftl", "GET_" or "ALL_" inside the API name or folder is removed
					// too.
					String dstFileName = dstResourcesXSL + File.separatorChar + apiName + (STR_UNDERSCORE + fileName);
					dstFileName = dstFileName.replace(FTL_FILE_EXT, EMPTY_STRING);
					dstFileName = dstFileName.replace(STR_GET, EMPTY_STRING);
					dstFileName = dstFileName.replace(STR_ALL, EMPTY_STRING);

					// The template is copied as is, not run through FreeMarker, so any template
					// syntax in it reaches the output unchanged.
					copyFileUsingFileStreams(srcFileName, dstFileName);
				}
			}
		log.debug("End - ProxyCodeGen.createXSLResources");
	}

	/*
	 * Process each template in the policies folder for every API
	 */
	private void processPolicyTemplates(List<Map<String, String>> apiList) throws IOException, TemplateException {
		log.debug("Start - ProxyCodeGen.processPolicyTemplates");
		String rootFolder = (String) proxyCfgDtls.get("proxyCodeTemplateRootFolder") + File.separatorChar+tmplPolicies;
		// Unlike the XSL and JSC steps, a null list is iterated here without a check.
		List<String> tmplfiles = getFileList(rootFolder, FTL_FILE_EXT, false);
		for (String tmplFile : tmplfiles) {
			// Each template is loaded once and reused for every API that selects it.
			Template template = templateCfg.getTemplate(tmplPolicies + tmplFile);

			for (Map<String, String> apiMap : apiList) {
				String apiName = apiMap.get(STR_NAME);
				String verb = apiMap.get("verb");

				if (verb.equalsIgnoreCase("GET")) {
					if (tmplFile.contains(STR_GET) || tmplFile.contains(STR_ALL)) {
					} else {
						continue;
					}
				} else {
					if (tmplFile.contains(STR_GET)) {
						continue;
					}
				}

				// If the targeted policies file already exists then skip
				String dstPoliciesFile = dstPolicies + File.separatorChar + apiName + (STR_UNDERSCORE + tmplFile);
				dstPoliciesFile = dstPoliciesFile.replace(FTL_FILE_EXT, EMPTY_STRING);
				dstPoliciesFile = dstPoliciesFile.replace(STR_GET, EMPTY_STRING);
				dstPoliciesFile = dstPoliciesFile.replace(STR_ALL, EMPTY_STRING);
				if (!(new File(dstPoliciesFile).exists()) || bOverwritefiles) {

					Map<String, Object> apiDtls = new HashMap<>();
					apiDtls.put(STR_API, apiMap);
					// Pick the proxy endpoint mapped to this API ("endpoint|apiName"),
					// falling back to the first target endpoint
					Map<String, Object> proxy = (HashMap<String, Object>) proxyCfgDtls.get("proxy");
					// Each entry must contain a "|" separating an endpoint from an API name, since
					// listVal[1] is read whenever the endpoint part is non-empty; split takes a
					// regex, so the pipe is escaped.
					List<String> targetProxyEndpointList = (ArrayList<String>) proxy.get("targetProxyEndpointList");
					List<String> targetEndpointList = (ArrayList<String>) proxy.get("targetEndpointList");
					String proxyEndPoint = "";
					String val = "";
					String[] listVal = null;
					// The loop does not stop on a match, so the last entry naming this API wins.
					for (int i = 0; i < targetProxyEndpointList.size(); i++) {
						val = targetProxyEndpointList.get(i);
						listVal = val.split("\\|");
						if (!listVal[0].isEmpty() && apiName.equals(listVal[1].trim())) {
							proxyEndPoint = listVal[0].trim();
						}
					}
					
					// This identity test relies on proxyEndPoint still referring to the initial
					// literal when no entry matched; the fallback then needs at least one target
					// endpoint.
					if (proxyEndPoint == "" ) {
						proxyEndPoint = targetEndpointList.get(0);
					}
					
					// Templates see the chosen endpoint as targetService and the API map as api.
					apiDtls.put("targetService", proxyEndPoint );
					
					Writer reqFile = new FileWriter(dstPoliciesFile);
					try {
						template.process(apiDtls, reqFile);

						reqFile.flush();
					} finally {
						reqFile.close();
					}
				}
			}
		}

		log.debug("End - ProxyCodeGen.processPolicyTemplates");
	}

	/*
	 * API Flow Template processing
	 */
	private void processAPIFlowTemplates(List<Map<String, String>> apiList) throws IOException, TemplateException {
		log.debug("Start - ProxyCodeGen.processAPIFlowTemplates");
		// Template - request
		String reqTmplFile = tmplApiFragflows + "request" + ".flowfrag" + FTL_FILE_EXT;
		// Template - response
		String respTmplFile = tmplApiFragflows + "response" + ".flowfrag" + FTL_FILE_EXT;

		// Both templates are loaded once before the API loop and reused for each API.
		Template reqTemplate = templateCfg.getTemplate(reqTmplFile);
		Template respTemplate = templateCfg.getTemplate(respTmplFile);

		// Loop thru APIs
		for (Map<String, String> apiMap : apiList) {
			String apiName = apiMap.get(STR_NAME);
			log.debug("apiName - " + apiName);

			// Generate <apiName>_request.flowfrag
			Map<String, Object> apiDtls = new HashMap<>();
			String dstReqAPIFlow = dstApiFragflows + File.separatorChar + apiName + STR_UNDERSCORE + "request" + ".flowfrag";

			if (!(new File(dstReqAPIFlow).exists()) || bOverwritefiles) {
				apiDtls.put(STR_API, apiMap);
				Writer reqFile = new FileWriter(dstReqAPIFlow);
				try {
					reqTemplate.process(apiDtls, reqFile);

					reqFile.flush();
				} finally {
					reqFile.close();
				}
			}

			// Generate <apiName>_response.flowfrag
			String dstRespAPIFlow = dstApiFragflows + File.separatorChar + apiName + STR_UNDERSCORE + "response" + ".flowfrag";

			if (!(new File(dstRespAPIFlow).exists()) || bOverwritefiles) {
				Writer respFile = new FileWriter(dstRespAPIFlow);
				try {
					respTemplate.process(apiDtls, respFile);

					respFile.flush();
				} finally {
					respFile.close();
				}
			}
		}

		log.debug("End - ProxyCodeGen.processAPIFlowTemplates");
	}

	private void processProxyEndpointTemplate() throws IOException, TemplateException {
		log.debug("Start - ProxyCodeGen.processProxyEndpointTemplate");

		// The template is CoreAPI/Proxy/proxies/ProxyEndpoint.xml.ftl.
		String tmplFile = tmplProxies + "ProxyEndpoint" + XML_FILE_EXT + FTL_FILE_EXT;
		Template template = templateCfg.getTemplate(tmplFile);

		// Example: proxy name "orders" gives proxies/ordersProxyEndpoint.xml.
		String dstProxiesFileName = dstProxies + File.separatorChar
				+ ((HashMap<String, Object>) proxyCfgDtls.get("proxy")).get(STR_NAME) + "Proxy" + ENDPOINT_XML_SUFFIX;
		if (!(new File(dstProxiesFileName).exists()) || bOverwritefiles) {
			log.debug("Proxy Endpoint File Name - " + dstProxiesFileName);
			Writer file = new FileWriter(dstProxiesFileName);

			// Add the policyName and policyTemplate as part of the filter
			String strfilter = (String) proxyCfgDtls.get("filter");
			// The filter string is turned into a map by CommonsGen.createMap, and its
			// policyTemplate and policyName entries are copied into the shared map; since these
			// keys are added only when this file is written, the later route-rule template sees
			// them only in that case.
			CommonsGen commonsGen = new CommonsGen();
			Map filter = commonsGen.createMap(strfilter);
			proxyCfgDtls.put("policyTemplate", filter.get("policyTemplate"));
			proxyCfgDtls.put("policyName", filter.get("policyName"));

			try {
				template.process(proxyCfgDtls, file);

				file.flush();
			} finally {
				file.close();
			}
		}

		log.debug("End - ProxyCodeGen.processProxyEndpointTemplate");
	}

	private void processProxyTemplate(String destRootFolder) throws IOException, TemplateException {
		log.debug("Start - ProxyCodeGen.processProxyTemplate");

		// The template is CoreAPI/Proxy/Proxy.xml.ftl, and the output goes to the version root,
		// not to proxies.
		String tmplFile = tmplProxy + "Proxy" + XML_FILE_EXT + FTL_FILE_EXT;
		Template template = templateCfg.getTemplate(tmplFile);

		String proxyName = (String) ((HashMap<String, Object>) proxyCfgDtls.get("proxy")).get(STR_NAME);
		log.debug("Proxy Name - " + proxyName);
		String dstFileName = destRootFolder + File.separatorChar + proxyName + "Proxy" + XML_FILE_EXT;
		if (!(new File(dstFileName).exists()) || bOverwritefiles) {
			log.debug("Proxy File Name - " + dstFileName);
			Writer file = new FileWriter(dstFileName);
			// A smaller model than the shared map: only name, description and targetEndpointList
			// under proxy, plus file lists and the filter values.
			Map<String, Object> data = new HashMap<String, Object>();
			Map<String, Object> proxy = new HashMap<String, Object>();
			data.put("proxy", proxy);

			proxy.put(STR_NAME, proxyName);
			proxy.put("description", ((HashMap<String, Object>) proxyCfgDtls.get("proxy")).get("description"));
			proxy.put("targetEndpointList",
					((HashMap<String, Object>) proxyCfgDtls.get("proxy")).get("targetEndpointList"));
			// The lists reflect what is on disk now, including files left from earlier runs;
			// policy names lose ".xml", while XSL and JSC names keep their extensions.
			data.put("xslResources", getFileList(dstResourcesXSL, XSLT_FILE_EXT, false));
			data.put("policies", getFileList(dstPolicies, XML_FILE_EXT, true));
			data.put("jscResources", getFileList(dstResourcesJSC, JS_FILE_EXT, false));

			// Add the policyName and policyTemplate as part of the filter
			CommonsGen commonsGen = new CommonsGen();
			String strfilter = (String) proxyCfgDtls.get("filter");
			Map filter = commonsGen.createMap(strfilter);
			data.put("policyTemplate", filter.get("policyTemplate"));
			data.put("policyName", filter.get("policyName"));

			try {
				template.process(data, file);

				file.flush();
			} finally {
				file.close();
			}
		}

		log.debug("End - ProxyCodeGen.processProxyTemplate");
	}

	/**
	 * mkdirs creates missing parents and returns false for folders that already exist; the result
	 * is ignored, so reruns into an existing tree continue.
	 */
	private void createDestinationFolderStructure(String apiProxyRootFolder) {
		log.debug("Start - ProxyCodeGen.createDestinationFolderStructure");

		log.debug("Creating apiFragflows folder");
		dstApiFragflows = apiProxyRootFolder + File.separatorChar + "flowfragments";
		File dir = new File(dstApiFragflows);
		dir.mkdirs();

		log.debug("Creating policies folder");
		dstPolicies = apiProxyRootFolder + File.separatorChar + FLDR_POLICIES;
		dir = new File(dstPolicies);
		dir.mkdirs();

		log.debug("Creating proxies folder");
		dstProxies = apiProxyRootFolder + File.separatorChar + "proxies";
		dir = new File(dstProxies);
		dir.mkdirs();
		
		log.debug("Creating resources/xsl folder");
		dstResourcesXSL = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_XSL;
		dir = new File(dstResourcesXSL);
		dir.mkdirs();

		log.debug("Creating resources/jsc folder");
		dstResourcesJSC = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_JSC;
		dir = new File(dstResourcesJSC);
		dir.mkdirs();

		log.debug("Creating resources/java folder");
		dstResourcesJava = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_JAVA;
		dir = new File(dstResourcesJava);
		dir.mkdirs();

		log.debug("Creating resources/xsd folder");
		dstResourcesXsd = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_XSD;
		dir = new File(dstResourcesXsd);
		dir.mkdirs();

		log.debug("End - ProxyCodeGen.createDestinationFolderStructure");
	}

	/**
	 * Steps must run in this order: config, Swagger, folders, template loader, then templates,
	 * because each step reads what the earlier ones set.
	 */
	public void generateProxyCode(String proxyConfigFile) throws Exception {
		log.debug("Generate Proxy Code");

		ProxyEndpointConfig proxyCfg = new ProxyEndpointConfig(proxyConfigFile);
		proxyCfg.loadProxyConfigDetails(proxyCfgDtls);

		// Existing proxy files are kept unless proxy.overwritefiles is true.
		bOverwritefiles = ((String) proxyCfgDtls.get("overwritefiles")).equalsIgnoreCase("true");

		log.debug("Swagger File Location - " + proxyCfgDtls.get("swaggerFileName"));
		ProxySwaggerDetails proxyDetails = new ProxySwaggerDetails((String) proxyCfgDtls.get("swaggerFileName"));
		// The "apis" entry is read after this load; each API map is expected to provide name and
		// verb, because later steps call verb.equalsIgnoreCase on it.
		proxyDetails.loadProxyDetails(proxyCfgDtls);

		apiList = (List<Map<String, String>>) proxyCfgDtls.get("apis");

		// Create the destination folder structure for Api Proxy
		String proxyName = (String) ((HashMap<String, Object>) proxyCfgDtls.get("proxy")).get(STR_NAME);
		String version = (String) proxyCfgDtls.get("version");
		// Example: destination root "/out", proxy "orders", version "v1" give
		// /out/Proxies/orders/v1.
		String dstRootFolder = (String) proxyCfgDtls.get("proxyCodeDestinationRootFolder") + File.separatorChar
				+ "Proxies" + File.separatorChar + proxyName +  File.separatorChar + version;
		log.debug("Destination Root Folder Location - " + dstRootFolder);

		createDestinationFolderStructure(dstRootFolder);

		// Setup the template loader
		File templateRoot = new File((String) proxyCfgDtls.get("proxyCodeTemplateRootFolder"));
		FileTemplateLoader templateLoader = new FileTemplateLoader(templateRoot);
		// From here on, template names such as "CoreAPI/Proxy/policies/x.ftl" are looked up under
		// the template root folder.
		templateCfg.setTemplateLoader(templateLoader);

		// Process Proxy Endpoint Template
		processProxyEndpointTemplate();

		// Process API Fragflow Templates
		processAPIFlowTemplates(apiList);

		// Process Policy Templates
		processPolicyTemplates(apiList);

		// Copy XSL code gen templates by replacing with actual api name and
		// filtering out unwanted templates
		createXSLResources(apiList);

		// Copy JSC code gen templates by replacing with actual api name and
		// filtering out unwanted templates
		createJSCResources(apiList);

		// Process Proxy Template
		processProxyTemplate(dstRootFolder);
		
		// Process the RouteRule Template once for the whole proxy
		processRouteRuleTemplate(proxyName);

	}

	/**
	 * Runs once per proxy, not per API, with the whole shared map as model; the output is
	 * flowfragments/<proxyName>_routerules.flowfrag.
	 */
	private void processRouteRuleTemplate(String proxyName) throws IOException, TemplateException {
			log.debug("Start - ProxyCodeGen.processRouteRuleTemplate");
			
			String tmplFile = tmplApiFragflows + "routerules" + ".flowfrag" + FTL_FILE_EXT;
			Template template = templateCfg.getTemplate(tmplFile);
			
			String dstFile = dstApiFragflows + File.separatorChar
				+ proxyName + "_routerules.flowfrag";
			if (!(new File(dstFile).exists()) || bOverwritefiles) {
				Writer wFile = new FileWriter(dstFile);
				try {
					template.process(proxyCfgDtls, wFile);
					wFile.flush();
				} finally {
					wFile.close();
				}
			}
			
			log.debug("End - ProxyCodeGen.processRouteRuleTemplate");
	}

	/**
	 * Same selection and naming as createXSLResources, writing into resources/jsc; for example
	 * "GET_log.js.ftl" for GET API "orders" becomes "orders_log.js", copied without template
	 * processing.
	 */
	private void createJSCResources(List<Map<String, String>> apiList) throws IOException {

		log.debug("Start - ProxyCodeGen.createJSCResources");

		String rootFolder = (String) proxyCfgDtls.get("proxyCodeTemplateRootFolder") + File.separatorChar
				+ tmplResourcesJSC;
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		// Loop thru APIs
		if (fileList != null)
			for (Map<String, String> apiMap : apiList) {
				String apiName = apiMap.get(STR_NAME);
				String verb = apiMap.get("verb");

				// For each template in the "resources/jsc" folder
				for (String fileName : fileList) {
					if (verb.equalsIgnoreCase("GET")) {
						if (fileName.contains(STR_GET) || fileName.contains(STR_ALL)) {
						} else {
							continue;
						}
					} else {
						if (fileName.contains(STR_GET)) {
							continue;
						}
					}

					String srcFileName = rootFolder + File.separatorChar + fileName;
					String dstFileName = dstResourcesJSC + File.separatorChar + apiName
							+ (STR_UNDERSCORE + fileName);
					dstFileName = dstFileName.replace(FTL_FILE_EXT, EMPTY_STRING);
					dstFileName = dstFileName.replace(STR_GET, EMPTY_STRING);
					dstFileName = dstFileName.replace(STR_ALL, EMPTY_STRING);
					
					copyFileUsingFileStreams(srcFileName, dstFileName);
				}
			}
		log.debug("End - ProxyCodeGen.createJSCResources");
	}
}
