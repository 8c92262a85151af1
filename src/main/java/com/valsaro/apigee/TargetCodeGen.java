package com.valsaro.apigee;

import com.valsaro.utils.TargetEndpointConfig;
import com.valsaro.utils.TargetWSDLDetails;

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

/**
 * Generates Apigee target endpoint files from FreeMarker templates, one destination tree per
 * target, as Targets/<prefix>/<version> under the configured root.
 */
public class TargetCodeGen {

	/**
	 * Its template loader is set on each pass of the target loop, so getTemplate paths are
	 * relative to targetCodeTemplateRootFolder.
	 */
	final Configuration templateCfg = new Configuration();

	// Target Config Details
	final Map<String, Object> targetCfgDtls = new HashMap<String, Object>();

	// Template Details
	private final String tmplFragflows = "CoreAPI/Target/flowfragments/";
	private final String tmplResourcesXSL = "CoreAPI/Target/resources/xsl/";
	private final String tmplResourcesJSC = "CoreAPI/Target/resources/jsc/";
	private final String tmplPolicies = "CoreAPI/Target/policies/";
	private final String tmplTarget = "CoreAPI/Target/targets/";

	private final String STR_UNDERSCORE = "_";
	private final String STR_SOAPAction = "SOAPAction";
	private final String STR_TARGET = "TARGET_";

	private final String FTL_FILE_EXT = ".ftl";
	private final String XML_FILE_EXT = ".xml";
	private final String EMPTY_STRING = "";

	private final String FLDR_RESOURCES = "resources";
	private final String FLDR_XSL = "xsl";
	private final String FLDR_WSDL = "wsdl";
	private final String FLDR_JSC = "jsc";
	private final String FLDR_JAVA = "java";
	private final String FLDR_POLICIES = "policies";

	// where all the generated files should be placed.
	private String dstFragflows = EMPTY_STRING;
	private String dstPolicies = EMPTY_STRING;
	private String dstResourcesXsl = EMPTY_STRING;
	private String dstResourcesJsc = EMPTY_STRING;
	private String dstResourcesWsdl = EMPTY_STRING;
	private String dstResourcesJava = EMPTY_STRING;
	private String dstTarget = EMPTY_STRING;

	private List<Map<String, String>> apiList;
	/**
	 * When false, any generated file that already exists is left as is. The XSL and JSC copies
	 * ignore this flag and always overwrite.
	 */
	private boolean bOverwritefiles = false;
	private boolean bIsMultipleTargets = false;
	private ArrayList<TargetObject> targetObjects;

	// Target details
	String targetName;
	String targetServiceName;
	String targetProxyMap;
	String targetDescription;
	String targetPath;
	/**
	 * Shared across methods: every destination file name starts with this, and it must hold the
	 * current target's prefix before any process or create method runs.
	 */
	String tgtfilePrefix;
	private List<String> operationList;

	static final Logger log = Logger.getLogger(TargetCodeGen.class);

	// Operations per target file prefix
	HashMap<String, List<String>> operationsByPrefix = new HashMap<String, List<String>>();

	public static void main(String[] args) throws Exception {

		BasicConfigurator.configure();

		log.debug("Start - generateTargetEndpointCode.Generating Target Proxy");

		// The single argument is the path to the config file. Run alone there is no swagger API
		// list, so each target gets the operations that target.proxyendpoint.name maps to it.
		TargetCodeGen codeGen = new TargetCodeGen();
		codeGen.setApiList(new ArrayList<Map<String, String>>());
		codeGen.generateTargetEndpointCode(args[0]);

		log.debug("End - generateTargetEndpointCode.Generating Target Proxy");

	}

	/**
	 * Must be called before generateTargetEndpointCode, which passes this list to
	 * loadTargetSOAPAction.
	 */
	public void setApiList(List<Map<String, String>> apiList) {
		this.apiList = apiList;
	}

	/**
	 * Entry point for generating the target endpoint
	 * 
	 * @param <code>String</code> targetConfigFile - configuration file 
	 * @throws Exception
	 */
	
