package com.melsavex.gamesdk;

/**
 * Screen orientation of the game; the SDK screens follow it.
 */
public enum MHROrientation {
    /** 竖屏 */
    PORTRAIT,
    /** 横屏 */
    LANDSCAPE
}
