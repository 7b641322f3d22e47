/*
 * loadModel fills the two shared fields, interpreter and labels, on the caller's thread, and
 * startScan later reads them on the single worker thread. loadModel therefore has to run before
 * startScan for any photo to be checked; otherwise only onScanFinish is reported. On the worker,
 * queryImages lists the gallery rows newer than the given time. isPet decodes each one through
 * decode, feeds its RGB bytes to the interpreter and matches the detected classes against the
 * labels. Each hit and the final finish are posted to the main-thread handler. getCameraImages
 * stands apart: it queries on the calling thread and returns paths without classifying them.
 */
package com.dalnoria.funpet.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalnoria.funpet.sql.ImageBean;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Finds pet photos in the gallery: every image added after a given time is run through an
 * SSD-MobileNet detector (quantized, 300x300 input, COCO labels), and a photo with a cat or a dog
 * detected counts as a pet photo. The scan runs on a worker thread; the listener is called on the
 * main thread.
 */
public class ObjectClassifier {

    /**
     * Side of the square input. The input buffer is 300 × 300 × 3 = 270000 bytes, one byte per
     * colour channel.
     */
    private static final int INPUT_SIZE = 300;
    /**
     * Sizes the class, score and box output arrays; the reported count is capped to it.
     */
    private static final int NUM_DETECTIONS = 10;
    /**
     * A detection scoring below this is ignored; for example, a cat at 0.49 does not make the
     * photo a pet.
     */
    private static final float MIN_SCORE = 0.5f;

    private final Activity activity;
    private final OnScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the scans one after another in call order. As a daemon thread, it does not
     * keep the process alive on its own.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ObjectClassifier");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Null until loadModel succeeds, and again after a failed load.
     */
    private Interpreter interpreter;
    /**
     * Cleared and refilled by each loadModel call; isPet indexes it by class id.
     */
    private final List<String> labels = new ArrayList<>();

