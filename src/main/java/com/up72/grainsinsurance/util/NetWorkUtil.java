/*
 * Alias that passes straight to NetUtils.isNetworkAvailable.
 */
package com.up72.grainsinsurance.util;

import android.content.Context;

public class NetWorkUtil {

    /**
     * 是否连接网络，同 {@link NetUtils#isNetworkAvailable(Context)}
     */
    public static boolean isConnectInternet(Context context) {
        return NetUtils.isNetworkAvailable(context);
    }
}
