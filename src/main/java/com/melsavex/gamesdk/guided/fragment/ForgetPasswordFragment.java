/*
 * Asks for an account name and a picture code, then asks the server how that account is bound and
 * opens AccountBindingFragment with a code for that way. The picture code is fetched when the
 * fragment opens and again each time its image button is tapped, and the decoded image is drawn as
 * that button's background. The account name and the typed code are read only when the request
 * builds its parameters, together with the device key list. An underlined link leads instead to
 * CurrentPhoneFragment, where the user picks from accounts used on this device.
 */
package com.melsavex.gamesdk.guided.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.account.fragment.AccountBindingFragment;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordFragment extends BaseFragment {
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
     * 输入二图片验证码框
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

    @Override
    protected final String getLayoutName() {
        return "view_verification_input";
    }

    @Override
    protected final void initView(View rootView) {
        // The title belongs to the hosting activity's layout, so it is found through the activity
        // and set to the forgot-password text.
        titleView = this.getActivity().findViewById(ResourceUtils.getId(this.getActivity(), "tv_title"));
        titleView.setText(ResourceUtils.getString(this.getActivity(), "str_password_forget"));
        promptView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_prompt"));
        sendButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_send"));
        contentInput = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "et_content"));
        childPromptView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_prompt_child"));
        childContentInput = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "et_content_child"));
        childSendButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_send_child"));
        forgetPasswordView = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "tv_forget_password"));
        loginButton = rootView.findViewById(ResourceUtils.getId(this.getActivity(), "btn_login"));

        // The shared verification layout is trimmed to one account field and one picture-code
        // field: both prompt labels and the send button are hidden, and the forgot-account link is
        // shown.
        promptView.setVisibility(View.GONE);
        childPromptView.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        forgetPasswordView.setVisibility(View.VISIBLE);
        // Wrapping the text in u tags and passing it through Html.fromHtml draws it underlined, so
        // it reads as a link.
        forgetPasswordView.setText(Html.fromHtml("<u>" + ResourceUtils.getString(this.getActivity(), "str_account_forget")+"</u>"));

        contentInput.setHint(ResourceUtils.getString(this.getActivity(), "str_all_input"));
        childContentInput.setHint(ResourceUtils.getString(this.getActivity(), "str_code"));
        loginButton.setText(ResourceUtils.getString(this.getActivity(), "str_confirm"));
    }

    @Override
    protected final void initData() {
        // The first picture code is requested as soon as the views are ready, so an image can be
        // showing before the user types.
        loadVerificationImage();
    }

    @Override
    protected final void initEvents() {
        // Each view gets its own listener instance, but each one dispatches on the clicked view's
        // id, so one handler covers all three actions.
        childSendButton.setOnClickListener(createClickListener());
        loginButton.setOnClickListener(createClickListener());
        forgetPasswordView.setOnClickListener(createClickListener());
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if(id == ResourceUtils.getId(ForgetPasswordFragment.this.getActivity(), "btn_send_child")){
                    // Tapping the image asks for a fresh code, which replaces the current image on
                    // success.
                    loadVerificationImage();
                }else if(id == ResourceUtils.getId(ForgetPasswordFragment.this.getActivity(), "btn_login")){
                    // No field is checked before sending, so empty input goes to the server as
                    // empty strings.
                    SdkHttpApi.getUserBindContact(ForgetPasswordFragment.this.toString(),
                            new RequestCallbackListener<HashMap<String, Integer>>() {
                                @Override
                                public void onPreExecute() {
                                    showProgress();
                                    super.onPreExecute();
                                }

                                @Override
                                public Map<String, Object> onAsyncPrePostParams() {
                                    Map<String, Object> maps = super.onAsyncPrePostParams();
                                    try {
                                        // The inputs are read here, when the request builds its
                                        // parameters, not at click time. If building the device
                                        // keys throws, the request is cancelled and null is
                                        // returned.
                                        maps.put("userName", contentInput.getText().toString());
                                        maps.put("keys", DeviceInfo.buildDeviceKeyList());
                                        maps.put("verificationCode",
                                                childContentInput.getText().toString());

                                    } catch (Exception e) {
                                        cancel();
                                        return null;
                                    }

                                    return maps;
                                }

                                @Override
                                public void onSuccess(HashMap<String, Integer> userBindContact) {
                                    hideProgress();
                                    int key;
                                    if (userBindContact == null) {
                                        return;
                                    }
                                    // A null map, or a map without bindContactType, ends here
                                    // after hiding the progress, with no message.
                                    if (null != userBindContact.get("bindContactType")) {
                                        if(null != userBindContact.get("userId")){
                                            // The user id, when present, is cached in LoginCache
                                            // before the contact type is checked, so it is saved
                                            // even when the account has no binding.
                                            LoginCache.saveBindUserId(userBindContact.get("userId"));
                                        }
                                        key = userBindContact.get("bindContactType");
                                        // A type of zero or below means there is no binding
                                        // contact, so a toast is shown and no fragment opens.
                                        if (key <= 0) {
                                            ToastUtils.showToast(ForgetPasswordFragment.this.getActivity(),
                                                    ResourceUtils.getString(ForgetPasswordFragment.this.getActivity(),
                                                    "str_bind_null"));
                                            return;
                                        }
                                        AccountBindingFragment fragment = new AccountBindingFragment();
                                        Bundle bundle = new Bundle();
                                        // Types 1, 2 and 3 are passed on as the same digit string
                                        // under str_forget_password; for example, a type of 2
                                        // becomes "2". A larger type matches no case, so the
                                        // fragment still opens, but with an empty bundle.
                                        switch (String.valueOf(key)) {
                                            case "1":
                                                bundle.putString("str_forget_password", "1");
                                                break;
                                            case "2":
                                                bundle.putString("str_forget_password", "2");
                                                break;
                                            case "3":
                                                bundle.putString("str_forget_password", "3");
                                                break;
                                        }
                                        fragment.setArguments(bundle);
                                        addFragment("fl_content", fragment, "验证");
                                    }
                                }

                                @Override
                                public void onCustomException(String code, String msg) {
                                    hideProgress();
                                    ToastUtils.showToast(getActivity(), StringUtils.toStr(msg));
                                }

                                @Override
                                public void onFailure(HttpException error) {
                                    hideProgress();
                                    if (error != null) {
                                        ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                                    }
                                }
                            });
                }else if(id == ResourceUtils.getId(ForgetPasswordFragment.this.getActivity(), "tv_forget_password")){
                    // CurrentPhoneFragment only looks for str_phone_history_by_id, so this bundle
                    // sends it down its history-list path rather than the single-account one.
                    CurrentPhoneFragment currentPhoneFragment = new CurrentPhoneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("str_phone_history", "str_phone_history");
                    currentPhoneFragment.setArguments(bundle);
                    addFragment("fl_content", currentPhoneFragment, "当前设备登录账号");
                }

            }
        };
    }

    /**
     * 请求验证码图片
     */
    private void loadVerificationImage() {
        SdkHttpApi.getVerificationCode(this.toString(), new RequestCallbackListener<HashMap<String, byte[]>>() {
            @Override
            public void onPreExecute() {
                // Clearing the background and showing the loading text marks that a new code is on
                // its way. Nothing restores the button after an error or a failed decode, so the
                // loading text stays in those cases.
                childSendButton.setBackgroundDrawable(null);
                childSendButton.setText(ResourceUtils.getString(ForgetPasswordFragment.this.getActivity(), "str_load_ing"));
                super.onPreExecute();
            }
            @Override
            public Map<String, Object> onAsyncPrePostParams() {
                Map<String, Object> maps = super.onAsyncPrePostParams();
                try {
                    // As with the other requests, a failure while building the device keys cancels
                    // the request and returns null.
                    maps.put("keys",
                            DeviceInfo.buildDeviceKeyList());

                } catch (Exception e) {
                    cancel();
                    return null;
                }

                return maps;
            }
            @Override
            public void onSuccess(HashMap<String, byte[]> map) {
                if (map == null) {
                    return;
                }
                byte[] img;
                img = map.get("verificationCodeImage");
                // A response without verificationCodeImage bytes leaves the button as onPreExecute
                // set it.
                if (img == null){
                    return;
                }

                //获取输入流
                ByteArrayInputStream bis = null;
                if (img != null) {
                    bis = new ByteArrayInputStream(img);
                }
                // Drawable.createFromStream returns null when the bytes cannot be decoded, and in
                // that case the text and background are left alone.
                Drawable d = Drawable.createFromStream(bis, null);
                if (d != null){
                    childSendButton.setText("");
                    childSendButton.setBackgroundDrawable(d);
                }
            }

            @Override
            public void onCustomException(String code, String msg) {
                // Errors only show a toast; the button keeps the loading text until the image is
                // tapped again.
                ToastUtils.showToast(getActivity(), StringUtils.toStr(msg));
            }

            @Override
            public void onFailure(HttpException error) {
                if (null != error) {
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                }
            }
        });
    }

}
