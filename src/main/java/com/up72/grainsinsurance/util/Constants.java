package com.up72.grainsinsurance.util;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * 友盟推送的设备号，登录成功后上报
     */
    public static String device_token = "";

    /**
     * 资讯内容的传递 key
     */
    public static final String MILI_NEWS = "MILI_NEWS";

    /**
     * WebView 缓存目录
     */
    public static final String FILE_WEBVIEW = "/webviewCache";

    /**
     * Hosts of the app's own pages, the only ones loaded into a WebView that holds the JS bridge
     */
    private static final List<String> WEB_HOSTS = Arrays.asList("app.example", "www.app.example",
            "www.app-host.example", "www.grains.example", "www.insurance-app.example",
            "www.insurance-portal.example", "www.insureportal.example");

    /**
     * Whether the url is an http(s) page of another site, to be opened in the browser instead
     */
    public static boolean isForeignPage(String url) {
        String lowerUrl = url.toLowerCase();
        return (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
                && !WEB_HOSTS.contains(Uri.parse(lowerUrl).getHost());
    }

    /**
     * Java system property naming the server that takes every request instead of the host written
     * in its url, e.g. http://127.0.0.1:8089. Unset, the urls are used as written.
     */
    public static final String SERVER = "grains.server";

    /**
     * Replaces the url's scheme and host with the {@link #SERVER} setting, keeping path and query.
     */
    public static String toServerUrl(String url) {
        String server = System.getProperty(SERVER);
        int host = url.indexOf("://");
        if (server == null || server.length() == 0 || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
