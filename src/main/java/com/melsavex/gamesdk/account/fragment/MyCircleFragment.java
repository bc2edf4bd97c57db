/*
 * Shows the player's game circle screen: a list whose header holds the circle and its posts, with
 * hot circles from an adapter below it. initView builds the header, finds its views and attaches
 * it and the adapter to the list. initData requests the circle info for the logged-in user and the
 * current game, and the success callback fills the header rows and hands the hot circles to the
 * adapter. Taps on header rows, list rows and the more button all go through openUrl, with deep
 * links built from ids in the loaded data. initView has to run before initEvents and before any
 * response arrives, since both use the views it looks up.
 */
package com.melsavex.gamesdk.account.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.account.adapter.HotCircleAdapter;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.GameCircleBean;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GameCircleEntity;
import com.melsavex.gamesdk.entities.GameCirclePostEntity;
import com.melsavex.gamesdk.entities.GameHotCircleEntity;

import java.util.List;

/**
 * 我的圈子
 */
public class MyCircleFragment extends BaseFragment {

    private TextView titleView;

    /**
     * 圈子列表View
     */
    private ListView circleListView;

    LinearLayout circleContainer;
    TextView moreButton;
    TextView itemTitle;

    /**
     * 热门圈子适配器
     */
    HotCircleAdapter hotCircleAdapter;

    /**
     * 头部视图
     */
    private View headerView;


    @Override
    protected String getLayoutName() {
        return "fragment_account_home";
    }

    @Override
    protected void initView(View view) {

        // Looked up in the hosting activity's layout, not in this fragment's view.
        titleView = getActivity().findViewById(ResourceUtils.getId(getActivity(), "tv_title"));// 标题栏

        // The header is inflated once per fragment instance and reused by later initView calls,
        // unless it still belongs to the list of a view that was destroyed.
        if (headerView == null || headerView.getParent() != null) {
            headerView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayout(getActivity(),
                            "view_circle_head"),
                    null, false);
        }

        // The list comes from the fragment's own layout, while the three views below are found
        // inside headerView, so they can be filled before the header is attached.
        circleListView = view
                .findViewById(ResourceUtils.getId(getActivity(), "lv_my_game"));

        circleContainer = headerView.findViewById(ResourceUtils.getId(getActivity(), "ll_circle_layout"));
        moreButton = headerView.findViewById(ResourceUtils.getId(getActivity(), "tv_circle_more"));
        itemTitle = headerView.findViewById(ResourceUtils.getId(getActivity(), "tv_circle_item"));


        // A new adapter is made on every initView, so a rebuilt view starts with no hot circles
        // until the next response.
        hotCircleAdapter = new HotCircleAdapter(getActivity());


