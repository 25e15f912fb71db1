package com.android.zouni.util;

import com.android.zouni.common.ToolUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * JSON over HTTPS, for the WeChat sns API (https://api.weixin.qq.com/sns/...).
 */
public class JsonUtils {

    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs url with Apache HttpClient and the default SSL socket factory (the system's trusted
     * certificates) and returns the body, read as UTF-8, as a JSONObject.
     *
     * @return the answer, or null when WeChat answers with an error ({"errcode":N,"errmsg":..},
     *         N != 0); the callers treat null as a failed login
     * @throws IOException on a network or TLS failure or an HTTP status other than 200
     * @throws JSONException when the body is not a JSON object
     */
    public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
        String logUrl = url;
        if (null != url && url.indexOf('?') >= 0) {
            logUrl = url.substring(0, url.indexOf('?')); // the query holds the app secret
        }
        ToolUtils.printLog("[JsonUtils.initSSLWithHttpClinet]url=" + logUrl);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String body = (null == entity) ? "" : EntityUtils.toString(entity, "UTF-8");
            if (HttpStatus.SC_OK != status) {
                ToolUtils.printLog("[JsonUtils.initSSLWithHttpClinet]status=" + status);
                throw new IOException("HTTP status " + status + " from " + logUrl);
            }

            JSONObject jsonObj = new JSONObject(body);
            if (jsonObj.has("errcode") && jsonObj.optInt("errcode", -1) != 0) {
                ToolUtils.printLog("[JsonUtils.initSSLWithHttpClinet]errcode="
                        + jsonObj.opt("errcode") + ",errmsg=" + jsonObj.optString("errmsg"));
                return null;
            }
            return jsonObj;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
