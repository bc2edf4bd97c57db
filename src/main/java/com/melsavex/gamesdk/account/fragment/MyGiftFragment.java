/*
 * Shows gift packs for the current game in a tab layout, with a second tab of the user's claim
 * records when a user id above zero is cached. initView builds one page per tab, each a list with
 * its own adapter and footer, and hands the pages and titles to the tab layout. initData loads the
 * first page of each list, and scroll listeners load further pages when a list comes to rest on
 * its last row. Paging uses the adapter's item count as the offset, and the footer's type doubles
 * as the flag that blocks overlapping requests. The record list, adapter and footer stay null when
 * no record tab is built, so initData and initEvents check before touching them.
 */
package com.melsavex.gamesdk.account.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.account.adapter.GameGiftAdapter;
import com.melsavex.gamesdk.account.adapter.GiftNoteAdapter;
import com.melsavex.gamesdk.account.widget.FootView;
import com.melsavex.gamesdk.account.widget.TabLayoutView;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.GameGiftBean;
import com.melsavex.gamesdk.bean.GameGiftRecordBean;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GameGiftEntity;
import com.melsavex.gamesdk.entities.GuidedViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包
 */
public class MyGiftFragment extends BaseFragment {

    private TextView titleView;

    private TabLayoutView tabLayout;

    private RelativeLayout tabContainer;
    /**
     * tabLayout Title数据源
     */
    private ArrayList<String> tabTitles;
    /**
     * tabLayout page内容
     */
    private ArrayList<View> pageViews;

    /**
     * 礼包列表View
     */
    private ListView giftListView;

    /**
     * 礼包适配器
     */
    private GameGiftAdapter giftAdapter;

    /**
     * 礼包记录列表View
     */
    private ListView recordListView;
    /**
     * 礼包记录适配器
     */
    private GiftNoteAdapter recordAdapter;

    /**
     * 页角
     */
    private FootView recordFootView;

    /**
     * 页角
     */
    private FootView giftFootView;

    private List<String> autoDatas = new ArrayList<>();

    // tabLayout page内容
    private List<View> autoViews = new ArrayList<>();


    @Override
    protected String getLayoutName() {
        return "fragment_web";
    }