        // The header is added before setAdapter, which older Android versions require; the list
        // then wraps the adapter so the header takes position 0 and every item position shifts by
        // one.
        circleListView.addHeaderView(headerView);
        circleListView.setAdapter(hotCircleAdapter);

    }

    @Override
    protected void initData() {
        // The numeric user id becomes a string by concatenation, and the fragment's toString is
        // sent as the request tag.
        loadCircleAll(LoginCache.getUserId() + "", GameConfig.gameId, this.toString());
    }

    @Override
    protected void initEvents() {

        //list行动作
        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, so getItem goes through the list's wrapping adapter;
                // for position 0 it returns the header's data, which is null because addHeaderView
                // was given none, and the null check skips that tap.
                GameHotCircleEntity gameHotCircleEntity = (GameHotCircleEntity) parent.getAdapter().getItem(position);
                if (gameHotCircleEntity != null) {
                    // The hot circle's game id is used as the club id value in the deep link.
                    openUrl("manhuaren://class/com.ilike.cartoon.activities.CircleContentsActivity/STR_CLUB_ID="
                            + gameHotCircleEntity.getGameId());
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("manhuaren://class/com.ilike.cartoon.activities.game.GameCircleListActivity");
            }
        });


    }


    /**
     * 获取圈子信息
     *
     * @param userId
     * @param gameId
     * @param tag
     */
    private void loadCircleAll(String userId, String gameId, String tag) {

        // Progress is shown before the request, and each of the three callbacks below hides it
        // again.
        SdkHttpApi.getClubInfo(userId, gameId, tag, new RequestCallbackListener<GameCircleBean>() {
            @Override
            public void onPreExecute() {

                showProgress();

                super.onPreExecute();
            }

            @Override
            public void onSuccess(final GameCircleBean gameCircleBean) {
                hideProgress();

                // A null body only hides progress, leaving the header rows and the adapter as they
                // were.
                if (gameCircleBean == null) {
                    return;
                }
                final GameCircleEntity gameCircleEntity = new GameCircleEntity(gameCircleBean);

                // Old rows are cleared first so a repeated load rebuilds the block instead of
                // appending to it.
                circleContainer.removeAllViews();
                final List<GameCirclePostEntity> list = gameCircleEntity.getGameCirclePostEntityList();
                // When the post list is empty by StringUtils.isEmpty, the whole block is hidden,
                // including the row for the circle itself.
                if (!StringUtils.isEmpty(list)) {
                    circleContainer.setVisibility(View.VISIBLE);
                    // 第一行为圈子本身，其后为帖子
                    for (int row = 0; row < list.size() + 1; row++) {
                        // Each row inflates a fresh item view; row r above 0 shows post r - 1, so
                        // with 3 posts the rows run 0 to 3 and row 2 shows list index 1.
                        final View itemView = LayoutInflater.from(getActivity()).inflate(
                                ResourceUtils.getLayout(getActivity(), "lv_account_item"), null);
                        ImageView logoImageView = itemView.findViewById(ResourceUtils.getId(getActivity(), "iv_icon"));
                        ImageView arrowImageView = itemView.findViewById(ResourceUtils.getId(getActivity(), "iv_arrow"));
                        TextView titleTextView = itemView.findViewById(ResourceUtils.getId(getActivity(), "tv_name"));
                        TextView spaceTextView = itemView.findViewById(ResourceUtils.getId(getActivity(), "tv_context_right"));
                        View lineSpaces = itemView.findViewById(ResourceUtils.getId(getActivity(), "line_space"));
                        View lineBottom = itemView.findViewById(ResourceUtils.getId(getActivity(), "line_bottom"));
                        RelativeLayout rl_layout = itemView.findViewById(ResourceUtils.getId(getActivity(), "rl_layout"));

                        lineSpaces.setVisibility(View.GONE);

                        logoImageView.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.VISIBLE);
                        // This padding is replaced two lines below, which leaves only a 10dp right
                        // padding on the one-line, end-ellipsized title.
                        titleTextView.setPadding(0, 0, 0, 0);
                        titleTextView.setSingleLine(true);

                        titleTextView.setMaxLines(1);
                        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        titleTextView.setPadding(0, 0, SystemUtils.dp2px(getActivity(), 10.0f), 0);
                        arrowImageView.setVisibility(View.VISIBLE);
                        lineBottom.setBackgroundColor(Color.parseColor("#d3effb"));
                        // Row 0 describes the circle: background drawable, white arrow icon, club
                        // name and member count, and no bottom divider.
                        if (row == 0) {
                            rl_layout.setBackgroundDrawable(getActivity().getResources().getDrawable
                                    (ResourceUtils.getDrawableId(getActivity(), "bg_circle_layout")));
                            arrowImageView.setImageResource(ResourceUtils.getDrawableId(getActivity(), "icon_down_white"));
                            titleTextView.setText(gameCircleEntity.getClubName());
                            titleTextView.setTextColor(ResourceUtils.getColor(getActivity(), "color_2"));
                            spaceTextView.setVisibility(View.VISIBLE);
                            spaceTextView.setText(gameCircleEntity.getClubPeopleNumber());
                            spaceTextView.setTextColor(0xffffffff);
                            lineBottom.setVisibility(View.GONE);
                        } else {
                            // Post rows get an opaque white background, a blue arrow, a visible
                            // divider and no right-hand text.
                            rl_layout.setBackgroundColor(0xffffffff);
                            arrowImageView.setImageResource(ResourceUtils.getDrawableId(getActivity(), "icon_down_blue"));
                            titleTextView.setText(list.get(row - 1).getPostTitle());
                            // The post id is kept on the title view, but the click handler reads
                            // the id from the list by row index.
                            titleTextView.setTag(list.get(row - 1).getPostId());
                            titleTextView.setTextColor(ResourceUtils.getColor(getActivity(), "color_9"));

                            spaceTextView.setVisibility(View.GONE);
                            lineBottom.setVisibility(View.VISIBLE);
                        }

                        // The row index is stored as the item view's tag so one click handler
                        // shape can tell the circle row from post rows.
                        itemView.setTag(row);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // setTag(row) autoboxes through Integer.valueOf, which caches
                                // small values, so the reference comparison with
                                // Integer.valueOf(0) matches row 0.
                                if (itemView.getTag() == Integer.valueOf(0)) {
                                    openUrl("manhuaren://class/com.ilike.cartoon.activities.CircleContentsActivity/STR_CLUB_ID="
                                            + gameCircleEntity.getClubId());
                                } else {
                                    // Other rows turn the tag back into an int and subtract one to
                                    // reach the post: tag 3 opens list index 2.
                                    openUrl("manhuaren://class/com.ilike.cartoon.activities.TopicDetailActivity/STR_TOPIC_DETAIL_ATY_ID="
                                            + list.get(StringUtils.toInt(itemView.getTag()) - 1).getPostId());
                                }
                            }
                        });
                        // 添加View
                        circleContainer.addView(itemView);
                    }
                } else {
                    circleContainer.setVisibility(View.GONE);
                }

                // Hot circles are replaced in the adapter whether or not the post block was shown.
                hotCircleAdapter.setCircles(gameCircleEntity.getGameHotCircleEntityList());

                if (hotCircleAdapter.getCount() > 0) {
                    // The heading is only ever made visible here; an empty result does not hide it
                    // again.
                    itemTitle.setVisibility(View.VISIBLE);
                }

                // The more button needs at least three hot circles; INVISIBLE rather than GONE
                // keeps its space in the header.
                if (hotCircleAdapter.getCount() > 2) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * 系统异常
             * @param errorNo
             * @param strMsg
             */
            @Override
            public void onCustomException(String errorNo, String strMsg) {
                hideProgress();
                ToastUtils.showToast(getActivity(), StringUtils.toStr(strMsg));
            }

            @Override
            public void onFailure(HttpException error) {
                hideProgress();
                // Here the toast depends only on the error being non-null; the message is passed
                // through toStr.
                if (error != null) {
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                }
            }
        });

    }


}
