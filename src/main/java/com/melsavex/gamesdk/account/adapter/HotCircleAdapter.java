/*
 * Lists popular game circles. setCircles swaps the list, and getView fills a recycled row with the
 * game icon loaded by Picasso, the name, the detail and the added count. Spacing depends on
 * position: the first row gets extra top margin on the icon, and the last row drops its bottom
 * padding and has no divider inset.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.GameHotCircleEntity;

import java.util.List;

/**
 * 热门圈子适配器
 */
public final class HotCircleAdapter extends BaseAdapter {
	private List<GameHotCircleEntity> circleList;
	private Context context;

	public HotCircleAdapter(Context context) {
		this.context = context;
	}

	public final void setCircles(final List<GameHotCircleEntity> circles) {
		circleList = circles;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null or empty list yields zero rows.
		if (StringUtils.isEmpty(circleList)) {
			return 0;
		}else{
			return circleList.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final GameHotCircleEntity item = circleList.get(position);
		// A null entry returns convertView, which may be null.
		if (item == null) {
			return convertView;
		}
		final ViewHolder viewHolder;
		final View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Rows use the "view_account_head" layout; the lookups run only when a new view is
			// inflated.
			view = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(context, "view_account_head"), null);
			viewHolder.headView = view.findViewById(ResourceUtils.getId(context, "iv_head"));
			viewHolder.moreArrow = view.findViewById(ResourceUtils.getId(context, "iv_down_more"));
			viewHolder.circleLayout = view.findViewById(ResourceUtils.getId(context, "rl_game_circle"));
			viewHolder.titleLayout = view.findViewById(ResourceUtils.getId(context, "rl_game_title"));
			viewHolder.titleView = view.findViewById(ResourceUtils.getId(context, "tv_game_title"));
			viewHolder.contentView = view.findViewById(ResourceUtils.getId(context, "tv_game_content"));
			viewHolder.circleNumView = view.findViewById(ResourceUtils.getId(context, "tv_circle_num"));
			viewHolder.bottomLine = view.findViewById(ResourceUtils.getId(context, "v_line_bottom"));
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.moreArrow.setVisibility(View.VISIBLE);
		viewHolder.bottomLine.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) viewHolder.bottomLine.getLayoutParams();
		RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) viewHolder.headView.getLayoutParams();
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) viewHolder.contentView.getLayoutParams();
		// dp5 is 5 dp and dp10 is 10 dp, e.g. 10 px and 20 px at density 2.0.
		int dp5 = SystemUtils.dp2px(context, 5.0F);
		int dp10 = SystemUtils.dp2px(context, 10.0F);
		viewHolder.circleLayout.setPadding(0, 0, 0, dp5);
		contentParams.setMargins(0, 0, 0, dp5);
		// Only the first row gets a dp5 top margin on the icon; all rows get a dp10 left margin.
		if (position == 0) {
			headParams.setMargins(dp10, dp5, 0, 0);
		} else {
			headParams.setMargins(dp10, 0, 0, 0);
		}
		// For the last row, for example position 4 of 5, padding drops to zero and the divider
		// runs from the left edge. Other rows keep dp5 bottom padding and a dp10 divider inset.
		if ((getCount() - 1) == position) {
			viewHolder.circleLayout.setPadding(0, 0, 0, 0);
			lineParams.setMargins(0, dp5, 0, 0);
		} else {
			viewHolder.circleLayout.setPadding(0, 0, 0, dp5);
			lineParams.setMargins(dp10, dp5, 0, 0);
		}
		viewHolder.headView.setVisibility(View.VISIBLE);
		// The count badge gets its oval background and a 30 dp right margin on each bind.
		viewHolder.circleNumView.setBackgroundDrawable(ResourceUtils.getDrawable(context, "icon_red_oval"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.circleNumView.getLayoutParams();
		params.setMargins(0, 0, SystemUtils.dp2px(context, 30.0F), 0);
		viewHolder.circleNumView.setLayoutParams(params);
		// The same default drawable shows while the icon loads and when loading fails.
		Picasso.with(context).load(item.getGameIcon()).placeholder(ResourceUtils.getDrawableId(context, "mhr_ic_default")).error(ResourceUtils.getDrawableId(context, "mhr_ic_default")).into(viewHolder.headView);
		viewHolder.titleView.setText(item.getGameName());
		viewHolder.contentView.setText(item.getGameDetail());
		// Appending an empty string converts the count to text before it is set.
		viewHolder.circleNumView.setText(item.getAddedNumber() + "");
		return view;
	}

	/**
	 * Views are looked up once per inflated row and kept as that row's tag.
	 */
	final class ViewHolder {
		ImageView headView;
		ImageView moreArrow;
		TextView titleView;
		TextView contentView;
		TextView circleNumView;
		RelativeLayout titleLayout;
		RelativeLayout circleLayout;
		View bottomLine;
	}
}
