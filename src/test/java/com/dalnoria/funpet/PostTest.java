package com.dalnoria.funpet;

import static com.dalnoria.funpet.LoginTest.get;
import static com.dalnoria.funpet.LoginTest.loggedIn;
import static com.dalnoria.funpet.LoginTest.png;
import static com.dalnoria.funpet.LoginTest.started;
import static com.dalnoria.funpet.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.homepage.activity.PublishActivity;
import com.dalnoria.funpet.homepage.entity.PostBean;
import com.dalnoria.funpet.post.activity.AllCommentsActivity;
import com.dalnoria.funpet.post.activity.PostDetailActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.UIHelperKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Job 9: publish a post, post detail with related posts, like, comments and replies, share, delete, report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.NumericHosts.class)
public class PostTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    static String api() throws Exception {
        return "http://127.0.0.1:" + AppDriver.startBackend().port();
    }

    /** Opens the publish screen with {@code images} as the album hands them over. */
    static Activity publishScreen(AppDriver driver, ArrayList<ImageBean> images) {
        return driver.open(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("IMAGES", images));
    }

    /** Types {@code text} into the comment box that is showing and sends it. */
    static void enterComment(AppDriver driver, FragmentActivity activity, String text) {
        driver.run(300);
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommentInputFragment");
        ((EditText) input.getDialog().findViewById(R.id.input_text)).setText(text);
        input.getDialog().findViewById(R.id.enter_text).performClick();
        driver.run(2000);
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A post with one seed image made by the logged-in user straight on the server; returns its id. */
    static String serverPost(String content) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(api() + "/api/posts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", App.instance.getToken());
        c.getOutputStream().write(("{\"content\":\"" + content + "\",\"post_type\":1,\"images\":[\"/oss/seed/post3.png\"]}").getBytes("UTF-8"));
        String body = new String(new java.util.zip.GZIPInputStream(c.getInputStream()).readAllBytes(), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":(\\d+)").matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    /** Taps share on the first row and returns the share sheet's view. */
    static View shareSheet(AppDriver driver, Activity detail) {
        row(detail.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_share).performClick();
        driver.run(2000);
        assertTrue(popup().isShowing());
        return popup().getContentView();
    }

    static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void publishUploadsTheImagesAndOpensTheNewPost() throws Exception {
        AppDriver driver = started();
        loggedIn(driver, "13900000091");
        ArrayList<ImageBean> images = new ArrayList<>();
        images.add(png("post91a", Color.BLUE));
        images.add(png("post91b", Color.GREEN));
        Activity publish = publishScreen(driver, images);
        RecyclerView grid = publish.findViewById(R.id.rv_images);
        assertEquals(3, grid.getAdapter().getItemCount()); // two images and the add cell
        ((EditText) publish.findViewById(R.id.content)).setText("第一次发帖");
        publish.findViewById(R.id.tv_right).performClick();
        Activity detail = LoginTest.runUntil(driver, publish::isFinishing, 120000);
        driver.run(1000);

        assertTrue(detail instanceof PostDetailActivity);
        PostBean post = (PostBean) ((PostDetailActivity) detail).getList().get(0);
        assertEquals("第一次发帖", post.getContent());
        assertEquals(2, post.getImages().size());
        byte[][] served = new byte[1][];
        assertEquals(200, get(post.getImages().get(1).getImage_url(), null, served));
        assertEquals(new File(images.get(1).getFileName()).length(), served[0].length);
        assertEquals("第一次发帖", ((TextView) row(detail.findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_content)).getText().toString());

        // a fresh post opens its share sheet by itself, telling of the success
        LoginTest.runUntil(driver, () -> popup() != null && popup().isShowing(), 60000);
        View sheet = popup().getContentView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_post_success).getVisibility());
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
    }

    @Test
    public void publishWithoutImagesIsRefused() {
        AppDriver driver = started();
        loggedIn(driver, "13900000092");
        Activity publish = publishScreen(driver, new ArrayList<>());
        ((EditText) publish.findViewById(R.id.content)).setText("只有文字");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(driver.run(1000) instanceof PublishActivity);
        assertEquals(publish.getString(R.string.image_empty), toast());
    }

    @Test
    public void postDetailShowsRelatedPostsLikesAndComments() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000093");
        UIHelperKt.showPostDetailActivity(main, "3", 0, false);
        PostDetailActivity detail = (PostDetailActivity) driver.run(3000);
        assertEquals(3, ((PostBean) detail.getList().get(0)).getId());
        assertTrue(detail.getList().size() > 1); // related posts follow
        RecyclerView list = detail.findViewById(R.id.recycler_view);

        PostBean post = (PostBean) detail.getList().get(0);
        int likes = post.getLike_count();
        row(list, 0).findViewById(R.id.iv_like).performClick();
        driver.run(1000);
        assertEquals(String.valueOf(likes + 1), ((TextView) row(list, 0).findViewById(R.id.tv_like)).getText().toString());
        assertTrue(row(list, 0).findViewById(R.id.iv_like).isSelected());

        row(list, 0).findViewById(R.id.iv_like).performClick(); // and unlike
        driver.run(1000);
        assertEquals(String.valueOf(likes), ((TextView) row(list, 0).findViewById(R.id.tv_like)).getText().toString());
        assertTrue(!row(list, 0).findViewById(R.id.iv_like).isSelected());

        row(list, 0).findViewById(R.id.tv_comment).performClick();
        driver.run(1500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        int before = post.getComment_count();
        assertEquals("共" + before + "条评论", ((TextView) sheet.findViewById(R.id.tv_comment_count)).getText().toString());
        sheet.findViewById(R.id.et_comment).performClick();
        enterComment(driver, detail, "写得真好");
        assertEquals("共" + (before + 1) + "条评论", ((TextView) sheet.findViewById(R.id.tv_comment_count)).getText().toString());
        RecyclerView comments = sheet.findViewById(R.id.recycler_view);
        assertEquals("查看" + (before + 1) + "条回复 > ", ((TextView) row(list, 0).findViewById(R.id.tv_show_more_comment)).getText().toString());
        View mine = row(comments, 0);
        assertEquals("写得真好", ((TextView) mine.findViewById(R.id.tv_comment)).getText().toString());

        mine.findViewById(R.id.tv_comment).performClick(); // reply to my comment
        enterComment(driver, detail, "自己顶一下");
        mine = row(comments, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_more_comment).getVisibility());
        assertEquals("查看1条回复 > ", ((TextView) mine.findViewById(R.id.tv_has_more_comment)).getText().toString());

        mine.findViewById(R.id.tv_has_more_comment).performClick();
        FragmentActivity replies = (FragmentActivity) driver.run(2000);
        assertTrue(replies instanceof AllCommentsActivity);
        RecyclerView thread = replies.findViewById(R.id.recycler_view);
        assertEquals(2, thread.getAdapter().getItemCount());
        row(thread, 1).findViewById(R.id.tv_comment).performClick(); // reply to the reply
        enterComment(driver, replies, "楼上说得对");
        assertEquals(3, thread.getAdapter().getItemCount());
        String nick = App.instance.getUserBean().getNickname();
        assertEquals("回复@" + nick + "：楼上说得对", ((TextView) row(thread, 2).findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void ownPostCanBeDeletedAndAnotherUsersPostReported() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000094");
        String id = serverPost("马上删掉");
        UIHelperKt.showPostDetailActivity(main, id, 1, false);
        FragmentActivity own = (FragmentActivity) driver.run(2000);
        View sheet = shareSheet(driver, own);
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
        sheet.findViewById(R.id.rl_bottom).performClick();
        driver.run(300);
        DialogFragment confirm = (DialogFragment) own.getSupportFragmentManager().findFragmentByTag("SharePopupWindow");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        assertTrue(driver.run(1500) instanceof MainActivity);
        assertEquals("删除成功", toast());
        assertEquals(404, get(api() + "/api/posts/" + id, null, null));

        UIHelperKt.showPostDetailActivity(main, "2", 1, false);
        Activity official = driver.run(2000);
        assertEquals(View.VISIBLE, row(official.findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_offical_icon).getVisibility());
        sheet = shareSheet(driver, official);
        assertEquals("举报", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
        sheet.findViewById(R.id.rl_bottom).performClick();
        Activity report = driver.run(1500);
        RecyclerView reasons = report.findViewById(R.id.recycler_view);
        report.findViewById(R.id.tv_commit).performClick(); // nothing chosen yet: nothing sent
        assertTrue(driver.run(500) == report);
        row(reasons, 1).findViewById(R.id.rl_root).performClick();
        report.findViewById(R.id.tv_commit).performClick();
        assertTrue(driver.run(1500) instanceof PostDetailActivity);
        assertEquals("举报成功", toast());
    }

    @Test
    public void anOfficialAccountMayDeleteAnyPost() {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13800000001");
        UIHelperKt.showPostDetailActivity(main, "1", 1, false); // a post of another user
        View sheet = shareSheet(driver, driver.run(2000));
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
    }

    @Test
    public void repliesOfAMissingCommentShowTheErrorCover() {
        AppDriver driver = started();
        UIHelperKt.showAllCommentsActivity(driver.current(), 99999);
        Activity replies = driver.run(2000);
        assertEquals(View.VISIBLE, replies.findViewById(R.id.cover_layout).getVisibility());
        assertEquals(View.GONE, replies.findViewById(R.id.refresh_layout).getVisibility());
    }
}
