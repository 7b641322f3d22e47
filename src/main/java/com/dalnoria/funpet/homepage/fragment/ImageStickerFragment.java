/*
 * Shows sticker groups in a vertical list and the selected group's stickers in a four-column grid.
 * The group menu is fetched once at view setup, and a group's stickers are fetched only when that
 * group is selected while its list is empty. The index current is shared by both click handlers,
 * the network callbacks and the payment handlers, and each of them reads or writes the group at
 * that index. Tapping a sticker in a group whose revised flag is true downloads it and hands a
 * mutable copy to the host activity through OnCheckStickerListener; otherwise a purchase dialog
 * opens. Payment events arrive through EventBus and are confirmed by polling orderCheck every 500
 * ms until the order status is 2, which marks the current group revised.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.App;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.activity.BaseActivity;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.base.fragment.BaseFragment;
import com.dalnoria.funpet.homepage.entity.PaymentRes;
import com.dalnoria.funpet.homepage.entity.StickerBean;
import com.dalnoria.funpet.homepage.entity.StickerGroupBean;
import com.dalnoria.funpet.net.RequestHelper;
import com.dalnoria.funpet.utils.DialogUtilsKt;
import com.dalnoria.funpet.utils.EventBusNotice;
import com.dalnoria.funpet.utils.FileUtils;
import com.dalnoria.funpet.utils.GlobalUtilsKt;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageStickerFragment extends BaseFragment {

    private RecyclerView                 mTitleRecyclerView;
    private CommonAdapter<StickerGroupBean> mGroupAdapter;
    private RecyclerView                 mStickerRecyclerView;
    private CommonAdapter<StickerBean>   mStickAdapter;
    /**
     * Group list from the menu request; null until getData's callback runs. getStickers fills each
     * group's sticker list in place on these same objects.
     */
    private List<StickerGroupBean>       mStickerGroupBeans;

    /**
     * Index into mStickerGroupBeans of the selected group. It also decides which title row is
     * drawn selected, and getData resets it to 0.
     */
    private int         current = 0;

    /**
     * Set only when the host activity implements the interface; if it stays null, downloaded
     * stickers are not passed on.
     */
    private OnCheckStickerListener onCheckStickerListener;

    public static ImageStickerFragment newInstance() {
        Bundle bundle = new Bundle();
        ImageStickerFragment fragment = new ImageStickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCheckStickerListener) {
            onCheckStickerListener = (OnCheckStickerListener) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroy, so payment events reach this fragment
        // from view setup until it is destroyed.
        EventBus.getDefault().register(this);

        mTitleRecyclerView = view.findViewById(R.id.recycler_title);
        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGroupAdapter = new CommonAdapter<StickerGroupBean>(getActivity(), R.layout.item_sticker_title) {
            @Override
            protected void convert(ViewHolder holder, StickerGroupBean bean, int position) {
                ((SimpleDraweeView) holder.getView(R.id.iv_icon)).setImageURI(bean.getIcon_url());
                holder.setText(R.id.tv_name, bean.getTitle());
                // Row selection follows current, so a title click calls notifyDataSetChanged to
                // rebind every row and clear the old highlight.
                holder.getConvertView().setSelected(current == position);
            }
        };
        mTitleRecyclerView.setAdapter(mGroupAdapter);
        mGroupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores positions outside the adapter's data; with 3 groups, position 3 or -1
                // returns before current changes.
                if (position > mGroupAdapter.getDatas().size() - 1 || position < 0) return;
                current = position;
                mGroupAdapter.notifyDataSetChanged();
                // A group whose stickers are already cached is shown at once; an empty one is
                // shown empty and fetched.
                if (mStickerGroupBeans.get(current).getStickers().size() > 0) {
                    mStickAdapter.setList(mStickerGroupBeans.get(current).getStickers());
                } else {
                    // The grid is emptied until the group's stickers arrive, so it never shows
                    // another group's stickers against this group's paid state.
                    mStickAdapter.setList(mStickerGroupBeans.get(current).getStickers());
                    getStickers(mStickerGroupBeans.get(current).getId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mStickerRecyclerView = view.findViewById(R.id.recycler_sticker);
        // Four stickers per row; the transparent divider only adds dp_5 of spacing between rows.
        mStickerRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mStickerRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                                                       .color(Color.TRANSPARENT)
                                                       .sizeResId(R.dimen.dp_5)
                                                       .build());
        mStickAdapter = new CommonAdapter<StickerBean>(getActivity(), R.layout.item_sticker) {
            @Override
            protected void convert(ViewHolder holder, StickerBean bean, int position) {
                ((SimpleDraweeView) holder.getView(R.id.iv_sticker)).setImageURI(bean.getImage_url());
            }
        };
        mStickerRecyclerView.setAdapter(mStickAdapter);
        mStickAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position > mStickAdapter.getDatas().size() - 1 || position < 0) return;
                // Paid state comes from the group at current, which is the group the grid shows,
                // because title clicks and getStickers fill the grid only for that index.
                StickerGroupBean groupBean = mStickerGroupBeans.get(current);
                if (groupBean.getRevised()) {
                    StickerBean stickerBean = mStickAdapter.getDatas().get(position);
                    // 下载图片
                    FileUtils.downloadImage(stickerBean.getImage_url(), new FileUtils.DownloadBitmapCallback() {
                        @Override
                        public void onSuccess(final Bitmap bitmap) {
                            // The screen may be gone by the time the download ends.
                            if (getActivity() == null) return;
                            if (bitmap == null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(R.string.load_img_failed);
                                    }
                                });
                                return;
                            }
                            // The download is copied into a mutable ARGB_8888 bitmap and the
                            // original is recycled, so the listener gets a bitmap it can draw on
                            // and the downloaded one's memory is released.
                            final Bitmap bitmapNew = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            bitmap.recycle();
                            // The hand-off to the listener, like the failure toasts, is posted to
                            // the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (onCheckStickerListener != null) {
                                        onCheckStickerListener.onCheckSticker(stickerBean.getId(), bitmapNew);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(String message) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(R.string.load_img_failed);
                                }
                            });
                        }
                    });
                    // Logged as soon as the download starts, whether or not it later succeeds.
                    GlobalUtilsKt.eventLogSticker(getActivity(), stickerBean.getId(), "贴纸工具栏");
                } else {
                    // Unpaid groups open a purchase dialog with the tapped sticker, the group's
                    // title, sticker count, id, amount and needPayFree flag.
                    DialogUtilsKt.showBuyStickersDialog(getActivity(), groupBean.getStickers().get(position),
                                                        groupBean.getTitle(),
                                                        groupBean.getStickers().size(),
                                                        groupBean.getId(), groupBean.getAmount(), groupBean.isNeedPayFree());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        getData();
    }

    private void getData() {
        // Resets the selection before loading, so the title highlight and the first sticker fetch
        // both target index 0.
        current = 0;
        RequestHelper.getStickersMenu(getActivity(), new RequestHelper.OnDataBack<List<StickerGroupBean>>() {
            @Override
            public void onData(List<StickerGroupBean> stickerGroupBeans) {
                mStickerGroupBeans = stickerGroupBeans;
                mGroupAdapter.setList(mStickerGroupBeans);
                // Only an empty first group triggers a fetch, and getStickers' callback then fills
                // the grid because current is still 0.
                if (mStickerGroupBeans.get(current).getStickers().size() == 0) {
                    getStickers(mStickerGroupBeans.get(current).getId());
                }
            }

            @Override
            public void onFail(String code, String message) {

            }
        });
    }

    /**
     * 获取贴纸列表
     */
    private void getStickers(int id) {
        // The request is for the group selected now; if the user switches groups while it is in
        // flight, the stickers still land on this group and are shown only once it is selected.
        final int group = current;
        RequestHelper.getStickersMenuChildren(getActivity(), id, new RequestHelper.OnDataBack<List<StickerBean>>() {
            @Override
            public void onData(List<StickerBean> stickerBeans) {
                // The result is stored on the group object, so selecting this group again takes
                // the cached branch of the title click with no new request.
                mStickerGroupBeans.get(group).setStickers(stickerBeans);
                if (group == current) {
                    mStickAdapter.setList(mStickerGroupBeans.get(current).getStickers());
                }
            }

            @Override
            public void onFail(String code, String message) {

            }
        });
    }

    /**
     * Checks the stored order's status. Status 2 ends polling: it dismisses the progress dialog
     * and marks the current group paid. Any other status, a null result, or a request failure
     * schedules another check through CheckOrder.
     */
    private void orderCheck(String outTradeNo) {
        // Stops polling once the fragment is detached, since the request needs the activity as its
        // context.
        if (getActivity() == null) {
            return;
        }
        RequestHelper.orderCheck(getActivity(), outTradeNo, new RequestHelper.OnDataBack<PaymentRes>() {
            @Override
            public void onData(PaymentRes res) {
                if (res != null && res.getStatus() == 2) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    StickerGroupBean groupBean = mStickerGroupBeans.get(current);
                    groupBean.setRevised(true);
                } else {
                    // Each retry runs on a new cached thread pool whose task sleeps 500 ms and
                    // calls orderCheck again. Polling therefore continues until status 2 arrives
                    // or the fragment detaches.
                    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                    cachedThreadPool.execute(new CheckOrder());
                }
            }

            @Override
            public void onFail(String code, String message) {
                ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                cachedThreadPool.execute(new CheckOrder());
            }
        });
    }

    /**
     * Reads the order id from App.instance on every run, so each retry checks whatever id is
     * stored there at that moment.
     */
    class CheckOrder implements Runnable {

        @Override
        public void run() {
            try {
                // 每500毫秒请求一次
                Thread.sleep(500);
                orderCheck(App.instance.getOrderId());
            } catch (InterruptedException e) {
                // An interrupt ends this retry chain, because orderCheck is then not called again.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the progress dialog and starts polling; only a status-2 reply in orderCheck dismisses
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOrderRes(EventBusNotice.CheckOrderRes res) {
        ((BaseActivity) getActivity()).showProgressDialog();
        orderCheck(App.instance.getOrderId());
    }

    /**
     * Marks the group at current paid without polling, so its next sticker tap downloads the
     * sticker instead of opening the purchase dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentSuccess(EventBusNotice.PaymentSuccess success) {
        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
        mStickerGroupBeans.get(current).setRevised(true);
    }

    /**
     * Receives the sticker id and a mutable bitmap, always on the UI thread.
     */
    public interface OnCheckStickerListener {
        void onCheckSticker(Integer id, Bitmap bitmap);
    }

}