    @Override
    protected void initView(View view) {
        titleView = getActivity().findViewById(ResourceUtils.getId(getActivity(), "tv_title"));//标题栏
        tabContainer = view.findViewById(ResourceUtils.getId(getActivity(), "rl_tab_view"));

        // The tab layout is created in code and added to the container found in the fragment's
        // layout.
        tabLayout = new TabLayoutView(view.getContext());
        if (tabLayout != null) {
            tabContainer.addView(tabLayout);
        }

        tabTitles = new ArrayList();
        pageViews = new ArrayList();

        // The descriptor is taken from the tab layout, filled with pages and names below, and set
        // back before populateTabs builds the tabs.
        GuidedViewState descriptor = tabLayout.getDescriptor();

        tabTitles.add(ResourceUtils.getString(getActivity(), "str_gift_list"));
        // The record tab appears only for a cached user id above zero.
        if (LoginCache.getUserId() > 0) {
            tabTitles.add(ResourceUtils.getString(getActivity(), "str_gift_record"));
        }

        // Each title is matched against the same string resources to pick its page, so pageViews
        // stays in step with tabTitles.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (tabTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_gift_list"))){
                // Both pages reuse the same list layout, and each gets its own list, adapter and
                // footer view.
                View pageView = LayoutInflater.from(getActivity()).inflate(
                        ResourceUtils.getLayout(getActivity(), "fragment_account_home"), null);
                giftListView = pageView
                        .findViewById(ResourceUtils.getId(getActivity(), "lv_my_game"));
                giftAdapter = new GameGiftAdapter(getActivity(), this);

                giftFootView = new FootView(getActivity());
                // The footer is added before setAdapter, and its row counts in the list's
                // getCount.
                giftListView.addFooterView(giftFootView);

                giftListView.setAdapter(giftAdapter);
                autoViews.add(pageView);
                pageViews.add(pageView);
            }else if (tabTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_gift_record"))){
                View pageView = LayoutInflater.from(getActivity()).inflate(
                        ResourceUtils.getLayout(getActivity(), "fragment_account_home"), null);
                recordListView = pageView
                        .findViewById(ResourceUtils.getId(getActivity(), "lv_my_game"));
                recordAdapter = new GiftNoteAdapter(getActivity());

                recordFootView = new FootView(getActivity());
                recordListView.addFooterView(recordFootView);
                recordListView.setAdapter(recordAdapter);
                autoViews.add(pageView);
                pageViews.add(pageView);
            }
        }

        descriptor.setViews(pageViews);
        descriptor.setNames(tabTitles);
        tabLayout.setDescriptor(descriptor);
        tabLayout.populateTabs();
    }

    @Override
    protected void initData() {
        // Offsets come from the adapters' counts, which are zero on a fresh view, so both calls
        // ask for a first page.
        loadGifts(GameConfig.gameId, giftAdapter.getCount());
        if (LoginCache.getUserId() > 0) {
            // isPage is false, so later-page calls from here set the footer's blocking type.
            loadRecords(LoginCache.getUserId() + "", GameConfig.gameId, recordAdapter.getCount(), false);
        }
    }

    @Override
    protected void initEvents() {
        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state loads; a fling ends in idle, so loading waits until
                // scrolling stops.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the footer row, so this holds only when the footer
                        // itself is in view.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // The offset is the number of gifts already held: with 20 loaded, the
                            // next request starts at 20.
                            loadGifts(GameConfig.gameId, giftAdapter.getCount());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //list行动作
        giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row gives null from the wrapping adapter's getItem, and the
                // check skips it.
                GameGiftEntity game = (GameGiftEntity) parent.getAdapter().getItem(position);
                if (game != null) {
                    openUrl("manhuaren://class/com.ilike.cartoon.activities.game.GamePacketDetailActivity/STR_GIFT_ID="
                            + game.getGiftId());
                }
            }
        });

        // The record list exists only when initView built the record tab.
        if (recordListView != null) {
            //list行动作
            recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                // Same rule as the gift list: the offset is the count of records
                                // the adapter holds.
                                loadRecords(LoginCache.getUserId() + "", GameConfig.gameId, recordAdapter.getCount(), false);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }


    /**
     * 获取礼包
     *
     * @param offsetNum
     */
    private void loadGifts(final String gameId, final int offsetNum) {
        // Returns while the footer reports type 1, the value this method passes to setType before
        // a later-page request, so repeated idle scrolls do not stack requests.
        if (giftFootView == null || giftFootView.getType() == 1) {
            return;
        }

        // With 20 gifts held, offset 20 sets type 1 here, and until a response sets type 2, 3 or 4
        // further calls return at the guard; a first-page call never sets it.
        if (offsetNum > 0) {// 第一页的数据不设置页脚
            giftFootView.setType(getActivity(), 1);

        }
        // The fragment's toString is passed as the request tag.
        SdkHttpApi.getGiftCenter(gameId, offsetNum, toString(), new RequestCallbackListener<List<GameGiftBean>>() {
            @Override
            public void onPreExecute() {
                // Progress is shown only for the first page; later pages rely on the footer.
                if (offsetNum <= 0) {
                    showProgress();
                }
                super.onPreExecute();
            }

            @Override
            public void onSuccess(List<GameGiftBean> gameGiftBeanList) {
                hideProgress();
                // A null or empty list sets state 4, and a non-empty one sets state 2.
                if (gameGiftBeanList == null) {
                    giftFootView.setType(getActivity(), 4);
                    return;
                }

                //总番数页角且点击不可用
                if (StringUtils.isEmpty(gameGiftBeanList)) {
                    giftFootView.setType(getActivity(), 4);
                } else {
                    giftFootView.setType(getActivity(), 2);
                }
                // Each bean is wrapped in a GameGiftEntity before it reaches the adapter.
                List<GameGiftEntity> gameGifts = new ArrayList<GameGiftEntity>();
                for (GameGiftBean gameGiftBean : gameGiftBeanList) {
                    gameGifts.add(new GameGiftEntity(gameGiftBean));
                }
                // Offset 0 replaces the adapter's contents, and any other offset appends to them.
                if (offsetNum == 0) {
                    giftAdapter.setGifts(gameGifts);
                } else {
                    giftAdapter.addGifts(gameGifts);
                }
            }

            @Override
            public void onCustomException(String errorNo, String strMsg) {
                hideProgress();
                ToastUtils.showToast(getActivity(), StringUtils.toStr(strMsg));
                // Errors set type 3, which the guard does not block, so the next idle scroll at
                // the bottom tries again.
                giftFootView.setType(getActivity(), 3);
            }

            @Override
            public void onFailure(HttpException error) {
                hideProgress();
                // A toast needs both an error and a message, but the footer changes either way.
                if (error != null && null != error.getErrorMessage()) {
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                }
                giftFootView.setType(getActivity(), 3);
            }
        });

    }

    /**
     * 获取交换礼包信息
     *
     * @param userId
     * @param isPage
     */
    public void loadRecords(String userId, String gameId, final int offsetNum, final boolean isPage) {
        // Same guard as loadGifts: type 1 means a later page is still loading.
        if (recordFootView == null || recordFootView.getType() == 1) {
            return;
        }
        // A call with isPage true skips setting type 1, so it does not block other calls while it
        // runs.
        if (!isPage && offsetNum > 0) {// 第一页的数据不设置页脚
            recordFootView.setType(getActivity(), 1);
        }
        // No progress dialog is shown for records, on the first page or later ones.
        SdkHttpApi.getGiftRecord(userId, gameId, offsetNum, toString(), new RequestCallbackListener<List<GameGiftRecordBean>>() {
            @Override
            public void onSuccess(List<GameGiftRecordBean> gameGiftRecordBeanList) {
                if (gameGiftRecordBeanList == null) {
                    recordFootView.setType(getActivity(), 4);
                    return;
                }

                //总番数页角且点击不可用
                if (StringUtils.isEmpty(gameGiftRecordBeanList)) {
                    recordFootView.setType(getActivity(), 4);
                } else {
                    recordFootView.setType(getActivity(), 2);
                }

                // Record beans use their own GameGiftEntity constructor, so both adapters get the
                // same entity type.
                List<GameGiftEntity> gameGift = new ArrayList<GameGiftEntity>();
                for (GameGiftRecordBean recordBean : gameGiftRecordBeanList) {
                    gameGift.add(new GameGiftEntity(recordBean));
                }

                // Offset 0 replaces the records, and any other offset appends to them.
                if (offsetNum == 0) {
                    recordAdapter.setGifts(gameGift);
                } else {
                    recordAdapter.addGifts(gameGift);
                }
            }

            @Override
            public void onCustomException(String errorNo, String strMsg) {
                ToastUtils.showToast(getActivity(), StringUtils.toStr(strMsg));
                // Errors set type 3, leaving later scrolls free to request again.
                recordFootView.setType(getActivity(), 3);
            }

            @Override
            public void onFailure(HttpException error) {
                if (error != null && null != error.getErrorMessage()) {
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                }
                recordFootView.setType(getActivity(), 3);
            }
        });

    }


}
