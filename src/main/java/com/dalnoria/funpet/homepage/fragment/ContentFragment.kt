/*
 * Builds a home screen with a collapsing header, a horizontal sticker strip, a flow of
 * hot-activity tags and a four-page pager whose tab highlights follow both swipes and taps.
 * initView wires all of these once the view exists, registers with EventBus, loads an on-device
 * detection model and, once storage write permission is held, starts a scan for images newer than
 * the last saved scan time. Each pet image found is inserted through App and its time is saved to
 * shared preferences, so the next scan resumes from that point. Callers fill the sticker and
 * activity lists through setStickerLibraryDatas and setActivitiesDatas, which replace the list
 * contents and refresh the views built on those same lists.
 */
package com.dalnoria.funpet.homepage.fragment

import android.Manifest
import android.app.AlertDialog
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.BaseFragmentPagerAdapter
import com.dalnoria.funpet.base.fragment.FoldFragment
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.hot_activity.entity.ActivityBean
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ObjectClassifier
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventCommunityCommunity
import com.dalnoria.funpet.utils.eventCommunityGoods
import com.dalnoria.funpet.utils.eventCommunityStickerDemo
import com.dalnoria.funpet.utils.eventLogSticker
import com.dalnoria.funpet.utils.eventPhotoView
import com.dalnoria.funpet.utils.eventStickerAll
import com.dalnoria.funpet.utils.eventStickerView
import com.dalnoria.funpet.utils.loadFile
import com.dalnoria.funpet.utils.showAllActivitiesActivity
import com.dalnoria.funpet.utils.showHotActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.dalnoria.funpet.utils.showShareImageActivity
import com.dalnoria.funpet.utils.showStickerLibraryActivity
import com.dalnoria.funpet.utils.showUseStickerDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentFragment : FoldFragment(), View.OnClickListener {

    /**
     * Pages are appended in the order community, chosen, excellent, wallpaper, so a page's index
     * equals its tab constant (0 to 3), which tabSelect and onClick rely on.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()
    //社区
    private var COMMUNITY = 0
    //精选
    private val CHOSEN = 1
    //精品
    private val EXCELLENT = 2
    //壁纸
    private val WALLPAPER = 3
    //贴纸库
    private val stickerLibraryList: MutableList<StickerBean> = mutableListOf()
    //宠物专辑
    private val petAlbumList: MutableList<ImageBean> = mutableListOf()
    /**
     * This list instance is shared with the tag adapter and the tag click listener, so a tapped
     * tag's position indexes straight into it.
     */
    private val hotActivityList: MutableList<ActivityBean> = mutableListOf()
    /**
     * Lazy, so activity is read on first use rather than at construction, when the fragment is not
     * yet attached.
     */
    private val permissionUtils by lazy {
        PermissionUtils(activity)
    }
    //填充宠物专辑
    private val petAlbumAdapter by lazy {
        object : CommonAdapter<ImageBean>(context, R.layout.item_pet_album, petAlbumList) {
            override fun convert(holder: ViewHolder?, t: ImageBean?, position: Int) {
                if (holder == null || t == null) {
                    return
                }
                // Loads the image file named by the bean, sized to a 107dp square.
                loadFile(holder.getView<SimpleDraweeView>(R.id.iv_pet),
                    t.fileName,
                    resources.getDimensionPixelSize(R.dimen.dp_107),
                    resources.getDimensionPixelSize(R.dimen.dp_107)
                )
                holder.getView<View>(R.id.iv_pet).setOnClickListener {
                    eventPhotoView("view_outside")
                    // The App singleton's publishType is set before the share screen is started,
                    // so the value is already in place when that screen opens.
                    App.getInstance().publishType = 2
                    showShareImageActivity(activity!!, t)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_content

    override fun initView(view: View?) {
        // Pairs with unregister in onDestroy; EventBus rejects a second register of the same
        // subscriber.
        EventBus.getDefault().register(this)

        // Offset is 0 when fully expanded and grows more negative as the header collapses. Fully
        // collapsed it equals toolbar height minus head height. For example, with a 56px toolbar
        // and a 300px head, offset -244 shows the toolbar, and any other offset hides it if it is
        // showing.
        this.view!!.findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener {
            _: AppBarLayout?, offset: Int ->
            if (offset == this.view!!.findViewById<Toolbar>(R.id.tool_bar).height - this.view!!.findViewById<LinearLayout>(R.id.ll_head).height) {
                this.view!!.findViewById<Toolbar>(R.id.tool_bar).visibility = View.VISIBLE
            } else if (this.view!!.findViewById<Toolbar>(R.id.tool_bar).isShown) {
                this.view!!.findViewById<Toolbar>(R.id.tool_bar).visibility = View.GONE
            }
        })

        // Marks the community tab selected before the pager exists, matching the pager's default
        // first page.
        tabSelect(COMMUNITY)
        initStickerLibrary()
        initHotActivity()
        setViewPager()

        // All tab frames and both pairs of "all" links go through onClick below.
        this.view!!.findViewById<FrameLayout>(R.id.fl_chosen).setOnClickListener(this);
        this.view!!.findViewById<FrameLayout>(R.id.fl_excellent).setOnClickListener(this);
        this.view!!.findViewById<FrameLayout>(R.id.fl_community).setOnClickListener(this);
        this.view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).setOnClickListener(this);
        this.view!!.findViewById<TextView>(R.id.tv_all_stickers).setOnClickListener(this);
        this.view!!.findViewById<LinearLayout>(R.id.toolbar_ll_sticker_library).setOnClickListener(this);
        this.view!!.findViewById<TextView>(R.id.tv_all_pets_imags).setOnClickListener(this);
        this.view!!.findViewById<LinearLayout>(R.id.toolbar_ll_pet_album).setOnClickListener(this);

        // Saving each image's time as it is reported means an interrupted scan restarts after the
        // last stored image, not from the beginning.
        objectClassifier = ObjectClassifier(activity!!, object : ObjectClassifier.OnScanListener {

            override fun onScanSinglePetImage(image: ImageBean) {
                Logs.loge("DEBUG", "has searched a pet image")
                ShareUtils.putLong(context, "last_sacn_time_millis", image.time)
                App.getInstance().insert(image)
            }

            override fun onScanFinish() {
                Logs.loge("DEBUG", "onScanFinish")
            }
        })
        // The model and label files must be loaded before checkPermission, which can start a scan
        // at once when permission is already held.
        objectClassifier.loadModel("ssd_mobilenet.tflite", "ssd_mobilenet.txt")
        checkPermission()
    }

    //接收活动列表
    fun setActivitiesDatas(list: List<ActivityBean>){
        hotActivityList.clear()
        hotActivityList.addAll(list)
        initHotActivity()
    }

    private fun initStickerLibrary() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view!!.findViewById<RecyclerView>(R.id.rv_sticker_library).layoutManager = layoutManager
        setStickerLibrary()
    }
    //接收贴纸库列表
    fun setStickerLibraryDatas(list: List<StickerBean>){
        stickerLibraryList.clear()
        stickerLibraryList.addAll(list)
        setStickerLibrary()
    }
    //填充贴纸库
    private val stickerLibraryAdapter by lazy {
        object : CommonAdapter<StickerBean>(context, R.layout.item_sticker_library, stickerLibraryList) {
            override fun convert(holder: ViewHolder?, t: StickerBean?, position: Int) {
                if (holder == null || t == null) {
                    return
                }
                // The sticker's image_url is parsed and shown resized to a 60dp square.
                val imageUri = Uri.parse(t.image_url)
                showResizeImg(imageUri,
                    holder.getView<SimpleDraweeView>(R.id.sd_img),
                    resources.getDimensionPixelOffset(R.dimen.dp_60),
                    resources.getDimensionPixelOffset(R.dimen.dp_60)
                )
                // A tap calls eventStickerView, opens the use-sticker dialog tagged "use_outside",
                // then calls eventLogSticker with the sticker's id.
                holder.getView<View>(R.id.sd_img).setOnClickListener{
                    eventStickerView("view_outside")
                    if (activity != null) {
                        showUseStickerDialog(activity!!, t, "use_outside")
                    }
                    eventLogSticker(activity!!, t.id, "推荐贴纸预览")
                }
            }
        }
    }
    /**
     * The first call creates the lazy adapter and attaches it. Later calls find an adapter already
     * set and only notify, so the RecyclerView keeps its scroll state.
     */
    private fun setStickerLibrary(){
        if (view!!.findViewById<RecyclerView>(R.id.rv_sticker_library).adapter == null) {
            view!!.findViewById<RecyclerView>(R.id.rv_sticker_library).adapter = stickerLibraryAdapter
        } else {
            stickerLibraryAdapter.notifyDataSetChanged()
        }
    }
    /**
     * 热门活动标签
     */
    private fun initHotActivity() {
        // A fresh TagAdapter is built on every call, because setting a new adapter is how
        // TagFlowLayout redraws all of its tags. Each tag reads "#name#". A null bean leaves the
        // inflated text unchanged.
        view!!.findViewById<TagFlowLayout>(R.id.fl_activity).adapter = object : TagAdapter<ActivityBean>(hotActivityList) {
            override fun getView(parent: FlowLayout?, position: Int, activitie: ActivityBean?): View {
                val tv = LayoutInflater.from(activity).inflate(R.layout.item_tag, parent, false) as TextView
                if (activitie != null) {
                    tv.text = "#${activitie.name}#"
                }
                return tv
            }
        }
        view!!.findViewById<TagFlowLayout>(R.id.fl_activity)
            .setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    // Opens the hot activity whose id sits at the tapped position in
                    // hotActivityList. Returning true marks the tap as handled.
                    showHotActivity(activity!!, hotActivityList[position].id)
                    return true
                }
            })
    }

    /**
     * 选项卡
     */
    private fun setViewPager() {
        // Children are added through childFragmentManager, so the pages belong to this fragment
        // and follow its lifecycle.
        val community = CommunityFragment()
        val chosen = ChosenFragment()
        val excellent = ExcellentFragment()
        val wallpaper = WallpaperFragment()

        fragments.add(community);
        fragments.add(chosen);
        fragments.add(excellent);
        fragments.add(wallpaper);
        view!!.findViewById<ViewPager>(R.id.view_pager).adapter =
            BaseFragmentPagerAdapter(childFragmentManager, fragments)
        view!!.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swipes reach tabSelect from here, so the tab highlight follows the page the user
            // scrolls to.
            override fun onPageSelected(position: Int) {
                tabSelect(position)
            }
        })
    }

    /**
     * Leaves exactly one of the four frames selected. A position outside 0 to 3 changes nothing.
     * Each page except wallpaper also calls its own event function.
     */
    private fun tabSelect(position: Int) {
        if (position == COMMUNITY) {
            view!!.findViewById<FrameLayout>(R.id.fl_community).isSelected = true
            view!!.findViewById<FrameLayout>(R.id.fl_chosen).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_excellent).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).isSelected = false

            eventCommunityCommunity()
        } else if (position == CHOSEN) {
            view!!.findViewById<FrameLayout>(R.id.fl_community).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_chosen).isSelected = true
            view!!.findViewById<FrameLayout>(R.id.fl_excellent).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).isSelected = false

            eventCommunityStickerDemo()
        } else if (position == EXCELLENT) {
            view!!.findViewById<FrameLayout>(R.id.fl_community).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_chosen).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_excellent).isSelected = true
            view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).isSelected = false

            eventCommunityGoods()
        } else if (position == WALLPAPER) {
            view!!.findViewById<FrameLayout>(R.id.fl_community).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_chosen).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_excellent).isSelected = false
            view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).isSelected = true
        }

    }

    /**
     * A tap on a tab does nothing if that tab is already selected. Otherwise it moves the pager
     * and updates the highlight at once.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.fl_community -> {
                if (!view!!.findViewById<FrameLayout>(R.id.fl_community).isSelected) {
                    // setCurrentItem also fires onPageSelected when the page changes, which runs
                    // tabSelect through the pager listener as well.
                    view!!.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(COMMUNITY)
                    tabSelect(COMMUNITY)
                }
            }
            R.id.fl_chosen -> {
                if (!view!!.findViewById<FrameLayout>(R.id.fl_chosen).isSelected) {
                    view!!.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(CHOSEN)
                    tabSelect(CHOSEN)
                }
            }
            R.id.fl_excellent -> {
                if (!view!!.findViewById<FrameLayout>(R.id.fl_excellent).isSelected) {
                    view!!.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(EXCELLENT)
                    tabSelect(EXCELLENT)
                }

            }
            R.id.fl_wallpaper -> {
                if (!view!!.findViewById<FrameLayout>(R.id.fl_wallpaper).isSelected) {
                    view!!.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(WALLPAPER)
                    tabSelect(WALLPAPER)
                }
            }
            // The toolbar entry and the in-header link (tv_all_stickers) open the same sticker
            // library screen, so either works whether the header is collapsed or expanded.
            R.id.toolbar_ll_sticker_library -> {
                eventStickerAll()

                showStickerLibraryActivity(activity!!)
            }
            // The toolbar's pet album entry and the tv_all_pets_imags link both open the
            // all-activities screen.
            R.id.toolbar_ll_pet_album -> {
                showAllActivitiesActivity(activity!!)
            }
            R.id.tv_all_stickers -> {
                eventStickerAll()

                showStickerLibraryActivity(activity!!)
            }
            R.id.tv_all_pets_imags -> {
                showAllActivitiesActivity(activity!!)
            }

        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here to balance the register call in initView.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSqlPetImages(event: EventBusNotice.RefreshSqlPetImages) {
    }
    
    /**
     * If context is null, nothing happens. If permission is already held, the scan starts from the
     * saved time, which is 0 when no scan has stored one yet. Otherwise a dialog asks first, and
     * the scan starts only after the permission is granted.
     */
    private fun checkPermission() {
        context?.let {
            val isPermission =
                AndPermission.hasPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (!isPermission) {
                val dialogView =
                    LayoutInflater.from(it).inflate(R.layout.dialog_get_write_permission, null)
                // Not cancelable, so the dialog closes only through the OK button's grant or deny
                // path.
                val dialog = AlertDialog.Builder(it).setView(dialogView).setCancelable(false).show()
                dialogView.findViewById<View>(R.id.tv_ok).setOnClickListener {

                    permissionUtils.checkPermission(
                        10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                // 10001 is the request code passed in the call above. Only a
                                // matching result dismisses the dialog and starts the scan.
                                if (10001 == requestCode) {
                                    dialog.dismiss()

                                    val lastSacnTimeMillis =
                                        ShareUtils.getLong(context, "last_sacn_time_millis", 0)
                                    objectClassifier.startScan(lastSacnTimeMillis)
                                }
                            }

                            override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {


                                // The toast and dismiss run only while the activity is still
                                // attached and not finishing, since the callback can arrive after
                                // the user has left.
                                if(activity!=null) {
                                    if (!activity!!.isFinishing) {
                                        ToastHelper.showToast(
                                            context,
                                            resources.getString(R.string.permission_deny)
                                        )

                                        dialog.dismiss()
                                    }
                                }

                            }
                        })
                }
            } else {
                val lastSacnTimeMillis = ShareUtils.getLong(it, "last_sacn_time_millis", 0)
                objectClassifier.startScan(lastSacnTimeMillis)
            }
        }
    }

    /**
     * Assigned in initView. Scan calls and callbacks must run after that point, because reading a
     * lateinit property before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var objectClassifier: ObjectClassifier

}
