/*
 * Base dialog whose constructor sets the layout from getLayoutId and then calls initViews and
 * initData in that order. These hooks run inside the super constructor, so a subclass's own field
 * initializers have not run yet when they are called.
 */
package com.melsavex.gamesdk.app;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

    public Context context;
    private DialogType type = DialogType.SIMPLE;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutId();

    public enum DialogType {
        SIMPLE, DOWNLOAD
    }
}
