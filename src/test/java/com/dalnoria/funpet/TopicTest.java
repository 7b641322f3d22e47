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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        return until(driver, () -> type.isInstance(driver.current()) && row(driver.current().findViewById(R.id.recycler_view), position) != null);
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

        Activity topic = shown(driver, HotActivity.class, 1);
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        assertEquals("#萌宠睡姿大赛#", text(list, 0, R.id.tv_topic_name));
        assertEquals("睡成什么样都可爱", text(list, 0, R.id.tv_topic_desc));
        assertEquals("四脚朝天睡得正香", text(list, 1, R.id.tv_content));
    }

    @Test
    public void joiningATopicPublishesAPostTaggedWithIt() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIHelperKt.showHotActivity(main, 3);
        HotActivity topic = (HotActivity) shown(driver, HotActivity.class, 0);
        topic.findViewById(R.id.bottom_layout).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntelligentAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("MAX_SIZE", 0));

        ArrayList<ImageBean> images = new ArrayList<>(); // what the album and editor hand on
        for (int i = 0; i < 3; i++) images.add(png("topic101_" + i, Color.CYAN + i));
        Activity publish = publishScreen(driver, images);
        assertEquals("标题：#宠物搞笑瞬间#", ((TextView) publish.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals(3, ((RecyclerView) publish.findViewById(R.id.rv_images)).getAdapter().getItemCount()); // full: no add cell
        ((EditText) publish.findViewById(R.id.content)).setText("我家主子摔了个跟头");
        publish.findViewById(R.id.tv_right).performClick();
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        assertTrue(until(driver, () -> "我家主子摔了个跟头".equals(text(list, 1, R.id.tv_content))) == topic);
        assertEquals("我家主子摔了个跟头", text(list, 1, R.id.tv_content));
    }

    @Test
    public void topicPostsTakeLikesCommentsAndReplies() {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000102");
        UIHelperKt.showHotActivity(main, 1);
        RecyclerView posts = shown(driver, HotActivity.class, 1).findViewById(R.id.recycler_view);
        String more = String.valueOf(Integer.parseInt(text(posts, 1, R.id.tv_like)) + 1);
        row(posts, 1).findViewById(R.id.v_like).performClick();
        until(driver, () -> more.equals(text(posts, 1, R.id.tv_like)));
        assertEquals(more, text(posts, 1, R.id.tv_like));
        assertTrue(row(posts, 1).findViewById(R.id.v_like).isSelected());

        row(posts, 1).findViewById(R.id.ll_root).performClick();
        FragmentActivity detail = (FragmentActivity) shown(driver, ActivityDetailActivity.class, 0);
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertEquals("我家主子的高冷瞬间", text(list, 0, R.id.tv_content));
        detail.findViewById(R.id.bottom_layout).performClick();
        enterComment(driver, detail, "高冷范十足", () -> "高冷范十足".equals(text(list, 1, R.id.tv_comment)));
        assertEquals("高冷范十足", text(list, 1, R.id.tv_comment));

        row(list, 1).findViewById(R.id.tv_comment).performClick();
        enterComment(driver, detail, "同意", () -> "查看1条回复 > ".equals(text(list, 1, R.id.tv_has_more_comment)));
        assertEquals("查看1条回复 > ", text(list, 1, R.id.tv_has_more_comment));
        row(list, 1).findViewById(R.id.tv_has_more_comment).performClick();
        RecyclerView thread = shown(driver, AllCommentsActivity.class, 1).findViewById(R.id.recycler_view);
        assertEquals("高冷范十足", text(thread, 0, R.id.tv_comment));
        assertEquals("同意", text(thread, 1, R.id.tv_comment));
    }
}
