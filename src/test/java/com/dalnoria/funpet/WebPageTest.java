package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnoria.funpet.homepage.activity.ExcellentActivity;
import com.dalnoria.funpet.homepage.activity.PolicyActivity;
import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.hot_activity.activity.ActivityDetailActivity;
import com.dalnoria.funpet.post.activity.AllCommentsActivity;
import com.dalnoria.funpet.post.activity.PostDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    private final AppDriver driver = new AppDriver();

    /**
     * The WebView is created at runtime and is the first child of ll_webview_root.
     */
    private static WebView web(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview_root)).getChildAt(0);
    }

    /**
     * Depth-first search over the view tree. contentEquals compares characters, so styled text
     * matches too, and it stops at the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    /** An http address opens in the web page screen under its title; loading shows progress; back closes it. */
    @Test
    public void aWebPageLoadsUnderItsTitleAndBackCloses() {
        String url = "http://127.0.0.1/pages/article/1";
        Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_URL", url).putExtra("WEB_TITLE", "新手养猫指南"));
        assertEquals("新手养猫指南", title(page));
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        View progress = page.findViewById(R.id.progressBar);
        // Runs the client's page-load callbacks, which hide the progress bar once loading
        // finishes.
        shadowOf(web(page)).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.GONE, progress.getVisibility());

        page.findViewById(R.id.iv_back).performClick();
        // The back arrow finishes the activity instead of going back in the WebView's history.
        assertTrue(page.isFinishing());
    }

    /** A pets:// address handed to the web page screen goes straight to the post it names. */
    @Test
    public void aPetsPostAddressOpensThatPost() {
        // Set up the way the splash does once the user has agreed (the post screen needs it).
        App.getInstance().setUUID();
        App.getInstance().init();
        Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_URL", "pets://posts/3").putExtra("WEB_TITLE", ""));
        assertTrue(page.isFinishing());
        Activity post = driver.run(2000);
        assertTrue(post instanceof PostDetailActivity);
        // Posts take their id as a String extra, while comments and wiki links carry an int extra.
        assertEquals("3", post.getIntent().getStringExtra("id"));
        // Further time for the post screen to fetch the post from the backend.
        driver.run(2000);
        assertTrue("the post's text shows", shows(post.getWindow().getDecorView(), "旺财第一次学会握手！"));
    }

    /** Links inside a page: pets:// ones open the app's screens, http ones stay in the page. */
    @Test
    public void linksInsideAPageOpenTheAppsScreens() {
        Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_URL", "http://127.0.0.1/pages/article/1").putExtra("WEB_TITLE", "文章"));
        WebView web = web(page);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // false means the WebView loads the https address itself and no screen is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/pages/article/2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://comments/1"));
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the link just handled.
        Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AllCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("id", 0));
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://wiki/2"));
        Intent wiki = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals(2, wiki.getIntExtra("id", 0));
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://articles"));
        assertEquals(ExcellentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://posts/3"));
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("3", post.getStringExtra("id"));
        assertFalse(page.isFinishing());
    }

    /** The consent dialog's terms link opens the policy screen with the terms page and title. */
    @Test
    public void consentTermsOpenThePolicyScreen() {
        // No agreement is stored in this test, so the splash shows the consent dialog right after
        // launch.
        FragmentActivity splash = (FragmentActivity) driver.launch();
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("AgreementDialogFragment");
        // html1 is the dialog's terms link, which opens PolicyActivity without closing the dialog.
        consent.getDialog().findViewById(R.id.html1).performClick();
        Activity policy = driver.run(500);
        assertTrue(policy instanceof PolicyActivity);
        assertEquals("用户协议", title(policy));
        assertEquals("http://app.example/docs/term.html", shadowOf(web(policy)).getLastLoadedUrl());
        // ll_confirm, the confirmation bar, stays hidden when the policy screen is opened from
        // this link.
        assertEquals(View.GONE, policy.findViewById(R.id.ll_confirm).getVisibility());

        policy.findViewById(R.id.iv_back).performClick();
        // Back returns to the same splash activity, and the consent dialog is still showing.
        assertEquals(splash, driver.run(500));
        assertTrue(consent.getDialog().isShowing());
    }

    /** A comments or wiki link without a numeric id opens the screen with id 0 instead of crashing. */
    @Test
    public void linksWithoutANumericIdDoNotCrash() {
        Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_URL", "http://127.0.0.1/pages/article/1").putExtra("WEB_TITLE", "文章"));
        WebView web = web(page);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://comments"));
        // The default -1 separates an explicit id of 0 from a missing extra. A missing segment and
        // a non-numeric one both give 0.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("id", -1));
        assertTrue(client.shouldOverrideUrlLoading(web, "pets://wiki/abc"));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("id", -1));
    }
}
