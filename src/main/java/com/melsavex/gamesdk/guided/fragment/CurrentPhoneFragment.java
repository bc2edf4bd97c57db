/*
 * Shows the accounts that have logged in on this device and lets the user start account recovery
 * by mail or phone. initData picks one of two modes from the arguments: a single account passed in
 * as a serialized bean, or a paged list fetched from the server through loadHistory. The list
 * footer's type is the shared paging state. loadHistory reads it to decide whether to send a
 * request and sets it before a paging request, and the response callbacks set it afterwards. A
 * scroll listener asks for the next page when the list comes to rest on its last row, and both
 * buttons open AccountBindingFragment with a code for the chosen way.
 */
package com.melsavex.gamesdk.guided.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.account.fragment.AccountBindingFragment;
import com.melsavex.gamesdk.account.widget.FootView;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.GetHistoryLoginUserBean;
import com.melsavex.gamesdk.bean.HistoryLoginUserBean;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GetHistoryLoginUserEntity;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;
import com.melsavex.gamesdk.guided.adapter.LoginHistoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentPhoneFragment extends BaseFragment{
    /**
     * 手机验证按钮
     */
    private Button phoneButton;
    /**
     * 当前手机登录账号列表
     */
    private ListView accountList;

    /**
     * Hidden when a single account is shown, and made visible when the history list is loaded.
     */
    private RelativeLayout bottomLayout;
    private TextView titleView;
    /**
     * 邮箱验证按钮
     */
    private Button mailButton;
    /**
     * 加载更多布局栏
     */
    private FootView footView;
    /**
     * 当前手机登录账号适配器
     */
    private LoginHistoryAdapter adapter;


    @Override
    protected final String getLayoutName() {
        return "fragment_account_home";
    }

    @Override
    protected final void initView(View rootView) {
        // The title is part of the hosting activity's layout, so it is looked up through the
        // activity rather than in rootView.
        titleView = this.getActivity().findViewById(ResourceUtils.getId(this.getActivity(), "tv_title"));
        accountList = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "lv_my_game"));
        bottomLayout = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "rl_bottom_item"));
        mailButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_mail"));
        phoneButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_phone"));
    }

    @Override
    protected final void initData() {
        footView = new FootView(getActivity());
        adapter = new LoginHistoryAdapter(getActivity());
        // The footer is added before setAdapter, which older Android versions require. It also
        // makes the list's getCount one larger than the adapter's, and the scroll check in
        // initEvents depends on that.
        accountList.addFooterView(footView);
        accountList.setAdapter(adapter);

        // Without arguments neither branch runs, so nothing is loaded and the bottom layout keeps
        // its layout default.
        if(null != getArguments()){
            if(null != getArguments().getSerializable("str_phone_history_by_id")){
                bottomLayout.setVisibility(View.GONE);
                HistoryLoginUserBean userBean = (HistoryLoginUserBean) getArguments().getSerializable("str_phone_history_by_id");
                if(null != userBean){
                    List<HistoryLoginUserEntity> userList = new ArrayList<HistoryLoginUserEntity>();
                    // The single bean is wrapped as a one-item list. Footer type 4 then makes
                    // loadHistory refuse every later request, so scrolling never replaces this
                    // entry.
                    userList.add(new HistoryLoginUserEntity(userBean));
                    adapter.setUsers(userList);
                    footView.setType(getActivity(), 4);
                }else{
                    ToastUtils.showToast(getActivity(), ResourceUtils.getString(this.getActivity(), "str_account_note_error"));
                }
            }else{
                // ForgetPasswordFragment opens this fragment with only the str_phone_history key,
                // so it lands here and loads the first page from offset 0.
                bottomLayout.setVisibility(View.VISIBLE);
                loadHistory(0);
            }
        }
    }

    @Override
    protected final void initEvents() {
        mailButton.setOnClickListener(createClickListener());
        phoneButton.setOnClickListener(createClickListener());
        accountList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The footer is the list's last row, so reaching it means every adapter
                        // row has been shown. For example, with 10 accounts the list count is 11,
                        // position 10 is visible, and loadHistory(10) asks for the page after
                        // them.
                        if (view.getLastVisiblePosition() == (view
                                .getCount() - 1)) {
                            loadHistory(adapter.getCount());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }


    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                AccountBindingFragment fragment = new AccountBindingFragment();
                Bundle bundle = new Bundle();
                // Code 11 is sent for the mail button and 22 for the phone button. A click from
                // any other view leaves this key out but still adds the marker below and opens the
                // fragment.
                if(id == ResourceUtils.getId(CurrentPhoneFragment.this.getActivity(), "btn_mail")){
                    bundle.putString("str_forget_password", "11");
                }
                else if(id == ResourceUtils.getId(CurrentPhoneFragment.this.getActivity(), "btn_phone")){
                    bundle.putString("str_forget_password", "22");
                }
                bundle.putString("str_found_account_ways", "str_found_account_ways");
                fragment.setArguments(bundle);
                addFragment("fl_content", fragment, "验证");
            }
        };
    }



    /**
     * 请求加载历史登录账号信息记录
     *
     * @param start 起始位置
     */
    private void loadHistory(final int start) {
        // No request is made while the footer reports type 1, which is the state set below before
        // a paging request, nor once it reports type 4, no more data, which the single account
        // also sets. Without footView nothing loads.
        if (footView != null && footView.getType() != 1 && footView.getType() != 4) {
            // Only paging requests mark the footer. The first page, start 0, shows a progress
            // dialog in onPreExecute instead, so a repeated first-page call is not blocked by the
            // footer check.
            if (start > 0) {
                footView.setType(getActivity(), 1);
            }
            SdkHttpApi.getHistoryLoginUser(start, this.toString(),
                    new RequestCallbackListener<GetHistoryLoginUserBean>() {
                        @Override
                        public void onPreExecute() {
                            if (start <= 0) {
                                showProgress();
                            }
                            super.onPreExecute();
                        }

                        @Override
                        public Map<String, Object> onAsyncPrePostParams() {
                            // If building the device key list throws, the request is cancelled and
                            // null is returned in place of the parameter map.
                            Map<String, Object> maps = super.onAsyncPrePostParams();
                            try {
                                maps.put("keys",
                                        DeviceInfo.buildDeviceKeyList());
                            } catch (Exception e) {
                                cancel();
                                return null;
                            }

                            return maps;
                        }

                        @Override
                        public void onSuccess(GetHistoryLoginUserBean t) {
                            hideProgress();
                            // A null response only hides the progress. The footer keeps whatever
                            // type it had, so after a paging request it is still 1 and the check
                            // in loadHistory keeps refusing.
                            if (t == null) {
                                return;
                            }
                            GetHistoryLoginUserEntity model = new GetHistoryLoginUserEntity(
                                    t);
                            // 没有更多数据时不再加载
                            if (StringUtils.isEmpty(model.getHistoryLoginUser())) {
                                // An empty page sets type 4, which blocks later loads. A non-empty
                                // page sets type 2, which lets the next scroll to the end request
                                // again.
                                footView.setType(getActivity(),
                                        4);
                            } else {
                                footView.setType(getActivity(),
                                        2);
                            }
                            // Offset 0 replaces the adapter's users, while any later offset
                            // appends the page to them.
                            if (start == 0) {
                                adapter.setUsers(model.getHistoryLoginUser());
                            } else {
                                adapter.addUsers(model.getHistoryLoginUser());
                            }
                        }

                        @Override
                        public void onCustomException(String code, String msg) {
                            hideProgress();
                            ToastUtils.showToast(getActivity(), StringUtils.toStr(msg));
                            // Type 3 is neither 1 nor 4, so scrolling to the end again retries the
                            // same offset.
                            footView.setType(getActivity(), 3);
                        }

                        @Override
                        public void onFailure(HttpException error) {
                            hideProgress();
                            if (error != null) {
                                ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                            }
                            footView.setType(getActivity(), 3);
                        }
                    });
        }
    }
}
