/*
 * Bottom-anchored dialog offering three choices: take a photo, pick from the album, or cancel.
 * initViews stretches the window to the screen width, pins it to the bottom and sets the slide-in
 * animation. A shared click handler first dismisses the dialog and then forwards the choice to the
 * PhotoChoiceListener, if one was given. Cancel only dismisses.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavex.gamesdk.app.BaseDialog;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;

/**
 * 选择照片方式对话框(拍照和手机相册选择)
 */
public final class PicDialog extends BaseDialog {

	private Context context;

	// 监听选项
	private PhotoChoiceListener listener;

	// 拍照
	private TextView takePhotoView;

	// 相册
	private TextView selectPhotoView;

	// 取消
	private TextView cancelView;

	/**
	 * 描述：构造函数.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	public PicDialog(Context context, PhotoChoiceListener listener) {
		super(context, ResourceUtils.getStyle(context, "picDialogStyle"));

		this.context = context;
		// A null listener is allowed. The choices then only close the dialog.
		this.listener = listener;
	}

	@Override
	protected final void initViews() {
		if (this.context == null) {
			this.context = DeviceInfo.getContext();
		}
		this.takePhotoView = findViewById(ResourceUtils.getId(this.context, "tv_take_photo"));
		this.selectPhotoView = findViewById(ResourceUtils.getId(this.context, "tv_select_photo"));
		this.cancelView = findViewById(ResourceUtils.getId(this.context, "tv_cancel"));

		// The width change takes effect only when setAttributes is called on the window at the end
		// of this method.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = DeviceInfo.getScreenWidth();

		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

		window.setWindowAnimations(ResourceUtils.getStyle(this.context, "dialogBottomAnimStyle")); // 设置窗口弹出动画

		window.setAttributes(params);
	}

	@Override
	protected final void initData() {
		this.takePhotoView.setOnClickListener(createClickListener());
		this.selectPhotoView.setOnClickListener(createClickListener());
		this.cancelView.setOnClickListener(createClickListener());
	}

	@Override
	protected final int getLayoutId() {
		if (this.context == null) {
			this.context = DeviceInfo.getContext();
		}
		return ResourceUtils.getLayout(this.context, "dialog_select_pic");
	}

	/**
	 * 描述：返回一个OnClickListener对象.
	 * 
	 * @return the onClickListener
	 */
	private View.OnClickListener createClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				// The dialog closes before the listener runs, whichever view was tapped. The
				// cancel view matches no branch, so dismissal is all it does.
				dismiss();
				if (id == ResourceUtils.getId(PicDialog.this.context, "tv_take_photo")) {
					// 拍照
					if (PicDialog.this.listener != null) {
						PicDialog.this.listener.onTakePhoto();
					}
				} else if (id == ResourceUtils.getId(PicDialog.this.context, "tv_select_photo")) {
					// 相册
					if (PicDialog.this.listener != null) {
						PicDialog.this.listener.onSelectPhoto();
					}
				}
			}
		};
	}

	/**
	 * 照片选择方式监听接口
	 * 
	 */
	public interface PhotoChoiceListener {

		/**
		 * 描述：进行拍照.
		 */
		public void onTakePhoto();

		/**
		 * 描述：选择相册.
		 */
		public void onSelectPhoto();
	}
}