	public void generateTargetEndpointCode(String targetConfigFile) throws Exception {

		log.debug("Generate Target Code");

		TargetEndpointConfig targetCfg = new TargetEndpointConfig(targetConfigFile);

		// Load the details from the config file
		targetCfg.loadTargetConfigDetails(targetCfgDtls);
		// The targetOverwritefiles key must be present in the config; a missing key throws
		// NullPointerException.
		bOverwritefiles = ((String) targetCfgDtls.get("targetOverwritefiles")).equalsIgnoreCase("true");

		// Get the WSDL details of target and fetch list of operations/SOAPAction
		// Send the operationList for further processing
		TargetWSDLDetails targetDetails = new TargetWSDLDetails();
		targetDetails.loadTargetSOAPAction(targetCfgDtls, apiList);

		List<String> operationsList = (List<String>) targetCfgDtls.get("targetSOAPActions");

		// Update other target related variables
		targetName = (String) targetCfgDtls.get("targetName");
		targetServiceName = (String) targetCfgDtls.get("targetServiceName");
		targetDescription = (String) targetCfgDtls.get("targetDescription");
		targetPath = (String) targetCfgDtls.get("targetPath");
		String version = (String) targetCfgDtls.get("version");
		targetProxyMap = (String) targetCfgDtls.get("targetProxyMap");
		// Must run after the target fields above are read from the config, because
		// mapOperationsToTargets splits those raw comma lists. It also fills operationsByPrefix,
		// which is an instance field, so entries pile up if this method is called twice on the
		// same object.
		mapOperationsToTargets(operationsList);
		// Each pass overwrites the target fields with one target's values, and the template
		// methods read those fields.
		for (TargetObject target : targetObjects) {
			targetName = target.getName();
			targetServiceName = target.getServiceName();
			targetDescription = target.getDescription();
			targetPath = target.getUri();
			tgtfilePrefix = target.getFilePrefix();
			// Null when no operation is mapped to this prefix. That target then gets folders but
			// no files. The first target always has a list: its mapped operations and the
			// unmapped ones, though it may be empty.
			operationsList = operationsByPrefix.get(tgtfilePrefix);
			// Build Target Root Folder
			String dstRootFolder = ((String) targetCfgDtls.get("targetCodeDestinationRootFolder")) + File.separatorChar
					+ "Targets" + File.separatorChar + target.getFilePrefix() + File.separatorChar + version;
			log.debug("Destination Root Folder Location - " + dstRootFolder);

			// Sets the dst* fields, so it must run before the process and create calls below.
			createDestinationFolderStructure(dstRootFolder);
			File f = new File((String) targetCfgDtls.get("targetCodeTemplateRootFolder"));
			FileTemplateLoader ftl = new FileTemplateLoader(f);
			templateCfg.setTemplateLoader(ftl);

			// Process the operations
			if (operationsList != null) {
				processSOAPActionFlowFragTemplates(operationsList);
				createXSLResources(operationsList);
				processPolicyTemplates(operationsList);
				processTargetEndpointTemplate(dstRootFolder, operationsList);
				createJSCResources(operationsList);
			}
		}

	}

	/**
	 * This method processes the target endpoint template and writes the
	 * target endpoint file, named after <code>tgtfilePrefix</code>, under the
	 * target folder of the destination root.
	 * @param <code>String</code> - Base target directory
	 * @param <code>List</code>:  operationsList - List of operations
	 * @throws IOException
	 * @throws TemplateException
	 */
	private void processTargetEndpointTemplate(String destRootFolder, List<String> operationsList)
			throws IOException, TemplateException {

		log.debug("Start - TargetCodeGen.processTargetTemplate");
		String tmplFile = tmplTarget + "TargetEndpoint" + XML_FILE_EXT + FTL_FILE_EXT;
		Template template = templateCfg.getTemplate(tmplFile);

		log.debug("Target XML Name - " + tgtfilePrefix);
		Map<String, Object> templateData = new HashMap<String, Object>();

		String dstFileName = destRootFolder + File.separatorChar + "target" + File.separatorChar + tgtfilePrefix
				+ XML_FILE_EXT;

		// Existing files are kept unless bOverwritefiles is true.
		if (!(new File(dstFileName)).exists() || bOverwritefiles) {
			log.debug("Target File Name - " + dstFileName);

			templateData.put("targetName", targetName);
			templateData.put("targetServiceName", targetServiceName);
			templateData.put("targetDescription", targetDescription);
			templateData.put("targetPath", targetPath);

			templateData.put("targetSOAPActions", operationsList);

			Writer file = new FileWriter(dstFileName);
			try {
				template.process(templateData, file);
				file.flush();
			} finally {
				file.close();
			}
		}

		log.debug("End - TargetCodeGen.processProxyTemplate");
	}

