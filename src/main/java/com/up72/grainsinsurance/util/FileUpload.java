/*
 * Sends one file to the server as a multipart/form-data POST and returns the body of the answer.
 * post does the work on the caller's thread and is also what UploadEngine uses; upload runs post
 * on a new thread and hands the answer or a fixed failure message to the ICallback. Urls pass
 * through Constants.toServerUrl, and the answer is read by BaseEngine.readBody, so an HTTP error
 * status counts as a failure.
 */
package com.up72.grainsinsurance.util;

import com.up72.grainsinsurance.net.BaseEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传（multipart/form-data）
 */
public class FileUpload {

    /**
     * onSuccess gets the answer String; onFailure gets a message String.
     */
    public interface ICallback {
        void onSuccess(Object obj);

        void onFailure(Object obj);
    }

    /**
     * Uploads in the background; the callback runs on that background thread with the server's
     * answer, or with the error message.
     */
    public static void upload(final File file, final String url, final String fieldName, final ICallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(post(file, url, fieldName));
                } catch (IOException e) {
                    // Any IOException, from the file, the network or an error status, gives the
                    // same message.
                    callback.onFailure("上传失败");
                }
            }
        }).start();
    }

    /**
     * Sends the file as the one part of a multipart form under fieldName and returns the answer.
     */
    public static String post(File file, String url, String fieldName) throws IOException {
        // Changes with each call's millisecond time.
        String boundary = "----up72" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.toServerUrl(url)).openConnection();
        connection.setConnectTimeout(15000);
        // Longer read timeout than BaseEngine's 15 s.
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        // Part header: boundary line, disposition with field and file name, content type, then the
        // blank line before the bytes.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        // Copied in 8 KB chunks, so the whole file is never held in memory.
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The closing boundary ends with -- to mark the last part.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return BaseEngine.readBody(connection);
    }
}
