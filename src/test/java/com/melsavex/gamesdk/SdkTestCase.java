/*
 * Base for Robolectric tests of the game SDK. Before each test it starts an SdkServer, points
 * every ApiUrls endpoint at it, resets the static LoginCache, and inits the SDK with a login
 * callback that records into logins. Subclasses then drive the SDK's screens through helpers.
 * These find views by resource name, read the latest toast or dialog, and reach the floating menu
 * through the shadow window manager. Anything asynchronous is waited for with await, which polls a
 * condition while draining the main looper.
 */
package com.melsavex.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavex.gamesdk.account.widget.window.SuspendWindowState;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SdkServer;

/**
 * Starts the stand-in server, points the SDK at it and inits the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/**
	 * A fresh server per test, so its URLs differ between tests; startServer therefore rewrites
	 * every ApiUrls field each time.
	 */
	protected SdkServer server;
	protected Application app;
	/** What the game's login callback received, as "code data". */
	protected final List<String> logins = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = SdkServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// ApiUrls fields are static and outlive a test. Setting all of them, the backup user URL
		// included, keeps every request on this test's server.
		ApiUrls.userApiUrl = server.url("user");
		ApiUrls.userApiBackupUrl = server.url("user");
		ApiUrls.clubApiUrl = server.url("club");
		ApiUrls.stsApiUrl = server.url("sts");
		ApiUrls.payApiUrl = server.url("pay");
		ApiUrls.gamePayApiUrl = server.url("gamepay");
		// LoginCache is static too; resetting it keeps a previous test's user from carrying over.
		LoginCache.userId = -1;
		LoginCache.mhrId = "";
		// JUnit runs this @Before before a subclass's own, so a subclass may init again afterwards
		// with other arguments, as PayTest does.
		MHRGameSDK.defaultSDK().init(app, "game1", "app1", "", MHROrientation.PORTRAIT);
		// Each callback becomes one "code data" entry. Tests compare logins.size() before and
		// after an action to spot a new login.
		MHRGameSDK.defaultSDK().setMhrCallbackListener((code, data) -> logins.add(code + " " + data));
	}

	@After
	public void stopServer() {
		SuspendWindowState.dismiss(app);
		server.stop();
	}

	/** The game asks for a login; the screen it opens is created as the device would. */
	protected GuidedActivity startLogin() {
		Activity game = Robolectric.setupActivity(Activity.class);
		MHRGameSDK.defaultSDK().login(game);
		// Robolectric records started intents instead of launching them. The GuidedActivity is
		// therefore built from the intent login just recorded, and getNextStartedActivity consumes
		// that intent.
		return Robolectric.buildActivity(GuidedActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Logs in through the login dialog as a player does, with automatic login on or off. */
	protected void login(String name, String password, boolean automatic) throws Exception {
		// Counted before starting, so the wait below needs a callback from this login rather than
		// an earlier one.
		int before = logins.size();
		startLogin();
		Dialog dialog = awaitDialog(com.melsavex.gamesdk.guided.widget.GuidedLoginDialog.class);
		type(dialog, "et_account", name);
		type(dialog, "et_password", password);
		((android.widget.CheckBox) view(dialog, "cb_again_login")).setChecked(automatic);
		view(dialog, "btn_login").performClick();
		// Both must hold: the callback has fired and a non-empty buyer id is cached.
		await(() -> logins.size() > before && !LoginCache.getBuyerId().isEmpty());
	}

	/** The latest dialog once it is of the given type. */
	protected static <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
		// Rechecked on every poll, because the latest dialog may be of another type or not yet
		// showing; a null latest dialog fails isInstance.
		await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	protected <T extends View> T view(Dialog dialog, String id) {
		// The cast is unchecked, so a wrong T fails with a ClassCastException where the result is
		// used, not here.
		return (T) dialog.findViewById(ResourceUtils.getId(app, id));
	}

	protected <T extends View> T view(Activity activity, String id) {
		return (T) activity.findViewById(ResourceUtils.getId(app, id));
	}

	protected void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected String string(String name) {
		return ResourceUtils.getString(app, name);
	}

	/** The text of the latest toast, "" when none was shown. */
	protected String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		// Reads tv_toast inside the toast's custom view; a toast without that view throws a
		// NullPointerException here.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceUtils.getId(app, "tv_toast"))).getText().toString();
	}

	/** Opens the floating menu and chooses the entry of that name; the screen it starts. */
	protected org.robolectric.android.controller.ActivityController<com.melsavex.gamesdk.account.activity.AccountActivity> chooseFromFloatingMenu(String name) {
		// Null while no floating button exists, for instance while an account screen is open, and
		// then performClick throws.
		View button = floatingButton();
		button.performClick();
		// The menu is taken to be the second child of the button's parent.
		android.view.ViewGroup menu = (android.view.ViewGroup) ((android.view.ViewGroup) button.getParent()).getChildAt(1);
		// There is no break, so every entry with that text is clicked.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(name)) {
				menu.getChildAt(i).performClick();
			}
		}
		// The intent is read from the application's shadow, not an activity's. The screen is
		// returned after setup only, so callers can later pause, stop and destroy it.
		return Robolectric.buildActivity(com.melsavex.gamesdk.account.activity.AccountActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
	}

	/** The floating menu's button over the game, or null. */
	protected View floatingButton() {
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Scans every root view the shadow window manager holds and returns the first that
		// contains iv_float_window.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			View button = window.findViewById(ResourceUtils.getId(app, "iv_float_window"));
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	/** Whether a progress spinner shows anywhere in the view. */
	protected static boolean progressShown(View view) {
		// isShown also needs every ancestor visible, so a spinner inside a hidden parent counts as
		// not shown.
		if (view instanceof ProgressBar) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (progressShown(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The list is scrolled to its end and comes to rest there. */
	protected static void scrollToEnd(ListView list) {
		// Robolectric makes no real scroll. With n rows, row n-1 is selected, idle lets layout
		// run, and the listener is then told by hand that the list came to rest.
		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A base URL where nothing listens, as when the network is down. */
	protected static String closedUrl() throws java.io.IOException {
		// Port 0 makes the system pick a free port, and closing the socket frees it again, so
		// connections to the returned base URL normally find no listener.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any sleep, so one that already holds returns at once
		// without idling the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep gives background threads time, and idle then delivers what they posted to
			// the main looper.
			Thread.sleep(10);
			idle();
		}
	}
}
