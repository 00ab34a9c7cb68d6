/*
 * Hashes text, as BaseEngine's request signing does, by encoding it as UTF-8 and passing the bytes
 * to MD5.
 */
package com.up72.grainsinsurance.util.security;

import com.up72.grainsinsurance.util.MD5;

import java.nio.charset.Charset;

public class EncryptUtils {

    /**
     * 字符串（UTF-8）的 MD5，小写十六进制
     */
    public static String md5(String text) {
        return MD5.getMessageDigest(text.getBytes(Charset.forName("UTF-8")));
    }
}
