package com.dalnoria.funpet;

import static com.dalnoria.funpet.LoginTest.loggedIn;
import static com.dalnoria.funpet.LoginTest.png;
import static com.dalnoria.funpet.LoginTest.started;
import static com.dalnoria.funpet.PostTest.enterComment;
import static com.dalnoria.funpet.PostTest.publishScreen;
import static com.dalnoria.funpet.PostTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Job 10: all topics, a topic page with its posts, joining a topic, topic post detail with comments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.NumericHosts.class)
public class TopicTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allTopicsLeadToATopicPageWithItsPosts() {
        AppDriver driver = started();
        UIHelperKt.showAllActivitiesActivity(driver.current());
        Activity all = driver.run(1500);
        assertTrue(all instanceof AllActivitiesActivity);
        ViewGroup chips = all.findViewById(R.id.fl_activity);
        assertEquals(3, chips.getChildCount());
        chips.getChildAt(1).performClick();

        Activity topic = driver.run(2000);
        assertTrue(topic instanceof HotActivity);
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        assertEquals("#萌宠睡姿大赛#", text(row(list, 0), R.id.tv_topic_name));
        assertEquals("睡成什么样都可爱", text(row(list, 0), R.id.tv_topic_desc));
        assertEquals("四脚朝天睡得正香", text(row(list, 1), R.id.tv_content));
    }

    @Test
    public void joiningATopicPublishesAPostTaggedWithIt() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIHelperKt.showHotActivity(main, 3);
        HotActivity topic = (HotActivity) driver.run(2000);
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
        assertTrue(LoginTest.runUntil(driver, publish::isFinishing, 120000) == topic);
        driver.run(1000);
        assertEquals("我家主子摔了个跟头", text(row(topic.findViewById(R.id.recycler_view), 1), R.id.tv_content));
    }

    @Test
    public void topicPostDetailTakesCommentsAndReplies() {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000102");
        UIHelperKt.showHotActivity(main, 1);
        Activity topic = driver.run(2000);
        row(topic.findViewById(R.id.recycler_view), 1).findViewById(R.id.ll_root).performClick();
        FragmentActivity detail = (FragmentActivity) driver.run(2000);
        assertTrue(detail instanceof ActivityDetailActivity);
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertEquals("我家主子的高冷瞬间", text(row(list, 0), R.id.tv_content));

        detail.findViewById(R.id.bottom_layout).performClick();
        enterComment(driver, detail, "高冷范十足");
        assertEquals("高冷范十足", text(row(list, 1), R.id.tv_comment));

        row(list, 1).findViewById(R.id.tv_comment).performClick();
        enterComment(driver, detail, "同意");
        assertEquals("查看1条回复 > ", text(row(list, 1), R.id.tv_has_more_comment));
        row(list, 1).findViewById(R.id.tv_has_more_comment).performClick();
        Activity replies = driver.run(2000);
        assertTrue(replies instanceof AllCommentsActivity);
        RecyclerView thread = replies.findViewById(R.id.recycler_view);
        assertEquals("高冷范十足", text(row(thread, 0), R.id.tv_comment));
        assertEquals("同意", text(row(thread, 1), R.id.tv_comment));
    }
}
