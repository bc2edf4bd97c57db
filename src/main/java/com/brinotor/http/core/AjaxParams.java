/*
 * Collects request params into four insertion-ordered maps. Nothing is encoded at put time. Each
 * getter renders the maps' current content on demand into a query string, a multipart body, a
 * form-urlencoded body or a JSON body, each with a matching HttpEntity. Puts made after one getter
 * call therefore show up in the next call.
 */
package com.brinotor.http.core;

import com.brinotor.http.Request;
import com.brinotor.http.util.FastJsonTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The params of one request. URL params and system (signing) params go into the query string;
 * post params, uploads or a pre-built body make up the body. Null keys and values are ignored.
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	private static final String LINE_END = "\r\n";

	/**
	 * LinkedHashMap keeps put order, so the query string and the body list keys in the order they
	 * were added; putting a key again replaces its value but keeps its first position.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	private final Map<String, String> systemParams = new LinkedHashMap<String, String>();

	/**
	 * Values become text through String.valueOf in the form and multipart bodies, but are passed
	 * to fastjson as objects for the JSON body.
	 */
	private final Map<String, Object> postParams = new LinkedHashMap<String, Object>();

	private final Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/** A body given as one string; when set, the JSON body is exactly this. */
	private String postBody;

	/** Separates the multipart parts; fixed per instance so body and entity agree. */
	private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

	private int mMethod = Request.Method.GET;

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * The file is opened at once, so a missing file throws here; the stream stays open until
	 * getBody reads and closes it.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		put(key, new FileInputStream(file), file.getName());
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			fileParams.put(key, new FileWrapper(stream, fileName));
		}
	}

	public void putPostParams(String key, Object value) {
		if (key != null && value != null) {
			postParams.put(key, value);
		}
	}

	/**
	 * Setting a null body switches getJsonBody back to serializing postParams.
	 */
	public void putPostParams(String body) {
		this.postBody = body;
	}

	public void putSystemParams(String key, String value) {
		if (key != null && value != null) {
			systemParams.put(key, value);
		}
	}

	/**
	 * Returns the live map, so changes the caller makes to it alter later query strings.
	 */
	public Map<String, String> getSystemParams() {
		return systemParams;
	}

	public String getSystemParamString() {
		StringBuilder sb = new StringBuilder();
		appendQuery(sb, systemParams);
		return sb.toString();
	}

	/**
	 * System params then URL params, as a URL-encoded query string without the '?'.
	 */
	public String getAllParamString() {
		// Both groups share one builder, so '&' also joins the two groups; e.g. system {sign=a b}
		// and URL {id=1} give "sign=a+b&id=1".
		StringBuilder sb = new StringBuilder();
		appendQuery(sb, systemParams);
		appendQuery(sb, urlParams);
		return sb.toString();
	}

	/**
	 * multipart/form-data: URL and post params as text parts, uploads as file parts.
	 */
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Parts are written with URL params first, then post params, then uploads; with no
			// params at all, the body is only the closing delimiter.
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				writeTextPart(out, entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, Object> entry : postParams.entrySet()) {
				writeTextPart(out, entry.getKey(), String.valueOf(entry.getValue()));
			}
			for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
				FileWrapper file = entry.getValue();
				write(out, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.fileName + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
				byte[] buffer = new byte[4096];
				int count;
				// Each upload stream is read to its end and closed here, so a body with uploads
				// can be built only once.
				while ((count = file.inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				file.inputStream.close();
				write(out, LINE_END);
			}
			write(out, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			// Only the upload streams can really throw; the unchecked wrapper keeps getBody free
			// of a throws clause.
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/**
	 * application/x-www-form-urlencoded of the post params.
	 */
	public byte[] getPostBody() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : postParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder applies form encoding, so a space becomes '+' and '&' becomes "%26"; e.g.
			// {name=a&b} gives "name=a%26b".
			sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
		}
		return getBytes(sb.toString());
	}

	/**
	 * The post params as a JSON object, or the pre-built body when one was given.
	 */
	public byte[] getJsonBody() {
		// A pre-built body wins even when post params were also put.
		if (postBody != null) {
			return getBytes(postBody);
		}
		// An empty map serializes to "{}".
		return getBytes(FastJsonTools.createJsonString(postParams));
	}

	public HttpEntity getEntity() {
		ByteArrayEntity entity = new ByteArrayEntity(getBody());
		// The content type carries this instance's boundary, which matches the delimiters getBody
		// wrote.
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	public HttpEntity getPostEntity() {
		ByteArrayEntity entity = new ByteArrayEntity(getPostBody());
		entity.setContentType("application/x-www-form-urlencoded; charset=" + ENCODING);
		return entity;
	}

	public HttpEntity getJsonEntity() {
		ByteArrayEntity entity = new ByteArrayEntity(getJsonBody());
		entity.setContentType("application/json; charset=" + ENCODING);
		return entity;
	}

	public void setmMethod(int method) {
		this.mMethod = method;
	}

	public static String getParamsEncoding() {
		return ENCODING;
	}

	private void writeTextPart(ByteArrayOutputStream out, String key, String value) throws IOException {
		write(out, "--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END
				+ "Content-Type: text/plain; charset=" + ENCODING + LINE_END + LINE_END
				+ value + LINE_END);
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(getBytes(text));
	}

	private static void appendQuery(StringBuilder sb, Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] getBytes(String text) {
		try {
			return text.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static class FileWrapper {
		final InputStream inputStream;
		final String fileName;

		FileWrapper(InputStream inputStream, String fileName) {
			this.inputStream = inputStream;
			// A null file name becomes "nofilename" in the part's filename attribute.
			this.fileName = fileName != null ? fileName : "nofilename";
		}
	}
}
