package com.lc.ibps.components.httpclient.http;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具
 */
public class ApacheHttpClient {

	/** A form-encoded POST of the pairs (none when null); answers the body text. */
	public static String doPost(String url, List<NameValuePair> pairs, Header[] headers) throws IOException {
		HttpPost post = new HttpPost(url);
		if (pairs != null) {
			// The pairs are form-encoded as UTF-8. For example, pairs a=1 and b=2 give the body
			// a=1&b=2.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		}
		return execute(post, headers);
	}

	/** A GET with the map as query (none when null); answers the body text. */
	public static String doGet(String url, Map<String, String> params, Header[] headers) throws IOException, URISyntaxException {
		URIBuilder uri = new URIBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// addParameter appends, so a query already in the url stays, and a key that
				// appears in both is sent twice.
				uri.addParameter(param.getKey(), param.getValue());
			}
		}
		return execute(new HttpGet(uri.build()), headers);
	}

	/** A status outside 2xx throws; an answer with no body gives null. */
	private static String execute(HttpRequestBase request, Header[] headers) throws IOException {
		if (headers != null) {
			// setHeaders replaces any headers already on the request.
			request.setHeaders(headers);
		}
		// A new client is made for each call, and try-with-resources closes it with its
		// connections, so nothing is pooled between calls.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(request);
			// The body is read before the status check, so the response is consumed even when the
			// call then throws.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			// For example, 200 and 204 pass, with a body that may be null, while 300, 404 and 500
			// throw.
			if (status < 200 || status >= 300) {
				// The message holds the status and the URI, but not the response body.
				throw new IOException("HTTP " + status + ": " + request.getURI());
			}
			return body;
		}
	}
}
