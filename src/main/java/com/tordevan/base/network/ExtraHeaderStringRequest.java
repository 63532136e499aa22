/*
 * Volley request that returns the reply as a string. It adds headers from an optional
 * ExtraHeaderInfo, and it decodes the body with the charset named in the reply's headers, or with
 * UTF-8 when none is named.
 */
package com.tordevan.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET request with a string reply (UTF-8 unless the reply names a charset) that sends the same
 * extra headers as ExtraHeaderJsonRequest.
 */
public class ExtraHeaderStringRequest extends StringRequest {
	private ExtraHeaderJsonRequest.ExtraHeaderInfo mExtraHeaderInfo = null;

	/**
	 * Volley's three-argument StringRequest constructor issues a GET.
	 */
	public ExtraHeaderStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public void setExtraHeaderInfo(ExtraHeaderJsonRequest.ExtraHeaderInfo extraHeaderInfo) {
		mExtraHeaderInfo = extraHeaderInfo;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copies the base headers into a new map, because Volley's default header map cannot be
		// modified.
		Map<String, String> headerMap = new HashMap<String, String>(super.getHeaders());
		if (mExtraHeaderInfo != null) {
			mExtraHeaderInfo.appendHeaders(headerMap);
		}
		return headerMap;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset reads the charset parameter of Content-Type. parseCacheHeaders builds
			// the cache entry from the reply's caching headers.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// A charset Java does not support falls back to StringRequest's own decoding.
			return super.parseNetworkResponse(response);
		}
	}
}
