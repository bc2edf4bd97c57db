/*
 * Builds the floating UI in code: a button and a hidden menu column inside one vertical layout,
 * added straight to the WindowManager. The menu items are rebuilt from the saved JSON config on
 * every tap. floatView guards against adding a second window. openMenu turns one config entry into
 * an AccountActivity intent.
 */
package com.melsavex.gamesdk.account.widget.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotor.http.util.FastJsonTools;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.bean.SuspendMenuBean;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.util.List;

/**
 * 悬浮窗: a small floating button over the game while a user is logged in. A tap lists the
 * entries of the float menu config that initializeSDK saved; each opens AccountActivity on its
 * screen, or on the feedback page with the entry's URL.
 */
public final class AccountWindowManager {

	/** The floating view while it is shown, else null. */
	static View floatView;

	public static void show(Context context) {
		if (floatView != null) {
			return;
		}
		// The application context is used because the window is not tied to any activity.
		final Context appContext = context.getApplicationContext();
		final LinearLayout layout = new LinearLayout(appContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout menuLayout = new LinearLayout(appContext);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setVisibility(View.GONE);
		ImageView button = new ImageView(appContext);
		button.setId(ResourceUtils.getId(appContext, "iv_float_window"));
		button.setImageResource(ResourceUtils.getDrawableId(appContext, "icon_float_window"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on each tap, so a config saved after show still appears.
				menuLayout.removeAllViews();
				String config = StringPrefs.getString("str_float_window_config", "");
				// An empty or unparseable config gives null and no items, but the tap still
				// toggles the empty column.
				List<SuspendMenuBean> menus = StringUtils.isEmpty(config) ? null
						: FastJsonTools.createJsonToListBean(config, SuspendMenuBean.class);
				if (menus != null) {
					for (final SuspendMenuBean menu : menus) {
						TextView item = new TextView(appContext);
						item.setText(menu.getName());
						item.setTextColor(ResourceUtils.getColor(appContext, "color_7"));
						item.setBackgroundColor(ResourceUtils.getColor(appContext, "color_9"));
						item.setPadding(24, 16, 24, 16);
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openMenu(appContext, menu);
							}
						});
						menuLayout.addView(item);
					}
				}
				// Each tap flips the menu between hidden and shown.
				menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		layout.addView(button);
		layout.addView(menuLayout);

		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and either type
		// needs the overlay permission; FLAG_NOT_FOCUSABLE leaves key input with the game.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
		// floatView is set only after addView returns, so a failed addView leaves it null and the
		// next show tries again.
		floatView = layout;
	}

	/**
	 * A module entry names its screen in moduleRouteParams; any other entry is a web page.
	 */
	static void openMenu(Context context, SuspendMenuBean menu) {
		Intent intent = new Intent(context, AccountActivity.class);
		// NEW_TASK is needed because the context may be the application context, which has no task
		// to start into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A non-empty moduleRouteParams is passed through unchanged as the screen tag; otherwise
		// the entry's skip URL travels in str_url_key.
		if (!StringUtils.isEmpty(menu.getModuleRouteParams())) {
			intent.putExtra("fragmentTag", menu.getModuleRouteParams());
		} else {
			intent.putExtra("fragmentTag", "意见反馈");
			intent.putExtra("str_url_key", menu.getSkipUrl());
		}
		context.startActivity(intent);
	}
}
