/*
 * Floating dialog that shows a game activation code in a read-only field and copies it to the
 * clipboard. The dialog closes after a copy or after a tap on the outer layout. showGameCode
 * relies on codeInput, which is assigned only in initViews.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavex.gamesdk.app.BaseDialog;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GameCodeEntity;

/**
 * 激活游戏码对话框
 */
public final class GameCodeDialog extends BaseDialog {

	private Context context;

	/**
	 * Label attached to the ClipData on API 11 and later. It does not change the copied text.
	 */
	private final String clipLabel = "text";

	// 游戏码
	private EditText codeInput;

	// 激活时间
	private TextView activationTimeView;

	// 复制
	private Button copyButton;

	// 外部布局,用来实现点击关闭本界面
	private LinearLayout closeLayout;

	public GameCodeDialog(Context context) {
		super(context, ResourceUtils.getStyle(context, "dialogStyleFloating"));
		this.context = context;
		// Touches outside the window also cancel the dialog, in addition to the close layout's
		// click handler.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The entity must be non-null, and initViews must already have run. Otherwise codeInput is
	 * null and this throws. The field is disabled so the code cannot be edited before copying.
	 */
	public final void showGameCode(GameCodeEntity entity) {
		this.codeInput.setText(StringUtils.toStr(entity.getGameCode()));
		this.codeInput.setEnabled(false);

	}

	@Override
	protected final void initViews() {
		this.codeInput = findViewById(ResourceUtils.getId(this.context, "et_game_activation_code"));
		this.activationTimeView = findViewById(ResourceUtils.getId(this.context, "tv_game_activation_time"));
		this.copyButton = findViewById(ResourceUtils.getId(this.context, "btn_game_activation_dole"));
		// The close layout is looked up by the name "ll_again_login" inside dialog_game_code.
		this.closeLayout = findViewById(ResourceUtils.getId(this.context, "ll_again_login"));
	}

	@Override
	protected final void initData() {
		this.copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				copyToClipboard(StringUtils.toStr(GameCodeDialog.this.codeInput.getText().toString()));
			}
		});

		this.closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				GameCodeDialog.this.dismiss();
			}
		});
	}

	@Override
	protected final int getLayoutId() {
		if (this.context == null) {
			this.context = DeviceInfo.getContext();
		}
		return ResourceUtils.getLayout(this.context, "dialog_game_code");
	}

	/**
	 * 复制到粘贴板
	 * 
	 * @param text
	 *            文字
	 */
	public final void copyToClipboard(String text) {
		// Below API 11 only the older android.text.ClipboardManager exists, which takes plain
		// text. From API 11 on, the content ClipboardManager takes ClipData.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(text);
		} else {
			android.content.ClipboardManager clipManager = (android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipManager.setPrimaryClip(ClipData.newPlainText(this.clipLabel, text));
		}

		ToastUtils.showToast(this.context, ResourceUtils.getString(this.context, "str_copy_ok"));
		// Every copy ends the dialog, after the toast is shown.
		GameCodeDialog.this.dismiss();
	}

}
