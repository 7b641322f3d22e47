/*
 * Walks one first launch of the app through AppDriver against a backend started once for the
 * class: the consent dialog is accepted, the guide pages are tapped through, the pet screen is
 * confirmed and the main screen with its tabs is checked. Each step runs simulated time with
 * driver.run and takes the activity it gives back as the next screen, so the instanceof assertions
 * fail if a wait is shorter than a screen's own delay.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.homepage.activity.PetChosenActivity;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once before any test of the class, so every request the app makes here goes to this
     * backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** First run: consent, agree, intro guide, pet choice, main screen with its four tabs. */
    @Test
    public void firstRunGoesFromConsentThroughGuideAndPetChoiceToTheMainScreen() {
        AppDriver driver = new AppDriver();
        FragmentActivity splash = (FragmentActivity) driver.launch();
        assertTrue(splash instanceof SplashActivity);
        // The dialog is looked up by its fragment tag; its ok button must also store the agreement
        // flag read back on the next line.
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("AgreementDialogFragment");
        consent.getDialog().findViewById(R.id.ok).performClick();
        assertTrue(ShareUtils.getBoolean(splash, "hasAgreeProtocol", false));

        Activity guide = driver.run(5000);
        assertTrue(guide instanceof GuideActivity);
        // Seven taps that alternate between the two image views: pages 0, 2, 4 and 6 use img1,
        // pages 1, 3 and 5 use img2, each followed by 1.2 s of run time.
        for (int page = 0; page < 7; page++) {
            guide.findViewById(page % 2 == 0 ? R.id.img1 : R.id.img2).performClick();
            driver.run(1200);
        }
        Activity petChoice = driver.current();
        assertTrue(petChoice instanceof PetChosenActivity);
        // Confirmed without choosing, so the pet type asserted below is the one the screen has
        // selected by default.
        petChoice.findViewById(R.id.tv_sure_btn).performClick();

        Activity main = driver.run(2000);
        assertTrue(main instanceof MainActivity);
        assertEquals("choose_dog", ShareUtils.getString(main, "pet_type", ""));
        ViewPager tabs = main.findViewById(R.id.content);
        // The tab pager holds four pages, and the ll_me tab selects index 3, the last one.
        assertEquals(4, tabs.getAdapter().getCount());
        main.findViewById(R.id.ll_me).performClick();
        assertEquals(3, tabs.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_content).getVisibility());
    }
}
