/*
 * Sticker shop screen that loads sticker groups page by page from RequestHelper.getStickersShop
 * into one shared list. Each group row builds a nested four-column grid of its stickers, and taps
 * on a sticker go through onStickerClick. The bottom-scroll listener drives paging: it advances
 * page and requests the next one. isLoadMore blocks a second request until a reply or a failure
 * arrives, and hasMore stops paging at the first empty page. Payment events reset page to 0 and
 * reload the list, so bought groups come back marked as revised.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.entity.StickerGroupBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.eventStickerView
import com.dalnoria.funpet.utils.showBuyStickersDialog
import com.dalnoria.funpet.utils.showResizeImg
import com.dalnoria.funpet.utils.showUseStickerDialog
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_sticker_library.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 表情库: the sticker groups of the shop, page by page. A sticker of a free or bought group opens
 * the use dialog, any other opens the buy dialog of its group.
 */
class StickerLibraryActivity : CommonActivity() {

    /**
     * The outer adapter holds this same list, so rows change by editing it and then calling
     * notifyDataSetChanged.
     */
    var list = mutableListOf<StickerGroupBean>()
    /**
     * Set to false by an empty page; only the scroll listener reads it, and every reply sets it
     * again from its own size.
     */
    var hasMore = true
    /**
     * True while a scroll-triggered page is in flight; both onData and onFail clear it.
     */
    var isLoadMore = false

    override fun intiLayout() = R.layout.activity_sticker_library

    override fun isImmerse(): Boolean = true

    override fun initView() {
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        tv_title.text = getString(R.string.sticker_library)
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener { finish() }

        recycler_view.layoutManager = LinearLayoutManager(this)
        val scrollListener = RecyclerViewScrollListener()
        scrollListener.setBottomListener(object : OnBottomListener {
            override fun onScrollToBottom() {
                // For example, at page 2 with a request pending, further bottom events are ignored
                // until the reply clears isLoadMore.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true
                    // page advances before the request is sent; onFail steps it back, so the next
                    // scroll retries the same page.
                    page++
                    stickersShop()
                }
            }
        })
        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.adapter = object : CommonAdapter<StickerGroupBean>(this, R.layout.item_sticker_shop, list) {
            override fun convert(holder: ViewHolder?, t: StickerGroupBean?, position: Int) {
                if (holder == null || t == null) return
                holder.getView<SimpleDraweeView>(R.id.sd_icon).setImageURI(t.icon_url)
                holder.setText(R.id.tv_name, t.title)
                holder.setText(R.id.tv_amount, t.getAmountText())
                holder.getView<TextView>(R.id.tv_original_amount).apply {
                    text = t.getOriginalAmountText()
                    // ORs in the strike-through flag so the paint's other flags are kept.
                    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                val rvStickers = holder.getView<RecyclerView>(R.id.rv_stickers)
                // A new layout manager and a new inner adapter are created every time a row is
                // bound, recycled rows included.
                rvStickers.layoutManager = GridLayoutManager(this@StickerLibraryActivity, 4)
                rvStickers.adapter = object : CommonAdapter<StickerBean>(this@StickerLibraryActivity,
                    R.layout.item_sticker_child, t.stickers) {
                    override fun convert(holder: ViewHolder?, sticker: StickerBean?, position: Int) {
                        if (holder == null || sticker == null) return
                        // Each thumbnail is requested at the dp_60 size in both dimensions rather
                        // than at full size.
                        val size = resources.getDimensionPixelSize(R.dimen.dp_60)
                        showResizeImg(Uri.parse(sticker.image_url), holder.getView(R.id.sd_img), size, size)
                        // The listener captures this row's group t, so the dialog receives that
                        // group's price, sticker count and id.
                        holder.getView<View>(R.id.sd_img).setOnClickListener { onStickerClick(t, sticker) }
                    }
                }
            }
        }
        stickersShop()
    }

    private fun onStickerClick(group: StickerGroupBean, sticker: StickerBean) {
        eventStickerView("view_inside")
        // For example, a group that is neither free nor revised opens the buy dialog with its
        // title, sticker count, id and amount.
        if (group.isFree() || group.revised) {
            showUseStickerDialog(this, sticker, "use_inside")
        } else {
            showBuyStickersDialog(this, sticker, group.title, group.stickers.size, group.id,
                group.amount, group.isNeedPayFree())
        }
    }

    private fun stickersShop() {
        RequestHelper.getStickersShop(this, page, object : RequestHelper.OnDataBack<List<StickerGroupBean>> {
            override fun onData(pData: List<StickerGroupBean>?) {
                isLoadMore = false
                // isLoadMore has already been cleared above, so a null payload or a missing
                // adapter does not leave paging blocked.
                if (pData == null || recycler_view.adapter == null) return
                // Page 0 replaces the list, so a payment reload does not duplicate groups; later
                // pages append.
                if (page == 0) {
                    list.clear()
                }
                // If pages 0 and 1 are full and page 2 is empty, hasMore becomes false and the
                // list is left as it was.
                hasMore = pData.isNotEmpty()
                list.addAll(pData)
                recycler_view.adapter!!.notifyDataSetChanged()
            }

            override fun onFail(code: String?, msg: String?) {
                isLoadMore = false
                // Undoes the scroll listener's increment; a failed load of page 0 leaves it at 0
                // rather than going negative.
                if (page > 0) page--
            }
        })
    }

    /**
     * A bought group comes back from the shop as revised, so after a free order (PaymentSuccess)
     * or a payment (CheckOrderRes) the list is loaded again from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentSuccess(event: EventBusNotice.PaymentSuccess) {
        page = 0
        stickersShop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckOrderRes(event: EventBusNotice.CheckOrderRes) {
        page = 0
        stickersShop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in initView, so a finished activity stops receiving
        // payment events.
        EventBus.getDefault().unregister(this)
    }
}
