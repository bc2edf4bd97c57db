/*
 * Backs a list of gifts that already have keys. Each row shows an icon loaded by Picasso, the
 * name, the content and the key, and a long press on the redDot view copies the key to the system
 * clipboard and confirms with a toast. The list starts as an empty ArrayList, so addGifts can
 * append before any setGifts call. setGifts and addGifts both refresh the list view.
 */
package com.melsavex.gamesdk.account.adapter;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GameGiftEntity;

import java.util.ArrayList;
import java.util.List;

public final class GiftNoteAdapter extends BaseAdapter {
    /**
     * 礼包列表
     */
    private List<GameGiftEntity> gifts = new ArrayList<GameGiftEntity>();
    private Context context;
    /**
     * Label attached to the ClipData when the key is copied on API 11 and above.
     */
    private final String CLIP_LABEL = "text";

    public GiftNoteAdapter(Context consumerContext) {
        super();
        context = consumerContext;
    }

    /**
     * 设置礼包
     *
     * @param gifts
     */
    public final void setGifts(List<GameGiftEntity> gifts) {
        // Keeps the caller's reference, so later addGifts calls append into the caller's list.
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    /**
     * 添加礼包
     *
     * @param gifts
     */
    public final void addGifts(List<GameGiftEntity> gifts) {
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
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GiftNoteViewHolder holder;
        final GameGiftEntity gift = gifts.get(position);
        // A null entry is left unbound and the passed-in view is returned as is.
        if (gift == null) return convertView;
        if (convertView == null) {
            holder = new GiftNoteViewHolder();
            // Inflates the row once and caches its children in a holder kept as the view tag.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "lv_gift_note_item"), null);
            holder.iconView = convertView.findViewById(ResourceUtils.getId(context, "iv_left_head"));
            holder.titleText = convertView.findViewById(ResourceUtils.getId(context, "tv_game_title"));
            holder.contentText = convertView.findViewById(ResourceUtils.getId(context, "tv_game_content"));
            holder.timeText = convertView.findViewById(ResourceUtils.getId(context, "tv_gift_time"));
            holder.secretText = convertView.findViewById(ResourceUtils.getId(context, "tv_context_right"));
            holder.redDot = convertView.findViewById(ResourceUtils.getId(context, "tv_red_point"));
            holder.topLine = convertView.findViewById(ResourceUtils.getId(context, "line_top"));
            convertView.setTag(holder);
        } else {
            holder = (GiftNoteViewHolder) convertView.getTag();
        }

        // The time text is always hidden. The top line is reset and shown only on the first row,
        // because recycled rows keep their old visibility.
        holder.timeText.setVisibility(View.GONE);
        holder.topLine.setVisibility(View.GONE);
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if (gift != null) {
            // Picasso shows the default drawable while loading and the error drawable if the icon
            // fails to load. Both are resolved by name at runtime.
            Picasso.with(context).load(gift.getIcon())
                    .placeholder(ResourceUtils.getDrawable(context, "mhr_ic_default"))
                    .error(ResourceUtils.getDrawable(context, "mhr_ic_error"))
                    .into(holder.iconView);
            holder.titleText.setText(gift.getName());
            holder.contentText.setText(gift.getGiftContent());
            holder.secretText.setText(gift.getSecretKey());
            // Rebound on each bind so the long press copies the key of the gift at this position.
            holder.redDot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Below API 11 only the older text ClipboardManager exists, which takes plain
                    // text. Newer levels set a labelled primary ClipData instead.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager cbm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cbm.setText(gift.getSecretKey());
                    } else {
                        android.content.ClipboardManager c = (android.content.ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        c.setPrimaryClip(ClipData.newPlainText(CLIP_LABEL, gift.getSecretKey()));
                    }
                    ToastUtils.showToast(context, ResourceUtils.getString(context, "str_copy_ok"));
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * Holds one row's child views; it is stored as the row view's tag.
     */
    final class GiftNoteViewHolder {
        ImageView iconView;//左侧礼包icon
        TextView titleText;//名称
        TextView contentText;//礼包内容
        TextView timeText;//显示时间
        TextView secretText;//激活码
        TextView redDot;
        View topLine;
    }
}
