package com.lanviza.library.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form request of string fields and file parts.
 */
public class HttpRequest {

	private final Map<String, String> fields;

	private final Map<String, InputStream> files = new LinkedHashMap<>();

	public HttpRequest(Map<String, String> fields) {
		this.fields = new LinkedHashMap<>(fields);
	}

	public void addField(String name, String value) {
		fields.put(name, value);
	}

	public void addFile(String name, InputStream content) {
		files.put(name, content);
	}
}
