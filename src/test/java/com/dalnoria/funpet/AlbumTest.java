package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.homepage.activity.PublishActivity;
import com.dalnoria.funpet.homepage.activity.ShareImageActivity;
import com.dalnoria.funpet.login.activity.LoginActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Starts the in-process server only once per JVM; later test classes reuse the same server and
     * port.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh driver and a fresh
     * EventBus.
     */
    private final AppDriver driver = new AppDriver();

    /** The main screen, reached the way a user who agreed before gets there. */
    private FragmentActivity openMain(boolean storageAllowed) throws Exception {
        // These preferences are written before launch() so the first screens read them when they
        // start.
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        // The intro guide was seen for this version.
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "app_version", RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
        ShareUtils.putString(RuntimeEnvironment.getApplication(), "pet_type", "choose_cat");
        // The album tab scans without asking only if storage is granted before launch;
        // storageIsAskedForBeforeScanning passes false.
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        driver.launch();
        Activity main = driver.run(6000);
        assertTrue("main screen, got " + main, main instanceof MainActivity);
        // The tabs are set up once the update check has answered.
        ViewPager tabs = main.findViewById(R.id.content);
        // Polls for at most 40 × 250 ms, about 10 s of app time, and stops as soon as the adapter
        // is set.
        for (int i = 0; i < 40 && tabs.getAdapter() == null; i++) driver.run(250);
        return (FragmentActivity) main;
    }

    /** A pet photo the scanner found earlier: a real image file and its row in the album table. */
    private ImageBean petPhoto(String name, long time) throws Exception {
        // A real 40×30 PNG is written so the album has a file it can decode and show; its pixels
        // don't matter.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBean bean = new ImageBean(file.getPath());
        // The time orders the album, newest first: the photo with 2000 is listed before the one
        // with 1000.
        bean.setTime(time);
        App.getInstance().insert(bean);
        return bean;
    }

    private Activity openAlbumTab(FragmentActivity main) {
        main.findViewById(R.id.ll_content).performClick();
        return driver.run(2000);
    }

    private Dialog dismissScanHint() {
        // This assumes the scan hint is the latest dialog shown; the text check catches any other
        // dialog.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(hint.getContext().getString(R.string.scan_photo_hint),
                ((TextView) hint.findViewById(R.id.content)).getText().toString());
        hint.findViewById(R.id.tv_ok).performClick();
        return hint;
    }

    /** Found pets are listed newest first; tapping one opens it on the share screen. */
    @Test
    public void petPhotosAreListedNewestFirstAndOpenOnTheShareScreen() throws Exception {
        FragmentActivity main = openMain(true);
        petPhoto("older", 1000);
        ImageBean newer = petPhoto("newer", 2000);
        openAlbumTab(main);
        assertFalse(dismissScanHint().isShowing());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refreshLayout)).isRefreshing());

        RecyclerView album = main.findViewById(R.id.rv_album);
        assertEquals(2, album.getAdapter().getItemCount());
        // Position 0 is the newer photo, with time 2000.
        album.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pet).performClick();
        Activity share = driver.run(500);
        assertTrue(share instanceof ShareImageActivity);
        assertEquals(newer.getFileName(), ((ImageBean) share.getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName());
        assertEquals(share.getString(R.string.pet_image), ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        // The share screen records publish type 2 when it opens the photo.
        assertEquals(2, App.getInstance().getPublishType());

        // Sharing to friends opens the share sheet with the photo.
        share.findViewById(R.id.tv_share).performClick();
        driver.run(200);
        // On this choice dialog, cancel leads to sharing with friends and ok leads to the
        // community post (see sharingToTheCommunity...).
        DialogFragment choice = (DialogFragment) ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        choice.getDialog().findViewById(R.id.cancel).performClick();
        driver.run(200);
        // The share sheet is a PopupWindow, not a Dialog, so it is looked up through the
        // application's shadow.
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
    }

    /** Deleting on the share screen removes the photo from the table and the album. */
    @Test
    public void deletingAPhotoRemovesItFromTheAlbum() throws Exception {
        FragmentActivity main = openMain(true);
        petPhoto("kept", 1000);
        petPhoto("deleted", 2000);
        openAlbumTab(main);
        dismissScanHint();
        RecyclerView album = main.findViewById(R.id.rv_album);
        // Position 0 is "deleted", the newer of the two.
        album.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pet).performClick();
        Activity share = driver.run(500);

        share.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(share.isFinishing());
        // The driver pops the finished share screen and is back on main.
        assertEquals(main, driver.run(500));
        List<ImageBean> rows = App.getImageDao().loadAll();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getFileName().endsWith("kept.png"));
        // The album's adapter drops the row without any manual reload.
        assertEquals(1, album.getAdapter().getItemCount());
    }

    /** With no pets found the scan ends on the empty view; a pull to refresh scans again without the first-run hint. */
    @Test
    public void anEmptyScanShowsTheEmptyViewAndTheHintOnlyOnce() throws Exception {
        FragmentActivity main = openMain(true);
        openAlbumTab(main);
        Dialog hint = dismissScanHint();
        TextView empty = main.findViewById(R.id.tv_empty);
        assertNotNull(empty);
        assertEquals(main.getString(R.string.empty_album), empty.getText().toString());
        // The first scan clears isFirstScan; the default of true applies only while the key is
        // absent.
        assertFalse(ShareUtils.getBoolean(main, "isFirstScan", true));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pullToRefresh(refresh);
        driver.run(1000);
        assertFalse(refresh.isRefreshing());
        // The latest dialog is still the first hint, so the refresh showed no new one.
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    /** Without storage access the tab explains and asks; a refusal scans nothing, a later grant scans. */
    @Test
    public void storageIsAskedForBeforeScanning() throws Exception {
        FragmentActivity main = openMain(false);
        openAlbumTab(main);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_ok).performClick();
        driver.run(200);
        // The grant array below always says granted (0), yet a refusal follows. The outcome
        // follows the permissions the shadow holds, not this array.
        answerPermission(main, 10001);
        assertEquals(main.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isShowing());
        // A refused scan leaves isFirstScan set, so the hint shows again on the next scan.
        assertTrue(ShareUtils.getBoolean(main, "isFirstScan", true));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pullToRefresh(refresh);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_ok).performClick();
        driver.run(200);
        // The grant must happen before the answer for this second request to count as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(main, 10001);
        assertFalse(again.isShowing());
        dismissScanHint();
        assertFalse(ShareUtils.getBoolean(main, "isFirstScan", true));
    }

    /** Sharing to the community asks a logged-out user to log in, then opens the post editor with the photo. */
    @Test
    public void sharingToTheCommunityLogsInThenOpensThePostEditor() throws Exception {
        FragmentActivity main = openMain(true);
        ImageBean photo = petPhoto("shared", 1000);
        openAlbumTab(main);
        dismissScanHint();
        ((RecyclerView) main.findViewById(R.id.rv_album)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pet).performClick();
        FragmentActivity share = (FragmentActivity) driver.run(500);

        share.findViewById(R.id.tv_share).performClick();
        driver.run(200);
        DialogFragment choice = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        choice.getDialog().findViewById(R.id.ok).performClick();
        Activity login = driver.run(500);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        login.findViewById(R.id.tv_get_code).performClick();
        driver.run(1000);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.Server.lastCode("13800000002"));
        login.findViewById(R.id.tv_login).performClick();
        Activity next = driver.run(2000);
        assertTrue(App.isLogin());
        // Once logged in, the share screen finishes and the post editor opens in its place.
        assertTrue(share.isFinishing());
        Activity publish = next instanceof PublishActivity ? next : null;
        assertNotNull("post editor opened, got " + next, publish);
        @SuppressWarnings("unchecked")
        List<ImageBean> images = (List<ImageBean>) publish.getIntent().getSerializableExtra("IMAGES");
        assertEquals(photo.getFileName(), images.get(0).getFileName());
    }

    /** What the refresh layout calls when the user pulls the list down. */
    private void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // This reads SwipeRefreshLayout's private field by name, so it breaks if the library
        // renames it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is set refreshing first, as a real pull leaves it, before the listener runs.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private void answerPermission(Activity main, int code) {
        // The request is pending with the system dialog, under the tab's request code.
        android.app.Fragment asker = main.getFragmentManager().findFragmentByTag("AndPermission" + code);
        assertNotNull(asker);
        asker.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        driver.run(500);
    }
}
