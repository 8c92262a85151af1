package com.valsaro.apigee;

/**
 * The Class TargetObject: one target, as read from the comma lists of the config file.
 */
public class TargetObject {

	private final String name;
	private final String serviceName;
	private final String description;
	private final String uri;
	private final String filePrefix;
	/** The proxy endpoint mapped to this target; the callers pass an empty string. */
	private final String proxyEndpoint;

	public TargetObject(String name, String serviceName, String description, String uri, String filePrefix,
			String proxyEndpoint) {
		this.name = name;
		this.serviceName = serviceName;
		this.description = description;
		this.uri = uri;
		this.filePrefix = filePrefix;
		this.proxyEndpoint = proxyEndpoint;
	}

	public String getName() {
		return name;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getDescription() {
		return description;
	}

	public String getUri() {
		return uri;
	}

	public String getFilePrefix() {
		return filePrefix;
	}
}
