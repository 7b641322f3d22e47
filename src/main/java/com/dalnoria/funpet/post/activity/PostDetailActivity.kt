/*
 * Shows one post and, for the default type 0, a paged feed of related posts with express ads mixed
 * in. initData calls postDetail, which stores the main post. For type 0 it then chains into
 * postDetailList, which merges each page into postList, asks for enough ads for one per five posts
 * and rebuilds the display list. Clicks on rows open the comment sheet, the reply input or the
 * share card. sendCommentPostBean and sendCommentPosition carry the clicked row from onItemClick
 * into the comment and refresh callbacks.
 */
package com.dalnoria.funpet.post.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.homepage.view.SharePopupWindow
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.post.adapter.PostDetailAdapter
import com.dalnoria.funpet.post.fragment.CommentInputFragment
import com.dalnoria.funpet.post.view.CommentBottomSheetDialog
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ShareView
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.advertisement.ExpressAdvertisementUtils
import com.dalnoria.funpet.utils.getFrescoMainFile
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The adapter reports row clicks here, and CommentInputFragment returns typed reply text through
 * onEnterText.
 */
class PostDetailActivity : CommonActivity(), MultiItemTypeAdapter.OnItemClickListener,
        CommentInputFragment.OnEnterTextListener {

    /**
     * Read from the "FLAG" extra; postDetail hands it to the first loaded post and clears it, so
     * only that post opens with the share flag set.
     */
    var showShareDialog = false
    /**
     * Index into list of the row being commented on; the refresh after a comment writes the fresh
     * post back at this index.
     */
    var sendCommentPosition = 0
    var sendCommentPostBean: PostBean? = null
    /**
     * Backing list of the adapter; its items may be PostBean, TTNativeExpressAd or a failure
     * message String, and it is always rebuilt from postList and adList.
     */
    val list = mutableListOf<Any>()
    /**
     * All posts loaded so far, main post first, with no two sharing an id after each page merge.
     */
    val postList = mutableListOf<PostBean>()
    /**
     * Every ad loaded so far, kept across pages so earlier slots keep their ads; each is destroyed
     * in onDestroy.
     */
    val adList = mutableListOf<TTNativeExpressAd>()

    private val id by lazy {
        intent.getStringExtra("id")
    }

    /**
     * 0 turns on the paged list with ads; any other value shows only the single post.
     */
    val type by lazy {
        intent.getIntExtra("TYPE", 0)
    }

    override fun intiLayout(): Int {
        return R.layout.activity_post_detail
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * Turning off change animations lets the "payload" notifyItemChanged calls redraw a row in
     * place without the default cross-fade.
     */
    override fun initView() {
        showShareDialog = intent.getBooleanExtra("FLAG", false)

        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //设置padding
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))

        (findViewById<RecyclerView>(R.id.recycler_view).itemAnimator as SimpleItemAnimator)
                .supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recycler_view).adapter =
                PostDetailAdapter(this, list, findViewById(R.id.recycler_view))
        // Only type 0 pages further posts, so other types never attach a load-more listener.
        if (type == 0) {
            (findViewById<RecyclerView>(R.id.recycler_view).adapter as PostDetailAdapter)
                    .setOnLoadMoreListener(object : PostDetailAdapter.OnLoadMoreListener {
                        override fun onLoadMore() {
                            // The page number is raised before the request, so postDetailList
                            // fetches the page after the last one loaded; a failure lowers it again.
                            page++
                            postDetailList()
                        }
                    })
        }
        (findViewById<RecyclerView>(R.id.recycler_view).adapter as PostDetailAdapter).setOnItemClickListener(this)
    }

    override fun initData() {
        postDetail()
    }

    /**
     * The loading dialog opened here stays up for type 0 until postDetailList's ad or failure
     * callback closes it.
     */
    private fun postDetail() {
        showLoadingDialog()
        RequestHelper.postDetail(this, id, object : RequestHelper.OnDataBack<PostBean> {
            override fun onData(pData: PostBean?) {
                if (pData != null) {
                    pData.showShareDialog = showShareDialog
                    showShareDialog = false
                    postList.add(pData)
                    // For type 0 the post is not put in list yet; postDetailList places it at the
                    // front when page 0 arrives.
                    if (type != 0) {
                        list.add(pData)
                        dismissLoadingDialog()
                    }
                    findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()

                    if (type == 0) {
                        postDetailList()
                    }
                }
            }

            // The message is added to list as a String row, so the adapter shows the failure
            // inline as well as in a toast.
            override fun onFail(code: String?, msg: String?) {
                dismissLoadingDialog()
                if (msg != null) {
                    list.add(msg)
                    findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                    ToastHelper.showToast(
                            applicationContext,
                            msg
                    )
                }
            }

        })
    }

    /**
     * Loads page number page of posts for this id; on success the whole display list is rebuilt
     * with ads.
     */
    private fun postDetailList() {
        RequestHelper.postDetailList(
                this,
                id,
                page,
                object : RequestHelper.OnDataBack<MutableList<PostBean>> {
                    override fun onData(pData: MutableList<PostBean>?) {
                        pData?.let {
                            // On the first page the main post from postDetail is put in front and
                            // postList restarts from this page, so a reload does not stack old
                            // posts.
                            if (page == 0) {
                                it.add(0, postList[0])
                                postList.clear()
                            }
                            postList.addAll(it)
                            // drop posts that share an id, keeping the first
                            val distinctPosts = postList.distinctBy { post -> post.id }
                            postList.clear()
                            postList.addAll(distinctPosts)

                            // Ads still needed for one per five posts: with 12 posts and no ads
                            // held, 12 / 5 - 0 = 2 ads are requested; with 23 posts and 2 held, 4
                            // - 2 = 2 more.
                            val adCount = postList.size / 5 - adList.size
                            ExpressAdvertisementUtils(
                                    this@PostDetailActivity,
                                    adCount,
                                    object : TTAdNative.NativeExpressAdListener {
                                        override fun onError(code: Int, message: String) {
                                            // Without ads the posts are listed alone, and the
                                            // loading dialog from postDetail closes here too.
                                            dismissLoadingDialog()
                                            // Only posts not already shown are appended, so ads
                                            // placed on earlier pages stay where they were.
                                            postList.forEach { post -> if (!list.contains(post)) list.add(post) }
                                            findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                                            Logs.loge("DEBUG", "ad onError")
                                            (findViewById<RecyclerView>(R.id.recycler_view).adapter as PostDetailAdapter)
                                                    .isLoadMore = false
                                        }

                                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                                            dismissLoadingDialog()
                                            // When no ads come back, the display list is still
                                            // rebuilt with the ads held so far.
                                            if (!ads.isNullOrEmpty()) {
                                                adList.addAll(ads)
                                            }

                                            // Every held ad is rendered again, including those
                                            // placed on earlier pages.
                                            for (ad in adList) {
                                                ad.render()
                                            }

                                            // Cleared first because the loop below lays out all
                                            // posts and ads from scratch.
                                            list.clear()
                                            try {
                                                // an ad goes in front of every fifth post, while
                                                // there are ads for it
                                                postList.forEachIndexed { index: Int, bean: PostBean ->
                                                    if (index % 5 == 0 && index > 0 && index / 5 <= adList.size) {
                                                        // For 12 posts and 2 ads: index 5 gives adList[0]
                                                        // then post 5, and index 10 gives adList[1] then
                                                        // post 10, so list holds 14 rows; with only 1 ad,
                                                        // index 10 gives 10 / 5 = 2 > 1 and no ad is added.
                                                        list.add(adList[index / 5 - 1])
                                                        list.add(bean)
                                                    } else {
                                                        list.add(bean)
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // If the loop throws, the rows added before that
                                                // point stay in list, and the finally block still
                                                // notifies the adapter.
                                                Logs.loge("debug", e.toString())
                                            } finally {
                                                findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                                                Logs.loge("DEBUG", "ad onsuccess")
                                                (findViewById<RecyclerView>(R.id.recycler_view).adapter as PostDetailAdapter)
                                                        .isLoadMore = false
                                            }
                                        }
                                    })
                        }
                    }

                    override fun onFail(code: String?, msg: String?) {
                        // A failed load-more page is asked for again on the next load-more.
                        if (page > 0) page--
                        dismissLoadingDialog()
                        (findViewById<RecyclerView>(
                                R.id.recycler_view
                        ).adapter as PostDetailAdapter).isLoadMore = false
                    }

                })
    }

    /**
     * position indexes list, so it counts ad and message rows as well as posts.
     */
    override fun onItemClick(v: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        if (v == null || holder == null) return
        when (v.id) {
            R.id.tv_comment,
            R.id.tv_show_more_comment,
                -> {
                // The clicked post and its row are kept so the sheet's callback can refresh that
                // same row.
                sendCommentPostBean = list[position] as PostBean?
                sendCommentPosition = position
                sendCommentPostBean?.let {
                    CommentBottomSheetDialog(this,
                            it,
                            R.style.dialog,
                            supportFragmentManager,
                            object : CommentBottomSheetDialog.OnCommentListener {
                                override fun onSendCommentFinish(commentType: Int) {
                                    // The row is refreshed only when the sheet reports a comment
                                    // on the post itself (type 1), not a reply (type 2). The
                                    // "payload" argument asks for a partial bind.
                                    if (commentType == 1) {
                                        findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyItemChanged(
                                                sendCommentPosition, "payload")
                                    }
                                }
                            }).show()
                }
            }
            R.id.tv_reply_comment -> {
                // The post is remembered here because the reply text arrives later, through
                // onEnterText, after the input fragment closes.
                sendCommentPostBean = list[position] as PostBean
                sendCommentPosition = position
                CommentInputFragment.newInstance("", this).show(
                        supportFragmentManager, "CommentInputFragment")
            }
            R.id.iv_share -> {
                var post = list[position] as PostBean
                // isShare blocks a second card render while one is pending, and a post without
                // images is skipped because the card needs images[0].
                if (post.images.size > 0 && !isShare) {
                    isShare = true
                    showProgressDialog()
                    // The card is drawn off the main thread; CreateShareDialog moves back to the
                    // UI thread to show it.
                    Executors.newCachedThreadPool()
                            .execute(CreateShareDialog(post))
                }
            }
        }
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    /**
     * Set by the share click and cleared on the UI thread once the share sheet is shown.
     */
    private var isShare = false

    /**
     * Sends the reply; on success the post is fetched again so its counts and comments reflect the
     * new comment before the row redraws.
     */
    private fun comment(text: String, parent_id: Int, parent_creator_id: Int, root_id: Int) {
        showProgressDialog()
        RequestHelper.comment(
                this,
                text,
                1,
                parent_id,
                parent_creator_id,
                root_id,
                object : RequestHelper.OnDataBack<JSONObject?> {
                    override fun onData(pData: JSONObject?) {
                        // The refetch uses the id of the remembered post, so it needs
                        // sendCommentPostBean to still be set.
                        RequestHelper.postDetail(
                                this@PostDetailActivity,
                                sendCommentPostBean!!.id.toString(),
                                object : RequestHelper.OnDataBack<PostBean> {
                                    override fun onData(pData: PostBean?) {
                                        dismissProgressDialog()
                                        pData?.let {
                                            // The fresh post replaces the old one at the same
                                            // place in postList (found by indexOf) and at
                                            // sendCommentPosition in list, keeping both lists in
                                            // step.
                                            postList[postList.indexOf(sendCommentPostBean!!)] = it
                                            list[sendCommentPosition] = pData
                                            sendCommentPostBean = pData
                                            findViewById<RecyclerView>(
                                                    R.id.recycler_view
                                            ).adapter?.let {
                                                it.notifyItemChanged(sendCommentPosition, "payload")
                                            }
                                        }
                                    }

                                    override fun onFail(code: String?, msg: String?) {
                                        dismissProgressDialog()
                                        if (msg != null) {
                                            ToastHelper.showToast(
                                                    applicationContext,
                                                    msg
                                            )
                                        }
                                    }
                                })
                    }

                    override fun onFail(code: String?, msg: String?) {
                        dismissProgressDialog()
                        if (msg != null) {
                            ToastHelper.showToast(
                                    applicationContext,
                                    msg
                            )
                        }
                    }
                })
    }

    /**
     * Runs on a worker thread and builds the share bitmap from image and avatar files looked up
     * through getFrescoMainFile.
     */
    inner class CreateShareDialog(private val post: PostBean) : Runnable {

        override fun run() {
            // Draws the share card off-screen from the first image and the creator, then shows
            // the share sheet (share, delete or report) and ends the pending share.
            val shareView = ShareView(this@PostDetailActivity)
            shareView.setInfo(getFrescoMainFile(this@PostDetailActivity, post.images[0].image_url), null,
                    getFrescoMainFile(this@PostDetailActivity, post.creator.avatar), null, post.content, post.creator.nickname)
            val bitmap = shareView.createImage()
            runOnUiThread {
                dismissProgressDialog()
                isShare = false
                SharePopupWindow(this@PostDetailActivity, post, bitmap, post.showShareDialog).showPopupDialog()
                // Cleared after one use, so the share flag from the "FLAG" extra takes effect on
                // the first share only.
                post.showShareDialog = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees every ad loaded for this screen, including those no longer in list.
        adList.forEach {
            it.destroy()
        }
    }

    override fun onEnterText(text: String?) {
        Logs.loge("debug", "activity onEnterText:$text")
        // Text typed for a reply is sent with the remembered post's id and creator id as parent
        // and 0 as root; a null text or no remembered post sends nothing.
        if (text != null && sendCommentPostBean != null) {
            comment(text, sendCommentPostBean!!.id, sendCommentPostBean!!.creator.id, 0)
        }
    }
}
