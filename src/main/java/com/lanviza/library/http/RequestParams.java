package com.lanviza.library.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request.
 */
public class RequestParams {

	private final Map<String, String> params;

	public RequestParams(Map<String, String> params) {
		this.params = new LinkedHashMap<>(params);
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * URL-encoded as a form body or query; parameters whose value is null are left out.
	 */
	public String encode() {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}
}
