/*
 * Exercises the Me tab of the running app. Each test first creates users and posts on the
 * replacement server through MessageTest.Api, reaches MainActivity through openMeTab, then clicks
 * through login, profile edit or the pet album. myPosts finds the list fragment for one tab among
 * MeV3Fragment's child fragments by its POSITION argument. Waits go through MessageTest.await, so
 * server round trips, not fixed delays, set the pace.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.homepage.activity.PetImageSelectActivity;
import com.dalnoria.funpet.homepage.activity.PictureSelectActivity;
import com.dalnoria.funpet.homepage.activity.ShareImageActivity;
import com.dalnoria.funpet.homepage.fragment.MeV3Fragment;
import com.dalnoria.funpet.homepage.fragment.MyPostsFragment;
import com.dalnoria.funpet.login.activity.CreateUserInfoActivity;
import com.dalnoria.funpet.login.activity.LoginActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab: login and profile, the unread dot, my posts and the pet album manager. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** A returning user's start (consent given, guide seen, pet chosen): launcher → main screen, then the Me tab. */
    static Activity openMeTab(AppDriver driver) throws Exception {
        // Consent, the current app_version and a chosen pet let the launcher go straight to
        // MainActivity within the five seconds run below.
        Context app = RuntimeEnvironment.getApplication();
        ShareUtils.putBoolean(app, "hasAgreeProtocol", true);
        ShareUtils.putString(app, "app_version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        ShareUtils.putString(app, "pet_type", "choose_cat");
        driver.launch();
        // A fixed five seconds of app time, checked by the assert below, whose message names the
        // activity reached instead.
        Activity main = driver.run(5000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        main.findViewById(R.id.ll_me).performClick();
        driver.run(500);
        return main;
    }

    /** The "my posts" list of tab {@code position} (0 posts, 1 topics, 2 wiki). */
    static MyPostsFragment myPosts(Activity main, int position) {
        // Walks the activity's fragments to MeV3Fragment, then its children, and returns the first
        // child whose POSITION argument matches; if none matches, an AssertionError names the tab.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof MeV3Fragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c.getArguments().getInt("POSITION") == position) return (MyPostsFragment) c;
        throw new AssertionError("no my-posts tab " + position);
    }

    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void loginFromTheMeTabShowsTheProfileUnreadDotAndMyPosts() throws Exception {
        // Two posts of type 1 and one of type 2 for 甲, and a like from 乙 on one of them; tab 0
        // should then list two posts, tab 1 one, and the like should light the unread dot.
        MessageTest.Api me = MessageTest.Api.user("13633330001", "我的甲");
        me.post(1, "甲的日常");
        me.post(2, "甲的话题");
        MessageTest.Api.user("13633330002", "我的乙").like(me.post(1, "甲被赞的帖子"));

        AppDriver driver = new AppDriver();
        Activity main = openMeTab(driver);
        // Before login the nickname row shows the click-to-login text.
        assertEquals(main.getString(R.string.click_to_login), text(main, R.id.tv_nickname).getText().toString());
        main.findViewById(R.id.ll_user).performClick();
        Activity login = driver.run(500);
        assertTrue(login instanceof LoginActivity);
        // The Me tab opens login with INDEX 3, and after login the main pager is expected back on
        // page 3.
        assertEquals(3, login.getIntent().getIntExtra("INDEX", 0));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13633330001");
        login.findViewById(R.id.tv_get_code).performClick();
        // The SMS code is read from the server once it has been recorded, then typed in as a user
        // would.
        MessageTest.await(driver, "SMS code sent", () -> backend.Server.lastCode("13633330001") != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.Server.lastCode("13633330001"));
        login.findViewById(R.id.tv_login).performClick();

        MessageTest.await(driver, "back on the main screen", () -> driver.current() instanceof MainActivity);
        driver.run(500);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        assertEquals("我的甲", text(main, R.id.tv_nickname).getText().toString());
        assertEquals(main.getString(R.string.edit_user_info), text(main, R.id.tv_user_hint).getText().toString());
        // The unread dot comes from 乙's like, which 甲 has not seen.
        MessageTest.await(driver, "unread dot", () -> main.findViewById(R.id.new_message_red_point).getVisibility() == View.VISIBLE);
        RecyclerView posts = myPosts(main, 0).getRecyclerView();
        // Tab 0 lists only the two type-1 posts; the type-2 post is shown under the topic tab.
        MessageTest.await(driver, "two posts", () -> posts.getAdapter().getItemCount() == 2);
        MessageTest.row(posts, R.id.tv_post_title, "甲的日常");
        MessageTest.row(posts, R.id.tv_name, "我的甲");

        main.findViewById(R.id.tv_tab_topic).performClick();
        driver.run(500);
        // The topic tab switches the inner view_pager, not the main content pager, to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_tab_topic).isSelected());
        RecyclerView topics = myPosts(main, 1).getRecyclerView();
        MessageTest.await(driver, "one topic post", () -> topics.getAdapter().getItemCount() == 1);
        MessageTest.row(topics, R.id.tv_content, "甲的话题");
    }

    @Test
    public void profileEditLogsOutAndTheMeTabForgetsTheUser() throws Exception {
        // A user with a single post, so the list going from one row to zero shows the logout
        // cleared it.
        MessageTest.Api.user("13633330011", "我的丙").post(1, "丙的帖子");
        AppDriver driver = new AppDriver();
        Activity main = openMeTab(driver);
        driver.login("13633330011");
        MessageTest.await(driver, "one post", () -> myPosts(main, 0).getRecyclerView().getAdapter().getItemCount() == 1);

        main.findViewById(R.id.ll_user).performClick();
        Activity profile = driver.run(1000);
        assertTrue(profile instanceof CreateUserInfoActivity);
        // Opened from the Me tab, the profile screen gets TYPE 1.
        assertEquals(1, profile.getIntent().getIntExtra("TYPE", 0));
        profile.findViewById(R.id.tv_btn).performClick();
        driver.run(300);
        // tv_btn logs out only after confirmation in a DialogFragment tagged with the activity's
        // name; the short run lets that fragment commit first.
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("CreateUserInfoActivity");
        confirm.getDialog().findViewById(R.id.ok).performClick();

        MessageTest.await(driver, "back on the main screen", () -> driver.current() instanceof MainActivity);
        assertTrue(!App.isLogin());
        // After logout the main pager is back on page 0 and the Me tab shows the click-to-login
        // text again.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        assertEquals(main.getString(R.string.click_to_login), text(main, R.id.tv_nickname).getText().toString());
        MyPostsFragment posts = myPosts(main, 0);
        MessageTest.await(driver, "my posts emptied", () -> posts.getRecyclerView().getAdapter().getItemCount() == 0);
        // An empty list shows the no-data view.
        assertEquals(View.VISIBLE, posts.getView().findViewById(R.id.view_no_data).getVisibility());
    }

    @Test
    public void petAlbumManagerDeletesTheSelectedPhotos() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = openMeTab(driver);
        // Two photos written straight into the local image database, without the picker.
        App.getInstance().insert(new ImageBean("/sdcard/DCIM/cat1.jpg"));
        App.getInstance().insert(new ImageBean("/sdcard/DCIM/cat2.jpg"));
        main.findViewById(R.id.ll_pet_album).performClick();
        Activity album = driver.run(1000);
        assertTrue(album instanceof PetImageSelectActivity);
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // The count starts at two photos plus the add cell, so deleting one should leave two.
        assertEquals(3, grid.getAdapter().getItemCount()); // two photos and the "add" cell
        assertEquals(View.GONE, album.findViewById(R.id.tv_delete).getVisibility());

        // Checking one cell's box shows the delete button; checking none leaves it hidden.
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        driver.run(300);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_delete).getVisibility());
        album.findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete only happens after the confirm dialog's tv_ok.
        confirm.findViewById(R.id.tv_ok).performClick();
        driver.run(500);

        // One database row is left, and the grid shows that photo plus the add cell.
        assertEquals(1, App.getImageDao().queryBuilder().list().size());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.tv_delete).getVisibility());

        // Cell 0 now holds cat2.jpg, the photo that was not deleted; tapping it opens the share
        // screen with that file and sets publish type 2.
        grid.getChildAt(0).findViewById(R.id.sd_img).performClick();
        Activity share = driver.run(500);
        assertTrue(share instanceof ShareImageActivity);
        assertEquals("/sdcard/DCIM/cat2.jpg", ((ImageBean) share.getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName());
        assertEquals(2, App.getInstance().getPublishType());
        share.finish();
        driver.run(300);

        // Cell 1 is now the add cell; tapping it opens the picker with TYPE 1, whereas the avatar
        // picker in LoginTest used TYPE 2.
        grid.getChildAt(1).findViewById(R.id.sd_img).performClick();
        Activity picker = driver.run(500);
        assertTrue(picker instanceof PictureSelectActivity);
        assertEquals(1, picker.getIntent().getIntExtra("TYPE", 0));
    }
}
