/*
 * Base fragment for SDK screens hosted in a BaseActivity. onCreate captures the host and its
 * account callback. onCreateView inflates a layout looked up by name, then calls initView,
 * initData and initEvents in that order. Views are found by id name and cached, progress and
 * toasts go through the host, and a handler that holds the fragment weakly delivers messages to
 * handleFragmentMessage. Navigation adds fragments to the host's back stack, goBack pops an entry
 * or finishes the host, and onDestroy cancels HTTP requests tagged with this fragment's toString.
 */
package com.melsavex.gamesdk.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsavex.gamesdk.account.interfaces.ResultCallback;
import com.melsavex.gamesdk.core.module.http.RequestManager;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

    /**
     * 布局
     */
    protected View rootView;

    /**
     * Keyed by resolved resource id. A lookup that found nothing is stored as null, and since get
     * also returns null for that entry, the next call searches again.
     */
    protected final SparseArray<View> viewCache = new SparseArray<View>();

    protected FragmentHandler handler;

    public BaseActivity activity;
    protected ResultCallback accountListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new FragmentHandler(this);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        accountListener = activity.accountListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getResourceId(getLayoutName()), container, false);
        initView(rootView);
        initData();
        initEvents();
        return rootView;
    }

    /**
     * Resolves idName to an id, then searches rootView first and the whole activity second, and
     * caches the result. It needs rootView, so call it only after onCreateView has inflated it.
     * The cast is unchecked, so asking for the wrong T fails at the call site, not here.
     */
    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(String idName) {
        final int id = ResourceUtils.getId(getActivity(), idName);
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            if (view == null) {
                view = getActivity().findViewById(id);
            }
            viewCache.put(id, view);
        }
        return (T) view;
    }

    /**
     * Resolves idName as a layout resource, which is what onCreateView passes it.
     */
    protected final int getResourceId(String idName) {
        return ResourceUtils.getLayout(getActivity(), idName);
    }

    public final int getDrawableId(String idName) {
        return ResourceUtils.getDrawableId(getActivity(), idName);
    }

    public final void showProgress() {
        activity.showProgress();
    }

    public final void hideProgress() {
        activity.hideProgress();
    }

    protected abstract String getLayoutName();

    protected abstract void initView(View rootView);

    protected abstract void initData();

    protected abstract void initEvents();

    /**
     * Returns without doing anything when id is empty or there is no host. id names the container
     * view. Each call adds one back stack entry, and goBack counts those entries.
     */
    public final void addFragment(String id, Fragment fragment, @Nullable String backStackTag) {
        if (StringUtils.isEmpty(id) || activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(ResourceUtils.getId(getActivity(), id), fragment);
        ft.addToBackStack(backStackTag);
        ft.commit();
    }

    /**
     * Adds the fixed marker parameter before opening the URL. If url already contains '=', the
     * marker is joined with '&'. Otherwise it is joined with '/', unless url already ends in '/'.
     * For example, "a?x=1" becomes "a?x=1&STR_FROM_TYPE=gsdk" and "a" becomes
     * "a/STR_FROM_TYPE=gsdk". When no app can handle the view intent, a fixed fallback page is
     * opened instead.
     */
    public final void openUrl(String url) {
        try {
            if (url != null) {
                String fromType = "STR_FROM_TYPE=gsdk";
                if (url.contains("=")) {
                    url = url + "&" + fromType;
                } else {
                    if (url.endsWith("/")) {
                        url = url + fromType;
                    } else {
                        url = url + "/" + fromType;
                    }
                }
            }
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.comicapp.example/mobiledownload/"));
            getActivity().startActivity(it);
        }
    }

    /**
     * 显示吐司消息
     *
     * @param content 显示内容
     */
    public final void showToast(final String content) {
        // Posts to the UI thread through the host. Empty content is dropped inside the runnable,
        // so no toast appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                ToastUtils.showToast(DeviceInfo.getContext(), content, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Holding the fragment weakly lets it be collected while messages are still queued. Messages
     * that arrive after that are dropped.
     */
    private static final class FragmentHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                BaseFragment fragment = fragmentRef.get();
                // 页面可能已被回收
                if (fragment != null) {
                    fragment.handleFragmentMessage(msg);
                }
            }
        }
    }

    /**
     * Ignores messages by default. Subclasses override this to act on what sendMessage and
     * sendMessageDelayed deliver.
     */
    protected void handleFragmentMessage(Message msg) {
    }

    public final void sendMessage(Message msg) {
        // handler is only created in onCreate, so earlier calls are ignored.
        if (handler == null) {
            return;
        }
        handler.sendMessage(msg);
    }

    public final void sendMessageDelayed(Message msg) {
        if (handler == null) {
            return;
        }
        // The delay is fixed at 2000 ms.
        handler.sendMessageDelayed(msg, 2 * 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the tag toString(), so only requests registered under that same string are
        // cancelled.
        RequestManager.getInstance().cancelRequests(toString());
    }

    public final void goBack() {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // With at most one back stack entry, the whole host activity is finished instead of
        // popping. For example, after a single addFragment the count is 1, so goBack finishes the
        // activity.
        if (fm.getBackStackEntryCount() <= 1) {
            activity.finish();
        } else {
            fm.popBackStack();
        }
    }
}
