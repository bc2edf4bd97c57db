/*
 * Shows one payment order's details and a link that opens a chat page about it. initData reads the
 * order from the arguments, writes its fields as labelled lines into one text view and keeps the
 * order id as that view's tag, then looks up a chat address in a cached menu configuration. The
 * consult link's click handler reads that tag and address and passes both to a web fragment added
 * into the fl_content container.
 */
package com.melsavex.gamesdk.account.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotor.http.util.FastJsonTools;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.SuspendMenuBean;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.AccountPayNoteEntity;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BaseFragment {

    private TextView titleView;
    private LinearLayout orderDetailLayout;
    private TextView orderDetailText, consultText;

    /**
     * Stays empty unless the cached menu configuration has a chat entry; the click handler passes
     * it as is.
     */
    private String chatUrl = "";

    @Override
    protected String getLayoutName() {
        return "fragment_order_detail";
    }

    @Override
    protected void initView(View view) {
        titleView = getActivity().findViewById(ResourceUtils.getId(getActivity(), "tv_title"));//标题栏

        orderDetailLayout = view.findViewById(ResourceUtils.getId(getActivity(), "ll_order_detail"));
        orderDetailText = view.findViewById(ResourceUtils.getId(getActivity(), "tv_content"));
        consultText = view.findViewById(ResourceUtils.getId(getActivity(), "tv_content_consult"));

    }

    @Override
    protected void initData() {

        // Without arguments or an order, the text and its tag stay unset, and the click handler
        // then sends no order id.
        if (getArguments() != null) {
            //获取传入的对象
            AccountPayNoteEntity payNote = (AccountPayNoteEntity) getArguments().getSerializable("obj_order");

            if (payNote != null) {
                // The order id is kept as the tag so the consult click can send it to the web
                // page.
                orderDetailText.setTag(payNote.getOrderId());
                String returnText;
                // Pay state 0 reads as failed; any other value reads as success.
                if (payNote.getPayState() == 0) {
                    returnText = ResourceUtils.getString(getActivity(), "str_pay_fail");//支付失败
                } else {
                    returnText = ResourceUtils.getString(getActivity(), "str_pay_success");//"支付成功"
                }
                // Each label is a string resource followed directly by its value, with a blank
                // line between pairs; both times go through formatGmtDate.
                orderDetailText.setText("\n" + ResourceUtils.getString(getActivity(), "str_order_number")
                        + payNote.getOrderId() + "\n\n" + ResourceUtils.getString(getActivity(), "str_pay_sum") +
                        payNote.getFeeValue() + "\n\n" + ResourceUtils.getString(getActivity(), "str_pay_style") +
                        payNote.getPayChannel() + "\n\n" + ResourceUtils.getString(getActivity(), "str_commit_time") +
                        SystemUtils.formatGmtDate(payNote.getCreateTime()) + "\n\n" +
                        ResourceUtils.getString(getActivity(), "str_pay_time") + SystemUtils.formatGmtDate(payNote.getPayTime())
                        + "\n\n" + ResourceUtils.getString(getActivity(), "str_order_state") + returnText + "\n");
                // setFlags replaces every paint flag with underline alone, so anti-aliasing is
                // switched back on by the next line.
                consultText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                consultText.getPaint().setAntiAlias(true);
            }

        }

        // The menu configuration is a JSON string cached in preferences; an empty one leaves
        // chatUrl empty.
        String skipMenuStr = StringPrefs.getString("str_float_window_config", "");
        if (!StringUtils.isEmpty(skipMenuStr)) {
            List<SuspendMenuBean> menuBeanList = FastJsonTools.createJsonToListBean(skipMenuStr,
                    SuspendMenuBean.class);
            // When several menus match the chat name, the last one sets the address.
            for (SuspendMenuBean menu : menuBeanList) {
                if (menu.getName().equals(ResourceUtils.getString(getActivity(), "str_chat"))) {
                    chatUrl = StringUtils.toStr(menu.getSkipUrl());
                }
            }
        }

    }

    @Override
    protected void initEvents() {
        consultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebFragment webFragment = new WebFragment();
                Bundle data = new Bundle();
                // The order id is sent only when initData stored one as the tag.
                if (null != orderDetailText.getTag()) {
                    data.putString("str_order_id", StringUtils.toStr(orderDetailText.getTag().toString()));
                }
                data.putString("str_url_value", chatUrl);
                webFragment.setArguments(data);
                addFragment("fl_content", webFragment, "意见反馈");
            }
        });

        // An empty listener still makes the layout clickable, so taps on it are consumed here
        // rather than reaching views behind it.
        orderDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
