/*
 * Lists past logins, showing the user name and last login time for each one. setUsers replaces the
 * list and refreshes the view. addUsers appends to that same list, so setUsers must have been
 * called with a mutable list first. Rows are recycled through a ViewHolder stored in the row
 * view's tag.
 */
package com.melsavex.gamesdk.guided.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.List;

public final class LoginHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryLoginUserEntity> users;

    public LoginHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and refreshes the list view at once.
     */
    public final void setUsers(List<HistoryLoginUserEntity> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public final void addUsers(List<HistoryLoginUserEntity> users) {
        // A null or empty input appends nothing, but the list view is still refreshed.
        if (!StringUtils.isEmpty(users)) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    public final int getCount() {
        // Reports zero rows until setUsers has been called with a non-empty list.
        if (StringUtils.isEmpty(this.users)) {
            return 0;
        }
        return this.users.size();
    }

    public final Object getItem(int position) {
        return this.users.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        HistoryLoginUserEntity entity = this.users.get(position);
        if (entity == null) {
            return convertView;
        }
        ViewHolder holder;
        // The first use of a row inflates it and caches its child views in a holder. Recycled rows
        // reuse that holder from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "lv_current_phone_item"), null);
            holder.nameView = convertView.findViewById(ResourceUtils.getId(this.context, "tv_login_name"));
            holder.timeView = convertView.findViewById(ResourceUtils.getId(this.context, "tv_login_time"));
            holder.container = convertView.findViewById(ResourceUtils.getId(this.context, "ll_current_phone"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each line is built as the localized label, then ": ", then the value.
        holder.nameView.setText(new StringBuilder().append(ResourceUtils.getString(this.context, "str_login_name")).append(": ").append(entity.getUserName()).toString());
        // The last login value is shown through SystemUtils.formatGmtDate.
        holder.timeView.setText(new StringBuilder().append(ResourceUtils.getString(this.context, "str_last_time")).append(": ").append(SystemUtils.formatGmtDate(entity.getLastLogin())).toString());
        return convertView;
    }

    /**
     * Keeps the child views found once for each inflated row.
     */
    final class ViewHolder {
        TextView nameView;
        TextView timeView;
        LinearLayout container;
    }
}
