/*
 * Holds two parallel lists for a guided screen, one of names and one of views. The setters store
 * the caller's lists by reference, and the getters return those same lists.
 */
package com.melsavex.gamesdk.entities;

import android.view.View;

import java.util.ArrayList;

public final class GuidedViewState {

    private ArrayList<String> names;

    private ArrayList<View> views;

    public final ArrayList<String> getNames() {
        return names;
    }

    public final void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public final ArrayList<View> getViews() {
        return views;
    }

    public final void setViews(ArrayList<View> views) {
        this.views = views;
    }
}
