/*
 * Backs a list of claimable gifts in which each row shows a gift's name, its content, a surplus
 * percentage and a button that asks the server for that gift's key for the logged-in user. The
 * hosting fragment is held so the request callbacks can show and hide its progress indicator and,
 * once a key arrives, reload its records. A returned key is shown in a GameCodeDialog, and
 * anything else becomes a toast. setGifts replaces the backing list and addGifts extends it, and
 * both refresh the list view.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.account.fragment.MyGiftFragment;
import com.melsavex.gamesdk.account.widget.GameCodeDialog;
import com.melsavex.gamesdk.bean.GameGiftCodeBean;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GameCodeEntity;
import com.melsavex.gamesdk.entities.GameGiftEntity;

import java.util.List;

/**
 * 礼包列表
 *
 */
public final class GameGiftAdapter extends BaseAdapter {

	/**
	 * May be null: every request callback checks it before showing or hiding progress or reloading
	 * records.
	 */
	MyGiftFragment fragment;
	/**
	 * 礼包列表
	 */
	private List<GameGiftEntity> gifts;

	Context context;

	public GameGiftAdapter(Context consumerContext, MyGiftFragment fragment) {
		super();
		context = consumerContext;
		this.fragment = fragment;
	}

	/**
	 * 设置礼包
	 *
	 * @param gifts
	 */
	public final void setGifts(List<GameGiftEntity> gifts) {
		// Keeps the caller's list reference rather than a copy, so later addGifts calls append
		// into that same list.
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	/**
	 * 添加礼包
	 *
	 * @param gifts
	 */
	public final void addGifts(List<GameGiftEntity> gifts) {
		// Precondition: setGifts must already have supplied a non-null list, because the field
		// starts with no list here.
		this.gifts.addAll(gifts);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		if (StringUtils.isEmpty(gifts)) {
			return 0;
		} else {
			return gifts.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list is replaced or
		// extended.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		GiftCodeViewHolder holder;
		final GameGiftEntity gift = gifts.get(position);
		// A null entry skips binding and hands back the passed-in view unchanged.
		if (gift == null) return convertView;
		if (convertView == null) {
			holder = new GiftCodeViewHolder();
			// First use of a row: inflate the layout resolved by name at runtime, look each child
			// up once and cache it in the holder stored as the tag, so recycled rows skip
			// findViewById.
			convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "lv_account_item"), null);
			holder.titleText = convertView.findViewById(ResourceUtils.getId(context, "tv_content"));
			holder.subText = convertView.findViewById(ResourceUtils.getId(context, "tv_sub_content"));
			holder.arrowView = convertView.findViewById(ResourceUtils.getId(context, "iv_arrow"));
			holder.rightText = convertView.findViewById(ResourceUtils.getId(context, "tv_context_right"));
			holder.layout = convertView.findViewById(ResourceUtils.getId(context, "rl_layout"));
			holder.button = convertView.findViewById(ResourceUtils.getId(context, "btn_context_right"));
			holder.halfLine = convertView.findViewById(ResourceUtils.getId(context, "line_half"));
			holder.bottomLine = convertView.findViewById(ResourceUtils.getId(context, "line_bottom"));
			holder.allLine = convertView.findViewById(ResourceUtils.getId(context, "line_all"));
			convertView.setTag(holder);
		} else {
			holder = (GiftCodeViewHolder) convertView.getTag();
		}

		// init
		holder.halfLine.setVisibility(View.GONE);
		// Recycled rows keep their previous visibility and margins, so every separator is reset
		// here before the position rules below apply.
		holder.allLine.setVisibility(View.GONE);
		holder.bottomLine.setVisibility(View.VISIBLE);
		holder.subText.setVisibility(View.VISIBLE);

		// The bottom line's params are edited in place: by default it is 1dp high with a 10dp left
		// inset.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.bottomLine.getLayoutParams();
		lp.height = SystemUtils.dp2px(context, 1);
		lp.setMargins(SystemUtils.dp2px(context, 10), 0, 0, 0);
		holder.layout.setPadding(0, 0, 0, 0);

		// The first row shows both top lines, and the last row (unless it is also the first) drops
		// the inset so its line spans the full width. With 3 gifts, row 0 gets the top lines, row
		// 2 gets a zero margin and row 1 keeps the 10dp inset.
		if (position == 0) {
			holder.halfLine.setVisibility(View.VISIBLE);
			holder.allLine.setVisibility(View.VISIBLE);
		} else if (getCount() - 1 == position) {
			lp.setMargins(0, 0, 0, 0);
		}
		// end init

		holder.titleText.setTextColor(ResourceUtils.getColor(context, "color_2"));
		holder.subText.setTextColor(ResourceUtils.getColor(context, "color_3"));
		holder.rightText.setTextColor(ResourceUtils.getColor(context, "color_8"));

		holder.titleText.setText(gift.getGiftName());
		holder.subText.setText(gift.getGiftContent());

		holder.arrowView.setVisibility(View.INVISIBLE);
		holder.button.setVisibility(View.VISIBLE);
		// The right text is the surplus label followed by the value and "%": a surplus of 35 ends
		// in "35%".
		holder.rightText.setText(ResourceUtils.getString(context, "str_g_surplus") + gift.getGiftSurplus() + "%");
		// The listener is replaced on every bind so a click claims the gift captured for this
		// position, not a recycled row's earlier gift.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//领取礼包
				SdkHttpApi.getGiftKey(LoginCache.getUserId() + "", gift.getGiftId(), context.toString(), new RequestCallbackListener<GameGiftCodeBean>() {
					@Override
					public void onPreExecute() {
						if (null != fragment) {
							fragment.showProgress();
						}
					}

					@Override
					public void onSuccess(GameGiftCodeBean giftCode) {
						// Each completion path hides the progress indicator first, matching the
						// show in onPreExecute.
						if (null != fragment) {
							fragment.hideProgress();
						}
						if (giftCode != null) {
							// A non-empty key is shown in a dialog and the records are refreshed;
							// otherwise the server's message is toasted.
							if (!StringUtils.isEmpty(giftCode.getSecretKey())) {

								//激活码并展示
								GameCodeEntity gameCode = new GameCodeEntity(giftCode);
								GameCodeDialog dialog = new GameCodeDialog(context);
								dialog.showGameCode(gameCode);
								dialog.show();

								if (null != fragment) {
									// Reloads the fragment's records for the current user and
									// GameConfig.gameId so the new claim shows up there.
									fragment.loadRecords(LoginCache.getUserId() + "", GameConfig.gameId, 0, true);
								}
							} else {
								ToastUtils.showToast(context, giftCode.getMessage());
							}
						} else {
							// A null response body falls back to the generic packet error string.
							ToastUtils.showToast(context, ResourceUtils.getString(context, "str_g_packet_error"));
						}

					}

					@Override
					public void onCustomException(String code, String error) {
						if (null != fragment) {
							fragment.hideProgress();
						}
						ToastUtils.showToast(context, StringUtils.toStr(error));
					}

					@Override
					public void onFailure(HttpException exception) {
						if (null != fragment) {
							fragment.hideProgress();
						}
						// A null exception only hides progress, with no toast.
						if (exception != null) {
							ToastUtils.showToast(context, StringUtils.toStr(exception.getErrorMessage()));
						}
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	final class GiftCodeViewHolder {
		RelativeLayout layout;
		TextView titleText;
		TextView subText;
		TextView rightText;
		ImageView arrowView;
		Button button;
		View halfLine;
		View bottomLine;
		View allLine;
	}
}
