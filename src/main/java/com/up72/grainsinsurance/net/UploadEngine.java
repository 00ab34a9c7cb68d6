/*
 * Uploads one image file through FileUpload instead of the form request, and on success reports
 * the url the server gives for it as a String.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.util.FileUpload;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片，返回图片地址.
 */

public class UploadEngine extends BaseEngine {

    /**
     * Set by setParams before sendRequest; the background run reads it.
     */
    private File file;

    public UploadEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/upload.jsp");
    }

    public void setParams(File file) {
        this.file = file;
    }

    @Override
    protected String execute(String url, Method method) throws IOException {
        // Replaces the form request: params, the sign header and the method are not used, and the
        // file goes as the multipart part named file.
        return FileUpload.post(file, url, "file");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.UPLOAD_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.UPLOAD_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // "" when the answer holds no url.
        try {
            return new JSONObject(result).optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
