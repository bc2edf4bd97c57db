/*
 * Supplies the dropdown rows of saved accounts on a login form. Each row shows a stored user name.
 * Tapping a row fills the username and decrypted password into the EditTexts given through the
 * setters and hides the dropdown. The delete icon removes the account from LoginCache and from the
 * list, then updates the arrow and the dropdown. The list is held by reference, so deletions also
 * change the caller's list. All setters must be called before the rows are clicked, because the
 * click handlers use those views directly.
 */
package com.melsavex.gamesdk.guided.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.List;

public final class AccountHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryLoginUserEntity> users;
    private EditText userNameInput;
    private EditText passwordInput;
    private ImageView arrowView;
    private LinearLayout dropdownLayout;

    public final void setUserNameInput(EditText userNameInput) {
        this.userNameInput = userNameInput;
    }

    public final void setPasswordInput(EditText passwordInput) {
        this.passwordInput = passwordInput;
    }

    public final void setArrowView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    public final void setDropdownLayout(LinearLayout dropdownLayout) {
        this.dropdownLayout = dropdownLayout;
    }


    public AccountHistoryAdapter(Context context, List<HistoryLoginUserEntity> users) {
        this.users = users;
        this.context = context;
    }

    public final int getCount() {
        // A null or empty list gives zero rows.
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
        if (convertView == null) {
            // A row view is inflated only when none is recycled. Its child views are still looked
            // up by id on every call.
            convertView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayout(this.context, "lv_account_history_item"), null);
        }
        TextView nameView = convertView.findViewById(ResourceUtils.getId(this.context, "tv_account_history"));
        ImageView deleteView = convertView.findViewById(ResourceUtils.getId(this.context, "iv_account_history_del"));
        View lineView = convertView.findViewById(ResourceUtils.getId(this.context, "view_line"));

        HistoryLoginUserEntity entity = this.users.get(position);
        if (entity == null) {
            return convertView;
        }

        // Hides the divider under the last row. For example, with 3 users, row 2 shows no line.
        if (this.users.size() - 1 == position) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        // If decryption fails, the row shows a blank name and cannot be clicked, but its delete
        // icon still works.
        try {
            final String userName = entity.getUserName();
            final String password = CryptoUtils.decryptDesFromBase64(entity.getPassword(), "password");
            nameView.setText(StringUtils.toStr(userName));
            nameView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    userNameInput.setText(userName);
                    passwordInput.setText(password);
                    dropdownLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            nameView.setText("");
            nameView.setOnClickListener(null);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (StringUtils.isEmpty(AccountHistoryAdapter.this.users)) {
                    AccountHistoryAdapter.this.dropdownLayout.setVisibility(View.GONE);
                    return;
                }
                // The entry is removed from the persistent cache first, then from the in-memory
                // list, and then the list view is refreshed.
                LoginCache.removeLoginHistory(AccountHistoryAdapter.this.users.get(position));
                AccountHistoryAdapter.this.users.remove(position);
                AccountHistoryAdapter.this.notifyDataSetChanged();
                // The arrow and dropdown visibility are only updated when an arrow view was set.
                // For example, deleting one of two accounts keeps the dropdown open, while
                // deleting the last one hides both.
                if (null != arrowView) {
                    if (getCount() > 0) {
                        arrowView.setVisibility(View.VISIBLE);
                        dropdownLayout.setVisibility(View.VISIBLE);
                    } else {
                        arrowView.setVisibility(View.GONE);
                        dropdownLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        return convertView;
    }
}
