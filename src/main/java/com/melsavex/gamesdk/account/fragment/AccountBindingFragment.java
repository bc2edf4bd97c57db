/*
 * Builds a tabbed screen with two jobs: binding or unbinding a phone number and an email address
 * on the account, or, when a verification type arrives in the arguments, checking the user by
 * phone or email to find an account or start a password reset. initView inflates one shared layout
 * twice, one copy per tab, and caches the widgets of each copy. setupBindingViews then picks the
 * tabs and puts each copy into its bound or entry state before handing both lists to
 * TabLayoutView. initEvents wires the buttons: send-code goes through the server or SMSSDK
 * depending on a stored flag and starts a 60-second SendCodeTimer, while the confirm buttons call
 * sendEmailCode, bindPhone, verifyIdentity or the SdkHttpApi reset calls. The current state lives
 * in the widgets themselves, since the phone confirm label and the email views' visibility decide
 * which request a click sends.
 */
package com.melsavex.gamesdk.account.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.account.widget.TabLayoutView;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.HistoryLoginUserBean;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GuidedViewState;
import com.melsavex.gamesdk.guided.fragment.CurrentPhoneFragment;
import com.melsavex.gamesdk.guided.fragment.UpdatePasswordFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号绑定，分为邮箱绑定和手机绑定，两者的框架和控件都一样，只是控件内的文字和按钮的显示有所不同，
 * 因此给一个通用视图，根据不同的条件动态加载相应的文字及按钮显示
 */

public class AccountBindingFragment extends BaseFragment {
    /**
     * Holder in the fragment's own view that receives the TabLayoutView created in initView.
     */
    private RelativeLayout tabViewContainer;
    private TabLayoutView tabLayoutView;
    /**
     * Tab pages and their titles, rebuilt on each setupBindingViews call and kept index-aligned,
     * so entry i of bindingTitles labels entry i of bindingViews.
     */
    private ArrayList<View> bindingViews;
    private ArrayList<String> bindingTitles;
    private List<String> titleList = new ArrayList<>();
    //绑定手机/邮箱 Tab菜单 关联的View
    private List<View> viewList = new ArrayList<>();
    /**
     * Title text view of the host activity, not of this fragment; only validation mode rewrites
     * it.
     */
    private TextView titleView;
    /**
     * 传入的验证类型参数（str_forget_password），为空时该页面为绑定页面
     */
    private String validationType = "";
    /**
     * Passed to SMSSDK.initSDK together with appSecret, and forwarded as the appKey argument of
     * the phone bind, identity-check and password-reset requests.
     */
    private final String appKey = "YOUR_SMSSDK_APP_KEY";
    private final String appSecret = "YOUR_SMSSDK_APP_SECRET";

    /* 手机绑定控件 */
    private View phoneBindingView; //手机绑定布局
    /* 设置为 SMS 短信验证码验证 */
    private EventHandler smsEventHandler;
    /**
     * Phone tab widgets; the area code field holds a value such as "+86", from which both phone
     * click handlers strip the plus sign before sending.
     */
    private EditText areaCodeInput;
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button phoneConfirmButton;
    private View lineCenter;
    private TextView areaView;
    /**
     * The prompt label is hidden in the phone form, while the remind label shows the empty-input
     * message from the phone click handlers.
     */
    private TextView phonePromptText;
    private TextView phoneRemindText;
    /**
     * Chooses who sends the phone code: 1 or more uses SMSSDK, 0 or less asks the server. It is
     * reloaded from AppPrefs at the end of initView and also sent with every phone request.
     */
    private int phoneCodeVerify = 1;
    private String boundPhone; //已绑定的手机号
    private int unusedCounter = 0;
    /**
     * Shared 60-second cooldown for the phone send-code button; it must exist before any path that
     * calls resetTimer.
     */
    SendCodeTimer sendCodeTimer;

    /* 邮箱绑定控件 */
    private View emailBindingView; //邮箱绑定布局
    private EditText emailInput;
    private EditText emailPromptInput;
    private Button emailSendButton;
    private Button emailConfirmButton;
    /**
     * Entry row of the email tab; its visibility tells the email confirm handler whether to send a
     * binding mail or open the mail login URL.
     */
    private View inputView;
    /**
     * Row shown after an update mail succeeds, displaying the address the mail went to.
     */
    private LinearLayout emailBindingLayout;
    private TextView emailBoundText;
    private TextView emailPromptText;
    private TextView emailRemindText;
    private TextView emailAreaView;
    private String boundEmail; //已绑定的邮箱

