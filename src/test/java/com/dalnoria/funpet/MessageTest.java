/*
 * Robolectric tests of the message screens, run against a backend started once for the class. The
 * nested Api class plays a second device: it logs users in over HTTP, fills in their nicknames and
 * creates posts, likes and comments, so each test builds its own data. An AppDriver then opens the
 * Me tab, logs in through the UI and opens the messages screen. The await, row, tab and fragment
 * helpers let the app run until replies arrive, then find the rows and tab fragments to check. The
 * tests cover the like and comment lists and where their rows lead, paging, marking read, and an
 * expired session.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.homepage.activity.MessageActivity;
import com.dalnoria.funpet.homepage.fragment.CommentFragment;
import com.dalnoria.funpet.homepage.fragment.MessageFragment;
import com.dalnoria.funpet.login.activity.LoginActivity;
import com.dalnoria.funpet.post.activity.AllCommentsActivity;
import com.dalnoria.funpet.post.activity.PostDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/** Messages (likes and comments) as the Me tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Every test needs the server running before the Api calls it makes and before the app's own
     * requests.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Another device talking to the same server: logs a phone in, finishes its profile and
     * posts, likes or comments, so each test makes the data it needs.
     */
    static final class Api {
        /**
         * Sent as the Token header by the instance form of call; it comes from the login reply.
         */
        final String token;
        /**
         * The user id from the login reply's user object.
         */
        final int id;

        private Api(String token, int id) {
            this.token = token;
            this.id = id;
        }

        /**
         * The SMS code is read straight from backend.Server.lastCode rather than received, then
         * sent to POST /api/user to log in. The nickname is set afterwards because the message
         * rows show it, e.g. "消息乙赞了你的 甲的帖子". Each test uses its own phone numbers, so no test sees
         * another's data.
         */
        static Api user(String phone, String nickname) throws Exception {
            // No token yet, since the user is not logged in.
            call("POST", "/api/smsCode", null, "{\"phone\":\"" + phone + "\",\"type\":\"1\"}");
            JsonObject r = call("POST", "/api/user", null,
                    "{\"phone\":\"" + phone + "\",\"code\":\"" + backend.Server.lastCode(phone) + "\"}").getAsJsonObject();
            Api api = new Api(r.get("token").getAsString(), r.getAsJsonObject("user").get("id").getAsInt());
            api.call("PATCH", "/api/user", "{\"nickname\":\"" + nickname + "\"}");
            return api;
        }

        /**
         * The images go in as a JSON array; with no images it is [], as for a text-only post. The
         * topic is always 1. Content is spliced into the JSON as it is, so it must not hold quotes
         * or backslashes.
         */
        int post(int type, String content, String... images) throws Exception {
            JsonArray imgs = new JsonArray();
            for (String i : images) imgs.add(i);
            return call("POST", "/api/posts", "{\"post_type\":" + type + ",\"topic_id\":1,\"content\":\"" + content + "\",\"images\":" + imgs + "}")
                    .getAsJsonObject().get("id").getAsInt();
        }

        void like(int post) throws Exception {
            // A status of true sets the like; the reply is not read.
            call("POST", "/api/posts/" + post + "/like", "{\"status\":true}");
        }

        /** type 1 comments on post {@code parent}, type 2 replies to comment {@code parent}. */
        int comment(int type, int parent, String text) throws Exception {
            // The new comment's id is read from the reply, so a type-2 reply can target it later.
            return call("POST", "/api/comment", "{\"comment_type\":" + type + ",\"parent_id\":" + parent + ",\"comment\":\"" + text + "\"}")
                    .getAsJsonObject().get("id").getAsInt();
        }

        /**
         * The same request, signed with this user's token.
         */
        JsonElement call(String method, String path, String body) throws Exception {
            return call(method, path, token, body);
        }

        /**
         * The URL is the funpet.api.base system property plus the path. A null body sends no body,
         * as for GET and DELETE. The reply is read whole as bytes, gunzipped when the server says
         * so and decoded as UTF-8. It is checked before parsing, so an error page never reaches
         * JsonParser.
         */
        static JsonElement call(String method, String path, String token, String body) throws Exception {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(System.getProperty("funpet.api.base") + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            // With no token, as at login, the header is left out entirely.
            if (token != null) b.header("Token", token);
            HttpResponse<byte[]> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
            InputStream in = new ByteArrayInputStream(r.body());
            // A missing header becomes "", so a plain reply is read as it is.
            if (r.headers().firstValue("Content-Encoding").orElse("").equals("gzip")) in = new GZIPInputStream(in);
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Integer division keeps the status class: 201 / 100 is 2 and passes, 404 / 100 is 4
            // and throws with the reply text.
            if (r.statusCode() / 100 != 2) throw new IllegalStateException(method + " " + path + " -> " + r.statusCode() + " " + text);
            return JsonParser.parseString(text);
        }
    }

    /**
     * Unlike BooleanSupplier, holds may throw, so a check can call the server, as allRead does.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** Lets the app run (up to 20 s of its time) until {@code check} holds, as network replies arrive. */
    static void await(AppDriver driver, String what, Check check) throws Exception {
        // At most 80 rounds of 250 ms, 20 s of app time. The check comes before each run, so a
        // condition that already holds returns without running the app.
        for (int i = 0; i < 80; i++) {
            if (check.holds()) return;
            driver.run(250);
        }
        throw new AssertionError("never happened: " + what);
    }

    /** The row of {@code list} whose view {@code textId} shows {@code text}. */
    static View row(RecyclerView list, int textId, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found; the
        // first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            // contentEquals compares any CharSequence, so styled text from getText matches too.
            if (tv != null && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row showing " + text);
    }

    /** Logs {@code phone} in through the login screen over the Me tab, then opens the messages. */
    static Activity openMessages(AppDriver driver, String phone) throws Exception {
        // A null phone skips the login, for a caller that is already logged in.
        Activity main = MeTest.openMeTab(driver);
        if (phone != null) driver.login(phone);
        main.findViewById(R.id.ll_my_message).performClick();
        // The 2 s run lets the tap start the messages screen, and run hands back the activity now
        // in front.
        Activity messages = driver.run(2000);
        assertTrue(messages instanceof MessageActivity);
        return messages;
    }

    /** The view of the messages tab fragment of {@code type}. */
    static View tab(Activity messages, Class<? extends Fragment> type) {
        // Returns the first fragment of that type; its view is null if the fragment has no view
        // yet.
        for (Fragment f : ((FragmentActivity) messages).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void likeAndCommentListsOpenThePostOrTheRepliesAndMarkRead() throws Exception {
        // Setup: me posts once with text and once with only an image, then comments on its own
        // post. The other user likes both posts, comments on the text post and replies to me's
        // comment. That gives exactly two likes and two comments from the other user.
        Api me = Api.user("13622220001", "消息甲");
        Api other = Api.user("13622220002", "消息乙");
        int post = me.post(1, "甲的帖子");
        int imageOnly = me.post(1, "", "seed/post1a.png");
        int mine = me.comment(1, post, "甲自己的评论");
        other.like(post);
        other.like(imageOnly);
        other.comment(1, post, "乙的评论");
        other.comment(2, mine, "乙的回复");

        AppDriver driver = new AppDriver();
        Activity messages = openMessages(driver, "13622220001");
        RecyclerView likes = tab(messages, MessageFragment.class).findViewById(R.id.recycler_view);
        await(driver, "two likes", () -> likes.getAdapter().getItemCount() == 2);
        // A like row joins the liker's nickname and the post's text, and stays marked with a red
        // dot while unread.
        View liked = row(likes, R.id.tv_content, "消息乙赞了你的 甲的帖子");
        assertEquals(View.VISIBLE, liked.findViewById(R.id.new_message_red_point).getVisibility());
        // The image-only post has no text, so its row ends in "帖子".
        row(likes, R.id.tv_content, "消息乙赞了你的 帖子");

        // Opening the comment tab; the 500 ms run lets its fragment attach before tab looks it up.
        messages.findViewById(R.id.ll_comment).performClick();
        driver.run(500);
        RecyclerView comments = tab(messages, CommentFragment.class).findViewById(R.id.recycler_view);
        await(driver, "two comments", () -> comments.getAdapter().getItemCount() == 2);
        // A comment on the post leads to the post detail, whose id extra is a string.
        row(comments, R.id.tv_title, "消息乙评论了你的帖子").performClick();
        Activity detail = driver.run(500);
        assertTrue(detail instanceof PostDetailActivity);
        assertEquals(String.valueOf(post), detail.getIntent().getStringExtra("id"));
        // The detail is closed and the app run so the messages screen is in front again before the
        // next tap.
        detail.finish();
        driver.run(500);

        // A reply leads to the reply thread of me's own comment, passed as an int id, not to the
        // post.
        row(comments, R.id.tv_title, "消息乙回复了你的评论").performClick();
        Activity replies = driver.run(500);
        assertTrue(replies instanceof AllCommentsActivity);
        assertEquals(mine, replies.getIntent().getIntExtra("id", 0));
    }

    /** Scrolling to the end loads each later page under the ones shown; the empty last page keeps them. */
    @Test
    public void scrollingToTheEndLoadsLaterPagesOfLikesAndComments() throws Exception {
        // 51 posts, each liked and commented on once, so both lists need more than one page to
        // show everything.
        Api me = Api.user("13622220031", "消息己");
        Api other = Api.user("13622220032", "消息庚");
        for (int i = 0; i < 51; i++) {
            int post = me.post(1, "己的帖子" + i);
            other.like(post);
            other.comment(1, post, "庚的评论" + i);
        }
        AppDriver driver = new AppDriver();
        Activity messages = openMessages(driver, "13622220031");
        // The fragment, not just its view, is needed so getHasMore can stop the scrolling.
        MessageFragment likes = fragment(messages, MessageFragment.class);
        RecyclerView likeList = likes.getView().findViewById(R.id.recycler_view);
        await(driver, "first page of likes", () -> likeList.getAdapter().getItemCount() >= 20);
        scrollThrough(driver, likeList, likes::getHasMore);
        // A count of exactly 51 shows that each later page was added below the earlier ones and
        // none was lost.
        assertEquals(51, likeList.getAdapter().getItemCount());

        messages.findViewById(R.id.ll_comment).performClick();
        driver.run(500);
        CommentFragment comments = fragment(messages, CommentFragment.class);
        RecyclerView commentList = comments.getView().findViewById(R.id.recycler_view);
        await(driver, "first page of comments", () -> commentList.getAdapter().getItemCount() >= 20);
        scrollThrough(driver, commentList, comments::getHasMore);
        assertEquals(51, commentList.getAdapter().getItemCount());
        // After the empty last page the list is still shown rather than swapped for an empty view.
        assertEquals(View.VISIBLE, commentList.getVisibility());
    }

    /** The messages tab fragment of {@code type}. */
    static <T extends Fragment> T fragment(Activity messages, Class<T> type) {
        // Same search as tab, but returns the fragment itself, cast to the requested type.
        for (Fragment f : ((FragmentActivity) messages).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Scrolls {@code list} from its top to its end, as a finger would, until no page is left to load. */
    static void scrollThrough(AppDriver driver, RecyclerView list, java.util.function.BooleanSupplier hasMore) {
        // First lets the opening page settle, then runs at most 20 rounds. A round stops early
        // once hasMore reports no page left. If pages remain after 20 rounds, it returns anyway
        // and the caller's count check fails.
        driver.run(1000);
        for (int i = 0; i < 20 && hasMore.getAsBoolean(); i++) {
            // Going back to the top first makes each round a fresh scroll that ends at the last
            // row, even when the list already sits at its end.
            list.scrollToPosition(0);
            driver.run(200);
            // 100000 px is more than any page here, so the scroll always reaches the end.
            list.scrollBy(0, 100000);
            driver.run(1000);
        }
    }

    /** Leaving a tab reports its kind read; once both are read the Me tab's dot goes away. */
    @Test
    public void leavingATabMarksItReadAndClearsTheMeDot() throws Exception {
        // One like and one comment give the user one unread message of each kind, which lights the
        // Me tab's dot.
        Api me = Api.user("13622220011", "消息丙");
        Api other = Api.user("13622220012", "消息丁");
        int post = me.post(1, "丙的帖子");
        other.like(post);
        other.comment(1, post, "丁的评论");

        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13622220011");
        View dot = main.findViewById(R.id.new_message_red_point);
        await(driver, "unread dot", () -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_my_message).performClick();
        Activity messages = driver.run(2000);

        // Switching to comments leaves the likes tab, which should mark only the likes read on the
        // server.
        messages.findViewById(R.id.ll_comment).performClick();
        await(driver, "likes read", () -> allRead(me, "likes"));
        // The extra second shows that comments stay unread and the dot stays on while one kind is
        // still unread.
        driver.run(1000);
        assertTrue(!allRead(me, "comments"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Going back to likes leaves the comment tab, so both kinds are now read.
        messages.findViewById(R.id.ll_like).performClick();
        await(driver, "comments read", () -> allRead(me, "comments"));
        await(driver, "dot gone", () -> dot.getVisibility() == View.GONE);
    }

    /**
     * True only when every message in that list reports is_readed. An empty list also counts as
     * read, which is why each test creates its messages first.
     */
    private static boolean allRead(Api user, String list) throws Exception {
        for (JsonElement m : user.call("GET", "/api/message/" + list, null).getAsJsonArray())
            if (!m.getAsJsonObject().get("is_readed").getAsBoolean()) return false;
        return true;
    }

    @Test
    public void expiredSessionSendsToTheLoginScreen() throws Exception {
        // The account is created first, so logging in through the UI finds a finished profile.
        Api.user("13622220021", "消息戊");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13622220021");
        // the session ends elsewhere (e.g. logged out on another device)
        Api.call("DELETE", "/api/session", App.getInstance().getToken(), null);
        // The app's next request uses the ended session and should land on the login screen,
        // logged out.
        main.findViewById(R.id.ll_my_message).performClick();
        await(driver, "login screen", () -> driver.current() instanceof LoginActivity);
        assertTrue(!App.isLogin());
    }

}
