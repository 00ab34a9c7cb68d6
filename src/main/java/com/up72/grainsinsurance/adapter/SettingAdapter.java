/*
 * Shows a fixed settings list, built once in the constructor from a string array. Empty strings
 * become divider rows and other strings become titled rows. onCreateViewHolder picks a holder by
 * the row's type, binding passes the row's string to setData, and tapping a titled row shows a
 * toast with its layout position.
 */
package com.up72.grainsinsurance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.model.ItemModel;

import java.util.ArrayList;

/**
 * Description:设置 adapter
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.BaseViewHolder> {

    /**
     * Setting rows: titled entries of type ITEM_INFORMATION, separated by ITEM_DIVIDER rows.
     */
    private ArrayList<ItemModel> itemModels = new ArrayList<>();

    public SettingAdapter() {
        // Seven entries yield titled rows at positions 0, 2, 4 and 6, with dividers at 1, 3 and 5.
        String[] itemStr = new String[]{"版本更新", "", "意见反馈", "", "关于远航科技","","清楚缓存"};
        int size = itemStr.length;
        for (int i = 0; i < size; i++) {
            // Putting the literal first makes the comparison work on any element, empty or not.
            if ("".equals(itemStr[i])) {
                itemModels.add(new ItemModel(ItemModel.ITEM_DIVIDER, null));
            } else {
                itemModels.add(new ItemModel(ItemModel.ITEM_INFORMATION, itemStr[i]));
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemModels == null ? 0 : itemModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemModels.get(position).type;
    }

    @Override
    public SettingAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingAdapter.BaseViewHolder holder = null;
        switch (viewType) {
            case ItemModel.ITEM_DIVIDER:
                // Dividers use the base holder, whose setData does nothing.
                holder = new SettingAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false));
                break;
            case ItemModel.ITEM_INFORMATION://center_info
                holder = new CenterInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SettingAdapter.BaseViewHolder holder, int position) {
        // Divider rows carry null data. Casting null to String succeeds, and the base holder
        // ignores it.
        String data = (String) itemModels.get(position).data;
        holder.setData(data);
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(String data) {
        }
    }

    //center
    class CenterInfoViewHolder extends BaseViewHolder {

        private TextView tvItemTitle;

        public CenterInfoViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = (TextView) itemView.findViewById(R.id.tvItemTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's current position in the layout, which the
                    // toast shows as text.
                    Toast.makeText(itemView.getContext(), getLayoutPosition() + "", Toast.LENGTH_SHORT).show();
                    // Only a default branch exists, so a tap does nothing beyond the toast.
                    switch (getLayoutPosition()) {
                        default:
                            break;
                    }
                }
            });

        }

        @Override
        void setData(String data) {
            super.setData(data);
            // Sets the row's title; the super call above does nothing in the base holder.
            tvItemTitle.setText(data);
        }
    }

}
