/*
 * Binds a mixed list in which each TopicInfoBean item becomes a topic header and each PostBean
 * item becomes a post card. MultiItemTypeAdapter asks each registered delegate's isForViewType
 * which one owns an item. Like taps are passed to the hosting BaseActivity, along with the post,
 * its position, the requested like state and the recycler view. A later rebind with a non-empty
 * payload goes through the onBindViewHolder override, which refreshes only the like count and like
 * state.
 */
package com.dalnoria.funpet.hot_activity.adapter

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.hot_activity.entity.TopicInfoBean
import com.dalnoria.funpet.hot_activity.view.ActivityImages
import com.dalnoria.funpet.utils.showImagePreviewActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * phoneWidth is used only to size the header image, and recycler_view is only passed on to
 * BaseActivity.like.
 */
class HotActivityAdapter(val context: Activity, var data: List<Any>, val phoneWidth: Int, val recycler_view: RecyclerView) :
        MultiItemTypeAdapter<Any>
            (context, data) {
    /**
     * The two delegates match disjoint types, so an item is claimed by at most one of them.
     */
    init {
        addItemViewDelegate(HeadDelegate())
        addItemViewDelegate(ItemDelegate())
    }

    inner class HeadDelegate : ItemViewDelegate<Any> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_hot_activity_head
        }

        override fun isForViewType(item: Any?, position: Int): Boolean {
            return item is TopicInfoBean
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder != null && t != null && t is TopicInfoBean) {
                var layoutParams: ViewGroup.LayoutParams = holder.getView<View>(R.id.sdv).layoutParams

                // The header image is a square half the screen wide. For example, a phoneWidth of
                // 1080 gives 540 × 540, and that same size goes to showResizeImg.
                layoutParams.width = phoneWidth/2
                layoutParams.height = layoutParams.width

                // Assigning the params back through the setter makes the view request a new
                // layout, which changing the shared object alone does not do.
                holder.getView<View>(R.id.sdv).layoutParams =
                        layoutParams

                var uri = Uri.parse(t.image)
                showResizeImg(uri,holder.getView<SimpleDraweeView>(R.id.sdv),layoutParams.width,layoutParams.height)
                // The name is wrapped in hash marks, so "cats" shows as "#cats#".
                holder.setText(R.id.tv_topic_name, "#" + t.name + "#")
                holder.setText(R.id.tv_topic_desc, t.desc)
            }
        }
    }

    inner class ItemDelegate : ItemViewDelegate<Any> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_topic
        }

        override fun isForViewType(item: Any?, position: Int): Boolean {
            return item is PostBean
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder != null && t != null && t is PostBean) {
                with(holder.getView<ActivityImages>(R.id.activity_images)){
                    setImages(t.images)
                }
                // The index reported here is the position within t.images, and the same list is
                // handed to the preview.
                holder.getView<ActivityImages>(R.id.activity_images).setOnImageClickListener(object : ActivityImages.OnImageClickListener {
                    override fun onImageClick(index: Int) {
                        showImagePreviewActivity(context, index, 1, t.images)
                    }
                })
                var uri: Uri = Uri.parse(t.creator.avatar)
                // The avatar is requested at the dp_40 dimension in both directions.
                showResizeImg(uri, holder.getView<SimpleDraweeView>(R.id.sd_avatar),context.resources.getDimensionPixelOffset(R.dimen.dp_40),context.resources.getDimensionPixelOffset(R.dimen.dp_40))
                // The badge is shown only when the creator's role equals 99.
                holder.setVisible(R.id.tv_offical_icon, t.creator.role == 99)
                // A creator id of 0 shows the user_deleted string instead of the nickname.
                holder.setText(R.id.tv_name,
                        if (t.creator.id == 0)
                            context.resources.getString(R.string.user_deleted)
                        else
                            t.creator.nickname)
                holder.setText(R.id.tv_content, t.content)
                holder.setText(R.id.tv_like, t.like_count.toString())
                holder.getView<View>(R.id.v_like).isSelected = t.is_liked
                // The context must be a BaseActivity, because the cast throws otherwise. The tap
                // asks for the opposite of the post's current is_liked value.
                holder.getView<View>(R.id.v_like).setOnClickListener {
                    (context as BaseActivity).like(t, position, !t.is_liked,recycler_view)
                }
                // The root click is forwarded only if an item click listener was set on the base
                // adapter, and it passes the position captured at bind time.
                holder.setOnClickListener(R.id.ll_root, { view ->
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, holder, position)
                    }
                })
            }
        }

    }

    /**
     * An empty payload list runs a full bind through the delegates. Any non-empty list, whatever
     * it holds, rewrites only the like count and like selection and leaves images, avatar and text
     * as they are. Header items get nothing on a partial rebind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // This reads from mDatas, the base adapter's list.
            var data = mDatas.get(position)
            if (data is PostBean) {
                holder.setText(R.id.tv_like, data.like_count.toString())
                holder.getView<View>(R.id.v_like).isSelected = data.is_liked
            }
        }
    }
}
