/*
 * Sends HTTP POST requests and returns the response body as text decoded with the given charset.
 * Both posting methods get a connection from open, write their body to it, then hand it to read.
 * read throws an IOException on any status but 200 and disconnects in every case. copy moves bytes
 * for file parts and for the response. isNetwork only checks for an active, connected network and
 * sends nothing.
 */
package com.calbedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

/**
 * Form and multipart POSTs. Each returns the response body as text.
 */
public class HttpUtility {
	/**
	 * Milliseconds, used for both connecting and reading, so a request may wait up to 15 s for
	 * each.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives false when the system returns no ConnectivityManager or there is no active
		// network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * POSTs the pairs as application/x-www-form-urlencoded, with each header of heads.
	 */
	public static String httpPostString(String url, Map<String, String> heads,
			List<NameValuePair> params, String charset) throws ClientProtocolException, IOException {
		// Builds the urlencoded body: pairs a=1 and b="x y" give "a=1&b=x+y". A null value is sent
		// as an empty string, and null params send an empty body.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), charset)).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset));
			}
		}
		HttpURLConnection conn = open(url);
		if (heads != null) {
			for (Map.Entry<String, String> head : heads.entrySet()) {
				conn.setRequestProperty(head.getKey(), head.getValue());
			}
		}
		// Set after the caller's headers, so it replaces any Content-Type among them.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(charset));
		out.close();
		return read(conn, charset);
	}

	public static String postForm(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		return postFormByCharset(url, params, files, "utf-8");
	}

	/**
	 * POSTs the fields and the files as multipart/form-data.
	 */
	public static String postFormByCharset(String url, Map<String, String> params,
			Map<String, File> files, String charset) throws IOException {
		// The random boundary opens each part as --boundary and closes the body as --boundary--,
		// as multipart/form-data requires.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> field : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ field.getKey() + "\"\r\n\r\n").getBytes(charset));
				out.write(String.valueOf(field.getValue()).getBytes(charset));
				out.write("\r\n".getBytes(charset));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ file.getKey() + "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
				// File bytes are copied unchanged; only the part headers are encoded with charset.
				InputStream in = new FileInputStream(file.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes(charset));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		out.close();
		return read(conn, charset);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Needed so that getOutputStream can carry the request body.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		try {
			// getResponseCode completes the request; any status other than 200 becomes an
			// IOException naming the status and the URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return body.toString(charset);
		} finally {
			// Runs on success and on failure alike, so the connection is always released.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Loops until read returns -1 at the end of the stream; out is left open for the caller.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
