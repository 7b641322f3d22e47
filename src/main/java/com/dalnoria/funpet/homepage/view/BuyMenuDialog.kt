/*
 * Shows a sticker group as a popup: its title, a screen-wide square preview, a four-column grid of
 * its stickers and a pay button labelled with the group's amount text. Construction wires every
 * view and at once fetches the stickers, which fill the shared list and refresh the adapter when
 * they arrive. Tapping pay on a group that is neither free nor revised creates an order. A
 * zero-amount order posts an order check event on the default EventBus, and any other amount hands
 * the order to PaymentTypeDialog.
 */
package com.dalnoria.funpet.homepage.view

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.homepage.entity.OrderBean
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.entity.StickerGroupBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow

class BuyMenuDialog(
    val activity: Activity,
    val menuBean: StickerGroupBean,
    val image_url: String
) : BasePopupWindow(activity), View.OnClickListener {

    private lateinit var iv_close: View
    private lateinit var tv_pay: TextView
    private lateinit var tv_menu_title: TextView
    private lateinit var sd_img: SimpleDraweeView
    private lateinit var recycler_view: RecyclerView
    /**
     * Handed to the adapter by reference; getStickers replaces its contents in place and then
     * notifies the adapter, so this must stay the same list object.
     */
    private val stickers = mutableListOf<StickerBean>()
    private lateinit var drawable: Drawable

    override fun onCreatePopupView(): View? {
        return createPopupById(R.layout.dialog_buy_menu)
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun getClickToDismissView(): View? {
        return null
    }

    override fun initAnimaView(): View? {
        return null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> dismiss()
            // Free or bought groups never create an order; tapping pay does nothing for them.
            R.id.tv_pay_btn -> if (!menuBean.isFree() && !menuBean.revised) stickersOrder(menuBean.id)
        }
    }

    init {
        iv_close = findViewById(R.id.iv_close)
        iv_close.setOnClickListener(this)
        drawable = activity.resources.getDrawable(R.mipmap.xiazai)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
        tv_pay = findViewById(R.id.tv_pay_btn) as TextView
        tv_pay.setOnClickListener(this)
        tv_pay.text = menuBean.getAmountText()
        // Free or revised groups show the pay button selected, with the drawable on its left;
        // other groups show only the amount text.
        tv_pay.isSelected = menuBean.isFree() || menuBean.revised
        tv_pay.setCompoundDrawables((if (menuBean.isFree() || menuBean.revised) drawable else null), null, null, null)
        tv_menu_title = findViewById(R.id.tv_menu_title) as TextView
        tv_menu_title.text = menuBean.title

        sd_img = findViewById(R.id.sd_img) as SimpleDraweeView
        showResizeImg(
            Uri.parse(image_url),
            sd_img,
            AppUtil.measurePhoneWidth(context),
            AppUtil.measurePhoneWidth(context)
        )

        recycler_view = findViewById(R.id.recycler_view) as RecyclerView
        recycler_view.layoutManager = GridLayoutManager(activity, 4)
        recycler_view.adapter = object : CommonAdapter<StickerBean>(
            activity,
            R.layout.item_sticker_child,
            stickers
        ) {
            override fun convert(
                holder: ViewHolder?,
                t: StickerBean?,
                position: Int
            ) {
                // A null holder or item leaves the cell untouched.
                if (holder == null || t == null) return
                showResizeImg(
                    Uri.parse(t.image_url),
                    holder.getView<SimpleDraweeView>(R.id.sd_img),
                    activity.resources.getDimensionPixelSize(R.dimen.dp_60),
                    activity.resources.getDimensionPixelSize(R.dimen.dp_60)
                )
            }

        }
        // The grid starts empty and fills only once this request returns.
        getStickers(menuBean.id)
    }

    /**
     * Success clears the list before adding the results, so a repeated call never duplicates
     * entries. Failure shows the server message as a toast only when one is given.
     */
    private fun getStickers(id: Int) {
        RequestHelper.getStickersMenuChildren(
            activity,
            id,
            object : RequestHelper.OnDataBack<List<StickerBean>> {
                override fun onData(beans: List<StickerBean>) {
                    stickers.clear()
                    stickers.addAll(beans)
                    recycler_view.adapter!!.notifyDataSetChanged()
                }

                override fun onFail(code: String, msg: String?) {
                    if (msg != null) {
                        ToastHelper.showToast(activity, msg)
                    }
                }
            })
    }

    /**
     * Creates an order for the group; a null order is ignored.
     */
    private fun stickersOrder(id: Int) {
        RequestHelper.stickersOrder(
            activity,
            id,
            object : RequestHelper.OnDataBack<OrderBean> {
                override fun onData(pData: OrderBean?) {
                    if (pData != null) {
                        // A zero amount needs no payment, so the order check event is posted at
                        // once. Any other amount opens the payment choice, e.g. an order with
                        // amount 600 shows PaymentTypeDialog(activity, id, 600).
                        if (pData.amount == 0L) {
                            EventBus.getDefault().post(EventBusNotice.CheckOrderRes(""))
                        } else {
                            PaymentTypeDialog(activity, pData.id, pData.amount).showPopupDialog()
                        }
                    }
                }

                override fun onFail(error_code: String?, error_msg: String?) {
                    if (error_msg != null) {
                        ToastHelper.showToast(activity, error_msg)
                    }
                }
            })
    }
}
