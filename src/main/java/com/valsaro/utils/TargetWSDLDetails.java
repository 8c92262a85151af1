/*
 * Builds the distinct "name" values of the API maps, in first-seen order, and stores them under
 * "targetSOAPActions".
 */
package com.valsaro.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TargetWSDLDetails {

	@SuppressWarnings("unchecked")
	public void loadTargetSOAPAction(final Map<String, Object> targetConfigDtls,
			final List<Map<String, String>> apiList) {
		try {
			// Collect the distinct operation names as SOAP actions
			List<String> apiNewList = new ArrayList<String>();
			for (Map<String, String> object : apiList) {
				String soapAction = object.get("name");
				// A linear contains check drops repeats, so ["a","b","a"] gives ["a","b"].
				if (!apiNewList.contains(soapAction)) {
					apiNewList.add(soapAction);
				}
			}
			targetConfigDtls.put("targetSOAPActions", apiNewList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
