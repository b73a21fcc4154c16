/*
 * Creates Apache HttpClient instances that use a single timeout for both connecting and waiting
 * for data.
 */
package com.bridenia.sdk.ad.factories;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	/**
	 * A client whose connect and read timeouts are both the given milliseconds.
	 */
	public static HttpClient create(int millis) {
		HttpParams params = new BasicHttpParams();
		// Both values are in milliseconds; under the Apache params, 0 means no timeout.
		HttpConnectionParams.setConnectionTimeout(params, millis);
		HttpConnectionParams.setSoTimeout(params, millis);
		return new DefaultHttpClient(params);
	}
}