    /**
     * Inflates a fresh copy of the binding layout only when initView has not yet assigned the
     * field; after initView it returns the same widget that both phone click handlers read.
     */
    public final EditText getAreaCodeInput() {
        if (areaCodeInput == null) {
            phoneBindingView = LayoutInflater.from(getActivity())
                    .inflate(ResourceUtils.getLayout(getActivity(), "fragment_account_binding"), null);

            areaCodeInput = phoneBindingView
                    .findViewById(ResourceUtils.getId(getActivity(), "et_prompt"));
        }
        return areaCodeInput;
    }

    @Override
    protected final String getLayoutName() {
        return "fragment_web";
    }

    /**
     * Each tab gets its own inflation of fragment_account_binding, so the same ids resolve to
     * separate widgets per tab. Every lookup must finish before setupBindingViews runs, because
     * that method writes to these widgets directly.
     */
    @Override
    protected final void initView(View view) {
        // tv_title is looked up on the host activity rather than on this fragment's view.
        titleView = getActivity().findViewById(ResourceUtils.getId(getActivity(), "tv_title"));
        tabViewContainer = view.findViewById(ResourceUtils.getId(getActivity(), "rl_tab_view"));
        tabLayoutView = new TabLayoutView(view.getContext());

        if (tabLayoutView != null) {
            tabViewContainer.addView(tabLayoutView);
        }
        // Inflated with no parent; the page only reaches the screen through the view list handed
        // to TabLayoutView.
        phoneBindingView = LayoutInflater.from(getActivity())
                .inflate(ResourceUtils.getLayout(getActivity(), "fragment_account_binding"), null);

        emailBindingView = LayoutInflater.from(getActivity())
                .inflate(ResourceUtils.getLayout(getActivity(), "fragment_account_binding"), null);

        phoneRemindText = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "tv_remind"));
        phonePromptText = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "tv_prompt"));

        areaCodeInput = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "et_prompt"));
        phoneInput = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "et_content"));
        codeInput = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "et_code"));

        lineCenter = phoneBindingView.findViewById(ResourceUtils.getId(getActivity(), "line_center"));
        sendCodeButton = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "btn_send"));
        phoneConfirmButton = phoneBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "btn_confirm"));
        areaView = phoneBindingView.findViewById(ResourceUtils.getId(getActivity(), "tv_area"));

        // Email-only lookups: the entry row, the post-send row and its text exist in both copies
        // but are only driven on the email copy.
        inputView = emailBindingView.findViewById(ResourceUtils.getId(getActivity(), "view_information_input"));
        emailRemindText = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "tv_remind"));
        emailPromptText = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "tv_prompt"));
        emailPromptInput = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "et_prompt"));
        emailInput = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "et_content"));
        emailSendButton = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "btn_send"));
        emailConfirmButton = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "btn_confirm"));
        emailBindingLayout = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "ll_binding_email"));
        emailBoundText = emailBindingView
                .findViewById(ResourceUtils.getId(getActivity(), "tv_binding_email"));
        emailAreaView = emailBindingView.findViewById(ResourceUtils.getId(getActivity(), "tv_area"));

        /* 设置点击发送验证码Button进行验证时是否验证码有效时间的计时器 */
        sendCodeTimer = new SendCodeTimer();
        /* 清空 Tab中的View和Title列表 */
        viewList.clear();
        // Both lists are cleared so that initView running again on a recreated view starts from
        // empty instead of appending duplicate pages.
        titleList.clear();

        /* 判断是否有参数传过来，如果没传，表示这个页面为绑定页面 */
        if (null != getArguments()) {
            validationType = getArguments().getString("str_forget_password");
            // The sendCodeTimer created above must already exist, because setupBindingViews
            // reaches showPhoneBinding, which calls resetTimer on it.
            setupBindingViews(validationType);
        } else {
            setupBindingViews(null);
        }

        // SMSSDK is initialised on each initView and a handler with no overrides is registered;
        // onDestroyView unregisters it again.
        SMSSDK.initSDK(getActivity(), appKey, appSecret);
        smsEventHandler = new EventHandler() {
        };
        SMSSDK.registerEventHandler(smsEventHandler);
        // Read after the tabs are built; only the click handlers use this value, so setup does not
        // depend on it.
        phoneCodeVerify = AppPrefs.getInt("str_phone_code_verify", 1);
    }

    /**
     * Chooses the tab titles from validationType, maps each title back to the phone or email page
     * by comparing it with the same localized strings, prepares that page's state, and hands the
     * aligned lists to the tab view. For example, null gives two tabs, phone then email, while
     * "22" gives one phone-verification tab.
     */
    private void setupBindingViews(@Nullable String validationType) {
        bindingTitles = new ArrayList<>();
        bindingViews = new ArrayList<>();
        GuidedViewState viewDescriptor = tabLayoutView.getDescriptor();

        if (StringUtils.isEmpty(validationType)) { //参数为空，为绑定页面
            /* 显示手机和邮箱绑定标题 */
            bindingTitles.add(ResourceUtils.getString(getActivity(), "str_binding_phone"));
            bindingTitles.add(ResourceUtils.getString(getActivity(), "str_binding_email"));
        } else {
            /* 显示手机和邮箱验证标题 */
            titleView.setText(ResourceUtils.getString(getActivity(), "str_validate"));

            // For example, "11" yields only str_validate_email, so only the email page is added; a
            // value such as "33" yields both validation tabs, phone first.
            if (validationType.equals("11")) {
                //判断验证类型是"邮箱验证"
                bindingTitles.add(ResourceUtils.getString(getActivity(), "str_validate_email"));
            } else if (validationType.equals("22")) {
                //判断验证类型是"手机验证"
                bindingTitles.add(ResourceUtils.getString(getActivity(), "str_validate_phone"));
            } else {
                //同时显示手机验证和邮箱验证
                bindingTitles.add(ResourceUtils.getString(getActivity(), "str_validate_phone"));
                bindingTitles.add(ResourceUtils.getString(getActivity(), "str_validate_email"));
            }
        }

        // Each title adds one page at most; a title matching neither the phone strings nor the
        // email strings adds nothing.
        for (int i = 0; i < bindingTitles.size(); i++) {
            if (bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_binding_phone")) ||
                    bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_validate_phone"))) {
                // Only the binding tab loads the stored number from StringPrefs; on a validation
                // tab boundPhone is not read from storage here.
                if (bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_binding_phone"))) {
                    /* 从本地获取已绑定的手机号 */
                    boundPhone = StringPrefs.getString("str_user_phone", "");
                }
                if (StringUtils.isEmpty(boundPhone)) { //是否有已绑定手机号
                    // No stored number gives the editable entry form; a stored number gives the
                    // read-only view with an unbind button.
                    showPhoneBinding();
                } else {
                    showBoundPhone(boundPhone);
                }

                // viewList mirrors the pages for this fragment, while bindingViews is the list
                // actually passed to the tab descriptor.
                viewList.add(phoneBindingView);
                bindingViews.add(phoneBindingView);
            } else if (bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_binding_email"))
                    || bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_validate_email"))) {
                if (bindingTitles.get(i).equals(ResourceUtils.getString(getActivity(), "str_binding_email"))) {
                    /* 从本地获取已绑定的邮箱 */
                    boundEmail = StringPrefs.getString("str_user_email", "");
                }
                if (StringUtils.isEmpty(boundEmail)) {
                    // Entry state: input row shown, field editable, update button hidden, and
                    // confirm labelled str_confirm, so a click sends a binding mail through
                    // sendEmailCode with type 0.
                    inputView.setVisibility(View.VISIBLE);
                    emailBindingLayout.setVisibility(View.GONE);
                    emailInput.setEnabled(true);
                    emailSendButton.setVisibility(View.GONE);
                    emailPromptText.setText(ResourceUtils.getString(getActivity(),
                            "str_binding_email_input") + "：");
                    emailConfirmButton.setText(ResourceUtils.getString(getActivity(), "str_confirm"));
                    emailConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    // Bound state: the address is shown read-only, confirm is hidden, and btn_send
                    // is relabelled as the update button, which calls sendEmailCode with type 1.
                    emailPromptInput.setVisibility(View.GONE);
                    emailSendButton.setVisibility(View.VISIBLE);
                    emailAreaView.setVisibility(View.VISIBLE);
                    emailPromptText.setVisibility(View.GONE);
                    emailSendButton.setText(ResourceUtils.getString(getActivity(), "str_update"));
                    emailAreaView.setCompoundDrawables(null, null, null, null);
                    emailAreaView.setText(ResourceUtils.getString(getActivity(), "str_already_email_binding"));
                    emailConfirmButton.setVisibility(View.INVISIBLE);
                    emailInput.setEnabled(false);
                    emailInput.setText(boundEmail);
                }

                viewList.add(emailBindingView);
                bindingViews.add(emailBindingView);
            }
        }
        // The descriptor must receive both lists before populateTabs, so that tabs and pages are
        // built from the same equal-length lists.
        viewDescriptor.setViews(bindingViews);
        viewDescriptor.setNames(bindingTitles);
        tabLayoutView.setDescriptor(viewDescriptor);
        tabLayoutView.populateTabs();
    }

    /**
     * Nothing to load here, since all data comes from the arguments and prefs read in initView.
     */
    @Override
    protected final void initData() {
    }

    /**
     * 未绑定任何手机号  显示手机绑定视图
     */
    private void showPhoneBinding() {
        // Resets the cooldown first so the send button is clickable again; resetTimer leaves the
        // button text alone, so the label is set to str_send_code below.
        sendCodeTimer.resetTimer();

        phoneInput.setEnabled(true);
        phoneInput.setText("");
        codeInput.setText("");
        sendCodeButton.setVisibility(View.VISIBLE);
        areaView.setVisibility(View.VISIBLE);
        sendCodeButton.setText(ResourceUtils.getString(getActivity(), "str_send_code"));
        codeInput.setVisibility(View.VISIBLE);
        lineCenter.setVisibility(View.VISIBLE);
        areaCodeInput.setVisibility(View.VISIBLE);
        phonePromptText.setVisibility(View.GONE);

        phoneInput.setHint(ResourceUtils.getString(getActivity(), "str_phone_number_input"));

        // Phone keypad for the number field; showBoundPhone keeps this and only disables the
        // field.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        phonePromptText.setText(ResourceUtils.getString(getActivity(), "str_binding_phone_input") + "：");
        phoneConfirmButton.setText(ResourceUtils.getString(getActivity(), "str_confirm"));
        phoneConfirmButton.setVisibility(View.VISIBLE);
        // Default area code; the send handler strips the plus, so "+86" becomes "86", and the
        // region picker callback overwrites it.
        areaCodeInput.setText("+86");
        // The label is the area-code text, four carriage-return characters, then the region name
        // in parentheses; the region picker callback rebuilds it in the same format.
        areaView.setText(ResourceUtils.getString(getActivity(), "str_area_code") + "\r\r\r\r" + "(" +
                ResourceUtils.getString(getActivity(), "str_CN") + ")");
    }

    /**
     * 已经绑定手机号，显示完整信息视图
     *
     * @param phone 已绑定的手机号
     */
    private void showBoundPhone(String phone) {
        // showPhoneBinding resets the timer again and clears the fields, and the lines after it
        // turn that entry form into the bound view, so this order matters.
        sendCodeTimer.resetTimer();
        showPhoneBinding();

        // This label is the only bound/unbound flag: the confirm handler compares it with
        // str_remove_binding to choose unbind (1) or bind (0).
        phoneConfirmButton.setText(ResourceUtils.getString(getActivity(), "str_remove_binding"));
        phoneInput.setText(phone);
        phoneInput.setEnabled(false);
    }

    /**
     * 发送邮箱绑定请求
     *
     * @param email     邮箱
     * @param loginType 请求类型
     */
    public final void sendEmailCode(final String email, final int loginType) {
        // An empty address stops here with a toast, before any progress dialog is shown.
        if (StringUtils.isEmpty(email)) {
            ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                    "str_input_null"));
            return;
        }

        SdkHttpApi.sendEmail(email, loginType, toString(),
                new RequestCallbackListener<HashMap<String, Integer>>() {
                    @Override
                    public void onPreExecute() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(HashMap<String, Integer> result) {
                        hideProgress();

                        // Success needs a non-null map with a non-zero isSuccess: {isSuccess=1}
                        // proceeds, while {isSuccess=0} or a missing key does nothing beyond
                        // hiding the progress.
                        if (result != null && null != result.get("isSuccess") &&
                                result.get("isSuccess") != 0) {
                            // The send button is visible only in the bound state, so this is the
                            // update flow: show the confirmation row with the address and enable
                            // confirm, whose next click opens the mail login URL because inputView
                            // is now gone.
                            if (emailSendButton.getVisibility() == View.VISIBLE) {
                                inputView.setVisibility(View.GONE);
                                emailBindingLayout.setVisibility(View.VISIBLE);
                                emailBoundText.setText(email);
                                emailConfirmButton.setText(ResourceUtils.getString(getActivity(),
                                        "str_confirm"));
                                emailConfirmButton.setVisibility(View.VISIBLE);
                            } else {
                                // Entry state, reached through type 0 from the confirm button:
                                // only a toast is shown and the page stays as it is.
                                ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                        "str_email_ok"));
                            }
                        }
                    }

                    // Every callback of this request hides the progress first, so the dialog
                    // closes on success, on a server error and on failure alike.
                    @Override
                    public void onCustomException(String resultCode, String resultMessage) {
                        hideProgress();
                        ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                    }

                    @Override
                    public void onFailure(HttpException exception) {
                        hideProgress();
                        // A null exception closes the dialog without any toast.
                        if (exception != null) {
                            ToastUtils.showToast(getActivity(),
                                    StringUtils.toStr(exception.getErrorMessage()));
                        }
                    }
                });
    }

    /**
     * 绑定手机
     *
     * @param areaCode          区号
     * @param phone             手机号
     * @param verifyCode        手机验证类型
     * @param clientCode        验证码
     * @param appKey            短信 SDK 的 AppKey
     * @param phoneBindOperate 1 解绑，0 绑定
     */
    public final void bindPhone(final String areaCode, final String phone, int verifyCode,
                                final String clientCode, String appKey, final int phoneBindOperate) {
        SdkHttpApi.bindPhone(areaCode, phone, verifyCode, clientCode, appKey, phoneBindOperate,
                toString(), new RequestCallbackListener<HashMap<String, Integer>>() {
                    @Override
                    public void onPreExecute() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(HashMap<String, Integer> result) {
                        hideProgress();

                        if (result != null && null != result.get("isSuccess") &&
                                result.get("isSuccess") != 0) {
                            // Unbinding (1) resets the form and clears the stored number, so the
                            // next setupBindingViews shows the entry state; binding (0) shows the
                            // read-only view and stores the number, so it comes back as bound.
                            if (phoneBindOperate == 1) {
                                ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                        "str_binding_not"));
                                showPhoneBinding();
                                StringPrefs.putString("str_user_phone", "");
                            } else {
                                ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                        "str_binding_ok"));
                                showBoundPhone(phone);

                                StringPrefs.putString("str_user_phone", phone);
                            }
                        }
                    }

                    @Override
                    public void onCustomException(String resultCode, String resultMessage) {
                        hideProgress();
                        ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                    }

                    @Override
                    public void onFailure(HttpException exception) {
                        hideProgress();
                        if (exception != null) {
                            ToastUtils.showToast(getActivity(),
                                    StringUtils.toStr(exception.getErrorMessage()));
                        }
                    }
                });
    }

    /**
     * 验证用户身份
     *
     * @param email       邮箱
     * @param loginType   验证类型，0 邮箱，1 手机
     * @param areaCode    区号
     * @param phone       手机号
     * @param phoneVerify 手机验证类型
     * @param code        验证码
     * @param appKey      短信 SDK 的 AppKey
     */
    public final void verifyIdentity(final String email, final int loginType, final String areaCode,
                                     final String phone, final int phoneVerify, final String code, final String appKey) {
        // loginType 0 checks by email and 1 by phone; unused fields are filled with placeholders,
        // so the email path sends areaCode "" and phoneVerify -1.
        SdkHttpApi.getHistoryLoginUserByBind(email, loginType, areaCode, phone, phoneVerify, code, appKey, toString(),
                new RequestCallbackListener<HistoryLoginUserBean>() {
                    @Override
                    public void onPreExecute() {
                        showProgress();
                        super.onPreExecute();
                    }

                    // Adds the device key list under "keys" to the posted parameters; if building
                    // it throws, the request is cancelled and null is returned instead of posting
                    // without keys.
                    @Override
                    public Map<String, Object> onAsyncPrePostParams() {
                        final Map<String, Object> parameters = super.onAsyncPrePostParams();

                        try {
                            parameters.put("keys", DeviceInfo.buildDeviceKeyList());
                        } catch (final Exception exception) {
                            cancel();
                            return null;
                        }

                        return parameters;
                    }

                    @Override
                    public void onSuccess(HistoryLoginUserBean result) {
                        hideProgress();

                        // A null result ends quietly; the progress was already hidden above.
                        if (result == null) {
                            /* 验证失败 */
                            return;
                        } else {
                            CurrentPhoneFragment currentPhoneFragment = new CurrentPhoneFragment();
                            /* 验证成功 将获取的结果与该Fragment绑定 */
                            Bundle bundle = new Bundle();
                            // The whole result object goes into the new fragment's arguments as a
                            // Serializable under str_phone_history_by_id.
                            bundle.putSerializable("str_phone_history_by_id", result);
                            currentPhoneFragment.setArguments(bundle);
                            addFragment("fl_content", currentPhoneFragment, "当前设备登录账号");
                        }
                    }

                    @Override
                    public void onCustomException(String resultCode, String resultMessage) {
                        hideProgress();
                        ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                    }

                    @Override
                    public void onFailure(HttpException exception) {
                        hideProgress();
                        if (exception != null) {
                            ToastUtils.showToast(getActivity(), StringUtils.toStr(exception.getErrorMessage()));
                        }
                    }
                });
    }

    /**
     * Unregisters the SMSSDK handler registered in initView; the null check skips this when no
     * handler was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
    }

    @Override
    protected final void initEvents() {
        // Checks the number, normalises the area code, requests a code through the server or
        // SMSSDK, then starts the cooldown.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View widget) {
                String phoneNumber;
                String areaNum;

                phoneNumber = phoneInput.getText().toString();
                if (StringUtils.isEmpty(phoneNumber)) {
                    /* 输入框未输入任何值 */
                    phoneRemindText.setText(ResourceUtils.getString(getActivity(), "str_input_null"));
                    return;
                }

                areaNum = areaCodeInput.getText().toString();
                // An empty area code falls back to "86"; any plus sign is then removed, so "+852"
                // becomes "852".
                if (StringUtils.isEmpty(areaNum)) {
                    areaNum = "86";
                }

                if (areaNum.indexOf("+") >= 0) {
                    areaNum = areaNum.replaceAll("\\+", "");
                }

                // 不使用短信 SDK 时由服务器发送验证码
                if (phoneCodeVerify <= 0) {
                    // Server path: no progress dialog is shown here, and success reuses the
                    // str_binding_ok toast.
                    SdkHttpApi.sendPhoneCode(areaNum, phoneInput.getText().toString(),
                            AccountBindingFragment.this.toString(),
                            new RequestCallbackListener<HashMap<String, Integer>>() {
                                @Override
                                public void onSuccess(HashMap<String, Integer> result) {
                                    if (result != null && null != result.get("isSuccess") &&
                                            result.get("isSuccess") != 0) {
                                        ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                                "str_binding_ok"));
                                    }
                                }

                                @Override
                                public void onCustomException(String resultCode, String resultMessage) {
                                    ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                                }

                                @Override
                                public void onFailure(HttpException exception) {
                                    if (exception != null) {
                                        ToastUtils.showToast(getActivity(),
                                                StringUtils.toStr(exception.getErrorMessage()));
                                    }
                                }
                            });
                } else {
                    SMSSDK.getVerificationCode(areaNum, phoneInput.getText().toString());
                }
                // The cooldown starts as soon as the request is issued, on both paths, without
                // waiting for its result.
                sendCodeTimer.start();
            }
        });

        emailSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View widget) {
                // This button is shown only in the bound state, where it acts as the update
                // button; type 1 makes sendEmailCode switch to the confirmation row on success.
                sendEmailCode(emailInput.getText().toString(), 1);
            }
        });

        phoneConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View widget) {
                // Requires both the number and the code, then binds or unbinds when there is no
                // validation type, or otherwise verifies the user for the chosen type.
                String areaNumber, phoneNumber, codeNumber, verifyType;

                phoneNumber = phoneInput.getText().toString();
                codeNumber = codeInput.getText().toString();

                if (StringUtils.isEmpty(phoneNumber) ||
                        StringUtils.isEmpty(codeNumber)) {
                    /* 输入框有未填值 给出提示并返回 */
                    phoneRemindText.setText(ResourceUtils.getString(getActivity(), "str_input_null"));
                    return;
                }

                areaNumber = areaCodeInput.getText().toString();
                // Only the plus sign is stripped here, so "+86" is sent as "86".
                if (areaNumber.indexOf("+") >= 0) {
                    areaNumber = areaNumber.replaceAll("\\+", "");
                }

                /* validationType 为空 执行绑定业务逻辑 */
                if (StringUtils.isEmpty(validationType)) {
                    // The label set by showBoundPhone or showPhoneBinding decides between unbind
                    // (1) and bind (0).
                    if (phoneConfirmButton.getText().toString().equals(ResourceUtils.getString(getActivity(), "str_remove_binding"))) {
                        /* 点击解绑 */
                        bindPhone(areaNumber, phoneInput.getText().toString(),
                                phoneCodeVerify, codeInput.getText().toString(), appKey, 1);
                    } else {
                        bindPhone(areaNumber, phoneInput.getText().toString(),
                                phoneCodeVerify, codeInput.getText().toString(), appKey, 0);

                    }
                } else {
                    verifyType = "";
                    if (null != getArguments()) {
                        // verifyType comes from the same argument key as validationType, so it holds
                        // the same value.
                        verifyType = getArguments().getString("str_forget_password");
                    }

                    // Type "22" looks up the account bound to the phone; any other type that shows
                    // a phone tab, which means both tabs are shown, runs the password-reset check
                    // instead.
                    if (verifyType.equals("22")) {
                        verifyIdentity("", 1, areaNumber, phoneInput.getText().toString(),
                                phoneCodeVerify, codeInput.getText().toString(), appKey);
                    } else {
                        SdkHttpApi.resetPwdVerifyByPhone(areaNumber, phoneInput.getText().toString(),
                                phoneCodeVerify, codeInput.getText().toString(), appKey,
                                AccountBindingFragment.this.toString(),
                                new RequestCallbackListener<HashMap<String, Object>>() {
                                    @Override
                                    public void onSuccess(HashMap<String, Object> result) {
                                        // Moving on needs isSuccess, checkKey and userId all
                                        // present; checkKey is passed on as a string and userId is
                                        // parsed to an int, so "1024" becomes 1024.
                                        if (result != null && null != result.get("isSuccess")) {
                                            if (result.get("isSuccess") != Integer.valueOf(0) &&
                                                    null != result.get("checkKey") &&
                                                    null != result.get("userId")) {
                                                UpdatePasswordFragment updatePasswordFragment = new UpdatePasswordFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("str_new_password", result.get("checkKey").toString());
                                                bundle.putInt("str_new_password_key", Integer.parseInt(result.get("userId")
                                                        .toString()));
                                                updatePasswordFragment.setArguments(bundle);
                                                addFragment("fl_content", updatePasswordFragment, "设置新的密码");
                                                // The cooldown is cancelled after moving to the new
                                                // page, so the send button is clickable if the user
                                                // comes back.
                                                sendCodeTimer.resetTimer();
                                            } else {
                                                ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                                        "str_validate_error"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCustomException(String resultCode, String resultMessage) {
                                        ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                                    }

                                    @Override
                                    public void onFailure(HttpException exception) {
                                        if (exception != null) {
                                            ToastUtils.showToast(getActivity(),
                                                    StringUtils.toStr(exception.getErrorMessage()));
                                        }
                                    }
                                });
                    }
                }
            }
        });

        emailConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View widget) {
                // Rejects empty or malformed addresses; after that, binding mode sends a mail or
                // opens the mail login page, and validation mode checks identity or starts a reset
                // by email.
                String verifyType, email;

                email = emailInput.getText().toString();
                if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
                    /* email-check */
                    emailRemindText.setText(ResourceUtils.getString(getActivity(), "str_input_email_style_error"));
                    return;
                }

                if (StringUtils.isEmpty(validationType)) {

                    // A visible entry row means nothing has been sent yet, so this sends the
                    // binding mail; otherwise the update mail was already sent and this click
                    // opens the login URL.
                    if (inputView.getVisibility() == View.VISIBLE) {
                        sendEmailCode(email, 0);
                    } else {
                        SdkHttpApi.getEmailLoginUrl(email, AccountBindingFragment.this.toString(),
                                new RequestCallbackListener<HashMap<String,
                                String>>() {
                            @Override
                            public void onSuccess(HashMap<String, String> result) {
                                if (result != null) {
                                    // With no URL there is nothing to open, so the fragment goes
                                    // back instead.
                                    if (StringUtils.isEmpty(result.get("emailLoginUrl"))) {
                                        goBack();
                                        return;
                                    }

                                    final Intent intent = new Intent("android.intent.action.VIEW",
                                            Uri.parse(result.get("emailLoginUrl")));
                                    // NEW_TASK opens the viewer in its own task, and
                                    // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps
                                    // list.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    getActivity().startActivity(intent);
                                }
                            }

                            @Override
                            public void onCustomException(String resultCode, String resultMessage) {
                                ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                            }

                            @Override
                            public void onFailure(HttpException exception) {
                                if (exception != null) {
                                    ToastUtils.showToast(getActivity(),
                                            StringUtils.toStr(exception.getErrorMessage()));
                                }
                            }
                        });
                    }
                } else {
                    verifyType = "";
                    if (null != getArguments()) {
                        verifyType = getArguments().getString("str_forget_password");
                    }

                    // Type "11" looks up the account by email, with the phone fields blank and
                    // phoneVerify -1; other types send a reset mail.
                    if (verifyType.equals("11")) {
                        verifyIdentity(email, 0, "", "", -1, "", "");
                    } else {
                        SdkHttpApi.resetPwdByEmail(email, AccountBindingFragment.this.toString(),
                                new RequestCallbackListener<HashMap<String, Integer>>() {
                                    @Override
                                    public void onSuccess(HashMap<String, Integer> result) {
                                        if (result != null && null != result.get("isSuccess") &&
                                                result.get("isSuccess") != 0) {
                                            ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(),
                                                    "str_email_ok"));
                                        }
                                    }

                                    @Override
                                    public void onCustomException(String resultCode, String resultMessage) {
                                        ToastUtils.showToast(getActivity(), StringUtils.toStr(resultMessage));
                                    }

                                    @Override
                                    public void onFailure(HttpException exception) {
                                        if (exception != null) {
                                            ToastUtils.showToast(getActivity(),
                                                    StringUtils.toStr(exception.getErrorMessage()));
                                        }
                                    }
                                });
                    }
                }
            }
        });

        // Opens the region picker in fl_content and registers its callback after adding it; the
        // callback writes "+code" into the area field and rebuilds the label, so code 852 gives
        // "+852".
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View widget) {
                AccountAreaFragment accountAreaFragment = new AccountAreaFragment();
                addFragment("fl_content", accountAreaFragment, "选择国家和地区代码");
                /* 设置国家区号回调监听器 */
                accountAreaFragment.setListener(new AccountAreaFragment.OnAreaSelectedListener() {
                    @Override
                    public final void onAreaSelected(String code, String name) {
                        // getAreaCodeInput returns the field set in initView, which is the same
                        // one both phone click handlers read.
                        getAreaCodeInput().setText("+" + code);
                        areaView.setText(ResourceUtils.getString(getActivity(), "str_area_code") + "\r\r\r\r" + "(" + name + ")");
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so it stops ticking against this fragment's button once
        // the fragment is destroyed.
        sendCodeTimer.resetTimer();
    }

    /**
     * CountDownTimer that locks the send button and shows the remaining seconds; as an inner class
     * it reaches sendCodeButton through the enclosing fragment.
     */
    final class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer() {
            // 60000 ms in total with a tick every 1000 ms, so the label counts down in whole
            // seconds for about a minute.
            super(60000, 1000);
        }

        @Override
        public final void onFinish() {
            // At the natural end of the countdown the button is unlocked and relabelled
            // str_once_send_code so the user can request a new code.
            sendCodeButton.setText(ResourceUtils.getString(getActivity(), "str_once_send_code"));
            sendCodeButton.setClickable(true);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division drops the fraction, so 42500 ms left shows "42s".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        /**
         * Stops the countdown and unlocks the button but leaves its text as it is; callers that
         * need a fresh label set it themselves, as showPhoneBinding does.
         */
        public final void resetTimer() {
            cancel();
            sendCodeButton.setClickable(true);
        }
    }
}
