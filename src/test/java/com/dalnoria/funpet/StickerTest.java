/*
 * Exercises the sticker shop and the editor's sticker panel against the backend: library prices
 * and owned labels, a free sticker carried from the library through the smart album into a saved
 * image, free and unpaid orders, ordering without a session, packs fetched on demand while another
 * loads, and a paid order that unlocks only once the server has it paid. Before each test the
 * consent flag is stored, App is initialized, ImageEditTest's media provider is emptied and
 * registered, and storage writing is granted. After each test the PayTask result is cleared, the
 * server's menu stickers are switched back on and the event bus is replaced, so no test's settings
 * reach the next one. The group indexes follow the server's seed order in the shop list.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.dalnoria.funpet.ImageEditTest.clickItem;
import static com.dalnoria.funpet.ImageEditTest.items;
import static com.dalnoria.funpet.ImageEditTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.dalnoria.funpet.homepage.activity.EditCompleteActivity;
import com.dalnoria.funpet.homepage.activity.ImageEditAcivity;
import com.dalnoria.funpet.homepage.activity.ImagesEditAcivity;
import com.dalnoria.funpet.homepage.activity.IntelligentAlbumActivity;
import com.dalnoria.funpet.homepage.activity.StickerLibraryActivity;
import com.dalnoria.funpet.login.activity.LoginActivity;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.homepage.entity.StickerBean;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    // seed groups, in shop order: 0 free (0/0), 1 paid (6.00, was 8.00), 2 free for now (0, was 6.00)
    private static final int FREE = 0, PAID = 1, FREE_NOW = 2;
    /**
     * The free pack's sticker color; a saved image counts as carrying the sticker when more than
     * 100 pixels lie near it.
     */
    private static final int FREE_STICKER_COLOR = 0xFFAB91;

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    @Before
    public void agreedStart() {
        // Stores the flag the splash screen's consent dialog would otherwise set, before App is
        // initialized.
        ShareUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasAgreeProtocol", true);
        App.getInstance().init();
        // Gallery.paths is static, so photos written by an earlier test are cleared before the
        // provider is registered under the MediaStore authority.
        ImageEditTest.Gallery.paths.clear();
        Robolectric.setupContentProvider(ImageEditTest.Gallery.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void unpaid() throws Exception {
        // Null clears a PayTask result such as the one the paid-order test sets.
        PayTask.setTestResult(null);
        // Turns the server's menu stickers back on after editorFetchingPacks switched them off.
        backend.Server.setMenuStickers(true);
        new ImageEditTest().freshEventBus();
    }

    /** AppDriver.login, waiting for the SMS code and the session however slow the first request is. */
    static void login(AppDriver driver, String phone) {
        // Opens the login screen directly with an INDEX extra of 3, instead of going through the
        // screen that would start it.
        Activity login = driver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("INDEX", 3));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The SMS code is read from the backend's record for this phone; waitFor keeps running the
        // driver until one exists, however slow the first request is.
        assertTrue(waitFor(driver, () -> backend.Server.lastCode(phone) != null));
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.Server.lastCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        // Login is complete once App reports a session; 500 ms more run before returning.
        assertTrue(waitFor(driver, App::isLogin));
        driver.run(500);
    }

    private static Activity openLibrary(AppDriver driver) {
        Activity library = driver.open(new Intent(RuntimeEnvironment.getApplication(), StickerLibraryActivity.class));
        // Waits for the three seed groups; with a different seed count this assertion fails.
        assertTrue(waitFor(driver, () -> items(library, R.id.recycler_view) == 3));
        return library;
    }

    private static View group(Activity library, int position) {
        RecyclerView list = library.findViewById(R.id.recycler_view);
        // A RecyclerView only binds holders for rows on screen, so the list is scrolled and the
        // looper idled for 100 ms before the holder is looked up, which would otherwise give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String amount(Activity library, int position) {
        return ((TextView) group(library, position).findViewById(R.id.tv_amount)).getText().toString();
    }

    private static void tapFirstSticker(Activity library, int position) {
        RecyclerView stickers = group(library, position).findViewById(R.id.rv_stickers);
        // Clicks the image of the first sticker in the group's inner sticker list.
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sd_img).performClick();
    }

    private static Dialog latestDialog() {
        // Only the most recently shown dialog is returned, so callers read it right after the tap
        // that opened it.
        return ShadowDialog.getLatestDialog();
    }

    /** The buy dialog shows a price; the use dialog does not. */
    private static boolean isBuyDialog(Dialog dialog) {
        // Tells the dialogs apart by the price view, which only the buy dialog's layout has.
        return dialog.isShowing() && dialog.findViewById(R.id.tv_sticker_price) != null;
    }

    private static PopupWindow paymentPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Library: a free pack's sticker → use → smart album → photo → editor with the sticker → saved image carries it. */
    @Test
    public void freeStickerFromTheLibraryGoesOntoAPhoto() throws Exception {
        AppDriver driver = new AppDriver();
        // A solid dark blue photo, far from the sticker color, so sticker-colored pixels in the
        // output come from the sticker alone.
        String photo = ImageEditTest.cameraPhoto("cat.png", Color.rgb(20, 40, 120));
        Activity library = openLibrary(driver);
        assertEquals("已购买", amount(library, FREE)); // the server has free packs as owned by everyone
        assertEquals("¥6", amount(library, PAID));
        // The paid group shows its current price, and next to it the original price it had before.
        assertEquals("¥8", ((TextView) group(library, PAID).findViewById(R.id.tv_original_amount)).getText().toString());
        tapFirstSticker(library, FREE);
        Dialog use = latestDialog();
        // The free pack is owned, so tapping its sticker opens the use dialog rather than the buy
        // dialog.
        assertFalse(isBuyDialog(use));
        use.findViewById(R.id.tv_ok).performClick();

        Activity album = driver.run(1500);
        assertTrue(album instanceof IntelligentAlbumActivity);
        // Waits until both album items are bound, so the click on the second one finds its holder.
        assertTrue(waitFor(driver, () -> items(album, R.id.recycler_view) == 2));
        clickItem(album, R.id.recycler_view, 1, R.id.fl_img);
        FragmentActivity editor = (FragmentActivity) driver.run(1500);
        assertTrue(editor instanceof ImageEditAcivity);
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextInputFragment")).dismiss();
        FrameLayout stickers = editor.findViewById(R.id.fl_sticker);
        assertTrue(waitFor(driver, () -> stickers.getChildCount() == 1)); // the chosen sticker, fetched from the server
        editor.findViewById(R.id.tv_right).performClick();

        Activity saved = driver.run(1500);
        assertTrue(saved instanceof EditCompleteActivity);
        // The saved file's path comes from the ImageBean passed to the completion screen under
        // IMAGE_BEAN.
        Bitmap out = BitmapFactory.decodeFile(((ImageBean) saved.getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName());
        assertTrue(ImageEditTest.countNear(out, FREE_STICKER_COLOR) > 100);
    }

    /** A pack that costs nothing now: the buy dialog's order unlocks it at once, without payment. */
    @Test
    public void freeOrderUnlocksAtOnce() {
        AppDriver driver = new AppDriver();
        // A session is needed to place an order, even for a pack that costs nothing.
        login(driver, "13900001201");
        Activity library = openLibrary(driver);
        assertEquals("免费", amount(library, FREE_NOW));
        tapFirstSticker(library, FREE_NOW);
        Dialog buy = latestDialog();
        assertTrue(isBuyDialog(buy));
        assertEquals("¥0", ((TextView) buy.findViewById(R.id.tv_sticker_price)).getText().toString());
        buy.findViewById(R.id.tv_ok).performClick();
        // With a price of zero, the pack is marked owned without any payment popup being shown.
        assertTrue(waitFor(driver, () -> "已购买".equals(amount(library, FREE_NOW))));
        tapFirstSticker(library, FREE_NOW);
        // The same sticker now opens the use dialog, since the pack is owned.
        assertFalse(isBuyDialog(latestDialog()));
    }

    /** A paid pack whose payment does not go through stays locked, also after reopening the library. */
    @Test
    public void unpaidOrderStaysLocked() {
        AppDriver driver = new AppDriver();
        login(driver, "13900001202");
        Activity library = openLibrary(driver);
        tapFirstSticker(library, PAID);
        Dialog buy = latestDialog();
        assertEquals("¥6", ((TextView) buy.findViewById(R.id.tv_sticker_price)).getText().toString());
        // The order id before the tap, so a new order can be told apart after paying.
        String before = App.getInstance().getOrderId();
        buy.findViewById(R.id.tv_ok).performClick();
        assertTrue(waitFor(driver, () -> paymentPopup() != null && paymentPopup().isShowing()));
        View pay = paymentPopup().getContentView();
        pay.findViewById(R.id.tv_pay).performClick(); // no method chosen: nothing is sent
        driver.run(500);
        assertTrue(paymentPopup().isShowing());
        // Choosing the payment method first makes the pay button send the request.
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // No PayTask result is set in this test; the popup closes once the payment attempt ends.
        assertTrue(waitFor(driver, () -> !paymentPopup().isShowing()));
        // A new order was created even though it was not paid.
        assertNotEquals(before, App.getInstance().getOrderId());
        driver.run(1000);
        assertEquals("¥6", amount(library, PAID));

        // The library is reopened so that its prices are loaded again from the server rather than
        // kept from the screen already open.
        library.finish();
        library = openLibrary(driver);
        assertEquals("¥6", amount(library, PAID));
        tapFirstSticker(library, PAID);
        assertTrue(isBuyDialog(latestDialog()));
    }

    /** Not logged in: ordering a paid pack leads to the login screen. */
    @Test
    public void orderWithoutLoginOpensLogin() {
        AppDriver driver = new AppDriver();
        // No login here, so App has no session when the order is placed.
        Activity library = openLibrary(driver);
        tapFirstSticker(library, PAID);
        latestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(waitFor(driver, () -> driver.current() instanceof LoginActivity));
    }

    /** The editor's sticker panel with a menu that leaves each pack's stickers to be fetched when it is chosen. */
    private static FragmentActivity editorFetchingPacks(AppDriver driver) throws Exception {
        // With menu stickers off, the editor gets only the pack list and fetches each pack's
        // stickers when the pack is chosen.
        backend.Server.setMenuStickers(false);
        String photo = ImageEditTest.writeImage("packs.png", 200, 200, Color.GRAY);
        // One photo and an empty STICK_URL list, so no sticker is placed on the image when the
        // editor opens.
        FragmentActivity editor = (FragmentActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), ImagesEditAcivity.class)
                .putExtra("PATHS", new ArrayList<>(Collections.singletonList(new ImageBean(photo))))
                .putExtra("STICK_URL", new ArrayList<>()));
        // Four stickers of the first pack, the one shown at start, have been fetched and bound.
        assertTrue(waitFor(driver, () -> items(editor, R.id.recycler_sticker) == 4));
        return editor;
    }

    /** A list item as laid out now (taps come faster than frames), without letting the server answer. */
    private static View laidOut(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Measures and lays out the list at its current size right away, which binds holders
        // without running the looper, so no pending server response is handled between two taps.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Integer> stickerIds(Activity editor) {
        List<Integer> ids = new ArrayList<>();
        // Reads the ids from the adapter's data rather than from views, so rows not yet bound are
        // counted too; the adapter is cast to CommonAdapter of StickerBean.
        for (StickerBean s : ((CommonAdapter<StickerBean>) ((RecyclerView) editor.findViewById(R.id.recycler_sticker)).getAdapter()).getDatas()) ids.add(s.getId());
        return ids;
    }

    /** Choosing a loaded pack while another one loads: each pack keeps and shows its own stickers. */
    @Test
    public void packChosenWhileAnotherLoadsKeepsItsStickers() throws Exception {
        AppDriver driver = new AppDriver();
        FragmentActivity editor = editorFetchingPacks(driver);
        // The ids of the free pack, shown first.
        List<Integer> free = stickerIds(editor);
        // Paid is chosen and then free at once, while the paid pack's fetch is still waiting for
        // its answer.
        laidOut(editor, R.id.recycler_title, PAID).performClick();
        laidOut(editor, R.id.recycler_title, FREE).performClick();
        driver.run(1500);
        // After the late answer for the paid pack, the free pack's stickers are still the ones
        // shown.
        assertEquals(free, stickerIds(editor));
        clickItem(editor, R.id.recycler_title, PAID, 0);
        assertTrue(waitFor(driver, () -> items(editor, R.id.recycler_sticker) == 4));
        // The paid pack's stickers share no id with the free ones, so each pack holds its own
        // list.
        assertTrue(Collections.disjoint(free, stickerIds(editor)));
    }

    /** A sticker of the last pack, tapped while the chosen unpaid pack loads, does nothing; the pack's own opens the buy dialog. */
    @Test
    public void stickerOfTheLastPackTappedWhileAPackLoads() throws Exception {
        AppDriver driver = new AppDriver();
        FragmentActivity editor = editorFetchingPacks(driver);
        // The holder of a sticker of the pack shown now, taken before another pack is chosen.
        View last = laidOut(editor, R.id.recycler_sticker, 0);
        laidOut(editor, R.id.recycler_title, PAID).performClick();
        // Tapped while the paid pack loads; the next lines check that the paid pack's own sticker
        // still opens the buy dialog.
        last.performClick();
        assertTrue(waitFor(driver, () -> items(editor, R.id.recycler_sticker) == 4));
        clickItem(editor, R.id.recycler_sticker, 0, 0);
        assertTrue(isBuyDialog(latestDialog()));
    }

    /**
     * Editor's sticker panel: the paid pack opens the buy dialog; after Alipay says paid the app polls the
     * order and unlocks the pack only once the server has it paid; its sticker then goes onto the image.
     */
    @Test
    public void paidOrderUnlocksThePackInTheEditor() throws Exception {
        AppDriver driver = new AppDriver();
        login(driver, "13900001203");
        String photo = ImageEditTest.writeImage("pup.png", 300, 300, Color.DKGRAY);
        FragmentActivity editor = (FragmentActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), ImagesEditAcivity.class)
                .putExtra("PATHS", new ArrayList<>(Collections.singletonList(new ImageBean(photo))))
                .putExtra("STICK_URL", new ArrayList<>()));
        // Waits for the three packs in the title list before choosing the paid one.
        assertTrue(waitFor(driver, () -> items(editor, R.id.recycler_title) == 3));
        clickItem(editor, R.id.recycler_title, PAID, 0);
        assertTrue(waitFor(driver, () -> items(editor, R.id.recycler_sticker) == 4));
        clickItem(editor, R.id.recycler_sticker, 0, 0);
        Dialog buy = latestDialog();
        assertTrue(isBuyDialog(buy));
        String before = App.getInstance().getOrderId();
        buy.findViewById(R.id.tv_ok).performClick();
        assertTrue(waitFor(driver, () -> paymentPopup() != null && paymentPopup().isShowing()));

        // Set before the pay button is pressed, so the PayTask call returns this result.
        PayTask.setTestResult("9000");
        View pay = paymentPopup().getContentView();
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // The order id changes once the new order is placed.
        assertTrue(waitFor(driver, () -> !before.equals(App.getInstance().getOrderId())));
        driver.run(1500);
        // Alipay answered paid, the server does not know yet: still locked
        clickItem(editor, R.id.recycler_sticker, 0, 0);
        // The app has been told paid, but the server has not marked the order, so the pack still
        // asks to be bought.
        assertTrue(isBuyDialog(latestDialog()));
        latestDialog().dismiss();

        // markPaid returns true only for an order the server knows; the app's polling then sees it
        // paid.
        assertTrue(backend.Server.markPaid(App.getInstance().getOrderId()));
        // The payment toast shows once polling finds the order paid; the sticker is then unlocked.
        assertTrue(waitFor(driver, () -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
        clickItem(editor, R.id.recycler_sticker, 0, 0);
        FrameLayout onImage = editor.findViewById(R.id.fl_sticker);
        // Exactly one sticker view is added to the image layer.
        assertTrue(waitFor(driver, () -> onImage.getChildCount() == 1));
    }
}
