/*
 * Base activity for the SDK's screens. It removes the title bar, passes account results from a
 * shared callback to the subclass's onAccountMessage, and shows or hides a full-screen progress
 * overlay on the UI thread. BaseFragment reads the callback and the overlay from its host
 * activity, so fragments built on it need a BaseActivity subclass as host.
 */
package com.melsavex.gamesdk.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsavex.gamesdk.account.interfaces.ResultCallback;
import com.melsavex.gamesdk.core.util.ResourceUtils;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity {

    protected ActivityHandler activityHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        activityHandler = new ActivityHandler(this);
    }

    protected abstract void onAccountMessage(final String msg);

    /**
     * BaseFragment copies this same instance in its onCreate. Each JSON result string goes
     * straight to onAccountMessage on whatever thread calls onResult.
     */
    ResultCallback accountListener = new ResultCallback() {
        @Override
        public void onResult(final String jsonResult) {
            onAccountMessage(jsonResult);
        }
    };

    private RelativeLayout progressView;

    /**
     * The first call inflates the overlay layout and adds it over the existing content at
     * match-parent size. Later calls only make that same view visible again, so the overlay is
     * added at most once per activity instance.
     */
    public final void showProgress() {//显示等待动画
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == progressView) {
                    progressView = (RelativeLayout) BaseActivity.this.getLayoutInflater().inflate(
                            ResourceUtils.getLayout(DeviceInfo.getContext(), "view_circular_progress"), null);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    BaseActivity.this.addContentView(progressView, param);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing before the first showProgress, because progressView is still null then. GONE is
     * used so the hidden overlay takes no layout space.
     */
    public final void hideProgress() {//隐藏等待动画
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressView && progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable.
     */
    private static final class ActivityHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                BaseActivity activity = activityRef.get();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
