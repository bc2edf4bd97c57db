/*
 * Every lookup goes through one private helper that asks the context's Resources for a name of a
 * given type in the context's own package; the public methods fix the type and, for colours,
 * strings and drawables, also load the value.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Finds resources by name in the host package, so the SDK needs no R class. An id lookup
 * returns 0 when no resource has that name.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * e.g. getLayout(ctx, "activity_account") searches layout/activity_account in
     * ctx.getPackageName(); Android documents this name search as slower than using ids directly.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The id of a view, e.g. "tv_title". */
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /** The id of a layout, e.g. "activity_account". */
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /** The id of a style, e.g. "dialogStyle". */
    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /** The id of a drawable, e.g. "bg_account_btn". */
    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The colour value (not its id) of a colour resource, ready for setTextColor.
     *
     * @throws Resources.NotFoundException when no colour has that name
     */
    public static int getColor(Context context, String name) {
        // No 0 check here: a missing colour gives id 0, and getColor(0) throws.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    /**
     * The text of a string resource, or null when no string has that name.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // Checked first because Resources.getString(0) would throw NotFoundException.
        if (id == 0) {
            return null;
        }
        return context.getResources().getString(id);
    }

    /**
     * The drawable itself, or null when no drawable has that name.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // Same guard as getString, so a missing drawable gives null instead of an exception.
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }
}
