/*
 * Lists the text styles as a grid of labels. A CommonAdapter subclass binds each string of its
 * list into the R.id.text view of an item_text_style cell. An item click listener is attached to
 * the adapter. The list is filled at the end of initView, after the adapter is attached to the
 * RecyclerView.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.base.fragment.BaseFragment;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TextStyleFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CommonAdapter<String> mAdapter;

    public static TextStyleFragment newInstance() {
        Bundle args = new Bundle();
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TextStyleFragment() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_style;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = findViewById(R.id.recyclerview);
        // A span count of 4 puts four styles per row; six entries, for example, would fill one row
        // and two cells of the next.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<String>(getActivity(), R.layout.item_text_style) {
            @Override
            protected void convert(ViewHolder holder, String data, int position) {
                // Called for each bound cell with that position's string from the list.
                holder.setText(R.id.text, data);
            }
        });
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false reports the long press as not handled.
                return false;
            }
        });
        List<String> data = new ArrayList<>();
        data.add("默认字体");
        // The list holds a single label, so the grid shows one cell.
        mAdapter.setList(data);
    }

}
