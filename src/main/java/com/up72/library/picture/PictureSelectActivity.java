package com.up72.library.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Has the system picker choose an image, optionally cuts its centred square, saves it as a JPEG
 * under files/picture and returns the file's path in the "IMAGE_PATH" extra. Anything else
 * (cancel, no data, a decode or save failure) returns RESULT_CANCELED.
 */
public class PictureSelectActivity extends Activity {

    public static final String EXTRA_CROP = "CROP";
    public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the picker it started before.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = save(data.getData(), getIntent().getBooleanExtra(EXTRA_CROP, false));
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Returns the saved file's absolute path, or null when decoding or saving failed.
     */
    private String save(Uri uri, boolean crop) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            if (crop) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            File dir = new File(getFilesDir(), "picture");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
