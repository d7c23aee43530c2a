/*
 * A FileTask whose reply reaches its listener as a String. The body string given at construction
 * is sent as FileTask encodes it, parseRequestRes turns the raw response bytes into text, and
 * getHeaders supplies the request headers. getUploadPath reports a fixed local file path.
 */
package com.elrotix.mcsandroid.http.file;

import com.elrotix.mcsandroid.http.HttpException;
import com.elrotix.mcsandroid.http.NetworkResponse;
import com.elrotix.mcsandroid.http.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadTask extends FileTask<String> {
	private static final String CHARSET = "utf-8"; // 设置编码
	public FileUploadTask(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	public FileUploadTask(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Unlike FileTask, the default method here is POST.
		this(Method.POST, url, requestBody, listener, errorListener);
	}
	public String BOUNDARY = ""; // 边界标识
	final String path = "/mnt/sdcard/crash/test.log";

	/**
	 * 获取文件上传路径
	 *
	 * @return
	 */
	@Override
	public String getUploadPath() {
		return path;
	}
	@Override
	protected Response<String> parseRequestRes(NetworkResponse response) {
		// Decodes all of response.data as UTF-8. The catch runs only if the charset name were
		// unsupported; in that case an error Response wrapping a new HttpException is returned
		// instead of text.
		Response<String> result;
		try {
			String str = new String(response.data, "UTF-8");
			result = Response.success(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = Response.error(new HttpException());
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map is built on each call, so a caller that changes it does not affect later
		// requests.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Connection", "Keep-Alive");
		headers.put("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
		headers.put("Charset", CHARSET);
		return headers;
	}
}
