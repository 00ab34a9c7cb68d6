/*
 * Builds the home screen: a two-column list of fixed items (banner, cargo insurance, four
 * other-insurance tiles, partners) and a ticker of news titles. onViewCreated fills the list and
 * sends banner and news requests. Replies come back as DataEvents carrying this fragment's request
 * tag and either update the banner item at position 0 or start the ticker. A background myThread
 * posts a message every 3 seconds to BitHandler on the main thread, which shows the title at index
 * and advances it with wraparound, while the ticker's click listener uses index - 1 to open the
 * title on screen.
 */
package com.up72.grainsinsurance.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.adapter.HomeAdapter;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.BannerModel;
import com.up72.grainsinsurance.model.InsuranceModel;
import com.up72.grainsinsurance.model.ItemModel;
import com.up72.grainsinsurance.model.NewsModel;
import com.up72.grainsinsurance.net.BannerEngine;
import com.up72.grainsinsurance.net.HomeNewsEngine;
import com.up72.grainsinsurance.widget.DividerItemDecoration;
import com.up72.library.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory {
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private List<BannerModel> bannerModels;
    /**
     * Replaced by the list from HOME_NEWS_SUCCESS; it stays empty until then, so the ticker click
     * returns early.
     */
    private List<NewsModel> newsModel = new ArrayList<>();

    private TextSwitcher textSwitcher;
    private BitHandler bitHandler;
    private Thread newsThread;
    private TextView textView;
    /**
     * Position of the next title BitHandler will show, shared by the handler, the thread loop and
     * the click listener.
     */
    private int index = 0;
    private BannerView bannerView;
    private List<ItemModel> itemModels = new ArrayList<>();
    private TextView tvTitle;
    private TextView tvSubTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 保险条目占一列，其余占满两列
                switch (adapter.getItemViewType(position)) {
                    // Other-insurance items take one of the two spans, so the four tiles form two
                    // rows of two; all other types take the full width.
                    case ItemModel.HOME_OTHER_INSURANCE: {
                        return 1;
                    }
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration((int) getResources().getDimension(R.dimen.space_10)));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter = new HomeAdapter(getActivity()));
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
        textSwitcher = (TextSwitcher) view.findViewById(R.id.textSwitcher);
        // loadData must run before init: the banner reply writes into itemModels.get(0), which
        // only exists once loadData has added the banner item.
        loadData();
        init();
        tvSubTitle.setOnClickListener(this);
    }

    @Override
    public View makeView() {
        textView = new TextView(getActivity());
        textView.setSingleLine();
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#424242"));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogin()){
                    if (newsModel.isEmpty()) {
                        return;
                    }
                    // index has already moved past the title on screen, so the visible title is
                    // index - 1, or the last one just after a wrap: with 3 titles, index 2 means
                    // title 1 is showing and index 0 means title 2.
                    if (index == 0) {
                        RouteManager.getInstance().toMiLiNews(getActivity(), newsModel.get(newsModel.size() - 1).getContent());
                    } else {
                        RouteManager.getInstance().toMiLiNews(getActivity(), newsModel.get(index - 1).getContent());
                    }
                }else {
                    // Logged-out users are sent to the toLogistics route instead of a news page.
                    RouteManager.getInstance().toLogistics(getActivity());
                }
            }
        });
        return textView;
    }

    @Override
    public void onDestroyView() {
        if (newsThread != null) {
            // Interrupting ends the thread's sleep, and its catch block leaves the loop.
            newsThread.interrupt();
        }
        super.onDestroyView();
    }

    private void init() {
        if (UserManager.getInstance().isLogin()){
            tvSubTitle.setVisibility(View.GONE);
        }else {
            tvSubTitle.setVisibility(View.VISIBLE);
        }
        // Both requests carry getRequestTag(), so onEventMainThread can ignore replies meant for
        // other screens.
        new BannerEngine(getRequestTag(), BannerEngine.HOME).sendRequest();
        new HomeNewsEngine(getRequestTag()).sendRequest();
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        if (event.isLogin) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            switch (event.type) {
                case GET_BANNER_SUCCESS: {
                    bannerModels = (List<BannerModel>) event.data;
                    // Fills the banner item that loadData created with null data, then redraws
                    // only that row.
                    itemModels.get(0).data = bannerModels;
                    adapter.notifyItemChanged(0);
                    break;
                }
                case HOME_NEWS_SUCCESS: {
                    newsModel = (List<NewsModel>) event.data;
                    // The switcher's views are only built once news arrives; each success creates
                    // a new handler and starts another thread.
                    textSwitcher.setFactory(this);
                    bitHandler = new BitHandler();
                    (newsThread = new myThread()).start();
                    break;
                }
                case HOME_NEWS_FAILURE: {
                    showToast(event.data.toString());
                    break;
                }
            }
        }
    }

    private void loadData() {
        itemModels.clear();
        // bannerModels is still null here and is filled in on GET_BANNER_SUCCESS.
        itemModels.add(new ItemModel(ItemModel.HOME_BANNER, bannerModels));
        itemModels.add(new ItemModel(ItemModel.HOME_CARGO_INSURANCE, null));
        itemModels.add(new ItemModel(ItemModel.HOME_OTHER_INSURANCE, new InsuranceModel(R.drawable.ic_home_other1, "人员保险")));
        itemModels.add(new ItemModel(ItemModel.HOME_OTHER_INSURANCE, new InsuranceModel(R.drawable.ic_home_other2, "零担保")));
        itemModels.add(new ItemModel(ItemModel.HOME_OTHER_INSURANCE, new InsuranceModel(R.drawable.ic_home_other3, "仓储险 : 费率低至0.08%")));
        itemModels.add(new ItemModel(ItemModel.HOME_OTHER_INSURANCE, new InsuranceModel(R.drawable.ic_home_other4, "车险 : 全国出单")));
        itemModels.add(new ItemModel(ItemModel.HOME_PARTNERS, null));
        adapter.replaceAll(itemModels);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubTitle: {
                RouteManager.getInstance().toSignInActivity(getActivity());
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Created on the main thread inside onEventMainThread, so handleMessage runs there and can
     * update the switcher.
     */
    class BitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            textSwitcher.setText(newsModel.get(index).getTitle());
            index++;
            // With 3 titles the ticker shows 0, 1, 2 and then index wraps back to 0.
            if (index == newsModel.size()) {
                index = 0;
            }
        }
    }

    private class myThread extends Thread {
        @Override
        public void run() {
            // Because the handler resets index to 0 on reaching the size, the loop keeps going
            // until interrupted; with an empty list it never runs and no message is sent.
            while (index < newsModel.size()) {
                try {
                    synchronized (this) {
                        bitHandler.sendEmptyMessage(0);
                        // Pauses 3000 ms between titles; an interrupt from onDestroyView ends the
                        // pause.
                        sleep(3000);
                    }
                } catch (InterruptedException e) {
                    // interrupted when the view goes
                    break;
                }
            }
        }

    }
}
