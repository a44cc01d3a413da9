/*
 * Posts URL-encoded form fields to a server and extracts the text between the "errormsg" marker
 * and the next "</span>" in the reply. The result, or a fixed failure string, is stored in a
 * static field shared by every instance and is also returned. Each failure string is passed, with
 * the stored context, to a new ServerResponce.
 */
package org.obvelia.sipua.http;

import android.content.Context;
import android.util.Log;

import bridge.Rendom;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.obvelia.sipua.util.ServerResponce;

public class HTTPserverResponce {

	/**
	 * Static, so it holds the last result written by any instance's call, not just this one's.
	 */
	public static String Responcefromserver;
	private Context ct;

	public HTTPserverResponce(Context c) {
		this.ct = c;
	}

	public String httpreq(String str_url, List<NameValuePair> nameValuePair) {
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 8000 ms, and exceeding either one yields "Time Out".
		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = null;
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					nameValuePair, "UTF-8");
			formEntity.setContentEncoding("UTF-8");

			httpPost = new HttpPost(str_url);
			httpPost.setEntity(formEntity);
			httpPost.setHeader("User-Agent", Rendom.getRendom(5));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			String responseBody = EntityUtils.toString(httpResponse
					.getEntity());
			int startIndex = responseBody.indexOf("errormsg");
			
			// A body without the marker is not parsed and yields "Invalid Response".
			if(startIndex<0){
				Responcefromserver = "Invalid Response";
				new ServerResponce(Responcefromserver,ct);
				return Responcefromserver;
			}
			// skip past the "errormsg" marker and the two characters that close its tag
			startIndex = startIndex + 10;
			int endIndex = responseBody.indexOf("</span>", startIndex);
			if (endIndex < 0) {
				Responcefromserver = "Invalid Response";
				new ServerResponce(Responcefromserver,ct);
				return Responcefromserver;
			}
			// For a body containing <span id="errormsg">OK</span>, the marker index plus 10 points
			// just past the closing quote and bracket, so the substring is OK.
			Responcefromserver = responseBody.substring(startIndex,
					endIndex);
			System.out.println("Responcedecrypt123>>>>>" + Responcefromserver);
			Log.d("Http Response:", httpResponse.toString());

		} catch (ConnectTimeoutException e) {
            Responcefromserver = "Time Out";
            new ServerResponce(Responcefromserver,ct);
			return Responcefromserver;
		} catch (SocketTimeoutException e) {
            Responcefromserver = "Time Out";
            new ServerResponce(Responcefromserver,ct);
			return Responcefromserver;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
            Responcefromserver = "Network Error";
            new ServerResponce(Responcefromserver,ct);
			return Responcefromserver;
		} catch (IOException e) {
			e.printStackTrace();
            Responcefromserver = "Network Error";
            new ServerResponce(Responcefromserver,ct);
			return Responcefromserver;
		} finally {
			// This runs on every path, including the early returns, and shuts down the client that
			// was built for this call alone.
			httpClient.getConnectionManager().shutdown();
		}
		
		if (Responcefromserver == null) {
			return "FAILED";
		}
		return Responcefromserver;
	}

}
