/*
 * Runs a screen for editing the signed-in user's nickname and avatar, in one of two modes picked
 * by the "TYPE" intent extra: 0 is a first-time setup step, and any other value is an edit screen
 * with save and logout. A picked picture arrives as an EventBus RefreshHeadImg event and is kept
 * in headImage. Saving with a new picture fetches temporary credentials (ossSTS), uploads the file
 * under "user/", and then calls modifyUserInfo with the object key. Without a new picture, saving
 * calls modifyUserInfo with an empty string. EventBus registration in initView is paired with
 * unregistration in onDestroy.
 */
package com.dalnoria.funpet.login.activity

import android.Manifest
import android.net.Uri
import android.view.View
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.entity.STSBean
import com.dalnoria.funpet.homepage.entity.UserBean
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AliYunPutClient
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.loadFile
import com.dalnoria.funpet.utils.showPictureSelectActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import kotlinx.android.synthetic.main.activity_create_user_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CreateUserInfoActivity : CommonActivity(), View.OnClickListener {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun intiLayout(): Int {
        return R.layout.activity_create_user_info
    }

    override fun initView() {
        // Registering here is what lets onRefreshHeadImg receive the picture returned by the
        // picker.
        EventBus.getDefault().register(this)

        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)

        // In setup mode the action bar is hidden, so the bottom button is the only way forward. In
        // edit mode saving moves to tv_right and the bottom button logs out.
        if (type == 0) {
            actionbar.visibility = View.GONE
            tv_btn.text = resources.getString(R.string.complete)
        } else {
            actionbar.visibility = View.VISIBLE
            iv_back.visibility = View.VISIBLE
            iv_back.setOnClickListener { finish() }
            tv_right.visibility = View.VISIBLE
            tv_right.text = resources.getString(R.string.save)
            tv_right.setOnClickListener(this@CreateUserInfoActivity)
            tv_btn.text = resources.getString(R.string.logout)
        }

        tv_btn.setOnClickListener(this)
        iv_head_img.setOnClickListener(this)

        // The fields are prefilled from the cached user; with no cached user they stay empty.
        App.instance.getUserBean()?.let {
            et_nickname.text = android.text.Editable.Factory.getInstance().newEditable(it.nickname)
            // The caret goes to the end of the nickname but no further than 11: a 15-character
            // nickname puts it at 11, and a 6-character one puts it at 6.
            et_nickname.setSelection(if (it.nickname.length > 11) 11 else it.nickname.length)

            // An avatar starting with "http" in any letter case is loaded as a remote URI; any
            // other value is treated as a local file path.
            if (it.avatar.toLowerCase().startsWith("http")) {
                val uri = Uri.parse(it.avatar)
                showResizeImg(uri, iv_head_img, resources.getDimensionPixelOffset(R.dimen.dp_70), resources.getDimensionPixelOffset(R.dimen.dp_70))
            } else {
                loadFile(iv_head_img, filePath = it.avatar, reqWidth = resources.getDimensionPixelOffset(R.dimen.dp_70), reqHeight = resources.getDimensionPixelOffset(R.dimen.dp_70))
            }
        }
    }

    override fun initData() {

    }

    /**
     * The extra is read once, on first use; a missing extra gives 0, which selects setup mode.
     */
    val type: Int by lazy {
        intent.getIntExtra("TYPE", 0)
    }

    /**
     * Only onRefreshHeadImg sets this. When it is non-null, saving must upload the picture before
     * the profile request.
     */
    var headImage: ImageBean? = null

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_head_img -> {
                    checkPermission()
                }
                R.id.tv_right -> {
                    if (headImage != null) {
                        ossSTS()
                    } else {
                        modifyUserInfo("")
                    }
                }
                // In setup mode this button saves, using the same branch as tv_right; in edit mode
                // it asks for confirmation before logging out.
                R.id.tv_btn -> {
                    if (type == 0) {
                        if (headImage != null) {
                            ossSTS()
                        } else {
                            modifyUserInfo("")
                        }
                    } else {
                        val content = DialogContent()
                        content.title = ""
                        content.content = getString(R.string.logout)

                        CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                logout()
                            }

                            // Cancelling only closes the dialog; nothing is sent.
                            override fun onClickCancel() {

                            }
                        }).show(supportFragmentManager, "CreateUserInfoActivity")
                    }
                }
            }
        }
    }

    private fun logout() {
        RequestHelper.logout(this, object : RequestHelper.OnDataBack<JSONObject> {
            override fun onData(pData: JSONObject?) {
                // The cached user is cleared before the refresh events are posted, and the tab
                // event carries index 0.
                App.instance.setUserBean(null)

                EventBus.getDefault().post(EventBusNotice.RefreshCommunity(""))
                EventBus.getDefault().post(EventBusNotice.RefreshMe(""))
                EventBus.getDefault().post(EventBusNotice.RefreshMyPosts("", 3))
                EventBus.getDefault().post(EventBusNotice.MainActivityTabClick("", 0))
                EventBus.getDefault().post(EventBusNotice.RefreshMessage(""))

                ToastHelper.showToast(applicationContext, resources.getString(R.string.has_logout))

                finish()
            }

            override fun onFail(code: String?, msg: String?) {
                ToastHelper.showToast(applicationContext, msg)
            }
        })
    }

    private fun ossSTS() {
        // This dialog stays open through the upload. It is closed by modifyUserInfo, by an upload
        // failure, or by a failed credential request.
        showProgressDialog()
        RequestHelper.ossSTS(this, object : RequestHelper.OnDataBack<STSBean> {
            override fun onData(pData: STSBean?) {
                pData?.let {
                    // The client is built from the first credentials received and then reused on
                    // later saves, so credentials fetched later are not applied to it.
                    if (aliClient == null) {
                        aliClient = AliYunPutClient(applicationContext, it.accessKeyId, it.accessKeySecret, it.securityToken)
                    }

                    // The non-null assertion holds because both callers reach ossSTS only after
                    // checking that headImage is set.
                    aliClient!!.putImage("user/", headImage!!.fileName, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                            // The uploaded object's key, not a full URL, is what gets sent as the
                            // new avatar, on the main thread as the upload answers on its own. A
                            // null request leaves the progress dialog closed with no message and
                            // no profile update.
                            if (request != null) {
                                val objectKey = request.objectKey
                                runOnUiThread { modifyUserInfo(objectKey) }
                            } else {
                                dismissProgressDialog()
                            }
                        }

                        // An upload failure closes the dialog without showing a message.
                        override fun onFailure(request: PutObjectRequest?, clientException: com.alibaba.sdk.android.oss.ClientException?, serviceException: com.alibaba.sdk.android.oss.ServiceException?) {
                            dismissProgressDialog()
                        }

                    })
                }
            }

            override fun onFail(code: String?, msg: String?) {
                dismissProgressDialog()
                ToastHelper.showToast(applicationContext, msg)
            }

        })
    }

    /**
     * Created lazily in ossSTS and kept for the life of the activity.
     */
    var aliClient: AliYunPutClient? = null

    fun modifyUserInfo(imgUrl: String) {
        // The nickname must be at least 2 characters after trimming, checked before any request.
        // When reached from an upload, the image is already stored by then, and this early return
        // closes the dialog opened by ossSTS.
        if (et_nickname.text.toString().trim().length < 2) {
            ToastHelper.showToast(applicationContext, resources.getString(R.string.min_nickname))
            dismissProgressDialog()
            return
        }

        // On the upload path the dialog is already showing, so this call comes on top of the one
        // made in ossSTS.
        showProgressDialog()
        // The untrimmed nickname text is sent; trimming is applied only to the length check. An
        // empty imgUrl is what the no-new-picture paths pass.
        RequestHelper.modifyUserInfo(this, et_nickname.text.toString(), imgUrl, object : RequestHelper.OnDataBack<UserBean?> {
            override fun onData(pData: UserBean?) {
                dismissProgressDialog()
                // The cache is updated only when both a cached user and a returned bean exist.
                // Otherwise the cache is left as is, but the events are still posted and the
                // screen still closes.
                App.instance.getUserBean()?.let {
                    if (pData != null) {
                        it.nickname = pData.nickname
                        it.avatar = pData.avatar
                        App.instance.setUserBean(it)
                    }
                }

                // Only setup mode posts a tab selection, using the "INDEX" extra (default 0),
                // together with a message refresh.
                if (type == 0) {
                    EventBus.getDefault().post(EventBusNotice.MainActivityTabClick("", intent.getIntExtra("INDEX", 0)))
                    EventBus.getDefault().post(EventBusNotice.RefreshMessage(""))
                }
                EventBus.getDefault().post(EventBusNotice.RefreshMe(""))

                finish()
            }

            override fun onFail(code: String?, msg: String?) {
                dismissProgressDialog()
                ToastHelper.showToast(applicationContext, msg)
            }

        })
    }

    private fun checkPermission() {
        // Write-storage permission is required before the picker (opened with argument 2) is
        // shown. The request code 10001 passed here is the one onSucceed checks for.
        if (!AndPermission.hasPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils(this).checkPermission(10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionListener {
                override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                    if (requestCode == 10001) {
                        showPictureSelectActivity(this@CreateUserInfoActivity, 2)
                    }
                }

                override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                    // A denied permission only shows a toast, and the picker is not opened.
                    ToastHelper.showToast(applicationContext, resources.getString(R.string.permission_deny))
                }
            })
        } else {
            showPictureSelectActivity(this@CreateUserInfoActivity, 2)
        }
    }

    // While creating the profile (type 0) the back key is ignored
    override fun onBackPressed() {
        if (type != 0) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each event replaces headImage, so the most recently picked picture is the one uploaded. The
     * preview is loaded from its local file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHeadImg(image: EventBusNotice.RefreshHeadImg) {
        headImage = image.image
        loadFile(iv_head_img, filePath = image.image.fileName, reqWidth = resources.getDimensionPixelOffset(R.dimen.dp_70), reqHeight = resources.getDimensionPixelOffset(R.dimen.dp_70))
    }
}
