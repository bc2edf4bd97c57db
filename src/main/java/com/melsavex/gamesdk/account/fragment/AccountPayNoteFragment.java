/*
 * Shows the user's consumption records as a paged list with a loading footer, and opens an order
 * detail screen when a record is tapped. initData attaches the footer and adapter, then loads from
 * offset 0; scrolling to the bottom loads the next page using the adapter's current count as the
 * offset. The footer's type holds the paging state: 1 while a further page loads, 2 after a page
 * with records, 3 after a server error and 4 after an empty page.
 */
package com.melsavex.gamesdk.account.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.account.adapter.ConsumptionNoteAdapter;
import com.melsavex.gamesdk.account.widget.FootView;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.AccountPayNoteBean;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.AccountPayNoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class AccountPayNoteFragment extends BaseFragment {

    private TextView titleView;
    private ListView orderListView;
    private ConsumptionNoteAdapter adapter;
    private FootView footView;

    @Override
    protected final String getLayoutName() {
        return "fragment_account_home";
    }

    @Override
    protected final void initView(View root) {
        titleView = getActivity().findViewById(ResourceUtils.getId(getActivity(), "tv_title"));
        orderListView = root.findViewById(ResourceUtils.getId(getActivity(), "lv_my_game"));
        // The cast needs the list's parent in fragment_account_home to be a RelativeLayout; it
        // adds a 10dp top margin to the list.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) orderListView.getLayoutParams();
        layoutParams.setMargins(0, SystemUtils.dp2px(getActivity(), 10f), 0, 0);
    }

    @Override
    protected final void initData() {
        adapter = new ConsumptionNoteAdapter(getActivity());
        footView = new FootView(getActivity());
        // The footer is added before setAdapter, so it becomes the list's last position.
        orderListView.addFooterView(footView);
        orderListView.setAdapter(adapter);
        loadData(0);
    }

    @Override
    protected final void initEvents() {
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The view's count includes the footer, so reaching the footer triggers a
                        // load. With 10 notes the count is 11, the last visible position is 10,
                        // and loadData(10) follows.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadData(adapter.getCount());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountPayNoteEntity item = (AccountPayNoteEntity) parent.getItemAtPosition(position);
                // Tapping the footer lands here, because its item is null.
                if (item == null) {
                    return;
                }
                OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
                Bundle bundle = new Bundle();
                // The tapped entity travels to OrderDetailFragment in its arguments under
                // "obj_order".
                bundle.putSerializable("obj_order", item);
                orderDetailFragment.setArguments(bundle);
                addFragment("fl_content", orderDetailFragment, "订单详情");
            }
        });
    }

    private void loadData(final int start) {
        // footer state 1 is set while a further page is loading
        if (footView != null && footView.getType() != 1) {
            // The first load (start 0) leaves the footer alone and shows the progress dialog
            // instead.
            if (start > 0) {
                footView.setType(getActivity(), 1);
            }
            SdkHttpApi.getOrders(start, toString(), new StringRequestCallbackListener<List<AccountPayNoteBean>>() {
                @Override
                public void onPreExecute() {
                    if (start <= 0) {
                        showProgress();
                    }
                    super.onPreExecute();
                }

                @Override
                public void onSuccess(List<AccountPayNoteBean> payNoteBeans) {
                    hideProgress();
                    if (!StringUtils.isEmpty(payNoteBeans)) {
                        footView.setType(getActivity(), 2);
                        List<AccountPayNoteEntity> list = new ArrayList<>();
                        for (AccountPayNoteBean item : payNoteBeans) {
                            list.add(new AccountPayNoteEntity(item));
                        }
                        // Offset 0 replaces the notes and any other offset appends them, so a
                        // reload from 0 does not duplicate rows.
                        if (start == 0) {
                            adapter.setNotes(list);
                        } else {
                            adapter.addNotes(list);
                        }
                    } else {
                        // Type 4 does not block loading, so each later scroll to the bottom asks
                        // the server again.
                        footView.setType(getActivity(), 4);
                    }
                }

                @Override
                public void onCustomException(String code, String message) {
                    hideProgress();
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(message));
                    // An error also leaves the footer unblocked, so the next scroll to the bottom
                    // retries from the same offset.
                    footView.setType(getActivity(), 3);
                }
            });
        }
    }

}
