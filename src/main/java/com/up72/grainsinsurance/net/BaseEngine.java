/*
 * Base for the app's server requests. A subclass sets a url and params, and sendRequest hands the
 * work to UP72System under the tag, so it runs on a background thread and can be cancelled by tag.
 * On that thread execute builds a form-encoded query from params, points the url at the configured
 * server, sends it by GET or POST and reads the body; the JSON answer then picks the success or
 * failure event type. The DataEvent reaches the default EventBus only through publish, so a
 * cancelled request posts nothing. Params must be put before sendRequest, since they are read on
 * the background thread.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.security.EncryptUtils;
import com.up72.library.UP72System;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the server. The answer is {"code":1,"msg":"…","data":…}: with code 1 the data is
 * handed to {@link #parseResult(String)} as JSON text and posted as the success type; otherwise,
 * or when the network fails, the failure type is posted with a message. Events carry the tag.
 */
public abstract class BaseEngine {

    public enum Method {
        GET, POST
    }

    private String tag;
    private String requestUrl;
    /**
     * Insertion-ordered, so the query lists params in the order they were put; putting a key again
     * keeps its first position but takes the new value.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public BaseEngine(String tag) {
        this.tag = tag;
    }

    public BaseEngine(String tag, String url) {
        this.tag = tag;
        this.requestUrl = url;
    }

    protected void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    protected void putParams(String key, String value) {
        params.put(key, value);
    }

    /**
     * The value of the sign header, or null to send none.
     */
    protected String buildEncrypHeader() {
        return null;
    }

    /**
     * MD5 of the named params' values, joined in the given order.
     */
    protected String getEncrypValue(String... keys) {
        // Example: with a=1 put and b absent, getEncrypValue("a", "b") hashes "1"; a missing key
        // adds nothing, so it cannot be told apart from an empty value.
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            sb.append(value == null ? "" : value);
        }
        return EncryptUtils.md5(sb.toString());
    }

    public void sendRequest() {
        sendRequest(Method.POST);
    }

    public void sendRequest(final Method method) {
        UP72System.getInstance().execute(tag, new UP72System.Request() {
            @Override
            public void run() {
                // Starts as the failure type, so every path that does not reach code 1 reports
                // failure.
                DataEvent.Type type = getResponseTypeOnFailure();
                Object data;
                try {
                    JSONObject result = new JSONObject(execute(requestUrl, method));
                    if (result.optInt("code") == 1) {
                        type = getResponseTypeOnSuccess();
                        // A null or missing data gives parseResult an empty string; an object or
                        // array reaches it as its JSON text.
                        data = parseResult(result.isNull("data") ? "" : result.get("data").toString());
                    } else {
                        data = result.optString("msg", "请求失败");
                    }
                } catch (IOException | JSONException e) {
                    // Network errors, HTTP error statuses and a body that is not a JSON object all
                    // end here with the same message.
                    data = "网络连接失败，请稍后重试";
                }
                final DataEvent event = new DataEvent(tag, type, data);
                // The post runs only if the tag has not been cancelled by then.
                publish(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    /**
     * Sends the params to the url and returns the body of the answer.
     */
    protected String execute(String url, Method method) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Example: phone=138 and name "a b" give phone=138&name=a+b; a null value is sent as
            // an empty one.
            query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // Swaps scheme and host for the server system property when it is set.
        url = Constants.toServerUrl(url);
        if (method == Method.GET && query.length() > 0) {
            // Appends with & when the url already carries a query.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        String sign = buildEncrypHeader();
        if (sign != null) {
            connection.setRequestProperty("sign", sign);
        }
        if (method == Method.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // POST sends the same query text as the form body.
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        return readBody(connection);
    }

    /**
     * The body of the answer as UTF-8 text; an HTTP error status fails with IOException.
     */
    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, count);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }

    protected abstract DataEvent.Type getResponseTypeOnSuccess();

    protected abstract DataEvent.Type getResponseTypeOnFailure();

    /**
     * Gets data as JSON text, or "" when it is null or missing; the object returned becomes the
     * event's data.
     */
    protected abstract Object parseResult(String result);
}
