/*
 * Collects top-level helpers that open the app's screens and some external apps, so a caller
 * passes only a Context and the data each screen needs. Most helpers build an explicit Intent,
 * attach extras under fixed string keys such as "TYPE", "INDEX", "id" and "STICK_URL", set
 * FLAG_ACTIVITY_NEW_TASK and start it. Those key names must match what each target screen reads.
 * The two urlJump overloads turn a web or "pets" link into a call to one of these screen helpers.
 * checkNotificationPermission, showWechat and showQQ check system state before they choose what to
 * start; the only shared value is the "checkNotification" flag passed to ShareUtils.
 */
package com.dalnoria.funpet.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.activity.EditCompleteActivity
import com.dalnoria.funpet.homepage.activity.ExcellentActivity
import com.dalnoria.funpet.homepage.activity.ImageEditAcivity
import com.dalnoria.funpet.homepage.activity.ImagePreviewActivity
import com.dalnoria.funpet.homepage.activity.IntelligentAlbumActivity
import com.dalnoria.funpet.homepage.activity.MessageActivity
import com.dalnoria.funpet.homepage.activity.PetChosenActivity
import com.dalnoria.funpet.homepage.activity.PetImageSelectActivity
import com.dalnoria.funpet.homepage.activity.PictureSelectActivity
import com.dalnoria.funpet.homepage.activity.PolicyActivity
import com.dalnoria.funpet.homepage.activity.PublishActivity
import com.dalnoria.funpet.homepage.activity.ShareImageActivity
import com.dalnoria.funpet.homepage.activity.StickerLibraryActivity
import com.dalnoria.funpet.homepage.activity.WebViewActivity
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.hot_activity.activity.ActivityDetailActivity
import com.dalnoria.funpet.hot_activity.activity.AllActivitiesActivity
import com.dalnoria.funpet.hot_activity.activity.HotActivity
import com.dalnoria.funpet.login.activity.CreateUserInfoActivity
import com.dalnoria.funpet.login.activity.LoginActivity
import com.dalnoria.funpet.post.activity.AllCommentsActivity
import com.dalnoria.funpet.post.activity.PostDetailActivity
import com.dalnoria.funpet.post.activity.ReportActivity
import com.dalnoria.funpet.sql.ImageBean

import java.io.Serializable

