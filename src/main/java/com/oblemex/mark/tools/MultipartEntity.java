/*
 * Builds a multipart/form-data body in memory. Each addPart appends a boundary, the part's headers
 * and its content to the buffer. The first call to getContentLength, getContent or writeTo appends
 * the closing boundary once, and all three return the same bytes, so the body can be sent again.
 */
package com.oblemex.mark.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body of text parts and file parts.
 */
public class MultipartEntity extends AbstractHttpEntity {

	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isClosed = false;

	public MultipartEntity() {
		// A random long in hex keeps the boundary unlikely to appear in the parts' bytes.
		boundary = "----oblemex" + Long.toHexString(new Random().nextLong());
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	private void write(String text) {
		try {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			// Errors are rethrown unchecked, so addPart needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public void addPart(String key, String value) {
		// Key and value are written as given, with no escaping.
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
				+ value + "\r\n");
	}

	public void addPart(String key, String fileName, InputStream fin) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		try {
			byte[] buf = new byte[4096];
			// The stream is read to its end but not closed here; the caller keeps it.
			for (int n; (n = fin.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		write("\r\n");
	}

	private byte[] body() {
		// The closing boundary is written only once, however many times the body is asked for.
		if (!isClosed) {
			write("--" + boundary + "--\r\n");
			isClosed = true;
		}
		return out.toByteArray();
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		return body().length;
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(body());
	}

	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(body());
	}

	public boolean isStreaming() {
		// False because the content comes from memory, not from a live stream.
		return false;
	}
}
