/*
 * Adapts a list of typed ItemModel rows into the home screen's RecyclerView. Each row's type picks
 * a holder class and its layout in onCreateViewHolder, and onBindViewHolder hands the row's
 * untyped data to that holder's setData. The holders share the adapter's Activity: Glide loads
 * images with it and RouteManager navigates from it. Card clicks first check UserManager's login
 * state and send logged-out users to sign-in. The list stays empty until replaceAll is called.
 */
package com.up72.grainsinsurance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.BannerModel;
import com.up72.grainsinsurance.model.InsuranceModel;
import com.up72.grainsinsurance.model.ItemModel;
import com.up72.grainsinsurance.util.StringUtils;
import com.up72.library.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @func 首页 adapter
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.BaseViewHolder> {

    /**
     * Shared by every holder as the Glide context and as the starting Activity for each
     * RouteManager navigation.
     */
    private Activity act;
    /**
     * The adapter's own copy of the rows; replaceAll refills it but never replaces the reference.
     */
    private ArrayList<ItemModel> itemModels = new ArrayList<>();

    public HomeAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * show until the next call. A null or empty list leaves the adapter empty, and
     * notifyDataSetChanged redraws every row.
     */
    public void replaceAll(List<ItemModel> list) {
        itemModels.clear();
        if (list != null && list.size() > 0) {
            itemModels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemModels == null ? 0 : itemModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type must be one of the codes handled in onCreateViewHolder: HOME_BANNER,
        // HOME_CARGO_INSURANCE, HOME_OTHER_INSURANCE or HOME_PARTNERS.
        return itemModels.get(position).type;
    }

    @Override
    public HomeAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeAdapter.BaseViewHolder holder = null;
        // Each code fixes the data its holder expects. HOME_BANNER expects List<BannerModel> and
        // HOME_OTHER_INSURANCE expects InsuranceModel. HOME_CARGO_INSURANCE and HOME_PARTNERS
        // ignore their data.
        switch (viewType) {
            case ItemModel.HOME_BANNER://banner
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params while leaving RecyclerView to attach the view itself.
                holder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, parent, false));
                break;
            case ItemModel.HOME_CARGO_INSURANCE://货运保险
                holder = new CargoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_cargo_insurance, parent, false));
                break;
            case ItemModel.HOME_OTHER_INSURANCE://其他保险
                holder = new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_other_insurance, parent, false));
                break;
            case ItemModel.HOME_PARTNERS://合作伙伴
                holder = new PartnersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_partners, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeAdapter.BaseViewHolder holder, int position) {
        // The data is passed as Object, so each holder's setData must cast or check it against the
        // type its view code expects.
        ItemModel model = itemModels.get(position);
        holder.setData(model.data);
    }

    /**
     * The default setData does nothing, so a holder with static content doesn't need to read any
     * data.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {
        }
    }

    class BannerViewHolder extends BaseViewHolder {

        private BannerView bannerView;
        /**
         * Kept from the last bind so the click listener can map the banner's current page to its
         * model.
         */
        private List<BannerModel> bannerModels;
        private boolean isFirst;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerView = (BannerView) itemView.findViewById(R.id.bannerView);
            // Registered once per holder. It reads bannerModels at click time, so after recycling
            // it uses whatever list the latest bind set.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = bannerView.getCurrentPosition();
                    // Ignores pages outside the current list. For example, with 3 models a
                    // position of 3 or -1 does nothing.
                    if (bannerModels != null && position < bannerModels.size() && position >= 0) {
                        String url = bannerModels.get(position).getLinkUrl();
                        // A model with an empty link opens nothing.
                        if (!StringUtils.isEmpty(url)) {
                            RouteManager.getInstance().toWebViewActivity(act, url);
                        }
                    }
                }
            });
        }

        @Override
        void setData(Object data) {
            // Unchecked cast: data must be a List of BannerModel or null, and a non-List value
            // throws ClassCastException here.
            bannerModels = (List<BannerModel>) data;
            if (!isFirst) {
                isFirst = true;

            }
            bindBanner(bannerModels);
        }

        /**
         * Builds one image URL per model in list order, so 3 models fill urls[0] to urls[2]. A
         * null or empty list leaves BannerView showing its previous images, while bannerModels
         * becomes that list, so clicks then open nothing.
         */
        private void bindBanner(List<BannerModel> models) {
            bannerModels = models;
            if (models != null && models.size() > 0) {
                int size = models.size();
                String[] urls = new String[size];
                for (int i = 0; i < size; i++) {
                    urls[i] = models.get(i).getImgUrl();
                }
                bannerView.setData(urls);
            }
        }
    }

    //货运保险
    class CargoViewHolder extends BaseViewHolder implements View.OnClickListener {

        private FrameLayout layMain;

        public CargoViewHolder(View itemView) {
            super(itemView);
            layMain = (FrameLayout) itemView.findViewById(R.id.layMain);
            // The whole card is the only click target, and onClick dispatches on its id.
            layMain.setOnClickListener(this);
        }

        @Override
        void setData(Object data) {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layMain:
                    // A logged-in user goes to the cargo insurance screen and anyone else goes to
                    // sign-in.
                    if (UserManager.getInstance().isLogin()) {
                        RouteManager.getInstance().toCargoInsuranceActivity(act);
                    } else {
                        RouteManager.getInstance().toSignInActivity(act);
                    }
                    break;
            }
        }
    }

    //其他保险
    class OtherViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LinearLayout layMain;
        private ImageView ivImg;
        private TextView tvContent;
        /**
         * Set by the last setData and read by onClick to decide where the card leads.
         */
        private InsuranceModel model;

        public OtherViewHolder(View itemView) {
            super(itemView);
            layMain = (LinearLayout) itemView.findViewById(R.id.layMain);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            layMain.setOnClickListener(this);
        }

        @Override
        void setData(Object data) {
            // Data that isn't an InsuranceModel is ignored, so a recycled holder keeps its
            // previous image, text and model.
            if (data instanceof InsuranceModel) {
                model = (InsuranceModel) data;
                // The resource id is loaded as a drawable. dontAnimate skips Glide's fade so
                // recycled rows swap images at once.
                Glide.with(act).load(model.getResId()).dontAnimate().into(ivImg);
                tvContent.setText(model.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layMain:
                    if (UserManager.getInstance().isLogin()) {
                        // The product is identified by its drawable resource id. For
                        // ic_home_other2, a user with an empty user type is sent to the user info
                        // screen; otherwise a web page opens with the user's id appended as
                        // userId.
                        if (model.getResId() == R.drawable.ic_home_other2) {
                            if (UserManager.getInstance().getUserModel().getUserType().equals("")) {
                                RouteManager.getInstance().toUserInfo(act);
                            } else {
                                String url = "https://www.insurance-portal.example//jsp/mn/orderLd/do.jsp?method=car&userId=" + UserManager.getInstance().getUserModel().getId();
                                RouteManager.getInstance().toNewWeb(act, url);
                            }
                        } else {
                            // ic_home_other1 opens the native logistics responsibility screen with
                            // the argument 1 instead of a web page.
                            if (model.getResId() == R.drawable.ic_home_other1) {
                                RouteManager.getInstance().toLogisticsResponsibilityActivity(act, 1);
                            } else {
                                // Only ic_home_other3 and ic_home_other4 set a URL, each with the
                                // user id appended. Any other resource leaves it empty, so the
                                // isEmpty check opens nothing.
                                String url = "";
                                if (model.getResId() == R.drawable.ic_home_other3) {
                                    url = "https://www.insurance-portal.example//jsp/mn/orderCc/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId();
                                }
                                if (model.getResId() == R.drawable.ic_home_other4) {
                                    url = "https://www.insurance-portal.example//jsp/mn/orderCc/do.jsp?method=indexCc&userId=" + UserManager.getInstance().getUserModel().getId();
                                }
                                if (!StringUtils.isEmpty(url)) {
                                    RouteManager.getInstance().toNewWeb(act, url);
                                }
                            }
                        }
                    } else {
                        RouteManager.getInstance().toSignInActivity(act);
                    }
                    break;
            }
        }
    }

    //合作伙伴
    class PartnersViewHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Shows the static partners layout and ignores its bound data.
         */
        public PartnersViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void setData(Object data) {
        }

        @Override
        public void onClick(View v) {

        }
    }
}
