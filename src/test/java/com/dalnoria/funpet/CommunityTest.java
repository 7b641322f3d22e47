package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.hot_activity.activity.ActivityDetailActivity;
import com.dalnoria.funpet.post.activity.PostDetailActivity;
import com.google.gson.JsonObject;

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
        AppDriver.startBackend();
    }

    @Test
    public void myPostsGridLikesAndOpensThePost() throws Exception {
        MessageTest.Api me = MessageTest.Api.user("13644440001", "社区甲");
        int post = me.post(1, "社区甲的帖子");
        AppDriver driver = new AppDriver();
        Activity main = MeTest.openMeTab(driver);
        driver.login("13644440001");

        RecyclerView grid = MeTest.myPosts(main, 0).getRecyclerView();
        View card = MessageTest.row(grid, R.id.tv_post_title, "社区甲的帖子");
        card.findViewById(R.id.tv_like).performClick();
        driver.run(1000);
        card = MessageTest.row(grid, R.id.tv_post_title, "社区甲的帖子");
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_like)).getText().toString());
        assertTrue(card.findViewById(R.id.tv_like).isSelected());
        JsonObject stored = me.call("GET", "/api/posts/" + post, null).getAsJsonObject();
        assertTrue(stored.get("is_liked").getAsBoolean());

        card.performClick();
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
        main.findViewById(R.id.tv_tab_wiki).performClick();
        driver.run(500);

        RecyclerView list = MeTest.myPosts(main, 2).getRecyclerView();
        assertEquals(1, list.getAdapter().getItemCount());
        MessageTest.row(list, R.id.tv_content, "乙的百科问题").findViewById(R.id.ll_root).performClick();
        Activity page = driver.run(1000);
        assertTrue(page instanceof ActivityDetailActivity);
        assertEquals(wiki, page.getIntent().getIntExtra("id", 0));
    }
}
