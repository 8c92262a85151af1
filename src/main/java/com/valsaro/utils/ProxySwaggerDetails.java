/*
 * Parses a Swagger JSON file, whose path is set at construction, into a caller map with basePath,
 * swaggerVersion and an "apis" list. That list holds one map per operation, keyed name,
 * description, verb and pathSuffix. Swagger 1.x files are read from the top-level "apis" array and
 * its nested "operations". Otherwise the 2.0 "paths" object is walked, adding one map per
 * HTTP-method entry. A file with neither structure, or a 2.0 operation without operationId, ends
 * the process through System.exit(1) instead of throwing.
 */
package com.valsaro.utils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The Class ProxySwaggerDetails.
 */
public final class ProxySwaggerDetails {

	/** The class logger. */
	private static final Logger log = Logger
			.getLogger(ProxySwaggerDetails.class);

	/**
	 * Instantiates a new swagger document.
	 * 
	 * @param swaggerFileName
	 *            the swagger file name
	 */
	public ProxySwaggerDetails(final String swaggerFileName) {
		this.setSwaggerFileName(swaggerFileName);
	}

	/** The swagger file name. */
	private String swaggerFileName = "";

	/**
	 * Sets the swagger file name.
	 * 
	 * @param swaggerFileName
	 *            the new swagger file name
	 */
	public void setSwaggerFileName(final String swaggerFileName) {
		this.swaggerFileName = swaggerFileName;
	}

	/**
	 * Shared by all instances and used only to re-parse the 2.0 paths object; the file itself is
	 * read with a local parser.
	 */
	public static JSONParser parser = new JSONParser();

	/**
	 * Load proxy details.
	 * 
	 * @param proxyDetails
	 *            the proxy details
	 * @throws FileNotFoundException
	 *             the file not found exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ParseException
	 *             the parse exception
	 */
	@SuppressWarnings("unchecked")
	public void loadProxyDetails(final Map<String, Object> proxyDetails)
			throws FileNotFoundException, IOException, ParseException {
		log.debug("Loading Swagger File: {0}" + this.swaggerFileName);
		FileReader reader = new FileReader(this.swaggerFileName);
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject;
		try {
			// The cast requires a JSON object at the root; an array root throws
			// ClassCastException.
			jsonObject = (JSONObject) jsonParser.parse(reader);
		} finally {
			reader.close();
		}
		JSONArray apis = null;
		String basePath = (String) jsonObject.get("basePath");
		proxyDetails.put("basePath", basePath);
		// 1.x files name the version in "swaggerVersion" and 2.0 files in "swagger", e.g. "2.0";
		// the value is null if neither key exists.
		String swaggerVersion = (String) jsonObject.get("swaggerVersion");
		if (swaggerVersion == null) {
			swaggerVersion = (String) jsonObject.get("swagger");
		}
		proxyDetails.put("swaggerVersion", swaggerVersion);
		// API element Map
		apis = (JSONArray) jsonObject.get("apis");
		JSONArray operations;
		List<Object> apiDetails = new ArrayList<Object>();
		// The list is registered before it is filled, so callers see every operation added below.
		proxyDetails.put("apis", apiDetails);
		// A top-level "apis" array selects the 1.x branch even if "paths" is also present.
		if (apis != null) {
			// Inner API loop to read path and operations
			Iterator<JSONObject> apiIterator = apis.iterator();
			JSONObject innerObj = null;
			Iterator<JSONObject> operationIterator = null;

			while (apiIterator.hasNext()) {
				innerObj = apiIterator.next();
				// Each api entry must carry an "operations" array; without one, the iterator call
				// throws NullPointerException.
				operations = (JSONArray) innerObj.get("operations");
				operationIterator = operations.iterator();
				while (operationIterator.hasNext()) {
					Map<String, Object> mapApi = new HashMap<String, Object>();
					apiDetails.add(mapApi);

					JSONObject opr = operationIterator.next();
					// 1.x fields map nickname to name, notes to description and method to verb;
					// the path comes from the enclosing api entry.
					mapApi.put("name", opr.get("nickname"));
					mapApi.put("description", opr.get("notes"));
					mapApi.put("verb", opr.get("method"));
					mapApi.put("pathSuffix", innerObj.get("path"));

					log.debug("API: {0}" + mapApi.toString());
					System.out.println("apiDetails::"+apiDetails);
				}
			}
		} else {
			// Checking for swagger 2.0 version which has paths element
			if (jsonObject.get("paths") != null) {
				// The paths object is turned back into JSON text and parsed again, giving a fresh
				// object whose entries are path strings mapped to method objects.
				JSONObject object = (JSONObject) parser
						.parse(jsonObject.get("paths").toString());
				Set<Map.Entry<String, JSONObject>> set = object.entrySet();
				Iterator<Map.Entry<String, JSONObject>> iterator = set
						.iterator();
				Map<String, Object> mapApi = new HashMap<String, Object>();
				String verb = null;
				String operationId = null;
				String description = null;
				String pathSuffix = null;

				while (iterator.hasNext()) {
					Map.Entry<String, JSONObject> entry = iterator.next();
					pathSuffix = entry.getKey();

					// Only values that are JSON objects count as operations, so a path holding
					// "get" and a "parameters" array yields a single map.
					JSONObject operation = new JSONObject(entry.getValue());
					log.debug("API Operation Json Info::" + operation);
					Set<String> keySet = operation.keySet();
					for (Object methodType : keySet) {
						Object operationJsonValue = operation.get(methodType);
						if (operationJsonValue instanceof JSONObject) {
							mapApi = new HashMap<String, Object>();
							apiDetails.add(mapApi);
							verb = (String) methodType;
							// "get" becomes "GET".
							verb = verb.toUpperCase();
							JSONObject js = (JSONObject) operationJsonValue;
							// An operation without operationId stops the whole process rather than
							// being skipped.
							if (js.get("operationId") != null) {
								operationId = js.get("operationId").toString();
							} else {
								log.error("Operation element is null for paths url: "
										+ pathSuffix);
								System.exit(1);
							}
							// Each operation starts with no description, as a 1.x one without notes.
							description = null;
							if (js.get("summary") != null) {
								description = js.get("summary").toString();
							}
							log.debug("API Name:: " + operationId
									+ " Api Json Value:::" + operationJsonValue);
							mapApi.put("pathSuffix", pathSuffix);
							mapApi.put("verb", verb);
							mapApi.put("name", operationId);
							mapApi.put("description", description);
							log.debug("API: {0}" + mapApi.toString());
						}
					}

				}
			} else {
				log.error("Check paths element in your swagger file, there is available paths element in swagger 2.0 version");
				System.exit(1);
			}
		}

	}

}
