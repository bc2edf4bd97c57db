/*
 * Shows payment records in a list. setNotes replaces the list and addNotes appends a further batch
 * to it. getView fills one recycled row per record with the game name and time, channel, status,
 * order number and fee. Rows cache their views in a ViewHolder stored as the view tag.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.AccountPayNoteEntity;

import java.util.List;

/**
 * 消费记录
 */
public final class ConsumptionNoteAdapter extends BaseAdapter {
	private Context context;
	private List<AccountPayNoteEntity> noteList;

	public ConsumptionNoteAdapter(Context context) {
		this.context = context;
	}

	public final void setNotes(final List<AccountPayNoteEntity> notes){
		noteList = notes;
		notifyDataSetChanged();
	}
	
	/**
	 * setNotes must have been called first with a modifiable list; a null list throws here. The
	 * appended entries go into that same list object, so the caller's list grows too.
	 */
	public final void addNotes(List<AccountPayNoteEntity> notes) {
		noteList.addAll(notes);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null or empty list yields zero rows.
		if(StringUtils.isEmpty(noteList)){
			return 0;
		}else{
			return noteList.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return noteList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
 
	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		AccountPayNoteEntity item = noteList.get(position);
		if (item == null) {
			return convertView;
		}
		final ViewHolder viewHolder;
		final View view;
		// First use inflates the row and looks up each view once; recycled views get them back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "lv_consumption_note_item"), null);
			viewHolder.gameView = view.findViewById(ResourceUtils.getId(context, "tv_note_id"));
			viewHolder.orderNumberView = view.findViewById(ResourceUtils.getId(context, "tv_pay_time"));
			viewHolder.channelView = view.findViewById(ResourceUtils.getId(context, "tv_pay_channel"));
			viewHolder.statusView = view.findViewById(ResourceUtils.getId(context, "tv_pay_status"));
			viewHolder.numberView = view.findViewById(ResourceUtils.getId(context, "tv_consumption_number"));
			viewHolder.bottomLine = view.findViewById(ResourceUtils.getId(context, "line_bottom"));
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) viewHolder.bottomLine.getLayoutParams();
		// The last row's bottom line runs full width. Other rows are inset by 10, a raw pixel
		// value not converted from dp.
		if((noteList.size()-1)==position){
			lparams.leftMargin = 0;
		}else{
			lparams.leftMargin = 10;
		}
		// The game name is followed by the create time, formatted by formatGmtDate and shown grey
		// in brackets through HTML.
		viewHolder.gameView.setText(Html.fromHtml(item.getGameName() + " "
				+ "<font color=\"#BBBBBB\">("
				+ SystemUtils.formatGmtDate(item.getCreateTime())
				+ ")</font>"));
		viewHolder.channelView.setTextColor(ResourceUtils.getColor(context, "color_3"));
		viewHolder.channelView.setText(item.getPayChannel());
		// Pay state 0 shows failure; any other value shows success.
		if(item.getPayState()==0){
			viewHolder.statusView.setText(ResourceUtils.getString(context, "str_pay_fail"));
			viewHolder.statusView.setTextColor(ResourceUtils.getColor(context, "color_8"));
		}else{
			viewHolder.statusView.setText(ResourceUtils.getString(context, "str_pay_success"));
			viewHolder.statusView.setTextColor(ResourceUtils.getColor(context, "color_9"));
		}
		viewHolder.orderNumberView.setTextColor(ResourceUtils.getColor(context, "color_3"));
		// The order id and the fee follow their label strings with no separator added here.
		viewHolder.orderNumberView.setText(ResourceUtils.getString(context, "str_order_number")+item.getOrderId());
		viewHolder.numberView.setText(ResourceUtils.getString(context, "str_fee_value")+StringUtils.toStr(item.getFeeValue()));
		return view;
	}
	
	final class ViewHolder {
		TextView gameView;
		TextView orderNumberView;
		TextView channelView;
		TextView statusView;
		TextView numberView;
		View bottomLine;
	}
}
