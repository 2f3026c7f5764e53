/*
 * Sends multipart POST requests over Apache HttpClient. upload delegates to doPostFile, which
 * builds a fresh client through getHttpClient, posts the entity and returns the response body as a
 * string when the status is 200. Any other status gives null. An exception during the request
 * gives a JSON string with ret_code "555" and the exception message under msg.
 */
package com.galtatix.yidaobus.net;

import android.os.Build;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds, so each is 30
	 * seconds.
	 */
	private static final int HTTP_CONNECTION_TIME_OUT = 30000;		// 30秒超时
	private static final int HTTP_BUFFER_SIZE = 8192;
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;
	// 上传文件
    public static String doPostFile(String url, MultipartEntity multipartEntity) {

        String resultStr = null;
        HttpPost httpRequest = new HttpPost(url);
        HttpClient httpClient = getHttpClient();
        httpRequest.setEntity(multipartEntity);

        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                resultStr = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.getStackTrace();
            // A ret_code of 555 is not 200, so UploadFileAsyncTask.onPostExecute reports it as a
            // failure; that method reads its message from ret_msg, not msg.
            try {
				JSONObject error = new JSONObject();
				error.put("ret_code", "555");
				error.put("msg", e.getMessage());
				resultStr = error.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        }

        return resultStr;
    }
    
    
    public static String upload(String host,MultipartEntity entity){
    	String result = null;
		try{
			result = HttpUtil.doPostFile(host, entity);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
    }

	
	/**
	 * Each call creates a new thread-safe connection manager and client, so no connections are
	 * pooled between uploads. The user agent is the device model, redirects are followed, and http
	 * and https use ports 80 and 443.
	 */
	private static HttpClient getHttpClient() {
		//params
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_CONNECTION_TIME_OUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, HTTP_BUFFER_SIZE);
		HttpClientParams.setRedirecting(httpParams, true);
		String userAgent = Build.MODEL;
		HttpProtocolParams.setUserAgent(httpParams, userAgent); 
		//schme
		SchemeRegistry schmeRegistry = new SchemeRegistry();
		schmeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), HTTP_PORT));
		schmeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
		//manager
		ClientConnectionManager connmanager = new ThreadSafeClientConnManager(httpParams, schmeRegistry);
		//client
		return new DefaultHttpClient(connmanager, httpParams);
	}
}
