/*
 * Lets the user type a new password twice and sends it to the server's password reset call. It
 * reuses the shared verification layout and, in initData, turns it into two labelled password
 * fields with both send buttons hidden. A string and an int from the arguments are kept in fields
 * and passed to resetPwd along with both typed entries. The confirm click sends the request only
 * when the two entries match exactly, and it reports the server's answer as a toast.
 */
package com.melsavex.gamesdk.guided.fragment;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

import java.util.HashMap;

public class UpdatePasswordFragment extends BaseFragment {
    /**
     * 输入框提示
     */
    private TextView promptView;
    /**
     * 确定按钮
     */
    private Button loginButton;
    /**
     * 图片验证码图片
     */
    private Button childSendButton;
    /**
     * 发送按钮
     */
    private Button sendButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 输入框
     */
    EditText contentInput;
    /**
     * 确认密码输入框
     */
    EditText childContentInput;
    /**
     *输入框提示
     */
    private TextView childPromptView;
    /**
     * 忘记密码
     */
    private TextView forgetPasswordView;
    /**
     * Stretched in initData to fill its parent in both directions.
     */
    private LinearLayout verificationLayout;

    /**
     * Read from the str_new_password argument and passed as the first argument of resetPwd; it
     * stays null when there are no arguments.
     */
    String newPassword;
    /**
     * Read from str_new_password_key; Bundle.getInt gives 0 when the key is missing, as does the
     * field default when there are no arguments.
     */
    int newPasswordKey;

    @Override
    protected final String getLayoutName() {
        return "view_verification_input";
    }

    @Override
    protected final void initView(View rootView) {
        // The title is found through the hosting activity, because it lies outside rootView.
        titleView = this.getActivity().findViewById(ResourceUtils.getId(this.getActivity(), "tv_title"));
        verificationLayout = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "ll_verification"));
        promptView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_prompt"));
        sendButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_send"));
        contentInput = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "et_content"));
        childPromptView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_prompt_child"));
        childContentInput = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "et_content_child"));
        childSendButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_send_child"));
        forgetPasswordView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_forget_password"));
        loginButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_login"));
    }

    @Override
    protected final void initData() {
        // The views are set up here rather than in initView. The labels end with a full-width
        // colon and are kept to a single line.
        promptView.setVisibility(View.VISIBLE);
        promptView.setText(ResourceUtils.getString(this.getActivity(), "str_new_password_input") + "：");
        promptView.setSingleLine(true);
        sendButton.setVisibility(View.GONE);
        contentInput.setVisibility(View.VISIBLE);
        childPromptView.setVisibility(View.VISIBLE);
        childPromptView.setText(ResourceUtils.getString(this.getActivity(), "str_new_password_confirm") + "：");
        childPromptView.setSingleLine(true);
        childSendButton.setVisibility(View.GONE);
        childContentInput.setVisibility(View.VISIBLE);

        // Combining TYPE_CLASS_TEXT with the password variation masks what is typed in both
        // fields.
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        childContentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Plain ViewGroup.LayoutParams set both width and height to MATCH_PARENT, replacing the
        // values from the layout file.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        verificationLayout.setLayoutParams(params);

        titleView.setText(ResourceUtils.getString(this.getActivity(), "str_new_password"));
        loginButton.setText(ResourceUtils.getString(this.getActivity(), "str_confirm"));

        if(null != getArguments()){
            newPassword = getArguments().getString("str_new_password");
            newPasswordKey = getArguments().getInt("str_new_password_key");
        }
    }

    @Override
    protected final void initEvents() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == ResourceUtils.getId(UpdatePasswordFragment.this.getActivity(), "btn_login")) {
                    // String.equals compares the entries exactly, case included. Two empty fields
                    // count as a match and are sent.
                    if (contentInput.getText().toString().equals(childContentInput.getText().toString())) {
                        SdkHttpApi.resetPwd(newPassword, contentInput.getText().toString(), childContentInput.getText().toString(), newPasswordKey,
                                UpdatePasswordFragment.this.toString(), new RequestCallbackListener<HashMap<String, Object>>() {
                                    @Override
                                    public void onSuccess(HashMap<String, Object> model) {
                                        if (model == null) {
                                            return;
                                        }
                                        // A null model, or one without isSuccess, shows no toast.
                                        // An isSuccess identical by reference to
                                        // Integer.valueOf(0) shows the server message, or
                                        // str_update_error when there is none; any other value
                                        // shows str_update_ok.
                                        if (null != model.get("isSuccess")) {
                                            if (model.get("isSuccess") == Integer.valueOf(0)) {
                                                if (null != model.get("message")) {
                                                    ToastUtils.showToast(UpdatePasswordFragment.this.getActivity(), model.get("message").toString());
                                                } else {
                                                    ToastUtils.showToast(UpdatePasswordFragment.this.getActivity(), ResourceUtils.getString(UpdatePasswordFragment.this.getActivity(), "str_update_error"));
                                                }
                                            } else {
                                                ToastUtils.showToast(UpdatePasswordFragment.this.getActivity(), ResourceUtils.getString(UpdatePasswordFragment.this.getActivity(), "str_update_ok"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCustomException(String code, String msg) {
                                        // Errors only produce a toast; this request shows no
                                        // progress, so there is none to hide.
                                        ToastUtils.showToast(getActivity(), StringUtils.toStr(msg));
                                    }

                                    @Override
                                    public void onFailure(HttpException error) {
                                        if (null != error) {
                                            ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                                        }
                                    }
                                });
                    } else {
                        // Entries that do not match never reach the server; only this toast is
                        // shown.
                        ToastUtils.showToast(UpdatePasswordFragment.this.getActivity(), ResourceUtils.getString(UpdatePasswordFragment.this.getActivity(), "str_input_repassword_error"));
                    }
                }
            }
        });
    }

}
