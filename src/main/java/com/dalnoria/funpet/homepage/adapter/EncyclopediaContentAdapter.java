/*
 * Binds a list of encyclopedia entries to rows of the item_encycloped_content layout, writing only
 * each entry's title into the row's title view; BaseQuickAdapter calls convert once per visible
 * row.
 */
package com.dalnoria.funpet.homepage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.homepage.entity.EncyclopediaContentBean;

public class EncyclopediaContentAdapter extends BaseQuickAdapter<EncyclopediaContentBean, BaseViewHolder> {


    public EncyclopediaContentAdapter() {
        super(R.layout.item_encycloped_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, final EncyclopediaContentBean item) {
        helper.setText(R.id.title, item.getTitle());
    }
}
