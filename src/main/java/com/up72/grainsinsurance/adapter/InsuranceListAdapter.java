/*
 * Adapts typed ItemModel rows into an insurance list made of a top image row, a static more row
 * and clickable product rows. replaceAll fills the list, and each bind passes the row's data to
 * the holder matching its type. When tapped, a product row checks login, then the user type, then
 * opens a web page for that product keyed by its drawable resource id, with the user's id as a
 * query parameter. The Activity is shared by the holders for Glide loads and RouteManager
 * navigation.
 */
package com.up72.grainsinsurance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.InsuranceModel;
import com.up72.grainsinsurance.model.ItemModel;
import com.up72.grainsinsurance.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are typed by ItemModel.type: LOGISTICS_TOP is the top image, LOGISTICS_MORE is the more row,
 * and LOGISTICS_CONTENT is an insurance entry.
 */
public class InsuranceListAdapter extends RecyclerView.Adapter<InsuranceListAdapter.BaseViewHolder> {

    private Activity act;
    private ArrayList<ItemModel> itemModels = new ArrayList<>();

    public InsuranceListAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Copies the elements into the adapter's own list; a null or empty list clears the adapter,
     * and notifyDataSetChanged redraws every row.
     */
    public void replaceAll(List<ItemModel> models) {
        itemModels.clear();
        if (models != null && models.size() > 0) {
            itemModels.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemModels == null ? 0 : itemModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type must match a case in onCreateViewHolder so that a holder gets built for it.
        return itemModels.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case ItemModel.LOGISTICS_TOP://top
                // Inflating with the parent but attachToRoot false keeps the parent's layout
                // params and lets RecyclerView attach the view.
                holder = new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_top, parent, false));
                break;
            case ItemModel.LOGISTICS_MORE://more
                // The more row uses the plain base holder: its layout is static and setData does
                // nothing.
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_more, parent, false));
                break;
            case ItemModel.LOGISTICS_CONTENT://content
                holder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_content, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The top row expects an Integer drawable id, a content row expects an InsuranceModel, and
        // the more row ignores its data.
        holder.setData(itemModels.get(position).data);
    }


    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {
        }
    }

    class TopViewHolder extends BaseViewHolder {

        private ImageView ivBack;

        public TopViewHolder(View itemView) {
            super(itemView);
            ivBack = (ImageView) itemView.findViewById(R.id.ivBack);
        }

        @Override
        void setData(Object data) {
            // The cast unboxes an Integer resource id; null throws NullPointerException and any
            // other type throws ClassCastException.
            ivBack.setImageResource((int) data);
        }
    }

    class ContentViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LinearLayout layMain;
        private ImageView ivImg;
        private TextView tvContent;
        private InsuranceModel model;

        public ContentViewHolder(View itemView) {
            super(itemView);
            layMain = (LinearLayout) itemView.findViewById(R.id.layMain);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            layMain.setOnClickListener(this);
        }

        @Override
        void setData(Object data) {
            if (data instanceof InsuranceModel) {
                model = (InsuranceModel) data;
                // The placeholder shows until the drawable loads; dontAnimate skips the fade on
                // recycled rows.
                Glide.with(act).load(model.getResId()).placeholder(R.drawable.ic_default).dontAnimate().into(ivImg);
                // A second load into the same ImageView replaces the first request, so this title
                // shows ic_logistics6. The click still dispatches on model.getResId(), not on the
                // image shown.
                if (model.getTitle().equals("阳光单车保")) {
                    Glide.with(act).load(R.drawable.ic_logistics6).placeholder(R.drawable.ic_default).dontAnimate().into(ivImg);
                }
                tvContent.setText(model.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layMain:
                    if (UserManager.getInstance().isLogin()) {
                        // A logged-in user with an empty user type is sent to the user info screen
                        // before any product page opens.
                        if (UserManager.getInstance().getUserModel().getUserType().equals("")) {
                            RouteManager.getInstance().toUserInfo(act);
                        } else {
                            // Each check compares the model's resource id with one product
                            // drawable, and distinct drawables have distinct ids, so at most one
                            // URL is chosen. For example, ic_cargo3, ic_cargo4 and ic_logistics5
                            // share one page with type=2, 1 and 3. The user id is appended as
                            // userId.
                            String url = "";
                            if (model.getResId() == R.drawable.ic_cargo1) {
                                url = "https://www.insurance-portal.example//jsp/mn/insurance/do.jsp?method=yearInsurance&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_cargo2) {
                                url = "https://www.insurance-portal.example//jsp/mn/insurance/do.jsp?method=carInsuramce&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_cargo3) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderLsg/do.jsp?method=index&type=2&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_cargo4) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderLsg/do.jsp?method=index&type=1&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_cargo5) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderLd/do.jsp?method=car&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_personnel2) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderYw/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_personnel3) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderGz/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_logistics2) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderWz/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_logistics3) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderDn/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_logistics4) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderDp/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_logistics5) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderLsg/do.jsp?method=index&type=3&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            if (model.getResId() == R.drawable.ic_logistics6) {
                                url = "https://www.insurance-portal.example//jsp/mn/orderYgdcb/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                            }
                            // An id matching no product leaves url empty, so nothing opens.
                            if (!StringUtils.isEmpty(url)) {
                                RouteManager.getInstance().toNewWeb(act, url);
                            }
                        }
                    } else {
                        // Users who aren't logged in go to sign-in whatever the product.
                        RouteManager.getInstance().toSignInActivity(act);
                    }
                    break;
            }
        }
    }

}
