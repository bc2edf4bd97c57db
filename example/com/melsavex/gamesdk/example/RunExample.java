/*
 * Drives the whole login flow on the JVM under Robolectric with native graphics, so views really
 * draw into a Bitmap. The main looper is pumped by hand in polling loops. This lets posted UI work
 * and server replies interleave until the expected screen state is reached. print walks the
 * dialog's view tree recursively to dump the texts that are visible.
 */
package com.melsavex.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;
import com.melsavex.gamesdk.guided.widget.GuidedLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.SdkServer;

/**
 * Runs the example game with Robolectric as the device: the stand-in server is started, the player
 * grants the phone permission, the game starts and the SDK's login screen opens. It prints what
 * that screen shows, writes it to target/example-login.png, then logs in as a registered player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

	@Test
	public void run() throws Exception {
		// The local SdkServer must be running and must know player1 before the game sends its
		// first request.
		SdkServer server = SdkServer.start();
		server.addUser("player1", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		// GameActivity copies this extra into ApiUrls.userApiUrl, which points the SDK at the
		// local server.
		start.putExtra("server", server.url("user"));
		GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
		// Robolectric only records the intent that login started, so the test builds
		// GuidedActivity from that intent by hand.
		Robolectric.buildActivity(GuidedActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// There is no timeout here: the loop spins until the login dialog is the latest dialog
		// shown, idling the main looper on each pass so posted work runs.
		while (!(ShadowDialog.getLatestDialog() instanceof GuidedLoginDialog)) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("The login screen shows:");
		print(dialog.getWindow().getDecorView());

		View screen = dialog.getWindow().getDecorView();
		// A dialog under Robolectric has no real screen, so it is measured and laid out at exactly
		// 720x1280 before drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/example-login.png");
		// This throws FileNotFoundException when the target directory does not exist relative to
		// the working directory.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Written: " + png.getAbsolutePath());

		System.out.println("The player types player1 / secret1 and presses 登录:");
		((TextView) dialog.findViewById(ResourceUtils.getId(game, "et_account"))).setText("player1");
		((TextView) dialog.findViewById(ResourceUtils.getId(game, "et_password"))).setText("secret1");
		dialog.findViewById(ResourceUtils.getId(game, "btn_login")).performClick();
		// Polls until the dialog closes or 10 000 ms pass, whichever comes first; the loop itself
		// does not check whether the login succeeded.
		long end = System.currentTimeMillis() + 10000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
	}

	/** Prints each visible text of the screen, one a line. */
	private static void print(View view) {
		// GONE and INVISIBLE views are both skipped, together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field falls back to its hint, so an EditText the player has not typed in
			// prints its placeholder.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
