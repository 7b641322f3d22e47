/*
 * Covers the topic screens against the backend: the all-topics chips, a topic page with its header
 * and posts, joining a topic through the album limit and the publish screen, likes, comments and
 * replies on a topic post, and cases where a topic, its post list, a post or a page of comments
 * fails. Helpers from LoginTest and PostTest start the app, log in, read rows and enter comments.
 * The pull layout's header and footer texts show whether a refresh or a load-more is still
 * running, and the failure tests check that these end. Each step waits with until, which polls the
 * driver until a condition holds and returns the current activity.
 */
package com.dalnoria.funpet;

import static com.dalnoria.funpet.LoginTest.loggedIn;
import static com.dalnoria.funpet.LoginTest.png;
import static com.dalnoria.funpet.LoginTest.started;
import static com.dalnoria.funpet.PostTest.enterComment;
import static com.dalnoria.funpet.PostTest.publishScreen;
import static com.dalnoria.funpet.PostTest.row;
import static com.dalnoria.funpet.PostTest.text;
import static com.dalnoria.funpet.LoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.homepage.activity.IntelligentAlbumActivity;
import com.dalnoria.funpet.hot_activity.activity.ActivityDetailActivity;
import com.dalnoria.funpet.hot_activity.activity.AllActivitiesActivity;
import com.dalnoria.funpet.hot_activity.activity.HotActivity;
import com.dalnoria.funpet.post.activity.AllCommentsActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.UIHelperKt;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** Job 10: all topics, a topic page with its posts, joining a topic, topic post detail with comments. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Runs until {@code type} is on top and row {@code position} of its list shows; returns it. */
    static Activity shown(AppDriver driver, Class<? extends Activity> type, int position) {
        // A row is null until the list has bound that position, so this waits for the data, not
        // only for the screen.
        return until(driver, () -> type.isInstance(driver.current()) && row(driver.current().findViewById(R.id.recycler_view), position) != null);
    }

    /** The text of the pull layout's header or footer ({@code part}): 正在刷新… or 正在加载… while busy. */
    static String pullState(Activity screen, Class<? extends TextView> part) {
        ViewGroup pull = screen.findViewById(R.id.refresh_layout);
        for (int i = 0; i < pull.getChildCount(); i++)
            if (part.isInstance(pull.getChildAt(i))) return ((TextView) pull.getChildAt(i)).getText().toString();
        return null;
    }

    /** A finger pulling the list of {@code screen} up, to load more. */
    static void pullUp(Activity screen, AppDriver driver) {
        View pull = screen.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Twelve events 10 ms apart: DOWN at y 600, ten MOVEs, and UP at y 600 − 11 × 30 = 270, a
        // 330 px pull upward at x 100.
        for (int i = 0; i <= 11; i++)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, 600 - i * 30, 0));
        driver.run(2000);
    }

    /** A request of the logged-in user straight to the server; returns the status. */
    static int call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PostTest.api() + path).openConnection();
        c.setRequestMethod(method);
        // Sent with the logged-in user's token; without a JSON body, no output stream is opened.
        c.setRequestProperty("Token", App.instance.getToken());
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and gives only the status; the body is not read.
        return c.getResponseCode();
    }

    @Test
    public void allTopicsLeadToATopicPageWithItsPosts() {
        AppDriver driver = started();
        UIHelperKt.showAllActivitiesActivity(driver.current());
        Activity all = until(driver, () -> driver.current() instanceof AllActivitiesActivity
                && ((ViewGroup) driver.current().findViewById(R.id.fl_activity)).getChildCount() > 0);
        ViewGroup chips = all.findViewById(R.id.fl_activity);
        assertEquals(3, chips.getChildCount());
        chips.getChildAt(1).performClick();

        // Row 0 of a topic page is its header with name and description; posts start at row 1.
        Activity topic = shown(driver, HotActivity.class, 1);
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        assertEquals("#萌宠睡姿大赛#", text(list, 0, R.id.tv_topic_name));
        assertEquals("睡成什么样都可爱", text(list, 0, R.id.tv_topic_desc));
        assertEquals("四脚朝天睡得正香", text(list, 1, R.id.tv_content));
        // Runs 300 ms more so the image row is laid out before its sizes are read.
        driver.run(300);
        ViewGroup images = row(list, 1).findViewById(R.id.activity_images); // its one image stays inside the row
        assertTrue(images.getChildAt(0).getRight() <= images.getWidth());
    }

    @Test
    public void joiningATopicPublishesAPostTaggedWithIt() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens topic 3 directly, whose title the publish screen must show.
        UIHelperKt.showHotActivity(main, 3);
        HotActivity topic = (HotActivity) shown(driver, HotActivity.class, 0);
        topic.findViewById(R.id.bottom_layout).performClick();
        // Reads the album intent as started, without the driver running the album screen.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntelligentAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is limited to three images for a topic post.
        assertEquals(3, album.getIntExtra("MAX_SIZE", 0));

        ArrayList<ImageBean> images = new ArrayList<>(); // what the album and editor hand on
        // Three images with distinct color values, standing in for what the album hands on.
        for (int i = 0; i < 3; i++) images.add(png("topic101_" + i, Color.CYAN + i));
        Activity publish = publishScreen(driver, images);
        assertEquals("标题：#宠物搞笑瞬间#", ((TextView) publish.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals(3, ((RecyclerView) publish.findViewById(R.id.rv_images)).getAdapter().getItemCount()); // full: no add cell
        ((EditText) publish.findViewById(R.id.content)).setText("我家主子摔了个跟头");
        publish.findViewById(R.id.tv_right).performClick();
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        // The text appears in the topic list, and until returns the topic page, so publishing
        // closed its screen and the list was reloaded.
        assertTrue(until(driver, () -> "我家主子摔了个跟头".equals(text(list, 1, R.id.tv_content))) == topic);
        assertEquals("我家主子摔了个跟头", text(list, 1, R.id.tv_content));
    }

    @Test
    public void topicPostsTakeLikesCommentsAndReplies() {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000102");
        UIHelperKt.showHotActivity(main, 1);
        RecyclerView posts = shown(driver, HotActivity.class, 1).findViewById(R.id.recycler_view);
        // The expected count, one more than the count shown before the tap.
        String more = String.valueOf(Integer.parseInt(text(posts, 1, R.id.tv_like)) + 1);
        row(posts, 1).findViewById(R.id.v_like).performClick();
        until(driver, () -> more.equals(text(posts, 1, R.id.tv_like)));
        assertEquals(more, text(posts, 1, R.id.tv_like));
        // The like view is marked selected after liking.
        assertTrue(row(posts, 1).findViewById(R.id.v_like).isSelected());

        row(posts, 1).findViewById(R.id.ll_root).performClick();
        FragmentActivity detail = (FragmentActivity) shown(driver, ActivityDetailActivity.class, 0);
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertEquals("我家主子的高冷瞬间", text(list, 0, R.id.tv_content));
        detail.findViewById(R.id.bottom_layout).performClick();
        // The comment becomes row 1, after the post itself in row 0.
        enterComment(driver, detail, "高冷范十足", () -> "高冷范十足".equals(text(list, 1, R.id.tv_comment)));
        assertEquals("高冷范十足", text(list, 1, R.id.tv_comment));

        // Tapping a comment makes the next comment a reply to it.
        row(list, 1).findViewById(R.id.tv_comment).performClick();
        // The reply is not shown as its own row; the comment gets a link counting its replies.
        enterComment(driver, detail, "同意", () -> "查看1条回复 > ".equals(text(list, 1, R.id.tv_has_more_comment)));
        assertEquals("查看1条回复 > ", text(list, 1, R.id.tv_has_more_comment));
        row(list, 1).findViewById(R.id.tv_has_more_comment).performClick();
        // The thread screen shows the parent comment in row 0 and its reply in row 1.
        RecyclerView thread = shown(driver, AllCommentsActivity.class, 1).findViewById(R.id.recycler_view);
        assertEquals("高冷范十足", text(thread, 0, R.id.tv_comment));
        assertEquals("同意", text(thread, 1, R.id.tv_comment));
    }

    @Test
    public void aMissingTopicClosesItsLoadingDialog() {
        AppDriver driver = started();
        // A topic id the test expects the server not to have; the missing-topic toast must come.
        UIHelperKt.showHotActivity(driver.current(), 99);
        FragmentActivity topic = (FragmentActivity) until(driver, () -> driver.current() instanceof HotActivity && "话题不存在".equals(LoginTest.toast()));
        driver.run(500);
        // The loading dialog fragment is gone after the failure, not left open over the screen.
        assertNull(topic.getSupportFragmentManager().findFragmentByTag("showLoadingDialog"));
    }

    @Test
    public void aRefreshWhosePostsFailLeavesNoStaleRows() {
        AppDriver driver = started();
        UIHelperKt.showHotActivity(driver.current(), 2);
        Activity topic = shown(driver, HotActivity.class, 1);
        backend.Server.failNext("/api/topic/2/list"); // the topic comes, its posts fail
        ((SmartRefreshLayout) topic.findViewById(R.id.refresh_layout)).autoRefresh();
        // Waits until the header no longer shows the refreshing text.
        until(driver, () -> !"正在刷新…".equals(pullState(topic, ClassicsHeader.class)));
        driver.run(500);
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        for (int i = 1; i < list.getChildCount(); i++) list.getChildAt(i).performClick(); // no rows of posts that are gone
        // The driver is still on the topic page, so no click opened a screen for a post that is
        // gone.
        assertTrue(driver.run(500) == topic);
    }

    @Test
    public void aTopicPostThatFailsToLoadEndsTheRefreshAndTakesNoComment() {
        AppDriver driver = started();
        // A post id the test expects the server not to have.
        UIHelperKt.showActivityDetailActivity(driver.current(), 99999);
        FragmentActivity detail = (FragmentActivity) until(driver, () -> driver.current() instanceof ActivityDetailActivity && "帖子不存在或已删除".equals(LoginTest.toast()));
        driver.run(500);
        // The failed load ended the refresh.
        assertNotEquals("正在刷新…", pullState(detail, ClassicsHeader.class));
        detail.findViewById(R.id.bottom_layout).performClick();
        // The condition is true at once; the comment is sent for a post that does not exist, and
        // the screen must stay open.
        enterComment(driver, detail, "没有帖子", () -> true);
        pullUp(detail, driver);
        assertTrue(driver.current() == detail);
        // Loading more after the failed post ended and left the footer idle.
        assertNotEquals("正在加载…", pullState(detail, ClassicsFooter.class));
    }

    @Test
    public void aFailedPageOfCommentsEndsLoadingMore() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000104");
        String id = PostTest.serverPost("评论翻页");
        // One comment is added straight through the API, so the detail list has a row 1 to wait
        // for.
        call("POST", "/api/comment", "{\"comment\":\"第一条\",\"comment_type\":1,\"parent_id\":" + id + "}");
        UIHelperKt.showActivityDetailActivity(main, Integer.parseInt(id));
        Activity detail = shown(driver, ActivityDetailActivity.class, 1);
        assertEquals(200, call("DELETE", "/api/posts/" + id, null)); // its author deletes it meanwhile
        // The next page of comments fails because the post is gone; the toast must show and
        // loading more must end.
        pullUp(detail, driver);
        assertEquals("帖子不存在或已删除", LoginTest.toast());
        assertNotEquals("正在加载…", pullState(detail, ClassicsFooter.class));
    }
}
