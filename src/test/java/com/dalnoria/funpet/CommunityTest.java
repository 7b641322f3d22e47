/*
 * Runs the Me tab's post lists and an articles link end to end against the shared replacement
 * server. Each test seeds a user and posts through MessageTest.Api, opens the Me tab with
 * MeTest.openMeTab, logs in through AppDriver.login, then acts on a list and checks both its rows
 * and the activity AppDriver reports as current. Paging goes through pullUp, which scrolls a list
 * to its end and feeds synthetic touch events to its SmartRefreshLayout. Server state such as
 * is_liked is read back through the same API helper.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.homepage.activity.ExcellentActivity;
import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.homepage.fragment.MyPostsFragment;
import com.dalnoria.funpet.hot_activity.activity.ActivityDetailActivity;
import com.dalnoria.funpet.post.activity.PostDetailActivity;
import com.dalnoria.funpet.utils.UIHelperKt;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The community parts the app reaches. Nothing in the code creates ContentFragment (and so its
 * Community/Chosen/Excellent/Wallpaper pages); of the orphans only MyPostsFragment is reached,
 * through the Me tab, whose three tabs are the user's posts, topic posts and wiki posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @BeforeClass
    public static void backend() throws Exception {
        // startBackend starts the server only on its first call and keeps it in a static field, so
        // all tests in the JVM share one server and its data.
        AppDriver.startBackend();
    }

    @Test
    public void myPostsGridLikesAndOpensThePost() throws Exception {
        // A phone number of its own per test keeps this user's posts apart from what other tests
        // left on the shared server.
        MessageTest.Api me = MessageTest.Api.user("13644440001", "社区甲");
        int post = me.post(1, "社区甲的帖子");
        AppDriver driver = new AppDriver();
        // The Me tab is opened before login; login starts the login screen over it, and main stays
        // alive, so its views are read afterwards.
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440001");

        // Page 0 of the Me tab's posts pager holds the user's own posts.
        RecyclerView grid = MeTest.myPosts(main, 0).getRecyclerView();
        MessageTest.await(driver, "my post", () -> grid.getAdapter().getItemCount() == 1);
        MessageTest.row(grid, R.id.tv_post_title, "社区甲的帖子").findViewById(R.id.tv_like).performClick();
        // The like is first confirmed on the server, through is_liked in the post's JSON, before
        // the card is checked.
        MessageTest.await(driver, "liked", () -> me.call("GET", "/api/posts/" + post, null).getAsJsonObject().get("is_liked").getAsBoolean());
        driver.run(500);
        // The row is looked up again after running because the list may have rebound the card; its
        // like count should read 1 and the like view be selected.
        View card = MessageTest.row(grid, R.id.tv_post_title, "社区甲的帖子");
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_like)).getText().toString());
        assertTrue(card.findViewById(R.id.tv_like).isSelected());

        card.performClick();
        // AppDriver.run follows any activity the app starts inside its own package, so this is the
        // post screen; it gets the id as a String extra.
        Activity detail = driver.run(1000);
        assertTrue(detail instanceof PostDetailActivity);
        assertEquals(String.valueOf(post), detail.getIntent().getStringExtra("id"));
    }

    @Test
    public void wikiTabOpensTheWikiPostPage() throws Exception {
        int wiki = MessageTest.Api.user("13644440011", "社区乙").post(3, "乙的百科问题");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440011");
        // Tapping the wiki tab first makes page 2 of the pager load.
        main.findViewById(R.id.tv_tab_wiki).performClick();
        driver.run(500);

        RecyclerView list = MeTest.myPosts(main, 2).getRecyclerView();
        MessageTest.await(driver, "one wiki post", () -> list.getAdapter().getItemCount() == 1);
        MessageTest.row(list, R.id.tv_content, "乙的百科问题").findViewById(R.id.ll_root).performClick();
        Activity page = driver.run(1000);
        assertTrue(page instanceof ActivityDetailActivity);
        // Unlike the post screen, this page takes its id as an int extra.
        assertEquals(wiki, page.getIntent().getIntExtra("id", 0));
    }

    /** Pulling up past the first page of ten loads the rest; an empty page ends loading more. */
    @Test
    public void myPostsLoadTheNextPageOnPullUp() throws Exception {
        MessageTest.Api me = MessageTest.Api.user("13644440021", "社区丙");
        // Twelve posts make a first page of ten and a second of two.
        for (int i = 1; i <= 12; i++) me.post(1, "丙的第" + i + "帖");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440021");
        MyPostsFragment posts = MeTest.myPosts(main, 0);
        MessageTest.await(driver, "first page", () -> posts.getRecyclerView().getAdapter().getItemCount() == 10);

        SmartRefreshLayout pull = posts.getView().findViewById(R.id.refresh_layout);
        pullUp(pull, driver);
        MessageTest.await(driver, "second page", () -> posts.getRecyclerView().getAdapter().getItemCount() == 12);
        // Scrolling to position 11 binds the last row, where the test expects the first post made.
        posts.getRecyclerView().scrollToPosition(11);
        driver.run(500);
        MessageTest.row(posts.getRecyclerView(), R.id.tv_post_title, "丙的第1帖");

        // The third page is empty: the count stays at 12 and load-more is switched off.
        pullUp(pull, driver);
        MessageTest.await(driver, "second page", () -> posts.getRecyclerView().getAdapter().getItemCount() == 12);
        assertTrue(!pull.isEnableLoadmore());
    }

    /** A pull-up whose page fails to load asks for the same page on the next pull-up. */
    @Test
    public void myPostsRetryAFailedPageOnPullUp() throws Exception {
        MessageTest.Api me = MessageTest.Api.user("13644440041", "社区戊");
        // Eleven posts, so the second page holds exactly one.
        for (int i = 1; i <= 11; i++) me.post(1, "戊的第" + i + "帖");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440041");
        MyPostsFragment posts = MeTest.myPosts(main, 0);
        MessageTest.await(driver, "first page", () -> posts.getRecyclerView().getAdapter().getItemCount() == 10);

        SmartRefreshLayout pull = posts.getView().findViewById(R.id.refresh_layout);
        // pullUp has already run the app for 2 s, so the count of 10 is checked after the failed
        // request has settled.
        backend.Server.failNext("/api/user/posts");
        pullUp(pull, driver);
        assertEquals(10, posts.getRecyclerView().getAdapter().getItemCount());
        pullUp(pull, driver);
        // Asking for the same page again gives exactly the one missing post, for 11.
        MessageTest.await(driver, "second page", () -> posts.getRecyclerView().getAdapter().getItemCount() == 11);
    }

    /** Deleting one of my posts from its page sends me back with my posts reloaded without it. */
    @Test
    public void deletingMyPostFromItsPageReloadsMyPosts() throws Exception {
        MessageTest.Api me = MessageTest.Api.user("13644440031", "社区丁");
        me.post(1, "丁留下的帖子", "seed/post3.png");
        int gone = me.post(1, "丁要删的帖子", "seed/post3.png");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440031");
        RecyclerView grid = MeTest.myPosts(main, 0).getRecyclerView();
        MessageTest.await(driver, "two posts", () -> grid.getAdapter().getItemCount() == 2);

        MessageTest.row(grid, R.id.tv_post_title, "丁要删的帖子").performClick();
        FragmentActivity detail = (FragmentActivity) driver.run(2000);
        assertEquals(String.valueOf(gone), detail.getIntent().getStringExtra("id"));
        // The share sheet's rl_bottom entry starts the delete; the ok of the dialog fragment
        // tagged SharePopupWindow confirms it.
        PostTest.shareSheet(driver, detail).findViewById(R.id.rl_bottom).performClick();
        driver.run(300);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("SharePopupWindow")).getDialog().findViewById(R.id.ok).performClick();

        // AppDriver.run pops finished activities off its stack, so current() returns to
        // MainActivity once the post screen finishes.
        MessageTest.await(driver, "back on the main screen", () -> driver.current() instanceof MainActivity);
        // grid was read before the delete; the main screen is not rebuilt, so the same list shows
        // the reload.
        MessageTest.await(driver, "one post left", () -> grid.getAdapter().getItemCount() == 1);
        MessageTest.row(grid, R.id.tv_post_title, "丁留下的帖子");
    }

    /**
     * The articles of ExcellentFragment are reached only as ExcellentActivity, through a
     * pets://articles link; an article opens in the web page screen.
     */
    @Test
    public void articlesLinkListsTheArticlesAndOpensOne() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        UIHelperKt.showWebViewActivity(main, "pets://articles", "");
        Activity articles = driver.run(2000);
        // The activity's toString is the failure message, naming whichever screen opened instead.
        assertTrue(String.valueOf(articles), articles instanceof ExcellentActivity);
        RecyclerView list = articles.findViewById(R.id.recycler_view);
        MessageTest.await(driver, "three articles", () -> list.getAdapter().getItemCount() == 3);

        MessageTest.row(list, R.id.tv_text, "狗狗训练的五个小技巧").performClick();
        Activity page = driver.run(500);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("狗狗训练的五个小技巧", page.getIntent().getStringExtra("WEB_TITLE"));
        assertTrue(page.getIntent().getStringExtra("WEB_URL").endsWith("/pages/article/2"));
    }

    /** Scrolls the list to its end and drags the layout up past its footer, as a finger would. */
    static void pullUp(SmartRefreshLayout layout, AppDriver driver) {
        RecyclerView list = layout.findViewById(R.id.recycler_view);
        // Scrolling to the last item first makes the drag pull the footer rather than scroll the
        // list; the 300 ms run lets the scroll settle.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.run(300);
        long t = SystemClock.uptimeMillis();
        // For a layout 1000 px tall: DOWN at y 800, ten MOVEs 10 ms apart to 770, 740, ... 500,
        // then UP at 500 after 120 ms, a 300 px upward drag.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        // The 2 s run lets the page request finish before the caller checks the list.
        driver.run(2000);
    }
}
