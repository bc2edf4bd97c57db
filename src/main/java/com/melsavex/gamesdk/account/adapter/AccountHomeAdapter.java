/*
 * Binds account home menu rows to a list. setItems swaps the list and refreshes, and getView
 * inflates or recycles one row layout, then sets the line spacers, arrow and auto-login toggle by
 * the item's style type. The toggle's listener writes both the item's checked flag and the stored
 * auto-login preference, so flipping a row changes AppPrefs at once.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.AccountHomeItemEntity;

import java.util.List;

/**
 * 用户首页适配器
 */
public final class AccountHomeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AccountHomeItemEntity> itemList;

	public AccountHomeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * The list is kept by reference. Later changes to it show up only after another
	 * notifyDataSetChanged.
	 */
	public final void setItems(final List<AccountHomeItemEntity> data) {
		itemList = data;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null or empty list counts as zero rows.
		return !StringUtils.isEmpty(itemList) ? itemList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A null entry returns convertView unchanged, which is null when no view is recycled.
		final AccountHomeItemEntity item = itemList.get(position);
		if (item == null) {
			return convertView;
		}
		View view = convertView;
		if (view == null) {
			// Inflated with no parent, so the row's root layout params from XML are not applied.
			view = inflater.inflate(ResourceUtils.getLayout(context, "lv_account_item"), null);
		}
		TextView itemName = view.findViewById(ResourceUtils.getId(context, "tv_name"));
		ImageView arrow = view.findViewById(ResourceUtils.getId(context, "iv_arrow"));
		ToggleButton automaticLogin = view.findViewById(ResourceUtils.getId(context, "tbtn_automatic_login"));
		View spaceTopLine = view.findViewById(ResourceUtils.getId(context, "line_space_top"));
		View allLine = view.findViewById(ResourceUtils.getId(context, "line_all"));
		View spaceLine = view.findViewById(ResourceUtils.getId(context, "line_space"));
		View halfLine = view.findViewById(ResourceUtils.getId(context, "line_half"));
		View bottomLine = view.findViewById(ResourceUtils.getId(context, "line_bottom"));
		// 10 dp in pixels, for example 20 px at density 2.0. It is used as the left inset for the
		// half and bottom lines.
		final int dp10 = SystemUtils.dp2px(context, 10.0F);
		// Style types are 1 to 4. Each case sets the top spacer and the full line for the recycled
		// row, and any other value changes no visibility.
		switch (item.getItemStyleType()) {
			case 1:
				spaceTopLine.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.VISIBLE);
				automaticLogin.setVisibility(View.GONE);
				allLine.setVisibility(View.VISIBLE);
				spaceLine.setVisibility(View.GONE);
				setLeftMargin(bottomLine, dp10);
				break;
			// Style 2 insets both the half and bottom lines. Style 3 insets only the half line, so
			// a recycled row keeps its earlier bottom-line margin.
			case 2:
				spaceTopLine.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
				automaticLogin.setVisibility(View.GONE);
				allLine.setVisibility(View.GONE);
				spaceLine.setVisibility(View.GONE);
				setLeftMargin(halfLine, dp10);
				setLeftMargin(bottomLine, dp10);
				break;
			case 3:
				spaceTopLine.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
				automaticLogin.setVisibility(View.GONE);
				allLine.setVisibility(View.GONE);
				spaceLine.setVisibility(View.GONE);
				setLeftMargin(halfLine, dp10);
				break;
			//自动登录Item
			case 4:
				// Style 4 leaves spaceLine as the recycled row had it and shows the toggle in
				// place of the arrow.
				spaceTopLine.setVisibility(View.GONE);
				allLine.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				setLeftMargin(halfLine, dp10);
				automaticLogin.setVisibility(View.VISIBLE);
				break;
		}
		// An empty name hides the label instead of showing blank text.
		if (StringUtils.isEmpty(item.getItemName())) {
			itemName.setVisibility(View.GONE);
		} else {
			itemName.setVisibility(View.VISIBLE);
			itemName.setText(item.getItemName());
		}
		// The old listener is removed before the state is set, so binding writes to no item. The
		// listener is then replaced, so a recycled toggle writes to the item now shown. Each change
		// also stores the auto-login preference.
		automaticLogin.setOnCheckedChangeListener(null);
		automaticLogin.setChecked(item.isChecked());
		automaticLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						item.setIsChecked(isChecked);
						AppPrefs.putBoolean("bool_automatic_login_config", isChecked);
					}
				});
		return view;
	}
	
	/**
	 * The view must sit in a RelativeLayout, or the cast fails. Sets the left margin, zeroes top,
	 * right and bottom, then reapplies the params so the change takes effect.
	 */
	private static void setLeftMargin(View view, int leftMargin) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(leftMargin, 0, 0, 0);
		view.setLayoutParams(params);
	}
}
