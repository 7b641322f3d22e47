/*
 * Robolectric tests of publishing a post, the post detail screen with likes, comments and replies,
 * the share sheet, deleting and reporting, all against the local backend. LoginTest supplies
 * helpers to start the app, log in, make PNG images, fetch URLs, read the last toast and run until
 * a condition holds. The helpers here lay out RecyclerViews at a fixed size so their rows can be
 * read. They also type into the comment input dialog, create posts directly over HTTP and find the
 * share popup. Several tests use posts 1, 2 and 3 and the account 13800000001, which the server
 * already holds.
 */
package com.dalnoria.funpet;

import static com.dalnoria.funpet.LoginTest.get;
import static com.dalnoria.funpet.LoginTest.loggedIn;
import static com.dalnoria.funpet.LoginTest.png;
import static com.dalnoria.funpet.LoginTest.started;
import static com.dalnoria.funpet.LoginTest.toast;
import static com.dalnoria.funpet.LoginTest.until;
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
import com.dalnoria.funpet.post.view.CommentBottomSheetDialog;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.UIHelperKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Job 9: publish a post, post detail with related posts, like, comments and replies, share, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * The backend must run before any test's app or direct HTTP call.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Makes the same startBackend call as backend(), here for its port, to build the base URL for
     * direct requests.
     */
    static String api() throws Exception {
        return "http://127.0.0.1:" + AppDriver.startBackend().port();
    }

    /** Opens the publish screen with {@code images} as the album hands them over. */
    static Activity publishScreen(AppDriver driver, ArrayList<ImageBean> images) {
        // The images travel as the IMAGES extra, as the album screen hands them over; driver.open
        // returns the started screen.
        return driver.open(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("IMAGES", images));
    }

    /** Types {@code text} into the comment box that is showing, sends it and runs until {@code shown} holds. */
    static void enterComment(AppDriver driver, FragmentActivity activity, String text, BooleanSupplier shown) {
        // The short run lets the input dialog fragment be added before it is looked up by its tag.
        // Sending only starts the request, so until runs the app for the reply.
        driver.run(300);
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommentInputFragment");
        ((EditText) input.getDialog().findViewById(R.id.input_text)).setText(text);
        input.getDialog().findViewById(R.id.enter_text).performClick();
        until(driver, shown);
    }

    /** The laid-out row at {@code position}, or null while the list does not have it. */
    static View row(RecyclerView list, int position) {
        // A forced measure and layout at 1080 × 4000 binds the adapter's latest items to view
        // holders; without a layout pass, newly added items have no holder. Positions that do not
        // fit in 4000 px still give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of view {@code id} in row {@code position}, or null while there is no such row. */
    static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A post with one seed image made by the logged-in user straight on the server; returns its id. */
    static String serverPost(String content) throws Exception {
        // Sent with the app's own token, so the post belongs to whoever is logged in, as the share
        // sheet's delete button needs.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(api() + "/api/posts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", App.instance.getToken());
        c.getOutputStream().write(("{\"content\":\"" + content + "\",\"post_type\":1,\"images\":[\"/oss/seed/post3.png\"]}").getBytes("UTF-8"));
        // The reply is always read through GZIPInputStream, so this relies on the server gzipping
        // it.
        String body = new String(new java.util.zip.GZIPInputStream(c.getInputStream()).readAllBytes(), "UTF-8");
        // The first "id": number in the reply is taken as the post id; the body is the failure
        // message if none is found.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":(\\d+)").matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    /** Runs until the post detail screen shows its first row, and returns the screen. */
    static PostDetailActivity detailShown(AppDriver driver) {
        // Checks both the screen and its first row, since the screen opens before the post
        // arrives.
        Activity detail = until(driver, () -> driver.current() instanceof PostDetailActivity
                && row(driver.current().findViewById(R.id.recycler_view), 0) != null);
        return (PostDetailActivity) detail;
    }

    /** Taps share on the first row and returns the share sheet's view once it shows. */
    static View shareSheet(AppDriver driver, Activity detail) {
        // The share button sits on the post's own row, position 0.
        row(detail.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_share).performClick();
        until(driver, () -> popup() != null && popup().isShowing());
        return popup().getContentView();
    }

    /**
     * Robolectric's most recent popup for the application; null before any popup has shown.
     */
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
        // Two images and the add cell, which shows while the grid is below its limit.
        assertEquals(3, grid.getAdapter().getItemCount()); // two images and the add cell
        ((EditText) publish.findViewById(R.id.content)).setText("第一次发帖");
        // Publishing uploads the images, creates the post and opens its detail screen.
        publish.findViewById(R.id.tv_right).performClick();
        PostDetailActivity detail = detailShown(driver);

        PostBean post = (PostBean) detail.getList().get(0);
        assertEquals("第一次发帖", post.getContent());
        assertEquals(2, post.getImages().size());
        // A one-element array lets get hand the served bytes back while it returns the status.
        byte[][] served = new byte[1][];
        // Fetches the second image's URL from the server.
        assertEquals(200, get(post.getImages().get(1).getImage_url(), null, served));
        // The served size must equal the local file's, so the upload kept every byte.
        assertEquals(new File(images.get(1).getFileName()).length(), served[0].length);
        assertEquals("第一次发帖", text(detail.findViewById(R.id.recycler_view), 0, R.id.tv_content));

        // a fresh post opens its share sheet by itself, telling of the success
        until(driver, () -> popup() != null && popup().isShowing());
        View sheet = popup().getContentView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_post_success).getVisibility());
        // The sheet of one's own post offers "删除" (delete).
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
    }

    @Test
    public void publishWithoutImagesIsRefused() {
        AppDriver driver = started();
        loggedIn(driver, "13900000092");
        Activity publish = publishScreen(driver, new ArrayList<>());
        ((EditText) publish.findViewById(R.id.content)).setText("只有文字");
        publish.findViewById(R.id.tv_right).performClick();
        // With no image the tap is refused: the publish screen stays in front and the toast shows
        // the image_empty string.
        assertTrue(driver.run(500) instanceof PublishActivity);
        assertEquals(publish.getString(R.string.image_empty), toast());
    }

    @Test
    public void publishGridHoldsAtMostTheModesLimit() throws Exception {
        AppDriver driver = started();
        App.instance.setPublishType(3); // a topic post: three images at most
        ArrayList<ImageBean> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) images.add(png("grid" + i, Color.RED + i));
        FragmentActivity publish = (FragmentActivity) publishScreen(driver, images);
        RecyclerView grid = publish.findViewById(R.id.rv_images);
        assertEquals(3, grid.getAdapter().getItemCount()); // full: no add cell

        // Tapping an image opens its operate dialog, found by tag after a short run.
        row(grid, 0).findViewById(R.id.image).performClick();
        driver.run(300);
        DialogFragment operate = (DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("ImageOperateDialogFragment");
        operate.getDialog().findViewById(R.id.tv_delete).performClick();
        driver.run(300);
        assertEquals(3, grid.getAdapter().getItemCount()); // two images and the add cell again

        // One image was removed, so one slot is free and the album is asked for at most 1.
        row(grid, 2).findViewById(R.id.image).performClick(); // the add cell opens the album for the one free slot
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, album.getIntExtra("MAX_SIZE", 0));
        ArrayList<ImageBean> picked = new ArrayList<>();
        picked.add(png("grid3", Color.YELLOW));
        // onNewIntent is protected in Activity, so it is called through reflection.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(publish, new Intent().putExtra("IMAGES", picked)); // the album hands the pick back to the singleTask screen
        driver.run(300);
        // The picked image fills the grid again, so the add cell is gone.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void postDetailShowsRelatedPostsLikesAndComments() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000093");
        UIHelperKt.showPostDetailActivity(main, "3", 0, false);
        PostDetailActivity detail = detailShown(driver);
        // Position 0 is the post itself; related posts follow it in the same list.
        assertEquals(3, ((PostBean) detail.getList().get(0)).getId());
        assertTrue(detail.getList().size() > 1); // related posts follow
        RecyclerView list = detail.findViewById(R.id.recycler_view);

        PostBean post = (PostBean) detail.getList().get(0);
        // Both expected counts are taken before any tap, since the bean may change once the like
        // lands.
        String likes = String.valueOf(post.getLike_count()), more = String.valueOf(post.getLike_count() + 1);
        row(list, 0).findViewById(R.id.iv_like).performClick();
        until(driver, () -> more.equals(text(list, 0, R.id.tv_like)));
        assertEquals(more, text(list, 0, R.id.tv_like));
        // A set like also selects the icon; the second tap must restore both the count and the
        // icon.
        assertTrue(row(list, 0).findViewById(R.id.iv_like).isSelected());
        row(list, 0).findViewById(R.id.iv_like).performClick(); // and unlike
        until(driver, () -> likes.equals(text(list, 0, R.id.tv_like)));
        assertEquals(likes, text(list, 0, R.id.tv_like));
        assertTrue(!row(list, 0).findViewById(R.id.iv_like).isSelected());

        int before = post.getComment_count();
        row(list, 0).findViewById(R.id.tv_comment).performClick();
        // Waits for the comment sheet and its first row, which holds the newest comment.
        until(driver, () -> ShadowDialog.getLatestDialog() instanceof CommentBottomSheetDialog
                && row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 0) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView comments = sheet.findViewById(R.id.recycler_view);
        // The sheet's header shows the total, e.g. 5 comments read "共5条评论"; a new comment must
        // raise it by one.
        assertEquals("共" + before + "条评论", ((TextView) sheet.findViewById(R.id.tv_comment_count)).getText().toString());
        sheet.findViewById(R.id.et_comment).performClick();
        // The new comment shows first in the sheet.
        enterComment(driver, detail, "写得真好", () -> "写得真好".equals(text(comments, 0, R.id.tv_comment)));
        assertEquals("共" + (before + 1) + "条评论", ((TextView) sheet.findViewById(R.id.tv_comment_count)).getText().toString());
        // The post's own row counts the new comment in its "查看N条回复 > " link.
        assertEquals("查看" + (before + 1) + "条回复 > ", text(list, 0, R.id.tv_show_more_comment));

        row(comments, 0).findViewById(R.id.tv_comment).performClick(); // reply to my comment
        // Replying to the comment gives its row a "查看1条回复 > " link and shows the more-replies
        // area.
        enterComment(driver, detail, "自己顶一下", () -> "查看1条回复 > ".equals(text(comments, 0, R.id.tv_has_more_comment)));
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.ll_more_comment).getVisibility());

        row(comments, 0).findViewById(R.id.tv_has_more_comment).performClick();
        // The thread screen lists the comment at row 0 and its reply at row 1.
        FragmentActivity replies = (FragmentActivity) until(driver, () -> driver.current() instanceof AllCommentsActivity
                && row(driver.current().findViewById(R.id.recycler_view), 1) != null);
        RecyclerView thread = replies.findViewById(R.id.recycler_view);
        assertEquals(2, thread.getAdapter().getItemCount());
        assertEquals("自己顶一下", text(thread, 1, R.id.tv_comment));
        row(thread, 1).findViewById(R.id.tv_comment).performClick(); // reply to the reply
        // A reply to a reply is added at the end and names whom it answers, as "回复@nickname：text".
        enterComment(driver, replies, "楼上说得对", () -> thread.getAdapter().getItemCount() == 3);
        String nick = App.instance.getUserBean().getNickname();
        assertEquals("回复@" + nick + "：楼上说得对", text(thread, 2, R.id.tv_comment));
        replies.findViewById(R.id.tv_input).performClick(); // the bottom box answers the comment itself
        // A comment made from the bottom box has no "回复@" prefix.
        enterComment(driver, replies, "赞同", () -> thread.getAdapter().getItemCount() == 4);
        assertEquals("赞同", text(thread, 3, R.id.tv_comment));
    }

    @Test
    public void ownPostCanBeDeletedAndAnotherUsersPostReported() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000094");
        // Made directly on the server under this user, so the detail screen shows it as one's own.
        String id = serverPost("马上删掉");
        UIHelperKt.showPostDetailActivity(main, id, 1, false);
        FragmentActivity own = detailShown(driver);
        View sheet = shareSheet(driver, own);
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
        sheet.findViewById(R.id.rl_bottom).performClick();
        driver.run(300);
        // The delete button opens a confirm dialog fragment, found by its "SharePopupWindow" tag.
        DialogFragment confirm = (DialogFragment) own.getSupportFragmentManager().findFragmentByTag("SharePopupWindow");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        // Once confirmed, the detail screen finishes and the screen until hands back is the main
        // one.
        assertTrue(until(driver, own::isFinishing) instanceof MainActivity);
        assertEquals("删除成功", toast());
        // The post must be gone on the server too; get is called with no token.
        assertEquals(404, get(api() + "/api/posts/" + id, null, null));

        UIHelperKt.showPostDetailActivity(main, "2", 1, false);
        Activity official = detailShown(driver);
        // Post 2 carries the official mark and belongs to another user, so its sheet offers "举报"
        // (report) instead.
        assertEquals(View.VISIBLE, row(official.findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_offical_icon).getVisibility());
        sheet = shareSheet(driver, official);
        assertEquals("举报", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
        sheet.findViewById(R.id.rl_bottom).performClick();
        Activity report = driver.run(1000);
        RecyclerView reasons = report.findViewById(R.id.recycler_view);
        report.findViewById(R.id.tv_commit).performClick(); // nothing chosen yet: nothing sent
        // With no reason chosen, commit does nothing and the report screen stays in front.
        assertTrue(driver.run(500) == report);
        row(reasons, 1).findViewById(R.id.rl_root).performClick();
        report.findViewById(R.id.tv_commit).performClick();
        // With a reason chosen, the report is sent and the screen closes back to the detail.
        assertTrue(until(driver, report::isFinishing) instanceof PostDetailActivity);
        assertEquals("举报成功", toast());
    }

    @Test
    public void anOfficialAccountMayDeleteAnyPost() {
        AppDriver driver = started();
        // This account may delete any post, so even another user's post shows "删除".
        Activity main = loggedIn(driver, "13800000001");
        UIHelperKt.showPostDetailActivity(main, "1", 1, false); // a post of another user
        View sheet = shareSheet(driver, detailShown(driver));
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.tv_btn_name)).getText().toString());
    }

    @Test
    public void repliesOfAMissingCommentShowTheErrorCover() {
        AppDriver driver = started();
        // Comment 99999 does not exist, and the current screen serves as the context for opening
        // the thread.
        UIHelperKt.showAllCommentsActivity(driver.current(), 99999);
        Activity replies = until(driver, () -> driver.current() instanceof AllCommentsActivity
                && driver.current().findViewById(R.id.cover_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, replies.findViewById(R.id.cover_layout).getVisibility());
        // On a failed load the cover layout shows in place of the refresh layout.
        assertEquals(View.GONE, replies.findViewById(R.id.refresh_layout).getVisibility());
    }
}
