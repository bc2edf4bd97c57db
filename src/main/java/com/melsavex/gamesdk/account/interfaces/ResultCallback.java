/*
 * A single-method callback that receives a result as a string.
 */
package com.melsavex.gamesdk.account.interfaces;

public interface ResultCallback
{
    void onResult(String message);
}
