/*
 * List footer that shows one of four loading states, or hides itself. setType maps 1 to loading, 2
 * to success, 3 to error and 4 to no more. Any other value, including the -1 set during
 * construction, hides both children. Every visible state uses a string resource from the given
 * context.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;

public class FootView extends RelativeLayout {
	
	private View rootView;
	private ProgressBar progressBar;
	private TextView loadingText;
	
	/**
	 * This holds the last code passed to setType, including codes outside 1 to 4, which fall to
	 * the hidden case.
	 */
	private int type;
	public int getType() {
		return this.type;
	}
	
	public final void setType(Context context, int type) {
		this.type = type;
		switch (type) {
		case 1: // 正在加载
			this.progressBar.setVisibility(View.VISIBLE);
			this.loadingText.setVisibility(View.VISIBLE);
			this.loadingText.setText(ResourceUtils.getString(context, "str_load_ing"));
			break;
			
		case 2: // 加载成功
			this.progressBar.setVisibility(View.GONE);
			this.loadingText.setVisibility(View.VISIBLE);
			this.loadingText.setText(ResourceUtils.getString(context, "str_load_success"));
			break;
			
		case 3: // 加载错误
			this.progressBar.setVisibility(View.GONE);
			this.loadingText.setVisibility(View.VISIBLE);
			this.loadingText.setText(ResourceUtils.getString(context, "str_load_error"));
			break;
			
		case 4: // 无更多
			this.progressBar.setVisibility(View.GONE);
			this.loadingText.setVisibility(View.VISIBLE);
			this.loadingText.setText(ResourceUtils.getString(context, "str_load_not_more"));
			break;

		// INVISIBLE rather than GONE, so the footer keeps its height while hidden.
		default: // -1, 隐藏
			this.progressBar.setVisibility(View.INVISIBLE);
			this.loadingText.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public FootView(Context context) {
		super(context);
		initView(context);
	}
	
	public FootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 描述：初始化view.
	 * @param context the context
	 */
	private void initView(Context context) {
		if(this.rootView == null) {
			// Inflating with this as the parent attaches view_foot to the FootView itself. The
			// result is the FootView, so the later lookups search its children.
			this.rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "view_foot"), this);
		}
		this.progressBar = this.rootView.findViewById(ResourceUtils.getId(context, "pb_loading"));
		this.loadingText = this.rootView.findViewById(ResourceUtils.getId(context, "tv_loading"));
		setType(context, -1);
	}
	
}
