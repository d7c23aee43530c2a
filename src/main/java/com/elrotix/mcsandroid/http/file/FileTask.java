package com.elrotix.mcsandroid.http.file;

import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.NetworkResponse;
import com.elrotix.mcsandroid.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * Base for file requests whose body is a plain string sent as UTF-8 under a multipart/form-data
 * content type; results go to one listener.
 */
public abstract class FileTask<T> extends BaseTask<T> {
	private Response.Listener<T> mListener;
	private final String mRequestBody;
	/** Charset of the request body. */
	protected static final String PROTOCOL_CHARSET = "utf-8";
	/**
	 * Built once from PROTOCOL_CHARSET, giving "multipart/form-data; charset=utf-8".
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("multipart/form-data; charset=%s", PROTOCOL_CHARSET);
	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request method to use
	 * @param url
	 *            URL to fetch the string
	 * @param requestBody
	 *            A {@link String} to post as the request body. If it is null,
	 *            no request body will be sent.
	 * @param listener
	 *            Listener to receive the response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public FileTask(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = requestBody;
	}

	public FileTask(String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Subclasses that need a given method use the constructor that takes one.
		this(Method.DEPRECATED_GET_OR_POST, url, requestBody, listener, errorListener);
	}

	@Override
	protected void deliverResponse(T response) {
		// A null listener is allowed; the parsed result is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public byte[] getPostBody() {
		// Same bytes as getBody, so both accessors always agree.
		return getBody();
	}

	@Override
	public final String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		// Returns null when no body was given, and also when UTF-8 encoding throws, so callers
		// must accept a null body.
		byte[] ret = null;
		try {
			if (mRequestBody != null)
				ret = mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected abstract Response<T> parseRequestRes(NetworkResponse response);
}
