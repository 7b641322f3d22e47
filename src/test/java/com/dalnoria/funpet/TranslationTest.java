/*
 * Robolectric tests of the translation tab that drive the whole app through AppDriver against a
 * backend started once per class. openTranslation presets the preferences and shadows MediaPlayer
 * so every created player is collected in players and every clip lasts 400 ms. It also shadows
 * AudioRecord with a source whose samples follow the loudness field, then waits for the main
 * screen and returns its first fragment. Presses mix scheduler time, advanced by driver.run, with
 * real sleeps, because the press timer and the recording reads run on other threads. CountingAds
 * swaps the AdUtil singleton to count the reward ads that are actually shown.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.ad.AdCallback;
import com.dalnoria.funpet.utils.AdUtil;

import com.dalnoria.funpet.homepage.fragment.TranslationFragment;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /**
     * Runs once per class. The ad thresholds and slot states the ad tests expect (every 5th sound,
     * every 3rd translation, slots on) come from this backend's configuration.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver and an
     * empty players list.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Filled by the create listener in creation order, so the last entry is the most recently
     * created player and the size counts how many sounds were started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** Amplitude the stand-in microphone returns; 0 is silence. */
    private volatile short loudness;

    @After
    public void tearDown() {
        // ShadowAudioRecord.setSource is static, so the source is removed here to keep it from
        // leaking into the next test.
        ShadowAudioRecord.clearSource();
    }

    /** The main screen with the translation tab, reached the way a user who agreed before gets there. */
    private TranslationFragment openTranslation(String petType, boolean micAllowed) throws Exception {
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        // The intro guide was seen for this version.
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "app_version", RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
        // The stored pet type picks the labels, the sound grid and the phrase list; the tests use
        // the values choose_cat and choose_dog.
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "pet_type", petType);
        // When micAllowed is false the permission is left ungranted, so a press only triggers the
        // AndPermission request that answerMicrophone later resolves.
        if (micAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // MediaInfo(400, 0) gives every source a 400 ms duration and no preparation delay, so a
        // started clip completes after 400 ms of scheduler time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A microphone delivering in real time (8 kHz) at the test's loudness.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // At 8 samples per millisecond, a read of 1600 samples sleeps 200 ms; Math.max
                // keeps reads under 8 samples from returning instantly and spinning.
                pause(Math.max(1, size / 8));
                // Alternates +loudness and -loudness, so every sample has magnitude loudness
                // whatever level measure the app uses. The field is written by the test thread and
                // read here on the recording thread, hence volatile.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? loudness : -loudness);
                return size;
            }
        });
        driver.launch();
        // Six seconds are given for the splash to hand over. The activity that driver.run returns
        // must already be MainActivity, or the test fails here.
        Activity main = driver.run(6000);
        assertTrue(main instanceof MainActivity);
        // The tabs are set up once the update check has answered; the ad thresholds come meanwhile.
        ViewPager tabs = main.findViewById(R.id.content);
        // Polls in 250 ms steps for at most 40 rounds, so it waits up to 10 s for the tab adapter
        // before going on regardless.
        for (int i = 0; i < 40 && tabs.getAdapter() == null; i++) driver.run(250);
        driver.run(1000);
        // Assumes the translation tab's fragment is the first one the support fragment manager
        // holds; a different first tab would fail the cast.
        return (TranslationFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Both events share downTime t, and the up event's eventTime is t plus the held time, so the
     * app sees a gesture of exactly realMillis.
     */
    private void press(View button, long realMillis) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Lets work posted by the down handling run on the scheduler before the real wait starts.
        driver.run(100);
        pause(realMillis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + realMillis, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Real time passes (the app's 3 s press timer is a java.util.Timer). */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared; the test then continues after
            // a shorter wait than asked.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Throws ClassCastException if the id does not name a TextView, and fails if the fragment has
     * no view yet.
     */
    private String text(TranslationFragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** Holding "human to pet" over 3 s while speaking loudly plays a pet sound; its end restores the label. */
    @Test
    public void aLoudHumanVoicePlaysAPetSound() throws Exception {
        TranslationFragment f = openTranslation("choose_cat", true);
        loudness = 3000;
        View human = f.requireView().findViewById(R.id.rl_long_press_record_human_voice);
        long t = SystemClock.uptimeMillis();
        // The down event is sent by hand instead of through press, so the label can be checked
        // while the button is still held.
        human.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(f.getString(R.string.listening), text(f, R.id.tv_long_press_record_human_voice));
        // 3400 ms is beyond the 3 s minimum, with 400 ms of margin for the timer thread.
        pause(3400);
        human.dispatchTouchEvent(MotionEvent.obtain(t, t + 3400, MotionEvent.ACTION_UP, 1, 1, 0));
        // Read straight after the up event, before any scheduler time passes, so it shows the
        // state set synchronously on release.
        assertEquals("正在播放...", text(f, R.id.tv_long_press_record_human_voice));
        driver.run(200);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // 200 ms plus this 1000 ms is well past the 400 ms clip set up in openTranslation, so
        // completion has fired and the label is back.
        driver.run(1000);
        assertEquals(f.getString(R.string.long_press_record_human_voice), text(f, R.id.tv_long_press_record_human_voice));
    }

    /** A tap released at once still stops the recording and frees the microphone. */
    @Test
    public void aQuickTapReleasesTheMicrophone() throws Exception {
        TranslationFragment f = openTranslation("choose_cat", true);
        View human = f.requireView().findViewById(R.id.rl_long_press_record_human_voice);
        long t = SystemClock.uptimeMillis();
        human.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Released 10 ms after the down event, long before the 3 s timer.
        human.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Real time for the recording thread to notice the stop; a null inner recorder afterwards
        // means it was released.
        pause(1500);
        assertEquals(null, f.getAudioRecord().getMAudioRecord());
    }

    /** Holding "pet to human" loudly over 3 s shows one of the chosen pet's phrases. */
    @Test
    public void aLoudPetVoiceShowsAPhraseOfTheChosenPet() throws Exception {
        TranslationFragment f = openTranslation("choose_dog", true);
        // With choose_dog stored, the pet button's label names the dog before any press.
        assertEquals(f.getString(R.string.record_dog_voice), text(f, R.id.tv_record_pet_voice));
        loudness = 3000;
        press(f.requireView().findViewById(R.id.rl_long_press_record_pet_voice), 3400);
        assertTrue(Arrays.asList(f.getResources().getStringArray(R.array.show_dog_words))
                .contains(text(f, R.id.tv_long_press_record_pet_voice)));
        // Pet-to-human only shows text, so no MediaPlayer may have been created.
        assertTrue(players.isEmpty());
    }

    /** A press under 3 s is too short and a quiet one too low: neither plays nor translates. */
    @Test
    public void shortOrQuietPressesAreRejected() throws Exception {
        TranslationFragment f = openTranslation("choose_cat", true);
        loudness = 3000;
        // 800 ms is under the 3 s minimum even at full loudness, so only the duration check fails.
        press(f.requireView().findViewById(R.id.rl_long_press_record_human_voice), 800);
        assertEquals(f.getString(R.string.record_time_is_too_short), text(f, R.id.tv_long_press_record_human_voice));
        // Gives the first result time to settle before the second press, so the two checks do not
        // overlap.
        driver.run(500);
        // Long enough at 3400 ms but with amplitude 20, so only the volume check fails.
        loudness = 20;
        press(f.requireView().findViewById(R.id.rl_long_press_record_pet_voice), 3400);
        assertEquals(f.getString(R.string.volume_is_too_low), text(f, R.id.tv_long_press_record_pet_voice));
        driver.run(500);
        assertTrue(players.isEmpty());
    }

    /** Without the microphone permission a press only asks; a refusal tells so, a grant lets the next press record. */
    @Test
    public void withoutTheMicrophoneAPressOnlyAsks() throws Exception {
        TranslationFragment f = openTranslation("choose_cat", false);
        loudness = 3000;
        View human = f.requireView().findViewById(R.id.rl_long_press_record_human_voice);
        // A 100 ms press without permission; the unchanged label shows no recording started.
        press(human, 100);
        assertEquals(f.getString(R.string.long_press_record_human_voice), text(f, R.id.tv_long_press_record_human_voice));
        answerMicrophone(f, false);
        assertEquals("权限授予失败", ShadowToast.getTextOfLatestToast());

        // The second press raises a new request; once it is granted, the third press records and
        // plays normally.
        press(human, 100);
        answerMicrophone(f, true);
        press(human, 3400);
        assertEquals("正在播放...", text(f, R.id.tv_long_press_record_human_voice));
    }

    /** Every grid sound plays its clip and is highlighted; the switch turns the grid to the other pet without saving it. */
    @Test
    public void theSoundGridPlaysEachVoiceAndTheSwitchChangesPet() throws Exception {
        TranslationFragment f = openTranslation("choose_cat", true);
        RecyclerView grid = f.requireView().findViewById(R.id.recycler_view);
        // Cat sounds are highlighted with the pink background resource and dog sounds with the
        // deep blue one.
        tapEach(f, grid, R.array.cat_voice, R.drawable.corner_rasius_pink_23dp);
        f.requireView().findViewById(R.id.ll_change_pet).performClick();
        driver.run(300);
        // After switching, the label offers to switch back to the cat.
        assertEquals(f.getString(R.string.change_to_cat), text(f, R.id.tv_change_pet));
        tapEach(f, grid, R.array.dog_voice, R.drawable.corner_rasius_deep_blue_23dp);
        // The switch only changes the grid; the stored pet type stays as openTranslation set it.
        assertEquals("choose_cat", ShareUtils.getString(f.requireContext(), "pet_type", ""));
    }

    /** The server's play threshold (every 5th sound) decides when the reward ad shows. */
    @Test
    public void everyFifthGridSoundShowsARewardAd() throws Exception {
        CountingAds ads = CountingAds.install();
        TranslationFragment f = openTranslation("choose_cat", true);
        RecyclerView grid = f.requireView().findViewById(R.id.recycler_view);
        // Positions 0 to 3 give four plays, one short of the threshold of 5; the fifth tap reaches
        // it.
        for (int i = 0; i < 4; i++) tap(grid, i);
        assertEquals(0, ads.shown);
        tap(grid, 4);
        assertEquals(1, ads.shown);
    }

    /** The server's record threshold (every 3rd translation) decides when the reward ad shows. */
    @Test
    public void everyThirdTranslationShowsARewardAd() throws Exception {
        CountingAds ads = CountingAds.install();
        TranslationFragment f = openTranslation("choose_cat", true);
        loudness = 3000;
        View pet = f.requireView().findViewById(R.id.rl_long_press_record_pet_voice);
        for (int i = 0; i < 2; i++) {
            // 3300 ms passes the 3 s minimum. The following 3500 ms exceeds the 3 s after a
            // translation within which leaving must still be handled.
            press(pet, 3300);
            driver.run(3500);
        }
        assertEquals(0, ads.shown);
        press(pet, 3300);
        driver.run(3500);
        assertEquals(1, ads.shown);
    }

    /** Leaving the tab within 3 s of a translation that is due an ad neither crashes nor shows it. */
    @Test
    public void leavingRightAfterATranslationDueAnAd() throws Exception {
        CountingAds ads = CountingAds.install();
        TranslationFragment f = openTranslation("choose_cat", true);
        loudness = 3000;
        View pet = f.requireView().findViewById(R.id.rl_long_press_record_pet_voice);
        for (int i = 0; i < 3; i++) {
            press(pet, 3300);
            // The third press, the one due an ad, gets no scheduler time before the fragment is
            // removed.
            if (i < 2) driver.run(3500);
        }
        // commitNow removes the fragment synchronously, so its view is gone before the delayed
        // work runs in the next call.
        f.getFragmentManager().beginTransaction().remove(f).commitNow();
        driver.run(3500);
        assertEquals(0, ads.shown);
    }

    /** With the translation ad slot off, no reward ad shows however many sounds play. */
    @Test
    public void noRewardAdWhileTheSlotIsOff() throws Exception {
        // Slot 2 is the translation slot. The backend lives for the whole class, so finally turns
        // it back on even when an assertion fails.
        backend.Server.setAd("2", false, "1");
        try {
            CountingAds ads = CountingAds.install();
            TranslationFragment f = openTranslation("choose_cat", true);
            RecyclerView grid = f.requireView().findViewById(R.id.recycler_view);
            // Five plays would reach the threshold of 5 with the slot on.
            for (int i = 0; i < 5; i++) tap(grid, i);
            assertEquals(0, ads.shown);
        } finally {
            backend.Server.setAd("2", true, "1");
        }
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, so only visible positions
     * can be tapped; the 100 ms lets the click's work run.
     */
    private void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item_root).performClick();
        driver.run(100);
    }

    /**
     * For each sound, checks the label against the string array, taps it, then checks the
     * highlight resource and that a new player was created and started.
     */
    private void tapEach(TranslationFragment f, RecyclerView grid, int voices, int highlight) {
        String[] names = f.getResources().getStringArray(voices);
        assertEquals(names.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_text)).getText().toString());
            int before = players.size();
            tap(grid, i);
            // The holder is looked up again after the tap instead of reusing item.
            View root = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rl_item_root);
            // getCreatedFromResId reports the drawable resource the background was inflated from,
            // which identifies the highlight.
            assertEquals(highlight, shadowOf(root.getBackground()).getCreatedFromResId());
            assertEquals(names[i], ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
            assertTrue(players.size() > before);
        }
    }

    private void answerMicrophone(TranslationFragment f, boolean grant) {
        Activity main = f.requireActivity();
        // The grant is recorded before the result is delivered, so a check made in the callback
        // sees it.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The request is pending with the system dialog, under the tab's request code.
        android.app.Fragment asker = main.getFragmentManager().findFragmentByTag("AndPermission10004");
        assertNotNull(asker);
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        asker.onRequestPermissionsResult(10004, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{grant ? 0 : -1});
        driver.run(300);
    }

    /** The app's ad helper, counting the reward ads it is asked to show. */
    static final class CountingAds extends AdUtil {
        /**
         * Counts calls with preload false; preloads are not counted.
         */
        int shown;

        /**
         * Tests install it before opening the screen, so the app reaches this object through
         * AdUtil's static instance field.
         */
        static CountingAds install() {
            CountingAds ads = new CountingAds();
            try {
                Field field = AdUtil.class.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, ads);
            } catch (ReflectiveOperationException e) {
                // A missing or inaccessible field fails the test at once rather than silently
                // leaving the real helper in place.
                throw new IllegalStateException(e);
            }
            return ads;
        }

        @Override
        public void showRewardAd(boolean preload, Activity activity, String extra, AdCallback callback) {
            if (!preload) shown++;
            // Still delegates, so the reward ad flow and its callback run as in the app.
            super.showRewardAd(preload, activity, extra, callback);
        }
    }
}
