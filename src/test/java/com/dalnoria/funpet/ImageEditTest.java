/*
 * Drives the image screens (smart album, gallery picker, preview, single and multi-image editor,
 * saved page) with real native graphics, so saved files can be decoded and their pixels counted.
 * Before each test a fake MediaStore provider, Gallery, is registered to list the paths
 * cameraPhoto adds, the protocol flag is set and App is initialised; after each test the EventBus
 * default instance is cleared. Tests wait with waitFor, which runs AppDriver in 100 ms steps
 * against a wall-clock limit, and tap list cells through clickItem once a frame has bound them.
 * Two tests run without AppDriver: dialog listener routing through ListeningHost, and
 * StickerImageView's pinch scaling through hand-built two-pointer events.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnoria.funpet.homepage.activity.EditCompleteActivity;
import com.dalnoria.funpet.homepage.activity.ImageEditAcivity;
import com.dalnoria.funpet.homepage.activity.ImagePreviewActivity;
import com.dalnoria.funpet.homepage.activity.ImagesEditAcivity;
import com.dalnoria.funpet.homepage.activity.IntelligentAlbumActivity;
import com.dalnoria.funpet.homepage.activity.PictureSelectActivity;
import com.dalnoria.funpet.homepage.activity.PublishActivity;
import com.dalnoria.funpet.homepage.entity.DialogContent;
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment;
import com.dalnoria.funpet.homepage.fragment.TextStickerFragment;
import com.dalnoria.funpet.homepage.fragment.TextStyleFragment;
import com.dalnoria.funpet.homepage.view.StickerImageView;
import com.dalnoria.funpet.homepage.entity.StickerBean;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.ShareUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/**
 * Native graphics mode makes Canvas draws and Bitmap compress and decode produce real pixels,
 * which the pixel counts below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The server is started once per JVM and shared with the other test classes.
        AppDriver.startBackend();
    }

    /** What the splash screen does on each start once the protocol is agreed. */
    @Before
    public void agreedStart() {
        // Gallery.paths is static, so photos added by earlier tests would otherwise be listed
        // again.
        Gallery.paths.clear();
        // Registering under MediaStore.AUTHORITY routes the pickers' image queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        // The protocol flag is stored before init runs, as on a start after the user has agreed.
        App.getInstance().init();
    }

    /**
     * The app's screens of a test are never destroyed, so their EventBus subscriptions would outlive it
     * (the bus is a static of the JVM): start the next test with a fresh bus, as a new process has.
     */
    @After
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static field null, the next EventBus.getDefault builds a new bus with no
        // subscribers.
        bus.set(null, null);
    }

    /** Writes a plain PNG of one colour into the app's files dir and returns its path. */
    static String writeImage(String name, int width, int height, int color) throws Exception {
        // A single-colour ARGB_8888 bitmap saved as PNG, which is lossless, so every pixel reads
        // back as the given colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The system's image table as the gallery pickers query it: the files put here, under DCIM. */
    public static class Gallery extends ContentProvider {
        /**
         * Filled by cameraPhoto and cleared before each test; its order is the order the rows come
         * back in.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection; selection, arguments and sort
            // order are ignored, so each query lists every path.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The DATA column gets the path; any other column gets the file's modification
                    // time in whole seconds, so a file modified at 12345 ms reads as 12.
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : new File(path).lastModified() / 1000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The other provider methods are stubs: inserts return no URI and deletes and updates
         * change 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Puts a photo into the camera folder the pickers list. */
    static String cameraPhoto(String name, int color) throws Exception {
        // writeImage does not create folders, so DCIM must exist or opening the output stream
        // fails.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM").mkdirs();
        // Camera photos are 300 by 300; the multi-pick test checks all 300 * 300 pixels of one.
        String path = writeImage("DCIM/" + name, 300, 300, color);
        Gallery.paths.add(path);
        return path;
    }

    /** Runs the app until the condition holds, for up to 20 s (network and worker threads vary in speed). */
    static boolean waitFor(AppDriver driver, BooleanSupplier condition) {
        // The limit is wall-clock time, not app time: each run(100) idles the looper twice for 50
        // ms and sleeps 20 ms of real time for worker threads.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) driver.run(100);
        // The condition is checked once more, so one that becomes true just at the deadline still
        // counts.
        return condition.getAsBoolean();
    }

    static int items(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** Taps a view of a list item (0: the item itself), after the next frame has laid the list out (as a finger would). */
    static void clickItem(Activity activity, int recyclerId, int position, int viewId) {
        // findViewHolderForAdapterPosition gives null for a position not yet laid out, so 100 ms
        // of looper time is idled first to let a frame bind the cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    /** Smart album, one photo, type text on it, colour it, save, the saved page, share. */
    @Test
    public void albumPhotoGetsTextSavedAndShared() throws Exception {
        AppDriver driver = new AppDriver();
        // A 400 by 300 photo whose red is 40, so later pixels with red over 180 can only come from
        // the added text.
        String photo = writeImage("cat.png", 400, 300, Color.rgb(40, 160, 90));
        App.getInstance().insert(new ImageBean(photo));

        Activity album = driver.open(new Intent(RuntimeEnvironment.getApplication(), IntelligentAlbumActivity.class)
                .putExtra("TYPE", 0).putExtra("STICK_URL", new ArrayList<StickerBean>()));
        // Two cells: the camera cell at position 0, as the camera test shows with an empty
        // gallery, then the photo.
        assertTrue(waitFor(driver, () -> items(album, R.id.recycler_view) == 2));
        clickItem(album, R.id.recycler_view, 1, R.id.fl_img);

        FragmentActivity editor = (FragmentActivity) driver.run(1500);
        assertTrue(editor instanceof ImageEditAcivity);
        // The editor opens with its TextInputFragment dialog showing; text is typed there and
        // confirmed with enter_text.
        DialogFragment input = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextInputFragment");
        ((EditText) input.getDialog().findViewById(R.id.input_text)).setText("喵喵喵");
        input.getDialog().findViewById(R.id.enter_text).performClick();
        driver.run(500);
        clickItem(editor, R.id.recyclerview_color, 2, 0); // the colour panel shown after typing: pink
        driver.run(200);
        // tv_right saves the edited image and opens the saved page.
        editor.findViewById(R.id.tv_right).performClick();

        Activity saved = driver.run(1500);
        assertTrue(saved instanceof EditCompleteActivity);
        String path = ((ImageBean) saved.getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName();
        Bitmap out = BitmapFactory.decodeFile(path);
        // The saved image keeps the photo's 400 by 300 size.
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        assertTrue(count(out, p -> Color.red(p) > 180) > 50); // the text, in the pink picked (the photo has red 40)
        // Two rows in the image table: the album photo and the saved copy.
        assertEquals(2, App.imageDao.count());

        saved.findViewById(R.id.tv_right).performClick();
        driver.run(500);
        // tv_right on the saved page should bring up a popup window, which is then captured under
        // target/screens.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        driver.screenshot("image_edit_saved");
    }

    /** Smart album in multi-pick (as a topic's post asks, at most 2): pick, edit, next → publish page with both. */
    @Test
    public void multiPickEditsEveryImageAndGoesToPublish() throws Exception {
        AppDriver driver = new AppDriver();
        // Three photos, listed in the order added: red at position 1, blue at 2, green at 3, after
        // the camera cell at 0.
        cameraPhoto("a.png", Color.RED);
        cameraPhoto("b.png", Color.BLUE);
        cameraPhoto("c.png", Color.GREEN);
        Activity album = driver.open(new Intent(RuntimeEnvironment.getApplication(), IntelligentAlbumActivity.class)
                .putExtra("MAX_SIZE", 2).putExtra("TYPE", 3));
        // Four cells; with nothing picked, the next button starts disabled.
        assertTrue(waitFor(driver, () -> items(album, R.id.recycler_view) == 4));
        assertFalse(album.findViewById(R.id.tv_right).isEnabled());
        clickItem(album, R.id.recycler_view, 1, R.id.fl_img);
        clickItem(album, R.id.recycler_view, 2, R.id.fl_img);
        clickItem(album, R.id.recycler_view, 3, R.id.fl_img);
        driver.run(200);
        // MAX_SIZE 2 lets two picks through; the third tap is refused with this toast.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        // dropping the first renumbers the second as 1
        clickItem(album, R.id.recycler_view, 1, R.id.fl_img);
        driver.run(200);
        // The blue photo moves from pick 2 to pick 1, and green then becomes pick 2.
        assertEquals("1", checkboxText(album, 2));
        clickItem(album, R.id.recycler_view, 3, R.id.fl_img);
        driver.run(200);
        assertEquals("2", checkboxText(album, 3));
        album.findViewById(R.id.tv_right).performClick();

        FragmentActivity editor = (FragmentActivity) driver.run(1500);
        assertTrue(editor instanceof ImagesEditAcivity);
        // The pager page text shows 1/2 for the blue photo, the first pick.
        assertEquals("1/2", ((TextView) editor.findViewById(R.id.tv_page)).getText().toString());
        ((ViewPager) editor.findViewById(R.id.imgViewPager)).setCurrentItem(1);
        driver.run(500);
        assertEquals("2/2", ((TextView) editor.findViewById(R.id.tv_page)).getText().toString());
        DialogFragment input = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextInputFragment");
        ((EditText) input.getDialog().findViewById(R.id.input_text)).setText("汪");
        input.getDialog().findViewById(R.id.enter_text).performClick();
        driver.run(500);
        editor.findViewById(R.id.tv_right).performClick();

        Activity publish = driver.run(1500);
        assertTrue(publish instanceof PublishActivity);
        // Going on to publish finishes the album.
        assertTrue(album.isFinishing());
        List<ImageBean> images = new ArrayList<>();
        for (ImageBean image : (List<ImageBean>) publish.getIntent().getSerializableExtra("IMAGES")) {
            if (new File(image.getFileName()).isFile()) images.add(image); // the publish page adds its "add" cell
        }
        assertEquals(2, images.size());
        // The blue photo was not edited, so each of its 300 * 300 pixels stays near blue.
        assertEquals(300 * 300, countNear(BitmapFactory.decodeFile(images.get(0).getFileName()), Color.BLUE));
        Bitmap second = BitmapFactory.decodeFile(images.get(1).getFileName());
        assertTrue(count(second, p -> Color.green(p) < 110) > 10); // the dark grey text went onto the page on screen
    }

    /** How many pixels are within a JPEG's error of the colour. */
    static int countNear(Bitmap bitmap, int rgb) {
        // Each channel must be within 11 of the target: a JPEG pixel of (3, 4, 250) counts as blue
        // (0, 0, 255) since 3, 4 and 5 are all under 12.
        return count(bitmap, p -> Math.abs(Color.red(p) - Color.red(rgb)) < 12 && Math.abs(Color.green(p) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(p) - Color.blue(rgb)) < 12);
    }

    /**
     * Tests every pixel one by one with getPixel: 400 * 300 = 120000 calls for the saved photo.
     */
    static int count(Bitmap bitmap, IntPredicate pixel) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixel.test(bitmap.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    static String checkboxText(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A picked cell's checkbox text shows its pick number.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox)).getText().toString();
    }

    /** Gallery picker: preview the picks, uncheck one there, confirm; only the other is added. */
    @Test
    public void galleryPreviewUncheckDropsThePick() throws Exception {
        AppDriver driver = new AppDriver();
        cameraPhoto("a.png", Color.RED);
        String b = cameraPhoto("b.png", Color.BLUE);
        // This picker's list has no camera cell, so the two photos sit at positions 0 and 1.
        Activity picker = driver.open(new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class).putExtra("TYPE", 1));
        assertTrue(waitFor(driver, () -> items(picker, R.id.recycler_view) == 2));
        clickItem(picker, R.id.recycler_view, 0, R.id.fl_img);
        clickItem(picker, R.id.recycler_view, 1, R.id.fl_img);
        driver.run(200);
        TextView preview = picker.findViewById(R.id.tv_preview);
        assertEquals("预览(2)", preview.getText().toString());
        preview.performClick();

        Activity pages = driver.run(1000);
        assertTrue(pages instanceof ImagePreviewActivity);
        // The preview page's back text counts the picks, starting at the first.
        assertEquals("1/2", ((TextView) pages.findViewById(R.id.tv_back)).getText().toString());
        // Unchecking on the preview drops the red photo, so after returning the picker shows one
        // pick.
        pages.findViewById(R.id.ll_checkbox).performClick();
        pages.findViewById(R.id.tv_right).performClick();
        driver.run(500);
        // AppDriver.run popped the finished preview, so the picker is current again.
        assertEquals(picker, driver.current());
        assertEquals("预览(1)", preview.getText().toString());

        picker.findViewById(R.id.tv_right).performClick();
        driver.run(200);
        assertTrue(picker.isFinishing());
        List<ImageBean> stored = App.imageDao.loadAll();
        assertEquals(1, stored.size());
        // Confirming in the picker finishes it and stores only the blue photo.
        assertEquals(b, stored.get(0).getFileName());
    }

    /** Leaving the editor asks first; cancel stays, ok leaves without saving. Empty text is refused. */
    @Test
    public void editorRefusesEmptyTextAndAsksBeforeLeaving() throws Exception {
        AppDriver driver = new AppDriver();
        String photo = writeImage("dog.png", 200, 200, Color.YELLOW);
        FragmentActivity editor = (FragmentActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), ImageEditAcivity.class)
                .putExtra("PATH", photo).putExtra("STICK_URL", new ArrayList<StickerBean>()));
        driver.run(1000);
        DialogFragment input = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextInputFragment");
        // Enter with no text typed shows the toast and leaves the input dialog up; it is then
        // dismissed by hand.
        input.getDialog().findViewById(R.id.enter_text).performClick();
        driver.run(200);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(input.getDialog().isShowing());
        input.dismiss();
        driver.run(200);

        editor.findViewById(R.id.iv_back).performClick();
        driver.run(200);
        // Back asks through a CommonDialogFragment; cancel must leave the editor open.
        DialogFragment ask = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        ask.getDialog().findViewById(R.id.cancel).performClick();
        driver.run(200);
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.iv_back).performClick();
        driver.run(200);
        ask = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        // A second back with ok finishes the editor, and nothing reaches the image table.
        ask.getDialog().findViewById(R.id.ok).performClick();
        driver.run(200);
        assertTrue(editor.isFinishing());
        assertEquals(0, App.imageDao.count());
    }

    /** The text panel opens on its colour tab, shown selected; the style tab then brings the styles. */
    @Test
    public void textPanelStyleTabOpensTheStyles() throws Exception {
        AppDriver driver = new AppDriver();
        String photo = writeImage("tabs.png", 200, 200, Color.GREEN);
        FragmentActivity editor = (FragmentActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), ImageEditAcivity.class)
                .putExtra("PATH", photo).putExtra("STICK_URL", new ArrayList<StickerBean>()));
        driver.run(1000);
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextInputFragment")).dismiss();
        driver.run(200);
        assertTrue(editor.findViewById(R.id.text_color).isSelected());
        editor.findViewById(R.id.text_style).performClick();
        driver.run(200);
        assertTrue(editor.findViewById(R.id.text_style).isSelected());
        assertFalse(editor.findViewById(R.id.text_color).isSelected());
        // findFirst().get() throws if no TextStickerFragment is attached, failing the test there.
        androidx.fragment.app.Fragment panel = editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TextStickerFragment).findFirst().get();
        // The panel swaps its child fragment in R.id.content to the style fragment.
        assertTrue(panel.getChildFragmentManager().findFragmentById(R.id.content) instanceof TextStyleFragment);
    }

    /** A dialog's clicks go to the listener its caller set, even in a host that listens too. */
    @Test
    public void dialogClicksReachTheCallersListener() {
        // The host implements the same listener, so a dialog that reported to its activity would
        // add a host entry.
        ListeningHost host = Robolectric.buildActivity(ListeningHost.class).setup().get();
        List<String> clicks = new ArrayList<>();
        CommonDialogFragment.newInstance(new DialogContent()).setOnEnterListener(new CommonDialogFragment.OnEnterListener() {
            @Override
            public void onClickCancel() {
                clicks.add("caller cancel");
            }

            @Override
            public void onClickOk() {
                clicks.add("caller ok");
            }
        }).show(host.getSupportFragmentManager(), "CommonDialogFragment");
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the dialog's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment")).getDialog().findViewById(R.id.ok).performClick();
        assertEquals("[caller ok]", clicks.toString());
        // Only the caller's listener may get the click; the host's list stays empty.
        assertTrue(host.clicks.isEmpty());
    }

    /** Fingers spread nearly in line (the cosine rounds just over 1) scale a sticker by their spread, once. */
    @Test
    public void nearlyInLinePinchScalesOnce() {
        StickerImageView sticker = new StickerImageView(RuntimeEnvironment.getApplication());
        // A 300 by 300 image in a 1000 by 1000 view; the view is measured, laid out and drawn
        // once, as on screen, before its matrix is read.
        sticker.setImage(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), 1000, 1000);
        sticker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 1000, 1000);
        sticker.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        float[] before = new float[9], after = new float[9];
        sticker.getMarkMatrix().getValues(before);
        // Pointer index 1 goes down at (501, 511), 1 across and 11 down from the fixed finger:
        // spread sqrt(122), about 11.05.
        pinch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 501, 511);
        // The move to (501.5, 516.5) keeps the exact direction (16.5 / 1.5 = 11), giving spread
        // sqrt(274.5), about 16.57, and a ratio of 1.5 since 274.5 / 122 = 2.25.
        pinch(sticker, MotionEvent.ACTION_MOVE, 501.5f, 516.5f);
        // An identical second move must not scale again, so the total stays 1.5.
        pinch(sticker, MotionEvent.ACTION_MOVE, 501.5f, 516.5f);
        sticker.getMarkMatrix().getValues(after);
        assertEquals(1.5f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.001f);
    }

    /** One finger held at (500, 500), the other at (x, y). */
    private static void pinch(View view, int action, float x, float y) {
        // Pointer ids 0 and 1 match the indices used by the POINTER_DOWN action above.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 500;
        at[0].y = 500;
        at[1].x = x;
        at[1].y = y;
        // Times are 0; precision 1 on both axes; no meta, button, edge or device flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A host activity that listens to the dialogs it shows. */
    public static class ListeningHost extends androidx.appcompat.app.AppCompatActivity implements CommonDialogFragment.OnEnterListener {
        /**
         * Records the host's own listener calls; the dialog test expects it to stay empty.
         */
        final List<String> clicks = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window is built with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onClickCancel() {
            clicks.add("host cancel");
        }

        @Override
        public void onClickOk() {
            clicks.add("host ok");
        }
    }

    /** The smart album's camera cell: a cancelled shot changes nothing, a taken one opens the editor on it. */
    @Test
    public void cameraCellTakesAPhotoIntoTheEditor() throws Exception {
        AppDriver driver = new AppDriver();
        // CAMERA is granted up front so tapping the camera cell goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity album = driver.open(new Intent(RuntimeEnvironment.getApplication(), IntelligentAlbumActivity.class)
                .putExtra("TYPE", 0).putExtra("STICK_URL", new ArrayList<StickerBean>()));
        // With an empty gallery, only the camera cell is listed.
        assertTrue(waitFor(driver, () -> items(album, R.id.recycler_view) == 1));
        clickItem(album, R.id.recycler_view, 0, R.id.fl_img);
        ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled result must leave the album current.
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(album, driver.run(500));

        // Acting as the camera app: a 240 by 320 magenta JPEG is written to the URI passed in
        // EXTRA_OUTPUT.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        try (OutputStream out = album.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Activity editor = driver.run(1500);
        assertTrue(editor instanceof ImageEditAcivity);
        // The editor's PATH file is the captured image, so its width is 240.
        assertEquals(240, BitmapFactory.decodeFile(editor.getIntent().getStringExtra("PATH")).getWidth());
    }
}
