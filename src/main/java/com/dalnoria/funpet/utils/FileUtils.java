package com.dalnoria.funpet.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Bundled JSON files and image downloads.
 */
public class FileUtils {

    public interface DownloadBitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(String message);
    }

    /** Text of the assets file fileName, "" when it cannot be read. */
    public static String getJsonFile(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once as UTF-8, so a character split across
            // reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns "" on a read error, so callers get empty text instead of an exception.
            return "";
        }
    }

    /** Downloads the image on a worker thread; the callback runs on that thread. */
    public static void downloadImage(final String url, final DownloadBitmapCallback callback) {
        // Starts a new thread per call. The callback must post to the main thread before touching
        // views.
        new Thread(() -> {
            try {
                callback.onSuccess(ImageUtilsKt.downloadBitmap(url));
            } catch (Exception e) {
                // getMessage may be null, so onFailed can receive null.
                callback.onFailed(e.getMessage());
            }
        }).start();
    }
}