    public ObjectClassifier(Activity activity, OnScanListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Loads the model and its labels from assets. A model that is not there leaves the classifier
     * without a detector, and then no photo counts as a pet.
     */
    public void loadModel(String model, String labelFile) {
        try {
            byte[] bytes = readAsset(model);
            // The interpreter reads the model from a direct buffer in native byte order. rewind()
            // moves the position back to 0 after put() leaves it at the end.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            buffer.put(bytes);
            buffer.rewind();
            interpreter = new Interpreter(buffer);
        } catch (Exception e) {
            Logs.loge("ObjectClassifier", "no model " + model + ": " + e.getMessage());
            // Set to null explicitly so a model from an earlier call is not kept after a failed
            // load.
            interpreter = null;
        }
        // Cleared first so that calling loadModel again does not append the labels a second time.
        labels.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(labelFile), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // trim() strips trailing whitespace such as a carriage return, so lines still
                // compare equal to "cat" and "dog".
                labels.add(line.trim());
            }
        } catch (IOException e) {
            Logs.loge("ObjectClassifier", "no labels " + labelFile + ": " + e.getMessage());
        }
    }

    /**
     * Scans the images added after sinceMillis, oldest first, reporting each pet photo and then
     * the end of the scan.
     */
    public void startScan(final long sinceMillis) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a detector the loop is skipped, but onScanFinish is still posted below.
                if (interpreter != null) {
                    for (final ImageBean image : queryImages(sinceMillis)) {
                        if (isPet(image.getFileName())) {
                            // Posts to the main-thread handler run in order, so each pet image is
                            // delivered before the onScanFinish posted after the loop.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onScanSinglePetImage(image);
                                }
                            });
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onScanFinish();
                    }
                });
            }
        });
    }

    /**
     * File paths of the photos in the camera folders (DCIM), newest first.
     */
    public List<String> getCameraImages() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATA + " LIKE ?", new String[]{"%/DCIM/%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    private List<ImageBean> queryImages(long sinceMillis) {
        List<ImageBean> images = new ArrayList<>();
        // DATE_ADDED is stored in seconds and compared strictly: sinceMillis 5999 becomes 5, so an
        // image added at second 5 is skipped and one added at second 6 is kept.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                MediaStore.Images.Media.DATE_ADDED + " > ?", new String[]{String.valueOf(sinceMillis / 1000)},
                MediaStore.Images.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageBean image = new ImageBean(cursor.getString(0));
                // DATE_ADDED is in seconds; the resume time is kept in milliseconds.
                image.setTime(cursor.getLong(1) * 1000);
                images.add(image);
            }
            cursor.close();
        }
        return images;
    }

    private boolean isPet(String path) {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return false;
        }
        // Stretches to 300 × 300 without keeping the aspect ratio. This call can return the same
        // bitmap when the size already matches, which is why the next recycle checks identity.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        scaled.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        // Both bitmaps can be freed once their pixels are copied into the array.
        if (scaled != bitmap) scaled.recycle();
        bitmap.recycle();
        // Three bytes per pixel (red, green, blue), with alpha dropped, as the quantized model
        // takes bytes.
        ByteBuffer input = ByteBuffer.allocateDirect(INPUT_SIZE * INPUT_SIZE * 3).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Splits each ARGB int into its colour bytes; for example, 0xFF336699 gives 0x33, 0x66
            // and 0x99.
            input.put((byte) ((pixel >> 16) & 0xFF));
            input.put((byte) ((pixel >> 8) & 0xFF));
            input.put((byte) (pixel & 0xFF));
        }
        // Back to position 0 so the interpreter reads the input from the start.
        input.rewind();

        // Outputs 0 to 3 are boxes, classes, scores and count; the boxes are filled but not read.
        float[][][] locations = new float[1][NUM_DETECTIONS][4];
        float[][] classes = new float[1][NUM_DETECTIONS];
        float[][] scores = new float[1][NUM_DETECTIONS];
        float[] count = new float[1];
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, locations);
        outputs.put(1, classes);
        outputs.put(2, scores);
        outputs.put(3, count);
        try {
            interpreter.runForMultipleInputsOutputs(new Object[]{input}, outputs);
        } catch (Exception e) {
            Logs.loge("ObjectClassifier", e.getMessage());
            return false;
        }
        // The label file starts with the background entry "???", so class c is line c + 1.
        int offset = !labels.isEmpty() && "???".equals(labels.get(0)) ? 1 : 0;
        // The count arrives as a float and is capped to the array length; for example, 12.0 gives
        // 10.
        int n = Math.min(NUM_DETECTIONS, (int) count[0]);
        for (int i = 0; i < n; i++) {
            int index = (int) classes[0][i] + offset;
            // Out-of-range ids are skipped instead of throwing, which also covers an empty label
            // list.
            if (scores[0][i] >= MIN_SCORE && index >= 0 && index < labels.size()) {
                String label = labels.get(index);
                // A single matching detection is enough; the loop returns at the first one.
                if ("cat".equals(label) || "dog".equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes the photo at about twice the input size, enough for the detector.
     */
    private Bitmap decode(String path) {
        // A bounds-only decode reads the image size without allocating pixels. An unreadable file
        // leaves the size at 0 or below, and decode then returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample size doubles while halving again still leaves both sides at least 600. A 4000
        // × 3000 photo stops at sample 4, because sample 8 would give 500 × 375, and it decodes at
        // 1000 × 750.
        while (options.outWidth / (sample * 2) >= INPUT_SIZE * 2 && options.outHeight / (sample * 2) >= INPUT_SIZE * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads the whole asset into memory, for the model buffer.
     */
    private byte[] readAsset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * Both methods are called on the main thread. onScanSinglePetImage is called once for each pet
     * photo, in the order the images were added.
     */
    public interface OnScanListener {
        void onScanSinglePetImage(ImageBean image);

        void onScanFinish();
    }
}
