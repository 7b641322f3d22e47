/*
 * Drives the app's login flows under Robolectric against the replacement server. Each test gets a
 * fresh AppDriver from started(), which seeds preferences so the launcher ends on MainActivity,
 * then logs a phone number in through AppDriver.login. Helpers write real PNG files to stand in
 * for picked images, fetch files or session status over plain HTTP, and advance app time in 500 ms
 * slices until a condition holds, so a slow server does not fail a test. Assertions read toasts
 * from ShadowToast, the stored user and token from App.instance, and SMS codes from
 * backend.Server.lastCode.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnoria.funpet.homepage.activity.PictureSelectActivity;
import com.dalnoria.funpet.homepage.entity.UserBean;
import com.dalnoria.funpet.login.activity.CreateUserInfoActivity;
import com.dalnoria.funpet.login.activity.LoginActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.EventBusNotice;
import com.dalnoria.funpet.utils.ShareUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job 8: phone + SMS login, first-login profile with avatar upload, profile edit and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before any test of the class, so the app's requests and the backend.Server lookups in
     * the tests have a server to reach.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** A returning user's start: protocol agreed, guide seen and pet chosen before, so splash goes to the main screen. */
    static AppDriver started() {
        AppDriver driver = new AppDriver();
        Context app = RuntimeEnvironment.getApplication();
        ShareUtils.putBoolean(app, "hasAgreeProtocol", true);
        ShareUtils.putString(app, "pet_type", "choose_both");
        try {
            // Stores the installed versionName as app_version, the setting the doc comment's
            // "guide seen" rests on, so the launcher does not treat this as a new version.
            ShareUtils.putString(app, "app_version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is rethrown unchecked and callers
            // such as existingUserGoesStraightBackToTheMainScreen need no throws clause.
            throw new IllegalStateException(e);
        }
        driver.launch();
        // Waits up to two minutes of app time for the launcher to reach MainActivity; if it times
        // out, the assert message shows which activity was reached instead.
        Activity main = until(driver, () -> driver.current() instanceof MainActivity);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return driver;
    }

    /** Logs {@code phone} in; a new user completes the profile with the offered nickname. */
    static Activity loggedIn(AppDriver driver, String phone) {
        Activity after = driver.login(phone);
        // A number without a profile lands on CreateUserInfoActivity; tv_btn submits the nickname
        // already filled in, and the activity finishing marks the save as done.
        if (after instanceof CreateUserInfoActivity) {
            after.findViewById(R.id.tv_btn).performClick();
            after = until(driver, after::isFinishing);
        }
        assertTrue(after instanceof MainActivity);
        return after;
    }

    /** A small real PNG in the app's files dir, as the pickers hand over. */
    static ImageBean png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        // A 40x30 bitmap filled with one colour keeps the file small, and getFilesDir gives a path
        // that exists inside the Robolectric sandbox.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ImageBean(file.getAbsolutePath());
    }

    /** HTTP status of a GET on the replacement server, optionally with a Token header; body into {@code body[0]}. */
    static int get(String url, String token, byte[][] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Token header is sent only when a token is given, so a null token checks public files
        // such as the uploaded avatar.
        if (token != null) c.setRequestProperty("Token", token);
        int status = c.getResponseCode();
        // The body is read only on 200, because getInputStream throws for an error status; with a
        // null body array only the status is returned.
        if (body != null && status == 200) {
            try (InputStream in = c.getInputStream()) { body[0] = in.readAllBytes(); }
        }
        return status;
    }

    /** Runs the app until {@code done} holds (uploads take a while on a cold JVM), at most {@code max} ms of app time. */
    static Activity runUntil(AppDriver driver, java.util.function.BooleanSupplier done, long max) {
        // done is checked before each slice. For example, max 1200 allows slices at t = 0, 500 and
        // 1000, so up to 1500 ms run and the total can pass max by less than one slice. The
        // current activity is returned whether or not done ever held, so callers assert on it.
        for (long t = 0; t < max && !done.getAsBoolean(); t += 500) driver.run(500);
        return driver.current();
    }

    /** Runs the app until {@code done} holds: what waits on the server does not hang on its speed. */
    static Activity until(AppDriver driver, java.util.function.BooleanSupplier done) {
        // 120000 ms is app time, not wall time, so the limit only matters when the condition never
        // holds.
        return runUntil(driver, done, 120000);
    }

    static String toast() {
        // Only the most recent toast is kept, so a repeated message cannot be told apart this way;
        // profileNeedsANicknameOfTwoCharacters counts toasts instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newUserLogsInAndCreatesProfileWithAvatar() throws Exception {
        AppDriver driver = started();
        // This number has no profile yet, so login stops on the profile screen rather than the
        // main screen.
        Activity profile = driver.login("13900000081");
        assertTrue(profile instanceof CreateUserInfoActivity);
        profile.onBackPressed(); // the back key is ignored while creating the profile
        assertTrue(!profile.isFinishing());

        // Granted before the avatar click, which the test then expects to start
        // PictureSelectActivity with TYPE 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.iv_head_img).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("TYPE", 0));
        ImageBean avatar = png("avatar81", Color.RED);
        // The picker activity is never run; its result is delivered by posting its event directly
        // with a real file.
        EventBus.getDefault().post(new EventBusNotice.RefreshHeadImg("", avatar)); // what the picker sends back
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("小白主人");
        profile.findViewById(R.id.tv_btn).performClick();
        // Submitting uploads the avatar and saves the profile; the profile activity finishing is
        // the signal that both are done.
        Activity main = until(driver, profile::isFinishing);

        assertTrue(main instanceof MainActivity);
        UserBean user = App.instance.getUserBean();
        assertEquals("小白主人", user.getNickname());
        // The saved avatar is a URL on the replacement server, and fetching it must return as many
        // bytes as the local PNG had, showing the upload arrived whole.
        assertTrue(user.getAvatar(), user.getAvatar().startsWith("http://127.0.0.1:"));
        byte[][] served = new byte[1][];
        assertEquals(200, get(user.getAvatar(), null, served));
        assertEquals(new File(avatar.getFileName()).length(), served[0].length);
        // The Me tab must show the new nickname without another login.
        main.findViewById(R.id.ll_me).performClick();
        driver.run(500);
        assertEquals("小白主人", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void existingUserGoesStraightBackToTheMainScreen() {
        AppDriver driver = started();
        // This number already has a profile on the replacement server, so login goes straight back
        // to MainActivity with that nickname.
        Activity after = driver.login("13800000003");
        assertTrue(after instanceof MainActivity);
        UserBean user = App.instance.getUserBean();
        assertEquals("旺财爸爸", user.getNickname());
        assertNotEquals("", App.instance.getToken());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongCode() {
        AppDriver driver = started();
        // Opens the login screen directly with both fields empty, so each button's empty-field
        // check can be hit in turn.
        Activity login = driver.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请先输入手机号", toast());

        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000082");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请先输入验证码", toast());

        login.findViewById(R.id.tv_get_code).performClick();
        // Waits until the server has recorded a code for this number, so the code is known before
        // a wrong one is chosen.
        until(driver, () -> backend.Server.lastCode("13900000082") != null);
        String code = backend.Server.lastCode("13900000082");
        // Picks a code that surely differs: if the real code is 000000, 111111 is used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_code)).setText(wrong);
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(until(driver, () -> "验证码错误".equals(toast())) instanceof LoginActivity);
        // A refused code must leave no user stored in App.
        assertNull(App.instance.getUserBean());
    }

    @Test
    public void profileNeedsANicknameOfTwoCharacters() throws Exception {
        AppDriver driver = started();
        Activity profile = driver.login("13900000083");
        ((EditText) profile.findViewById(R.id.et_nickname)).setText(" a ");
        profile.findViewById(R.id.tv_btn).performClick();
        assertTrue(driver.run(500) instanceof CreateUserInfoActivity);
        assertEquals("昵称至少需要2个字", toast());

        int shown = ShadowToast.shownToastCount(); // with a new avatar the refusal comes after the upload, and closes its progress dialog
        EventBus.getDefault().post(new EventBusNotice.RefreshHeadImg("", png("avatar83", Color.RED)));
        profile.findViewById(R.id.tv_btn).performClick();
        // The expected message is the same as before, so the rise in toast count, not the text,
        // shows that the second refusal has arrived.
        until(driver, () -> ShadowToast.shownToastCount() > shown);
        assertEquals("昵称至少需要2个字", toast());
        driver.run(500);
        // The progress dialog fragment, found by its tag, must be gone once the refusal is shown.
        assertNull(((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("showProgressDialog"));
    }

    @Test
    public void profileEditSavesAndLogoutEndsTheSession() throws Exception {
        AppDriver driver = started();
        Activity main = loggedIn(driver, "13900000084");
        // Kept so the server can be asked after logout whether this session still works.
        String token = App.instance.getToken();
        main.findViewById(R.id.ll_me).performClick();
        main.findViewById(R.id.ll_user).performClick();
        Activity edit = driver.run(500);
        assertTrue(edit instanceof CreateUserInfoActivity);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("改过的名字");
        // tv_right saves the edit; the save is done when the edit screen finishes.
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(until(driver, edit::isFinishing) instanceof MainActivity);
        assertEquals("改过的名字", App.instance.getUserBean().getNickname());
        // The main screen's Me tab must already show the new name, without reopening it.
        assertEquals("改过的名字", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());

        main.findViewById(R.id.ll_user).performClick();
        FragmentActivity again = (FragmentActivity) driver.run(500);
        // On the edit screen tv_btn logs out, which first opens a confirmation DialogFragment
        // tagged with the activity's name.
        again.findViewById(R.id.tv_btn).performClick();
        // Running the looper lets the fragment transaction commit; before that, findFragmentByTag
        // would not find the dialog.
        driver.run(200);
        DialogFragment confirm = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("CreateUserInfoActivity");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        assertTrue(until(driver, again::isFinishing) instanceof MainActivity);
        assertNull(App.instance.getUserBean());
        assertEquals("已退出登录", toast());
        // The old token now gets 401 from /api/session, so logout also ended the session on the
        // server.
        assertEquals(401, get("http://127.0.0.1:" + AppDriver.startBackend().port() + "/api/session", token, null));
    }

    @Test
    public void rejectedSessionOpensTheLoginScreen() throws Exception {
        AppDriver driver = started();
        // A user whose token the server does not know, placed straight into App without logging
        // in.
        UserBean stale = new UserBean();
        stale.setNickname("旧会话");
        stale.setToken("no-such-token");
        App.instance.setUserBean(stale);
        // TYPE 1 opens the profile for editing; saving sends the unknown token, and the rejection
        // must clear the user and open the login screen.
        Activity edit = driver.open(new Intent(RuntimeEnvironment.getApplication(), CreateUserInfoActivity.class).putExtra("TYPE", 1));
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(until(driver, () -> driver.current() instanceof LoginActivity) instanceof LoginActivity);
        assertNull(App.instance.getUserBean());
    }
}
