/*
 * Lists phone area codes by reusing the account item row layout with the arrow, sub-content and
 * extra lines hidden. Rows are grouped by the first character of each entry's group title.
 * getSectionForPosition gives that character's code, getPositionForSection finds the first row
 * with it, and a row shows the group header only when it is that first row. getSections returns
 * null, so no section labels are supplied.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.PhoneAreaCodeEntity;

import java.util.List;

/**
 * 手机区号
 */
public final class PhoneAreaAdapter extends BaseAdapter implements SectionIndexer {
	private List<PhoneAreaCodeEntity> areaList;
	private Context context;

	public PhoneAreaAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the list by reference and redraws. Rows of one group must sit together, since only the
	 * first matching row shows the header.
	 */
	public final void setAreaList(List<PhoneAreaCodeEntity> areaList) {
		this.areaList = areaList;
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		if(StringUtils.isEmpty(areaList)){
			return 0;
		}else{
			return areaList.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// A null entry returns convertView, which may be null.
		final PhoneAreaCodeEntity item = areaList.get(position);
		if (item == null) {
			return convertView;
		}
		final ViewHolder viewHolder;
		final View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context,"lv_account_item"), null);
			viewHolder.groupView = view.findViewById(ResourceUtils.getId(context,"tv_group"));
			viewHolder.contentView = view.findViewById(ResourceUtils.getId(context,"tv_content"));
			viewHolder.subContentView = view.findViewById(ResourceUtils.getId(context,"tv_sub_content"));
			viewHolder.arrowView = view.findViewById(ResourceUtils.getId(context,"iv_arrow"));
			viewHolder.rightContentView = view.findViewById(ResourceUtils.getId(context,"tv_context_right"));
			viewHolder.itemLayout = view.findViewById(ResourceUtils.getId(context,"rl_layout"));
			viewHolder.halfLine = view.findViewById(ResourceUtils.getId(context,"line_half"));
			viewHolder.bottomLine = view.findViewById(ResourceUtils.getId(context,"line_bottom"));
			viewHolder.allLine = view.findViewById(ResourceUtils.getId(context,"line_all"));
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		//隐藏线段视图
		viewHolder.halfLine.setVisibility(View.GONE);
		viewHolder.allLine.setVisibility(View.GONE);
		viewHolder.bottomLine.setVisibility(View.VISIBLE);
		viewHolder.subContentView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) viewHolder.bottomLine.getLayoutParams();
		// The bottom line is reset to 1 dp tall with no margins on each bind.
		params.height = SystemUtils.dp2px(context, 1.0F);
		params.setMargins(0, 0, 0, 0);
		viewHolder.itemLayout.setPadding(0, 0, 0, 0);
		//隐藏箭头和副内容视图
		viewHolder.subContentView.setVisibility(View.GONE);
		viewHolder.arrowView.setVisibility(View.INVISIBLE);
		viewHolder.rightContentView.setVisibility(View.INVISIBLE);
		//设置内容
		viewHolder.contentView.setTextColor(ResourceUtils.getColor(context, "color_2"));
		viewHolder.contentView.setText(item.getAreaName());
		//设置分组标题
		int section=getSectionForPosition(position);
		// For titles A, A, B: row 1 has section 'A' (65), whose first row is 0, so row 1 hides its
		// header while rows 0 and 2 show theirs.
		if(position==getPositionForSection(section)){
			viewHolder.groupView.setVisibility(View.VISIBLE);
			viewHolder.groupView.setText(item.getGroupTitle());  
		}else{
			viewHolder.groupView.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Views are found once per inflated row and kept as its tag.
	 */
	final class ViewHolder {
		TextView groupView;
		TextView contentView;
		TextView subContentView;
		TextView rightContentView;
		RelativeLayout itemLayout;
		ImageView arrowView;
		View halfLine;
		View bottomLine;
		View allLine;
	}
	
	/**
	 * Returns the first character of the group title as an int. The title must be non-null and
	 * non-empty, or this throws.
	 */
	@Override
	public final int getSectionForPosition(int position) {  
		//返回分组标题首字母
		PhoneAreaCodeEntity item=areaList.get(position);
		String pinyin=item.getGroupTitle();
	    return pinyin.charAt(0);  
	}  

	@Override
	public final int getPositionForSection(int section) {  
		// Linear scan, so each bound row costs a pass over the list up to its group's first entry.
		// Each title is uppercased before its first character is compared, and -1 means no row
		// matches.
		for (int i = 0; i < getCount(); i++) {  
			PhoneAreaCodeEntity item=areaList.get(i);
			String pinyin=item.getGroupTitle().toUpperCase();
			char firstChar=pinyin.charAt(0);
	        if (firstChar==section) {  
	            return i;  
	        }  
	    }  
	    return -1;  
	}  

	@Override
	public final Object[] getSections() {  
	    return null;  
	}  
}
