package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    private final AppDriver driver = new AppDriver();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** Amplitude the stand-in microphone returns; 0 is silence. */
    private volatile short loudness;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** The main screen with the translation tab, reached the way a user who agreed before gets there. */
    private TranslationFragment openTranslation(String petType, boolean micAllowed) {
        Activity app = (Activity) null;
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "pet_type", petType);
        if (micAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A microphone delivering in real time (8 kHz) at the test's loudness.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(Math.max(1, size / 8));
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? loudness : -loudness);
                return size;
            }
        });
        driver.launch();
        Activity main = driver.run(6000);
        assertTrue(main instanceof MainActivity);
        return (TranslationFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
    }

    private void press(View button, long realMillis) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        driver.run(100);
        SystemClock.sleep(realMillis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + realMillis, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String text(TranslationFragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** Holding "human to pet" for over 3 s while speaking loudly plays a cat clip; its end restores the label. */
    @Test
    public void loudHumanVoicePlaysAPetSound() {
        TranslationFragment f = openTranslation("choose_cat", true);
        loudness = 3000;
        press(f.requireView().findViewById(R.id.rl_long_press_record_human_voice), 3400);
        assertEquals("正在播放...", text(f, R.id.tv_long_press_record_human_voice));
        driver.run(200);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        driver.run(1000);
        assertEquals(f.getString(R.string.long_press_record_human_voice), text(f, R.id.tv_long_press_record_human_voice));
    }
}
