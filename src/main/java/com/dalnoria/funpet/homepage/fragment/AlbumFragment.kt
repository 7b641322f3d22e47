/*
 * Shows pet images from the local image database in a three-column grid, newest id first, and adds
 * to them by running an ObjectClassifier scan. initData sets up the grid and builds the classifier
 * with a listener. It then loads the model files and asks for write-storage permission, and the
 * scan starts only once that permission is held. Each image the scanner reports is stored through
 * App, and its time is saved as the point to resume from. The grid is then reloaded from the
 * database on the UI thread, and a RefreshSqlPetImages event reloads it the same way.
 */
package com.dalnoria.funpet.homepage.fragment

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.LazyFragment
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventPhotoView
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ObjectClassifier
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showShareImageActivity
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.fragment_album.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlbumFragment : LazyFragment(), View.OnClickListener {

    /**
     * Assigned in initData before checkPermission runs, and startScan depends on it. A scan
     * started before initData would throw.
     */
    private lateinit var objectClassifier: ObjectClassifier
    /**
     * Lazy, so activity is read on the first call from checkPermission, not when the fragment is
     * constructed.
     */
    private val permissionUtils: PermissionUtils by lazy {
        PermissionUtils(activity)
    }

    /**
     * Each cell loads its image from a local file. Tapping it logs a view event, sets publish type
     * 2 on App and opens the share screen for that image.
     */
    private val petAlbumAdapter: BaseQuickAdapter<ImageBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_pet_album) {
            override fun convert(helper: BaseViewHolder, item: ImageBean) {
                helper.getView<SimpleDraweeView>(R.id.iv_pet).setImageURI("file://" + item.fileName)
                helper.getView<View>(R.id.iv_pet).setOnClickListener {
                    eventPhotoView("view_outside")
                    App.getInstance().setPublishType(2)
                    showShareImageActivity(activity!!, item)
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_album
    }

    override fun initData() {

        AppUtil.setImmerseLayoutPadding(context, actionbar)
        tv_title.text = getString(R.string.intelligent_album)
        iv_back.setOnClickListener(this)

        // The grid is filled from the database before any scan, so stored images show at once.
        initPetAlbum()



        objectClassifier = ObjectClassifier(activity!!,
                object : ObjectClassifier.OnScanListener {
                    override fun onScanSinglePetImage(image: ImageBean) {
                        Logs.loge("DEBUG", "has searched a pet image")
            // Saves this image's time under the key that startScan reads back. The next scan is
            // then handed this value instead of 0.
            ShareUtils.putLong(context, "last_sacn_time_millis", image.time)
                        App.getInstance().insert(image)
                        // The reload is posted to the UI thread and skipped if the activity is
                        // gone or finishing.
                        if (activity != null && !activity!!.isFinishing) {
                            activity!!.runOnUiThread { setPetAlbum() }
                        }
                    }

                    override fun onScanFinish() {
                        Logs.loge("DEBUG", "onScanFinish")
                        if (activity != null && !activity!!.isFinishing) {
                            activity?.runOnUiThread {
                                // Stops the spinner that startScan turned on.
                                refreshLayout.isRefreshing = false
                                // The empty view is added only when the grid still has no rows
                                // after the scan.
                                if (petAlbumAdapter.data.size == 0) {
                                    val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
                                    emptyView.findViewById<TextView>(R.id.tv_empty).text = getString(R.string.empty_album)
                                    petAlbumAdapter.setEmptyView(emptyView)
                                }
                            }
                        }
                    }
                })

        // Loads the model and its text file before any scan can start.
        objectClassifier.loadModel("ssd_mobilenet.tflite", "ssd_mobilenet.txt")

        // Scans at once if permission is already held. Otherwise the scan waits until the dialog's
        // permission request succeeds.
        checkPermission()

        // Pull-to-refresh takes the same permission check and then runs a new scan.
        refreshLayout.setOnRefreshListener { checkPermission() }

    }

    private fun initPetAlbum() {
        val layoutManager = GridLayoutManager(context, 3)
        rv_album.layoutManager = layoutManager
        rv_album.adapter = petAlbumAdapter

        setPetAlbum()
    }

    private fun setPetAlbum() {
        // Reads every stored row, highest id first, and replaces the adapter's whole list.
        val images = App.getImageDao().queryBuilder().orderDesc(ImageBeanDao.Properties.Id).list()
        petAlbumAdapter.setNewInstance(images)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so events stop once the fragment is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
    }

    private fun checkPermission() {
        // Returns quietly when the fragment has no context.
        if (context == null) {
            return
        }
        if (!AndPermission.hasPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_get_write_permission, null)
            // The dialog cannot be cancelled, so it closes only through the request result
            // handlers below.
            val dialog = AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .show()
            view.findViewById<View>(R.id.tv_ok).setOnClickListener {
                permissionUtils.checkPermission(10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        // Acts only on the request code passed above, 10001.
                        if (requestCode == 10001) {
                            dialog.dismiss()
                            startScan()
                        }
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        if (activity != null && !activity!!.isFinishing) {
                            // On denial the user gets a toast, and the dialog and spinner are
                            // cleared.
                            ToastHelper.showToast(context, resources.getString(R.string.permission_deny))
                            dialog.dismiss()
                            refreshLayout.isRefreshing = false
                        }
                    }
                })
            }
        } else {
            startScan()
        }
    }

    fun startScan(){
        // The hint is shown once: the flag is set to false before the dialog opens, so later scans
        // skip it.
        val isFirstScan = ShareUtils.getBoolean(context, "isFirstScan", true)
        if (isFirstScan) {
            ShareUtils.putBoolean(context, "isFirstScan", false)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_get_write_permission, null)
            view.findViewById<TextView>(R.id.content).setText(R.string.scan_photo_hint)
            val dialog = AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .show()
            view.findViewById<View>(R.id.tv_ok).setOnClickListener { dialog.dismiss() }
        }

        // The spinner stays on until the listener's onScanFinish clears it.
        refreshLayout.isRefreshing = true
        // This is 0 until the listener has saved the time of a found image.
        val lastSearchTime = ShareUtils.getLong(context, "last_sacn_time_millis", 0)
        objectClassifier.startScan(lastSearchTime)
    }



    /**
     * Runs on the main thread, so it can reload the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSqlPetImages(event: EventBusNotice.RefreshSqlPetImages) {
        setPetAlbum()
    }

}
