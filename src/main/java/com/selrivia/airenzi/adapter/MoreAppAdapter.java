package com.selrivia.airenzi.adapter;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.model.MoreItem;

import java.util.List;

/**
 * One row per app; its red point shows until that app's package has been tapped.
 */
public class MoreAppAdapter extends BaseQuickAdapter<MoreItem, BaseViewHolder> {

    public MoreAppAdapter(List<MoreItem> data) {
        super(R.layout.item_more_app, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MoreItem item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setGone(R.id.tv_red_point, SPUtils.getInstance().getBoolean(item.getAndroidPackage()));
    }
}
