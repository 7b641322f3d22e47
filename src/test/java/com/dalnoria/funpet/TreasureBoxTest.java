/*
 * Robolectric tests of the treasure-box tab, run against the same backend as the other screen
 * tests. openTreasureBox presets a returning cat user, waits for the tab adapter, switches tabs by
 * clicking ll_message and waits until the encyclopedia article list has rows. The tests then check
 * menu titles, which menu is selected and the articles it filters. They also cover the cat and dog
 * switch, opening an article in WebViewActivity, and whether the banner slot is filled under ad
 * slot 3.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreasureBoxTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    private final AppDriver driver = new AppDriver();

    /** The main screen of a user who agreed before, switched to the treasure-box tab. */
    private FragmentActivity openTreasureBox() throws Exception {
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        // The intro guide was seen for this version.
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "app_version", RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
        // The encyclopedia starts with the cat menus because the stored type is choose_cat.
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "pet_type", "choose_cat");
        driver.launch();
        Activity main = driver.run(6000);
        assertTrue(main instanceof MainActivity);
        // The tabs are set up once the update check has answered.
        ViewPager tabs = main.findViewById(R.id.content);
        for (int i = 0; i < 40 && tabs.getAdapter() == null; i++) driver.run(250);
        main.findViewById(R.id.ll_message).performClick();
        RecyclerView articles = main.findViewById(R.id.rv_encyclopedia_content);
        // Waits up to 40 rounds of 250 ms until the article list has an adapter and laid-out
        // children, since the content loads after the tab switch.
        for (int i = 0; i < 40 && (articles.getAdapter() == null || articles.getChildCount() == 0); i++) driver.run(250);
        return (FragmentActivity) main;
    }

    /**
     * Expects a bound holder at every adapter position, so it only works while all rows are laid
     * out; otherwise it throws NullPointerException.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The cat encyclopedia shows its menus and the first menu's articles; an article opens in the web page screen. */
    @Test
    public void catMenusAndArticlesOpenInTheWebPageScreen() throws Exception {
        FragmentActivity main = openTreasureBox();
        RecyclerView menus = main.findViewById(R.id.rv_encyclopedia_title);
        RecyclerView articles = main.findViewById(R.id.rv_encyclopedia_content);
        assertEquals(Arrays.asList("喂养", "健康", "行为"), titles(menus));
        assertTrue(row(menus, 0).findViewById(R.id.title).isSelected());
        assertEquals(Arrays.asList("猫咪每天吃多少合适", "猫咪为什么要多喝水"), titles(articles));

        // The second article, at position 1, is the one served from wiki/2.html in the app's
        // assets.
        row(articles, 1).performClick();
        Activity page = driver.run(500);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("猫咪为什么要多喝水", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The WebView is added at runtime as the first child of ll_webview_root.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview_root)).getChildAt(0);
        assertEquals("file:///android_asset/wiki/2.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Choosing another menu shows only its articles; the switch turns to the dog menus and their first menu. */
    @Test
    public void menusFilterArticlesAndTheSwitchTurnsToDogs() throws Exception {
        FragmentActivity main = openTreasureBox();
        RecyclerView menus = main.findViewById(R.id.rv_encyclopedia_title);
        RecyclerView articles = main.findViewById(R.id.rv_encyclopedia_content);
        row(menus, 2).performClick();
        driver.run(500);
        // Selection moves with the click: the third menu is selected and the first one no longer
        // is.
        assertTrue(row(menus, 2).findViewById(R.id.title).isSelected());
        assertEquals(false, row(menus, 0).findViewById(R.id.title).isSelected());
        assertEquals(Arrays.asList("猫咪踩奶是什么意思", "猫咪为什么爱抓家具"), titles(articles));

        main.findViewById(R.id.switch_pets).performClick();
        driver.run(1000);
        // The switch shows dog_icon and hides cat_icon with INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dog_icon).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cat_icon).getVisibility());
        assertEquals(Arrays.asList("喂养", "健康", "训练"), titles(menus));
        // After the switch the articles are those of the first dog menu, not of the third menu
        // chosen before.
        assertEquals(Arrays.asList("狗狗的饮食要注意什么", "幼犬一天喂几次"), titles(articles));
    }

    /** The banner goes into its slot while the ad config allows slot 3. */
    @Test
    public void bannerShowsWhileTheAdConfigAllowsIt() throws Exception {
        FragmentActivity main = openTreasureBox();
        FrameLayout banner = main.findViewById(R.id.express_container);
        // The slot must hold exactly one view, a TextView reading Ad.
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void noBannerWhenTheAdConfigTurnsItOff() throws Exception {
        // Slot 3 is the banner slot; finally turns it back on so the following tests in this class
        // see it enabled.
        backend.Server.setAd("3", false, "1");
        try {
            FragmentActivity main = openTreasureBox();
            assertEquals(0, ((FrameLayout) main.findViewById(R.id.express_container)).getChildCount());
        } finally {
            backend.Server.setAd("3", true, "1");
        }
    }
}