	/**
	 * This method gets list of files having certain extension
	 * @param <code>String</code> 
	 * @param <code>String</code> 
	 * @param <code>boolean</code> 
	 * @return <code>List</code>, or null if the folder cannot be listed
	 */
	private List<String> getFileList(String rootFolder, String fileExtention, boolean removeFileExt) {

		try {

			log.debug("Start - TargetCodeGen.getFileList");
			List<String> fileList = new ArrayList<String>();

			File file = new File(rootFolder);

			// list() returns null for a missing folder. The resulting exception is caught, and the
			// method returns null.
			for (String fileName : file.list()) {
				if (fileName.endsWith(fileExtention)) {
					if (removeFileExt) {
						// replace strips every occurrence of the extension, not only the trailing
						// one.
						fileName = fileName.replace(fileExtention, EMPTY_STRING);
					}
					fileList.add(fileName);
				}
			}

			log.debug("End - TargetCodeGen.getFileList");

			return fileList;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This method copies the file pointed by source to destination
	 *
	 * @param <code>String</code>
	 * @param <code>String</code>
	 * @throws IOException
	 */
	private static void copyFileUsingFileStreams(String srcFileName, String dstFileName) throws IOException {

		log.debug("Start - TargetCodeGen.copyFileUsingFileStreams");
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
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
		log.debug("End - TargetCodeGen.copyFileUsingFileStreams");
	}

	/**
	 * This method creates the directory structure under Target
	 * 
	 * @param <code>String</code>
	 *            - Target directory location
	 */
	private void createDestinationFolderStructure(String apiProxyRootFolder) {

		log.debug("Start - TargetCodeGen.createDestinationFolderStructure");

		// Start creating other directories

		log.debug("Creating apiFragflows folder");
		dstFragflows = apiProxyRootFolder + File.separatorChar + "flowfragments";
		File dir = new File(dstFragflows);
		dir.mkdirs();

		log.debug("Creating policies folder");
		dstPolicies = apiProxyRootFolder + File.separatorChar + FLDR_POLICIES;
		dir = new File(dstPolicies);
		dir.mkdirs();

		log.debug("Creating resources/xsl folder");
		dstResourcesXsl = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_XSL;
		dir = new File(dstResourcesXsl);
		dir.mkdirs();

		log.debug("Creating resources/jsc folder");
		dstResourcesJsc = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_JSC;
		dir = new File(dstResourcesJsc);
		dir.mkdirs();

		log.debug("Creating resources/java folder");
		dstResourcesJava = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_JAVA;
		dir = new File(dstResourcesJava);
		dir.mkdirs();

		log.debug("Creating resources/xsd folder");
		dstResourcesWsdl = apiProxyRootFolder + File.separatorChar + FLDR_RESOURCES + File.separatorChar + FLDR_WSDL;
		dir = new File(dstResourcesWsdl);
		dir.mkdirs();

		log.debug("Creating target folder");
		dstTarget = apiProxyRootFolder + File.separatorChar + "target";
		dir = new File(dstTarget);
		dir.mkdirs();

		log.debug("End - TargetCodeGen.createDestinationFolderStructure");
	}

	/**
	 * This method copies the XSL template files once per SOAPAction/operation
	 * 
	 * @param <code>List</code> listOfOperations - operations list
	 * @throws IOException
	 */
	private void createXSLResources(List<String> listOfOperations) throws IOException {

		log.debug("Start - TargetCodeGen.createXSLResources");
		String rootFolder = ((String) targetCfgDtls.get("targetCodeTemplateRootFolder")) + File.separatorChar
				+ tmplResourcesXSL;
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		// A missing template folder gives null, so no XSL files are copied.
		if (fileList != null) {
			for (String opr : listOfOperations) {
				for (String fileName : fileList) {
					// Source file name
					String srcFileName = rootFolder + File.separatorChar + fileName;

					// Destination file name
					String dstFileName = dstResourcesXsl + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + opr
							+ STR_UNDERSCORE + fileName;
					// Example: prefix A_S1, operation getX, file map.xsl.ftl gives
					// A_S1_getX_map.xsl. Note that replace acts on the whole path, so ".ftl" is
					// also removed from any folder name.
					dstFileName = dstFileName.replace(FTL_FILE_EXT, EMPTY_STRING);

					// A raw byte copy: the .ftl content is not run through FreeMarker.
					copyFileUsingFileStreams(srcFileName, dstFileName);
				}// for

			}// for

		}

		log.debug("End - TargetCodeGen.createXSLResources");
	}

	/**
	 * This method generates the policy files from the templates, per target
	 * or per operation
	 * 
	 * @param <code>List</code> listOfOperations - operations list
	 * @throws IOException
	 * @throws TemplateException
	 */
	private void processPolicyTemplates(List<String> listOfOperations) throws IOException, TemplateException {

		log.debug("Start - TargetCodeGen.processPolicyTemplates");
		String rootFolder = ((String) targetCfgDtls.get("targetCodeTemplateRootFolder")) + File.separatorChar
				+ tmplPolicies;
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		for (String fragFile : fileList) {
			String templateFile = tmplPolicies + fragFile;
			Template template = templateCfg.getTemplate(templateFile);

			// Templates whose names contain TARGET_ produce one file per target. All other
			// templates produce one file per operation.
			if (fragFile.contains(STR_TARGET)) {
				Map<String, Object> targetDetails = new HashMap<String, Object>();

				String dstFile = dstPolicies + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + fragFile;
				// Example: TARGET_Auth.xml.ftl with prefix A_S1 gives A_S1_Auth.xml. This replace
				// also acts on the whole path.
				dstFile = dstFile.replace(STR_TARGET, EMPTY_STRING);
				dstFile = dstFile.replace(FTL_FILE_EXT, EMPTY_STRING);

				if (!(new File(dstFile)).exists() || bOverwritefiles) {

					targetDetails.put("targetName", targetName);
					targetDetails.put("targetServiceName", targetServiceName);

					Writer file = new FileWriter(dstFile);
					try {
						template.process(targetDetails, file);
						file.flush();
					} finally {
						file.close();
					}

				}

			} else {
				for (String SOAPAction : listOfOperations) {
					log.debug("operationName - " + SOAPAction);

					Map<String, Object> operationDetails = new HashMap<String, Object>();

					// Example: Log.xml.ftl with operation getX gives A_S1_getX_Log.xml.
					String dstFile = dstPolicies + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + SOAPAction
							+ STR_UNDERSCORE + fragFile;

					dstFile = dstFile.replace(STR_TARGET, EMPTY_STRING);
					dstFile = dstFile.replace(FTL_FILE_EXT, EMPTY_STRING);

					if (!(new File(dstFile)).exists() || bOverwritefiles) {

						operationDetails.put(STR_SOAPAction, SOAPAction);
						operationDetails.put("targetName", targetName);
						operationDetails.put("targetServiceName", targetServiceName);
						Writer file = new FileWriter(dstFile);
						try {
							template.process(operationDetails, file);
							file.flush();
						} finally {
							file.close();
						}
					}

				}
			}
		}
		log.debug("End - TargetCodeGen.processPolicyTemplates");
	}

	/**
	 * This method generates the fragment flow files from the templates, per
	 * target or per operation
	 * 
	 * @param <code>List</code> listOfOperations - operations list
	 * @throws IOException
	 * @throws TemplateException
	 */
	private void processSOAPActionFlowFragTemplates(List<String> listOfOperations)
			throws IOException, TemplateException {

		log.debug("Start - TargetCodeGen.processSOAPActionFlowTemplates");
		String rootFolder = ((String) targetCfgDtls.get("targetCodeTemplateRootFolder")) + File.separatorChar
				+ tmplFragflows;
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		for (String fragFile : fileList) {
			String templateFile = tmplFragflows + fragFile;
			Template template = templateCfg.getTemplate(templateFile);

			// Same naming rules as in processPolicyTemplates.
			if (fragFile.contains(STR_TARGET)) {
				Map<String, Object> targetDetails = new HashMap<String, Object>();

				String dstFile = dstFragflows + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + fragFile;
				dstFile = dstFile.replace(STR_TARGET, EMPTY_STRING);
				dstFile = dstFile.replace(FTL_FILE_EXT, EMPTY_STRING);

				if (!(new File(dstFile)).exists() || bOverwritefiles) {

					targetDetails.put("targetName", targetName);
					targetDetails.put("targetServiceName", targetServiceName);

					Writer file = new FileWriter(dstFile);
					try {
						template.process(targetDetails, file);
						file.flush();
					} finally {
						file.close();
					}

				}

			} else {
				for (String SOAPAction : listOfOperations) {
					log.debug("operationName - " + SOAPAction);

					Map<String, Object> operationDetails = new HashMap<String, Object>();

					String dstFile = dstFragflows + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + SOAPAction
							+ STR_UNDERSCORE + fragFile;
					dstFile = dstFile.replace(FTL_FILE_EXT, EMPTY_STRING);

					if (!(new File(dstFile)).exists() || bOverwritefiles) {

						operationDetails.put("targetName", targetName);
						operationDetails.put("targetServiceName", targetServiceName);

						operationDetails.put(STR_SOAPAction, SOAPAction);
						Writer file = new FileWriter(dstFile);
						try {
							template.process(operationDetails, file);
							file.flush();
						} finally {
							file.close();
						}
					}

				} // for
			}
		}
		log.debug("End - TargetCodeGen.processSOAPActionFlowTemplates");
	}

	/**
	 * This method creates the JSC of operations specified
	 * 
	 * @param <code>List</code> listOfOperations - operations list
	 * @throws IOException
	 */
	private void createJSCResources(List<String> listOfOperations) throws IOException {

		log.debug("Start - TargetCodeGen.createJSCResources");
		String rootFolder = ((String) targetCfgDtls.get("targetCodeTemplateRootFolder")) + File.separatorChar
				+ tmplResourcesJSC;
		List<String> fileList = getFileList(rootFolder, FTL_FILE_EXT, false);

		// Like createXSLResources, this skips a missing template folder, always overwrites and drops
		// only the .ftl extension.
		if (fileList != null) {
			for (String opr : listOfOperations) {
				for (String fileName : fileList) {
					String srcFileName = rootFolder + File.separatorChar + fileName;
					String dstFileName = dstResourcesJsc + File.separatorChar + tgtfilePrefix + STR_UNDERSCORE + opr
							+ STR_UNDERSCORE + fileName;
					dstFileName = dstFileName.replace(FTL_FILE_EXT, EMPTY_STRING);
					copyFileUsingFileStreams(srcFileName, dstFileName);

				}
			}
		}

		log.debug("End - TargetCodeGen.createJSCResources");

	}

	/**
	 * Checks whether there are single or multiple targets, creates the target
	 * objects and maps the operations to each target's file prefix
	 * 
	 * @param listOfOperations
	 */

	public void mapOperationsToTargets(List<String> listOfOperations) {
		// The targetIsmultitarget key must be present in the config.
		bIsMultipleTargets = ((String) targetCfgDtls.get("targetIsmultitarget")).equalsIgnoreCase("true");
		if (bIsMultipleTargets) {

			targetObjects = new ArrayList<TargetObject>();
			// The comma lists are matched by index, so the service name, description and path
			// lists need at least as many entries as the name list. Otherwise an
			// ArrayIndexOutOfBoundsException is thrown.
			String targetNames[] = targetName.split(",");
			String targetServiceNames[] = targetServiceName.split(",");
			String targetDescriptions[] = targetDescription.split(",");
			String uris[] = targetPath.split(",");
			for (int i = 0; i < targetNames.length; i++) {
				// Example: targetName "A, B" and targetServiceName "S1,S2" give prefixes A_S1 and
				// B_S2.
				tgtfilePrefix = targetNames[i].trim() + STR_UNDERSCORE + targetServiceNames[i].trim();
				TargetObject targetObject = new TargetObject(targetNames[i].trim(), targetServiceNames[i].trim(),
						targetDescriptions[i].trim(), uris[i].trim(), tgtfilePrefix, EMPTY_STRING);
				targetObjects.add(targetObject);
			}

		} else {
			tgtfilePrefix = targetName.trim() + STR_UNDERSCORE + targetServiceName.trim();
			targetObjects = new ArrayList<TargetObject>();
			TargetObject targetObject = new TargetObject(targetName.trim(), targetServiceName.trim(),
					targetDescription.trim(), targetPath.trim(), tgtfilePrefix, EMPTY_STRING);
			targetObjects.add(targetObject);
		}

		// Each entry has the form "prefix|operation", and the prefix must equal a target file
		// prefix for its operations to be generated.
		String mapList[] = targetProxyMap.split(",");
		HashMap<String, String> operationMap = new HashMap<String, String>();
		for (String map : mapList) {
			// An entry with a non-empty part before '|' but no '|' throws
			// ArrayIndexOutOfBoundsException on val[1].
			String val[] = map.split("\\|");
			// Empty entries, such as those from a trailing comma, are skipped.
			if (!val[0].isEmpty()) {
				operationMap.put(val[1].trim(), val[0].trim());
				// Duplicate entries are added twice, so they are also generated twice.
				if (operationsByPrefix.containsKey(val[0].trim())) {
					List<String> ops = operationsByPrefix.get(val[0].trim());
					ops.add(val[1].trim());
				} else {
					List<String> ops = new ArrayList<String>();
					ops.add(val[1].trim());
				operationsByPrefix.put(val[0].trim(), ops);		
				}
			}
		}
		// Operations not mapped to a specific target join the first target's list
		List<String> ops = operationsByPrefix.get(targetObjects.get(0).getFilePrefix());
		if (ops == null) {
			ops = new ArrayList<String>();
			operationsByPrefix.put(targetObjects.get(0).getFilePrefix(), ops);
		}
		for (String val : listOfOperations) {
			if (operationMap.get(val.trim()) == null) {
				ops.add(val);
			}
		}
		}
		
	
}
