/*
 * Shared base for the app's activities. On create it records the screen size, may lay the content
 * under a transparent status bar, and picks a dark status-bar icon path from
 * SystemHelper.getSystem(). Each lifecycle callback is pushed into a BehaviorSubject, and the
 * RxLifecycle binding methods read from that subject. BaseView's toast and progress hooks use one
 * lazily created dialog fragment per activity. The like, delete and report helpers call
 * RequestHelper and change the UI only inside its callbacks.
 */
package com.dalnoria.funpet.base.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.gardetia.mvp.base.BaseView
import com.gardetia.mvp.utils.ToastUtils
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.LoadingDialogFragment
import com.dalnoria.funpet.base.fragment.ProgressDialogFragment
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.homepage.view.SharePopupWindow
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.SystemHelper
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventPostLike
import com.jalmetec.common.utils.ActivityUtils
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity(), BaseView, LifecycleProvider<ActivityEvent> {

    /**
     * Filled in onCreate from the default display's metrics in pixels, so both read 0 until
     * super.onCreate has run.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0

    var page = 0
    var size = 20

    /**
     * onCreate reads this twice, once to apply the immersive layout and once to choose the icon
     * path, so both reads must agree for the two steps to match.
     */
    protected abstract fun isImmerse(): Boolean

    /**
     * Assigns systemUiVisibility rather than OR-ing it, so any earlier flags are dropped. Clearing
     * translucent status and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the transparent
     * statusBarColor take effect. With false, nothing changes.
     */
    protected fun setImmerseLayout(flag: Boolean) {
        if (flag) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param window        需要设置的窗口
     * @param lightStatusBar 是否把状态栏字体及图标颜色设置为深色
     */
    fun setStatusBarTextColor(window: Window, lightStatusBar: Boolean) {
        val decorView = window.decorView
        // Existing bits are kept and LAYOUT_STABLE is always added; only the light-status-bar bit
        // is toggled below. For example, if that bit is set, `and inv()` clears just that bit and
        // leaves every other bit as it was.
        var systemUi = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Below API 23 only the stable-layout bit is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0+
            if (lightStatusBar) {
                systemUi = systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                systemUi = systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        decorView.systemUiVisibility = systemUi
    }

    /**
     * 改变小米手机的状态栏字体颜色为黑色
     *
     * @param window     需要设置的窗口
     * @param darkMode 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    fun setMiuiStatusBarDarkMode(window: Window, darkMode: Boolean): Boolean {

        var result = false
        try {
            // Found by reflection, so where the class is absent forName throws, the stack trace is
            // printed and the method returns false.
            val clazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")

            val fieldFlag = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // The field is static, so the object passed to getInt is ignored.
            val darkModeFlag = fieldFlag.getInt(clazz)
            val setExtraFlags =
                    window.javaClass.getMethod("setExtraFlags", Int::class.java, Int::class.java)
            if (darkMode) {  //状态栏亮色且黑色字体
                // setExtraFlags takes a value and a mask. Passing the flag as both sets the bit;
                // passing 0 with the flag as mask clears it; other extra flags are left untouched.
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag)
            } else {         //清除黑色字体
                setExtraFlags.invoke(window, 0, darkModeFlag)
            }
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * 修改魅族状态栏字体颜色
     *
     * @param window 需要设置的窗口
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    fun setMeizuStatusBarDarkIcon(window: Window, dark: Boolean): Boolean {
        var result = false
        try {
            // Edits a field of the window's LayoutParams by reflection. A missing field or a
            // failed access lands in the catch and gives false.
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // Static constant, so it is read with a null receiver.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Reassigning the attributes is what makes the window apply the changed flags; editing
            // lp alone would not.
            window.attributes = lp
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Emitted after super, and the BehaviorSubject replays it to anyone who subscribes later.
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        setImmerseLayout(isImmerse())
        // Only immersive screens get dark status-bar icons. The Boolean results of the vendor
        // calls are ignored, so a failed reflection path simply leaves the icons as they were.
        if (isImmerse()) {
            if (SystemHelper.getSystem() == SystemHelper.SYS_MIUI) {
                setMiuiStatusBarDarkMode(window, true)
            } else if (SystemHelper.getSystem() == SystemHelper.SYS_FLYME) {
                setMeizuStatusBarDarkIcon(window, true)
            } else {
                setStatusBarTextColor(window, true)
            }
        }
    }

    override fun toast(msg: String) {
        ToastUtils.toastShort(this, msg)
    }

    override fun toast(msg: Int) {
        ToastUtils.toastShort(this, msg)
    }

    /**
     * Left empty, so snake calls have no effect here.
     */
    override fun snake(msg: String) {}

    override fun getStr(res: Int): String {
        return getString(res)
    }

    override fun showProgress(content: String) {  //content没啥卵用
        showProgressDialog()
    }

    override fun hideProgress() {
        dismissProgressDialog()
    }

    /**
     * Both loading-view hooks are empty; the loading dialog is reached only through
     * showLoadingDialog.
     */
    override fun showLoadingView() {

    }

    override fun hideLoadingView() {

    }


    /**
     * Each dialog is created once per activity. isAdded stops the same fragment being shown twice;
     * dismiss also reaches a dialog whose show is still pending, and dismissAllowingStateLoss lets
     * it close even after onSaveInstanceState.
     */
    val progressDialog: ProgressDialogFragment by lazy {
        ProgressDialogFragment()
    }

    /**
     * Created on first access and shown under a different tag from progressDialog, so the two
     * dialogs can be up at the same time.
     */
    val laodingDialog: LoadingDialogFragment by lazy {
        LoadingDialogFragment()
    }

    fun showProgressDialog() {
        if (!progressDialog.isAdded) {
            progressDialog.show(supportFragmentManager, "showProgressDialog")
        }
    }

    fun dismissProgressDialog() {
        // fragmentManager is null before the first show, so a dismiss at that point does nothing.
        if (progressDialog.fragmentManager != null) {
            progressDialog.dismissAllowingStateLoss()
        }
    }

    fun showLoadingDialog() {
        if (!laodingDialog.isAdded) {
            laodingDialog.show(supportFragmentManager, "showLoadingDialog")
        }
    }

    fun dismissLoadingDialog() {
        if (laodingDialog.fragmentManager != null) {
            laodingDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Declared after the methods but initialised during construction, so it exists before any
     * lifecycle callback emits into it.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onPause() {
        // Pause, stop and destroy are emitted before super, so bound streams end before the
        // platform tears down that state. Create, start and resume are emitted after super.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
        ActivityUtils.getInstance().finish(this)
    }

    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() hands out a read-only Observable, so callers cannot push events into the subject.
        return lifecycleSubject.hide()
    }

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // RxLifecycleAndroid.bindActivity ends the stream at the event that pairs with the latest
        // one. Subscribing after RESUME ends it at PAUSE, after START at STOP, and after CREATE at
        // DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    override fun <E> bindLifecycle(): LifecycleTransformer<E> {
        // Always ends at DESTROY, whenever the subscription was made.
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    /**
     * 点赞
     */
    fun like(bean: PostBean, index: Int, status: Boolean, recycler_view: RecyclerView) {
        RequestHelper.like(
                this,
                bean.id.toString(),
                status,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject) {
                        // The local state is flipped only on success, whatever status was sent.
                        // For example, is_liked false with like_count 5 becomes true with 6; a
                        // second success flips it back to false with 5.
                        eventPostLike()

                        bean.is_liked = !bean.is_liked
                        bean.like_count =
                                if (bean.is_liked) bean.like_count + 1 else bean.like_count - 1
                        // Requires an adapter already set on recycler_view. The non-null payload
                        // lets an adapter that handles payloads do a partial bind of this row.
                        recycler_view.adapter!!.notifyItemChanged(index, "payload")
                    }

                    override fun onFail(code: String, msg: String) {
                        ToastHelper.showToast(this@BaseActivity, msg)
                    }
                })
    }

    /**
     * 删除发布的帖子
     */
    fun deletePost(id: String, dialog: SharePopupWindow?) {
        RequestHelper.deletePost(
                this,
                id,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject) {
                        // Posted on the default EventBus before this activity finishes. On failure
                        // the dialog still closes, but the activity stays open.
                        EventBus.getDefault().post(EventBusNotice.RefreshMyPosts("", 0))

                        ToastHelper.showToast(this@BaseActivity, resources.getString(R.string.delete_success))
                        dialog?.dismiss()
                        finish()
                    }

                    override fun onFail(code: String, msg: String) {
                        ToastHelper.showToast(this@BaseActivity, msg)
                        dialog?.dismiss()
                    }
                })
    }

    /**
     * 举报
     */
    fun reportPost(id: String, reason: String) {
        RequestHelper.reportPost(
                this,
                id,
                reason,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject) {
                        ToastHelper.showToast(this@BaseActivity, resources.getString(R.string.report_success))
                        // The activity closes only on success; a failure just shows the returned
                        // message.
                        finish()
                    }

                    override fun onFail(code: String, msg: String) {
                        ToastHelper.showToast(this@BaseActivity, msg)
                    }
                })
    }
}