fun showMainActivity(activity: Context) {
  val intent = Intent(activity, MainActivity::class.java)
  // NEW_TASK lets this start from a non-Activity Context such as the application context, because
  // Android requires the flag in that case. The same applies to every helper below that sets it.
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

fun showPetChosenActivity(activity: Context) {
  val intent = Intent(activity, PetChosenActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * webview
 */
fun showWebViewActivity(activity: Context?, url: String?, title: String?) {
  // No NEW_TASK flag is set here, so the caller is expected to pass an Activity;
  // showMessageActivity has the same requirement. The "WEB_URL" and "WEB_TITLE" keys are shared
  // with showPolicyActivity.
  val intent = Intent(activity, WebViewActivity::class.java)
  intent.putExtra("WEB_URL", url)
  intent.putExtra("WEB_TITLE", title)
  activity?.startActivity(intent)
}

/**
 * policy
 */
fun showPolicyActivity(activity: Context?, url: String?, title: String?, isLogout: Boolean?) {
  val intent = Intent(activity, PolicyActivity::class.java)
  intent.putExtra("WEB_URL", url)
  intent.putExtra("WEB_TITLE", title)
  // The cast selects the Serializable overload of putExtra, which accepts a nullable Boolean, so a
  // null isLogout is stored as a null extra.
  intent.putExtra("isLogout", isLogout as Serializable?)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity?.startActivity(intent)
}

/**
 * 消息
 */
fun showMessageActivity(activity: Context?) {
  val intent = Intent(activity, MessageActivity::class.java)
  activity?.startActivity(intent)
}

/**
 * 表情库
 */
fun showStickerLibraryActivity(activity: Context) {
  val intent = Intent(activity, StickerLibraryActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}
/**
 * 图片选择器
 */
fun showPictureSelectActivity(activity: Context, type: Int) {
  val intent = Intent(activity, PictureSelectActivity::class.java)
  // TYPE is forwarded unchanged; the overload below that takes a sticker list always sends 0
  // instead.
  intent.putExtra("TYPE", type)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 活动详情页
 */
fun showHotActivity(activity: Context, id: Int) {
  val intent = Intent(activity, HotActivity::class.java)
  intent.putExtra("id", id)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 图片选择器
 */
fun showPictureSelectActivity(activity: Context, urlList: List<StickerBean>) {
  val intent = Intent(activity, PictureSelectActivity::class.java)
  intent.putExtra("TYPE", 0)
  // The cast needs a Serializable List implementation such as ArrayList, or it throws
  // ClassCastException before the screen starts. The target receives a deserialized copy, so its
  // edits do not reach urlList. This holds for every list and ImageBean cast in this file.
  intent.putExtra("STICK_URL", urlList as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 图片预览页
 */
fun showImagePreviewActivity(activity: Context, list: MutableList<ImageBean>) {
  // Unlike the four-argument overload, this one sends no "INDEX" extra and fixes TYPE at 0.
  val intent = Intent(activity, ImagePreviewActivity::class.java)
  intent.putExtra("IMAGE_LIST", list as Serializable)
  intent.putExtra("TYPE", 0)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 智能相册
 */
fun showIntelligentAlbumActivity(activity: Context, type: Int) {
  // Same extras scheme as showPictureSelectActivity: this Int overload forwards TYPE, while the
  // list overload below fixes TYPE at 0 and adds STICK_URL.
  val intent = Intent(activity, IntelligentAlbumActivity::class.java)
  intent.putExtra("TYPE", type)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 智能相册
 */
fun showIntelligentAlbumActivity(activity: Context, urlList: List<StickerBean>) {
  val intent = Intent(activity, IntelligentAlbumActivity::class.java)
  intent.putExtra("TYPE", 0)
  intent.putExtra("STICK_URL", urlList as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 图片预览页
 */
fun showImagePreviewActivity(activity: Context, currentIndex: Int, type: Int, list: List<ImageBean>) {
  // currentIndex is sent unchecked as INDEX, so keeping it within the bounds of list is the
  // caller's job.
  val intent = Intent(activity, ImagePreviewActivity::class.java)
  intent.putExtra("INDEX", currentIndex)
  intent.putExtra("TYPE", type)
  intent.putExtra("IMAGE_LIST", list as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 分享图片
 */
fun showShareImageActivity(activity: Context, imageBean: ImageBean) {
  val intent = Intent(activity, ShareImageActivity::class.java)
  // Uses the same "IMAGE_BEAN" key as showEditCompleteActivity.
  intent.putExtra("IMAGE_BEAN", imageBean as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 图片选择器
 */
fun showPetImageSelectActivity(activity: Context) {
  val intent = Intent(activity, PetImageSelectActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 图片编辑
 */
fun showImageEditActivity(activity: Context, path: String, urlList: List<StickerBean>) {
  // PATH carries the path exactly as given. The sticker list uses the same "STICK_URL" key as the
  // picture and album screens.
  val intent = Intent(activity, ImageEditAcivity::class.java)
  intent.putExtra("PATH", path)
  intent.putExtra("STICK_URL", urlList as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 精彩内容
 */
fun showExcellentActivity(activity: Context) {
  val intent = Intent(activity, ExcellentActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 所有活动
 */
fun showAllActivitiesActivity(activity: Activity) {
  // This is the only helper typed to Activity rather than Context, so it cannot be called with an
  // application context.
  val intent = Intent(activity, AllActivitiesActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 活动详情
 */
fun showActivityDetailActivity(activity: Context, id: Int) {
  // Uses the same Int "id" key as showHotActivity, showReportActivity and showAllCommentsActivity;
  // only the post detail screen gets its id as a String.
  val intent = Intent(activity, ActivityDetailActivity::class.java)
  intent.putExtra("id", id)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 发布页
 */
fun showPublishActivity(activity: Context, type: Int) {
  val intent = Intent(activity, PublishActivity::class.java)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  intent.putExtra("TYPE", type)
  activity.startActivity(intent)
}

/**
 * 通知权限未开启时提示一次，引导去设置页
 */
fun checkNotificationPermission(activity: Context) {
  // Below API 26 (O) the function does nothing.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // The flag is read with a default of true, so the check keeps running until false is stored
    // under "checkNotification".
    if (ShareUtils.getBoolean(activity, "checkNotification", true)) {
      val manager = NotificationManagerCompat.from(activity)
      if (!manager.areNotificationsEnabled()) {
        // The flag is cleared before the dialog shows, so a user who closes it without tapping the
        // button is not asked again. If notifications are already enabled, the flag stays true and
        // the check repeats on the next call.
        ShareUtils.putBoolean(activity, "checkNotification", false)
        val dialog = MaterialDialog.Builder(activity)
          .content(R.string.notification_permission_hint)
          .positiveText(R.string.setting)
          .onPositive { _: MaterialDialog, _: DialogAction ->
            try {
              // The first attempt opens the per-app notification settings screen, passing the
              // package name and uid under both the provider extra keys and the
              // "app_package"/"app_uid" keys.
              val intent = Intent()
              intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
              intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
              intent.putExtra("android.provider.extra.CHANNEL_ID", activity.applicationInfo.uid)
              intent.putExtra("app_package", activity.packageName)
              intent.putExtra("app_uid", activity.applicationInfo.uid)
                activity.startActivity(intent)
            } catch (e: Exception) {
              e.printStackTrace()
              // This runs when starting the notification settings screen throws, for example when
              // no activity handles that action. It falls back to the app's general details page,
              // addressed by a "package:" URI built from the package name.
              val intent = Intent()
              intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
              intent.data = Uri.fromParts("package", activity.packageName, null)
              activity.startActivity(intent)
            }
          }
          .show()
      }
    }
  }
}

/**
 * 登录页
 */
fun showLoginActivity(activity: Context, index: Int) {
  // INDEX is forwarded as given and no ACTION is sent. The String overload below sends ACTION and
  // fixes INDEX at -1.
  val intent = Intent(activity, LoginActivity::class.java)
  intent.putExtra("INDEX", index)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}
fun showLoginActivity(activity: Context, action: String) {
  val intent = Intent(activity, LoginActivity::class.java)
  intent.putExtra("ACTION", action)
  intent.putExtra("INDEX", -1)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 创建用户信息页
 */
fun showCreateUserInfoActivity(activity: Context, type: Int, index: Int) {
  // TYPE and INDEX are forwarded unchanged under the same key names the login helpers use.
  val intent = Intent(activity, CreateUserInfoActivity::class.java)
  intent.putExtra("TYPE", type)
  intent.putExtra("INDEX", index)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 编辑完成页
 */
fun showEditCompleteActivity(activity: Context, imageBean: ImageBean) {
  val intent = Intent(activity, EditCompleteActivity::class.java)
  intent.putExtra("IMAGE_BEAN", imageBean as Serializable)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}

/**
 * 统一帖子详情跳转
 */
fun showPostDetailActivity(activity: Context, id: String, type: Int, showShareDialog: Boolean) {
  // eventPostView() runs before the Intent is built, so it is called even if startActivity then
  // fails.
  eventPostView()
  val intent = Intent(activity, PostDetailActivity::class.java)
  intent.putExtra("id", id)
  intent.putExtra("TYPE", type)
  // The showShareDialog value travels under the key "FLAG", so the receiving screen must read
  // "FLAG" rather than a name matching the parameter.
  intent.putExtra("FLAG", showShareDialog)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}
/**
 * 举报
 */
fun showReportActivity(activity: Context, id: Int) {
  val intent = Intent(activity, ReportActivity::class.java)
  intent.putExtra("id", id)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}
/**
 * 评论
 */
fun showAllCommentsActivity(activity: Context, id: Int) {
  val intent = Intent(activity, AllCommentsActivity::class.java)
  intent.putExtra("id", id)
  intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
  activity.startActivity(intent)
}
/**
 * url跳转
 */
@SuppressLint("DefaultLocale")
fun urlJump(activity: Context, url: String, title: String) {
  // Any URL whose lowercase form starts with "http" opens in the web view, and "https" links
  // already match that first test. Links starting with "pets" are parsed as a Uri and routed by
  // host, and anything else is ignored.
  if (url.lowercase().startsWith("http") || url.lowercase().startsWith("https")) {
    showWebViewActivity(activity, url, title)
  } else if (url.lowercase().startsWith("pets")) {
    val uri: Uri = Uri.parse(url)
    val host = uri.host
    val path = uri.path
    // This overload routes only "articles" and "posts". A "pets" link with any other host, such as
    // "comments" or "wiki", does nothing here, though the two-argument overload handles it.
    when (host) {
    //精彩内容
      "articles" -> {showExcellentActivity(activity)}
      "posts" -> {
        // The path's leading slash is stripped ("/123" -> "123"), as in the two-argument overload.
        val id = path?.replace("/", "") ?: ""
        showPostDetailActivity(activity, id, 0, false)
      }
    }
  }
}
/**
 * url跳转
 */
@SuppressLint("DefaultLocale")
fun urlJump(activity: Context, url: String) {
  // Routing matches the three-argument overload, except that web pages open with an empty title
  // and two more hosts are handled.
  if (url.lowercase().startsWith("http") || url.lowercase().startsWith("https")) {
    showWebViewActivity(activity, url, "")
  } else if (url.lowercase().startsWith("pets")) {
    val uri: Uri = Uri.parse(url)
    val host = uri.host
    val path = uri.path
    when (host) {
      //精彩内容
      "articles" -> {showExcellentActivity(activity)}
      //评论
      "comments" -> {
        val id = path?.replace("/", "")?.toIntOrNull() ?: 0
        showAllCommentsActivity(activity, id)
      }
      //活动
      "wiki" -> {
        val id = path?.replace("/", "")?.toIntOrNull() ?: 0
        showActivityDetailActivity(activity, id)
      }
      "posts" -> {
        val id = path?.replace("/", "") ?: ""
        showPostDetailActivity(activity, id, 0, false)
      }
    }
  }
}
/**
 * 微信
 */
fun showWechat(context: Context) {
  // eventH5Wechat() is called before the install check, so it runs whether or not WeChat is found.
  eventH5Wechat()
  val packageManager: PackageManager = context.packageManager
  // A null launch intent means the package manager found no launchable entry for that package,
  // which leads to the toast below.
  val intent: Intent? = packageManager.getLaunchIntentForPackage("com.tencent.mm")
  if (intent != null) {
    // A fresh MAIN/LAUNCHER intent keeps only the component of the returned one, so WeChat starts
    // at its launcher entry. NEW_TASK is added because context need not be an Activity.
    val launcherIntent = Intent(Intent.ACTION_MAIN)
    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    launcherIntent.component = intent.component
    context.startActivity(launcherIntent)
  } else {
    ToastHelper.showToast(context, "请先下载微信")
  }
}
/**
 * QQ
 */
fun showQQ(context: Context) {
  val packageManager: PackageManager = context.packageManager
  // Uses the same launch pattern as showWechat for the QQ package, without an event call.
  val intent: Intent? = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq")
  if (intent != null) {
    val launcherIntent = Intent(Intent.ACTION_MAIN)
    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    launcherIntent.component = intent.component
    context.startActivity(launcherIntent)
  } else {
    ToastHelper.showToast(context, "请先下载QQ")
  }
}
