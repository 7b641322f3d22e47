/*
 * Checks what MainActivity does with the update check's reply from the replacement server. Each
 * test sets the upgrade or campaign reply through backend.Server, opens MainActivity through an
 * AppDriver and inspects the most recent dialog seen by ShadowDialog. @Before seeds the consent
 * and pet-choice preferences and initialises App; @After clears the upgrade and campaign replies.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The main screen's update check: the dialog, the APK download and the install, or the campaign popup. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Root URL of the replacement server, used both to upload files and to build the URLs the
     * server hands out.
     */
    private String base;

    @Before
    public void agreedBefore() throws Exception {
        base = "http://127.0.0.1:" + AppDriver.startBackend().port();
        // A throwaway activity serves only as the Context that ShareUtils writes through.
        Activity context = Robolectric.setupActivity(Activity.class);
        ShareUtils.putBoolean(context, "hasAgreeProtocol", true);
        ShareUtils.putString(context, "pet_type", "choose_cat");
        App.getInstance().setUUID();
        App.getInstance().init();
    }

    @After
    public void noUpdate() {
        // These server replies are set through static calls, so they are reset after each test;
        // otherwise the next test's main screen would show an update or a campaign.
        backend.Server.setUpgrade(0, "");
        backend.Server.setCampaign("", "");
    }

    private Activity openMain(AppDriver driver) {
        driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // 1500 ms of app time lets the update check's request return and its dialog appear.
        return driver.run(1500);
    }

    @Test
    public void updateDownloadsTheServersApkAndInstallsIt() throws Exception {
        byte[] apk = "not really an apk".getBytes("UTF-8");
        // Uploads the bytes with a PUT under /oss, so the update URL below serves exactly these
        // bytes.
        HttpURLConnection put = (HttpURLConnection) new URL(base + "/oss/update/funpet.apk").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(apk);
        }
        assertEquals(200, put.getResponseCode());
        // Type 1 here; type 2 is the forced case tested below.
        backend.Server.setUpgrade(1, base + "/oss/update/funpet.apk");
        // Lets the app request package installs, as the test expects it to go on to the install
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);

        AppDriver driver = new AppDriver();
        Activity main = openMain(driver);
        Dialog prompt = ShadowDialog.getLatestDialog();
        AppDriver.clickText(prompt.getWindow().getDecorView(), main.getString(R.string.update_app));
        // Up to 50 slices of 100 ms, five seconds of app time, waiting for an intent aimed outside
        // the app to appear in driver.elsewhere.
        for (int i = 0; i < 50 && driver.elsewhere.isEmpty(); i++) {
            driver.run(100);
        }
        Intent install = driver.elsewhere.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is looked for in the external cache when there is one, else in the internal
        // cache.
        File downloaded = new File(main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir(), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // With an optional update the main pager is still set up with its four pages, unlike the
        // forced case below.
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.content)).getAdapter().getCount());
    }

    @Test
    public void forcedUpdateOffersNoCancel() throws Exception {
        backend.Server.setUpgrade(2, base + "/oss/update/missing.apk");
        Activity main = openMain(new AppDriver());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A forced update's prompt has no view carrying the cancel text.
        assertNull(AppDriver.findText(prompt.getWindow().getDecorView(), main.getString(R.string.cancel)));
        // While a forced update is pending, the main pager is left without an adapter.
        assertEquals(null, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.content)).getAdapter());
    }

    @Test
    public void campaignPopupOpensItsPageAndCloses() {
        String page = base + "/pages/article/1";
        // The popup image is a seeded file on the server, and the page is the URL a click should
        // open.
        backend.Server.setCampaign(base + "/oss/seed/service1.png", page);
        AppDriver driver = new AppDriver();
        openMain(driver);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.sd_img).performClick();
        Activity web = driver.run(500);
        assertTrue(String.valueOf(web), web instanceof WebViewActivity);
        // The web screen must receive the campaign page unchanged in WEB_URL.
        assertEquals(page, web.getIntent().getStringExtra("WEB_URL"));
        popup.findViewById(R.id.img_close).performClick();
        assertFalse(popup.isShowing());
    }

    /** A progress hidden in the same frame it was shown in does not stay on screen. */
    @Test
    public void progressHiddenRightAfterShowingCloses() {
        AppDriver driver = new AppDriver();
        com.dalnoria.funpet.base.activity.BaseActivity main = (com.dalnoria.funpet.base.activity.BaseActivity) openMain(driver);
        main.showProgress("");
        main.hideProgress();
        driver.run(500);
        // After the looper has run, the progress dialog fragment must not be attached, even though
        // show and hide were called back to back.
        assertFalse(main.getProgressDialog().isAdded());
    }
}
