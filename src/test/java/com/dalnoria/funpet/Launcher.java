package com.dalnoria.funpet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * Starts the app under Robolectric from its launcher, against the replacement server started
 * in-process, runs it until it waits for the user, then prints the screen it is on and writes a PNG
 * of it to target/screens/. Run with: mvn -q test-compile exec:exec@launch (not part of mvn test).
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only if the test passed; failures have been printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * JUnitCore runs this as a test, because Robolectric sets up the Android environment only
     * through its runner.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            backend.Server server = AppDriver.startBackend();
            System.out.println("Replacement server on port " + server.port());
            AppDriver driver = new AppDriver();
            driver.launch();
            // Runs 5000 ms of app time and returns the activity in front at that point.
            Activity activity = driver.run(5000);
            System.out.println("On screen: " + activity.getClass().getName());
            System.out.println("Screenshot: " + driver.screenshot(activity.getClass().getSimpleName()).getAbsolutePath());
        }
    }
}
