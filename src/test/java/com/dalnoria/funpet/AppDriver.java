package com.dalnoria.funpet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoria.funpet.login.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;

/**
 * Test helper: runs the app under Robolectric as the system would, against the in-process
 * replacement of its server (stubs/backend), following each activity it starts.
 */
public final class AppDriver {
    /**
     * Static, so one server serves every test in the JVM; startBackend only starts it on its first
     * call.
     */
    private static backend.Server server;

    /** Starts the replacement server on a free localhost port and points the app's settings at it. */
    public static backend.Server startBackend() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; port() reports the one chosen.
            server = backend.Server.start(0);
            String host = "127.0.0.1:" + server.port();
            System.setProperty("funpet.api.base", "http://" + host);
            System.setProperty("funpet.ad.host", host);
            // a host name: the OSS SDK sends an IP endpoint's uploads to "//key", which the JDK server refuses
            System.setProperty("funpet.oss.endpoint", "http://localhost:" + server.port());
            // The ping host gets no port.
            System.setProperty("funpet.ping.host", "127.0.0.1");
        }
        return server;
    }

    /**
     * Activities under the current one, most recent on top; run() returns to them as screens
     * finish.
     */
    private final Deque<Activity> opened = new ArrayDeque<>();
    private Activity current;
    /** Intents started for other apps or the system (share, install, settings ...). */
    public final List<Intent> elsewhere = new ArrayList<>();

    /** Each test's app starts with no subscribers left from the activities of earlier tests. */
    public AppDriver() {
        // Clearing EventBus's static default makes the next EventBus.getDefault() create a new
        // bus.
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER intent. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    public Activity current() {
        return current;
    }

    /** Lets the looper, timers and network run for about {@code millis} of app time. */
    public Activity run(long millis) {
        // Advances in 50 ms steps, rounding up: run(120) advances 150 ms, and run(0) advances
        // nothing. current must be set by launch or open first.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives network and worker threads wall time: run(1000)
                // sleeps about 200 ms in all.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // At most one started intent is taken per step; any others wait for the following
            // steps.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only the app's own activities, matched by class name, are built here. Implicit
            // intents and other packages' intents are recorded in elsewhere.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.dalnoria.funpet.")) {
                open(next);
            } else if (next != null) {
                elsewhere.add(next);
            }
            // Finished screens are popped until one is live. If the stack empties, current stays
            // the finishing activity.
            while (current.isFinishing() && !opened.isEmpty()) {
                current = opened.pop();
            }
        }
        return current;
    }

    /** Opens the login screen, asks for a code, types the one the server issued and logs in. */
    public Activity login(String phone) {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("INDEX", 3));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // Waits up to 100 × 100 ms of app time for the server to issue a code.
        for (int i = 0; i < 100 && backend.Server.lastCode(phone) == null; i++) {
            run(100);
        }
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.Server.lastCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        for (int i = 0; i < 100 && !App.isLogin(); i++) {
            run(100);
        }
        return run(500);
    }

    /** Starts an activity as the system would for {@code intent}, over the current one. */
    public Activity open(Intent intent) {
        // A finishing activity is not pushed, so run() never returns to it.
        if (current != null && !current.isFinishing()) {
            opened.push(current);
        }
        try {
            // The intent must name a component; implicit intents can't be opened here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Runs the tasks already posted to the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Clicks the first view under {@code root} that shows {@code text}; fails if there is none. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View findText(View root, String text) {
        // Depth-first search in child order, so the first match in layout order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes a PNG of the current screen, with its showing dialog on top, to target/screens/. */
    public File screenshot(String name) throws Exception {
        View decor = current.getWindow().getDecorView();
        // createBitmap rejects a zero size, so an unlaid-out decor still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog: on a 1080-wide screen an 800-wide dialog starts at x = 140.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory of the test run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
