/*
 * Lets the user pick either a text color or a background color from one shared palette, switching
 * between the two modes through a two-row title list. The title index current decides whether a
 * palette tap changes currentColor or currentBgColor. Tapping the color that is already chosen
 * resets it to its default: #333333 for text, fully transparent for background. Each color change,
 * and each tap on the shadow or stroke button, is reported through OnCheckColorListener, which
 * comes from the host activity at attach time or from setOnCheckColorListener.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.base.fragment.BaseFragment;
import com.dalnoria.funpet.homepage.entity.ColorBean;
import com.dalnoria.funpet.homepage.entity.TitleBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TextColorFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mTitleRecyclerView;
    private CommonAdapter<TitleBean> mGroupAdapter;
    private RecyclerView mColorRecyclerView;
    private CommonAdapter<ColorBean> mColorAdapter;
    private View mTextLayout;

    /**
     * Mode index: 0 is text color and 1 is background, matching the title order built in getData.
     */
    private int    current        = 0;
    /**
     * Defaults restored when the chosen swatch is tapped a second time; #00000000 has zero alpha,
     * so the background starts with no fill.
     */
    private String currentColor   = "#333333";
    private String currentBgColor = "#00000000";

    private OnCheckColorListener onCheckColorListener;

    private List<ColorBean> colors;

    public static TextColorFragment newInstance() {
        Bundle bundle = new Bundle();
        TextColorFragment fragment = new TextColorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCheckColorListener) {
            onCheckColorListener = (OnCheckColorListener) context;
        }
    }

    /**
     * The latest call wins; a listener set before attach is replaced in onAttach only when the
     * activity implements the interface.
     */
    public void setOnCheckColorListener(OnCheckColorListener onCheckColorListener) {
        this.onCheckColorListener = onCheckColorListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_color;
    }

    @Override
    protected void initView(View view) {
        findViewById(R.id.shadowlayer).setOnClickListener(this);
        findViewById(R.id.stroke).setOnClickListener(this);
        mTextLayout = findViewById(R.id.text_layout);
        mTitleRecyclerView = findViewById(R.id.recyclerview);
        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mColorRecyclerView = findViewById(R.id.recyclerview_color);
        mColorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGroupAdapter = new CommonAdapter<TitleBean>(getActivity(), R.layout.item_sticker_title) {
            @Override
            protected void convert(ViewHolder holder, TitleBean bean, int position) {
                ((SimpleDraweeView) holder.getView(R.id.iv_icon)).setImageResource(bean.drawable);
                holder.setText(R.id.tv_name, bean.title);
                holder.getConvertView().setSelected(current == position);
            }
        };
        mTitleRecyclerView.setAdapter(mGroupAdapter);
        mGroupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                current = position;
                // text_layout is shown only in text color mode; INVISIBLE rather than GONE keeps
                // its space, so the layout does not shift when the mode changes.
                mTextLayout.setVisibility(current == 0 ? View.VISIBLE : View.INVISIBLE);
                mGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Seven swatches per row, in the order of the text_colors array.
        mColorRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        mColorAdapter = new CommonAdapter<ColorBean>(getActivity(), R.layout.item_text_color) {
            @Override
            protected void convert(ViewHolder holder, ColorBean bean, int position) {
                ((ImageView) holder.getView(R.id.img)).setImageDrawable(bean.getDrawable());
            }
        };
        mColorRecyclerView.setAdapter(mColorAdapter);
        mColorAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ColorBean bean = mColorAdapter.getDatas().get(position);
                // Example: in text mode with currentColor equal to the tapped swatch, the color
                // resets and the listener gets (0, "#333333"); tapping a different swatch reports
                // (0, that swatch's color).
                if (current == 0) {
                    // 颜色
                    if (currentColor.equals(bean.color)) {
                        currentColor = "#333333";
                    } else {
                        currentColor = bean.color;
                    }
                    // 通知字体颜色改变
                    if (onCheckColorListener != null) {
                        onCheckColorListener.onCheckColor(current, currentColor);
                    }
                } else {
                    // 背景色
                    if (currentBgColor.equals(bean.color)) {
                        currentBgColor = "#00000000";
                    } else {
                        currentBgColor = bean.color;
                    }
                    // 通知背景色改变
                    if (onCheckColorListener != null) {
                        onCheckColorListener.onCheckColor(current, currentBgColor);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        getData();
    }

    /**
     * Returns the color last set by a palette tap, or the default if none was picked.
     */
    public String getCurrentColor() {
        return currentColor;
    }

    public String getCurrentBgColor() {
        return currentBgColor;
    }

    /**
     * The order of the titles fixes the mode indices used by current and passed to onCheckColor.
     */
    private void getData() {
        List<TitleBean> beans = new ArrayList<>();
        beans.add(new TitleBean(R.mipmap.icon_textcolor_cat, "颜色"));
        beans.add(new TitleBean(R.drawable.circle_color_fbb0c0, "背景"));

        mGroupAdapter.setList(beans);

        // Each string in text_colors becomes one ColorBean; ColorBean supplies both the swatch
        // drawable and the color string reported on tap.
        String[] color = getResources().getStringArray(R.array.text_colors);
        colors = new ArrayList<>();
        for (String s : color) {
            colors.add(new ColorBean(s));
        }
        mColorAdapter.setList(colors);
    }

    /**
     * Both buttons only forward the tap to the listener; no colour state here changes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shadowlayer:
                if (onCheckColorListener != null) {
                    onCheckColorListener.onClickShadowLayer();
                }
                break;
            case R.id.stroke:
                if (onCheckColorListener != null) {
                    onCheckColorListener.onClickStroke();
                }
                break;
            default:
                break;
        }
    }


    /**
     * position is the mode index (0 text, 1 background), and currentColor is the new color string
     * for that mode.
     */
    public interface OnCheckColorListener {
        /**
         * 改变颜色
         *
         * @param position 颜色类型
         * @param currentColor 颜色值
         */
        void onCheckColor(int position, String currentColor);

        /**
         * 阴影
         */
        void onClickShadowLayer();

        /**
         * 描边
         */
        void onClickStroke();
    }

}
