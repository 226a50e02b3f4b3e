/*
 * Collects form fields and file bytes. getBody then writes each non-null field, then each file, as
 * a part opened by a boundary line, and ends with the closing boundary. The body must be sent with
 * getContentType, which names the same boundary, so the server can split the parts.
 */
package com.lanviza.library.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A form request of string fields and file parts, sent as multipart/form-data. Fields whose value
 * is null are left out. A file is read when added, so the request can be sent again.
 */
public class HttpRequest {

	/**
	 * A random UUID makes it unlikely that the boundary text appears inside a field value or file
	 * bytes.
	 */
	private final String boundary = "lanviza-" + UUID.randomUUID();

	private final Map<String, String> fields;

	private final Map<String, byte[]> files = new LinkedHashMap<>();

	public HttpRequest(Map<String, String> fields) {
		this.fields = new LinkedHashMap<>(fields);
	}

	public void addField(String name, String value) {
		fields.put(name, value);
	}

	public void addFile(String name, InputStream content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try (InputStream in = content) {
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// A failed read becomes an unchecked IllegalArgumentException, and try-with-resources
			// closes the stream either way.
			throw new IllegalArgumentException(e);
		}
		// Adding a file under a name already used replaces the earlier bytes.
		files.put(name, out.toByteArray());
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n");
			}
		}
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			// The filename is the part name plus ".png", so the name "screenshot" gives
			// "screenshot.png".
			write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
				+ file.getKey() + ".png\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			body.write(file.getValue(), 0, file.getValue().length);
			write(body, "\r\n");
		}
		// The closing boundary ends with two extra dashes, which marks the last part.
		write(body, "--" + boundary + "--\r\n");
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
