/*
 * Shows messages in one reusable Toast with a custom layout centered on screen. The first call
 * inflates the layout and caches the Toast, its view and its text view in static fields. Later
 * calls only change the text and duration and show the same Toast again.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;
    private static View toastView = null;
    private static TextView messageView = null;
    private static ImageView iconView=null;

    public ToastUtils() {
    }

    public static void showToast(Context context, String content) {
        // Defaults the duration to Toast.LENGTH_SHORT.
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content, int duration) {
        // The second null check inside the lock keeps two threads from both building the Toast on
        // first use. The context from that first call stays held by the cached Toast, and contexts
        // passed later are not used.
        if(toast == null) {
            synchronized(ToastUtils.class) {
                if(toast == null) {
                    toast = new Toast(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // ResourceUtils looks up the layout and view ids by name, so
                    // view_toast_layout, tv_toast and iv_toast must exist in the host app's
                    // resources.
                    toastView = inflater.inflate(ResourceUtils.getLayout(context, "view_toast_layout"), null);
                    messageView = (TextView)toastView.findViewById(ResourceUtils.getId(context, "tv_toast"));
                    iconView=(ImageView)toastView.findViewById(ResourceUtils.getId(context, "iv_toast"));
                    // 定义Toast布局
                    messageView.setText(content);
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(duration);
                }
            }
        } else {
            toast.setDuration(duration);
            messageView.setText(content);
            toast.setView(toastView);
        }

        toast.show();
    }


}
