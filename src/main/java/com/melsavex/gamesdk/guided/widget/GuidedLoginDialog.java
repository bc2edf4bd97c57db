/*
 * Drives the guided login dialog, which switches one layout between three modes: login, register
 * and quick register. It switches by changing texts, visibilities and button heights, not by
 * swapping views. A single click dispatcher acts on the clicked view id and, for buttons shared
 * between modes, on the text the button currently shows, so the visible texts are the mode state.
 * Login and both kinds of registration end in the same request chain: an optional SDK init through
 * InitConfigCallback, a password login through SchemeCallback, then the final login through
 * LoginCallback, which dismisses the dialog and finishes the owning GuidedActivity. A progress
 * overlay marks a request in flight and blocks repeated login or register taps.
 */
package com.melsavex.gamesdk.guided.widget;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.MHROrientation;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.app.BaseDialog;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;
import com.melsavex.gamesdk.guided.adapter.AccountHistoryAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 引导登录对话框
 */
public final class GuidedLoginDialog extends BaseDialog {

    /**
     * 引导窗口，登录对话框
     *
     * @param context 当前活动
     */
    public GuidedLoginDialog(GuidedActivity context) {
        // The only constructor takes a GuidedActivity, so onBackPressed and LoginCallback can cast
        // the context back to it in order to finish it.
        super(context, ResourceUtils.getStyle(context, "dialogStyle"));
    }


    /**
     * 创建Layout文件ID
     */
    @Override
    protected final int getLayoutId() {
        // Resolves the layout by resource name, using the application context from DeviceInfo when
        // this dialog's context is null.
        if (null == this.context) {
            return ResourceUtils.getLayout(DeviceInfo.getContext(), "dialog_login");
        } else {
            return ResourceUtils.getLayout(this.context, "dialog_login");
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected final void initViews() {

        titleText = findViewById(ResourceUtils.getId(context, "tv_title"));
        leftText = findViewById(ResourceUtils.getId(context, "tv_left"));
        leftIcon = findViewById(ResourceUtils.getId(context, "iv_left"));
        accountLayout = findViewById(ResourceUtils.getId(context, "rl_account"));
        passwordLayout = findViewById(ResourceUtils.getId(context, "rl_password"));
        mailLayout = findViewById(ResourceUtils.getId(context, "rl_mail"));
        accountInput = findViewById(ResourceUtils.getId(context, "et_account"));
        passwordInput = findViewById(ResourceUtils.getId(context, "et_password"));
        mailInput = findViewById(ResourceUtils.getId(context, "et_mail"));
        accountLabel = findViewById(ResourceUtils.getId(context, "tv_account"));
        accountDownIcon = findViewById(ResourceUtils.getId(context, "iv_account_down"));
        passwordLabel = findViewById(ResourceUtils.getId(context, "tv_password"));
        mailLabel = findViewById(ResourceUtils.getId(context, "tv_mail"));
        forgetText = findViewById(ResourceUtils.getId(context, "tv_password_forget"));
        loginRemindText = findViewById(ResourceUtils.getId(context, "tv_login_remind"));
        autoLoginCheck = findViewById(ResourceUtils.getId(context, "cb_again_login"));
        forgetCheck = findViewById(ResourceUtils.getId(context, "cb_password_forget"));
        againLoginText = findViewById(ResourceUtils.getId(context, "tv_again_login"));
        loginButton = findViewById(ResourceUtils.getId(context, "btn_login"));
        registerButton = findViewById(ResourceUtils.getId(context, "btn_register"));
        quickRegisterButton = findViewById(ResourceUtils.getId(context, "btn_quick_register"));
        loginLayout = findViewById(ResourceUtils.getId(context, "ll_login_dialog"));
        historyLayout = findViewById(ResourceUtils.getId(context, "ll_account_history"));
        historyList = findViewById(ResourceUtils.getId(context, "lv_account_history"));

        // Side margins scale with screen width. In landscape, a 1920-pixel-wide screen gives 1920
        // / 6 = 320 px on each side. In portrait, a 1080-pixel screen gives 1080 / 24 = 45 px.
        // Integer division drops any remainder.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) loginLayout.getLayoutParams();
        int paddingParam;
        if (GameConfig.orientation == MHROrientation.LANDSCAPE) {
            paddingParam = DeviceInfo.getScreenWidth() / 6;
        } else {
            paddingParam = DeviceInfo.getScreenWidth() / 24;
        }
        linearLayoutParams.leftMargin = paddingParam;
        linearLayoutParams.rightMargin = paddingParam;
        loginLayout.setLayoutParams(linearLayoutParams);

        // The quick-register button's tag caches a server-issued user name. Null means none has
        // been fetched yet, so the first switch into quick-register mode sends a request.
        quickRegisterButton.setTag(null);

        // Copies the cached history into a fresh list for the adapter; a null history yields an
        // empty list.
        List<HistoryLoginUserEntity> historyLoginUserEntities = LoginCache.getLoginHistory();
        List<HistoryLoginUserEntity> historyLoginUserEntityList = new ArrayList<>();
        if (null != historyLoginUserEntities) {
            for (int i = 0; i < historyLoginUserEntities.size(); i++) {
                HistoryLoginUserEntity entity = historyLoginUserEntities.get(i);
                historyLoginUserEntityList.add(entity);
            }
        }

        historyAdapter = new AccountHistoryAdapter(context, historyLoginUserEntityList);
        // 绑定账号、密码输入框及下拉视图
        historyAdapter.setUserNameInput(accountInput);
        historyAdapter.setPasswordInput(passwordInput);
        historyAdapter.setArrowView(accountDownIcon);
        historyAdapter.setDropdownLayout(historyLayout);
        historyList.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        // Runs after the adapter is created, so showLoginMode can show the history arrow only when
        // at least one cached account exists.
        showLoginMode();
        // Restores the auto-login choice that LoginCallback saves after each successful login.
        boolean autoLoginConfig = AppPrefs.getBoolean("bool_automatic_login_config");
        autoLoginCheck.setChecked(autoLoginConfig);

    }

    /**
     * Read by showLoginMode for its count; it stays null until initViews assigns it, hence the
     * null check there.
     */
    private AccountHistoryAdapter historyAdapter;

    /**
     * 初始化数据
     */
    @Override
    protected final void initData() {
        // 返回登录视图
        leftText.setOnClickListener(createClickListener());
        // 忘记密码/显示密码
        forgetText.setOnClickListener(createClickListener());
        // 登录
        loginButton.setOnClickListener(createClickListener());
        // 注册
        registerButton.setOnClickListener(createClickListener());
        // 快速注册/返回注册
        quickRegisterButton.setOnClickListener(createClickListener());
        // 显示密码
        forgetCheck.setOnClickListener(createClickListener());
        // 自动登录
        againLoginText.setOnClickListener(createClickListener());
        // 展开账号历史
        accountDownIcon.setOnClickListener(createClickListener());
    }

    /**
     * 登录窗口监听方法
     */
    private View.OnClickListener createClickListener() {
        // Each control gets its own listener instance, but all share this dispatcher. The
        // dispatcher compares the clicked id with ids looked up by resource name on every click.
        final GuidedLoginDialog that = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                // This label has two roles. In login mode it shows the forgot-password text and
                // opens the account activity. In quick-register mode it shows the show-password
                // text and acts as a second toggle for the password checkbox.
                if (viewId == ResourceUtils.getId(that.context, "tv_password_forget")) {

                    // 忘记密码后，跳转到重置密码
                    if (that.forgetText.getText().toString().equals(ResourceUtils.getString(that.context, "str_password_forget"))) {
                        // Passes a fragmentTag extra to AccountActivity and returns, so nothing is
                        // toggled in login mode.
                        Intent intent = new Intent(that.context, AccountActivity.class);
                        intent.putExtra("fragmentTag", "忘记密码");
                        that.context.startActivity(intent);
                        return;
                    }

                    // A tap on the label flips the checkbox by hand, because only a tap on the
                    // checkbox itself toggles it automatically.
                    if (forgetCheck.isChecked()) {
                        forgetCheck.setChecked(false);
                    } else {
                        forgetCheck.setChecked(true);
                    }

                    // The transformation changes only while the checkbox is visible, that is in
                    // quick-register mode. A checked box shows the password as plain text; an
                    // unchecked one masks it.
                    if (forgetCheck.getVisibility() == View.VISIBLE) {
                        if (forgetCheck.isChecked()) {
                            forgetCheck.setChecked(true);
                            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            forgetCheck.setChecked(false);
                            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Keeps the cursor at the end of the password after the display changes.
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                    return;
                }


                // A CheckBox has already flipped its own state when its click listener runs, so
                // this branch only reads the new state and masks or unmasks the password to match.
                if (viewId == ResourceUtils.getId(that.context, "cb_password_forget")) {
                    if (forgetCheck.getVisibility() == View.VISIBLE) {
                        if (forgetCheck.isChecked()) {
                            forgetCheck.setChecked(true);
                            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            forgetCheck.setChecked(false);
                            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                    return;
                }


                // Tapping the text beside the auto-login box toggles the box. The stored
                // preference changes only when LoginCallback saves the box's state after a
                // successful login.
                if (viewId == ResourceUtils.getId(that.context, "tv_again_login")) {
                    if (autoLoginCheck.isChecked()) {
                        autoLoginCheck.setChecked(false);
                    } else {
                        autoLoginCheck.setChecked(true);
                    }
                    return;
                }


                // While a request is running the progress overlay is visible, so further taps
                // return here until a callback hides it.
                if (viewId == ResourceUtils.getId(that.context, "btn_login")) {
                    // 连续点击事件
                    if (null != progressLayout && progressLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // 账号或密码为空
                    if (StringUtils.isEmpty(accountInput.getText().toString()) || StringUtils.isEmpty(passwordInput.getText().toString())) {
                        ToastUtils.showToast(that.context, ResourceUtils.getString(that.context, "str_input_null"));
                        return;
                    }

                    // A stored floating-window config means SDK init has already filled it. When
                    // it is empty, init runs first and InitConfigCallback then starts the password
                    // login with the same credentials; otherwise the password login starts at
                    // once.
                    String floatConfig = StringPrefs.getString("str_float_window_config", "");
                    if (StringUtils.isEmpty(floatConfig)) {
                        // 没有悬浮窗配置信息，先初始化SDK
                        SdkHttpApi.initSdk(that.toString(),
                                new InitConfigCallback(that, accountInput.getText().toString(), passwordInput.getText().toString()));
                    } else {
                        // 拥有悬浮窗配置信息
                        SdkHttpApi.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString(),
                                that.context.toString(), new SchemeCallback(that));
                    }
                    return;
                }

                // The register button's text decides its action. The register text (login mode)
                // switches to register mode. The login text (quick-register mode) submits a quick
                // registration. Any other text (register mode) submits a full registration with
                // email.
                if (viewId == ResourceUtils.getId(that.context, "btn_register")) {

                    // 连续点击事件
                    if (null != progressLayout && progressLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // 注册账号
                    if (registerButton.getText().toString().equals(ResourceUtils.getString(that.context, "str_register"))) {
                        // Register mode hides the history and the login-only controls and shows
                        // the email row. It shrinks the login button to 1 px and makes it
                        // invisible so the register button takes its place; showLoginMode restores
                        // the 35 dp height.
                        historyLayout.setVisibility(View.GONE);
                        leftText.setVisibility(View.VISIBLE);
                        accountDownIcon.setVisibility(View.GONE);
                        titleText.setText(ResourceUtils.getString(that.context, "str_register_account"));
                        accountLabel.setText(ResourceUtils.getString(that.context, "str_username") + "：");
                        accountLabel.setBackgroundDrawable(null);
                        passwordLabel.setText(ResourceUtils.getString(that.context, "str_password") + "：");
                        passwordLabel.setBackgroundDrawable(null);
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mailLayout.setVisibility(View.VISIBLE);
                        forgetText.setVisibility(View.INVISIBLE);
                        autoLoginCheck.setVisibility(View.GONE);
                        forgetCheck.setVisibility(View.GONE);
                        againLoginText.setVisibility(View.GONE);
                        loginRemindText.setVisibility(View.GONE);
                        loginButton.getLayoutParams().height = 1;
                        loginButton.setVisibility(View.INVISIBLE);
                        registerButton.setText(ResourceUtils.getString(that.context, "str_register_and_login"));
                        registerButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_account_btn"));
                        quickRegisterButton.setText(ResourceUtils.getString(that.context, "str_quick_register"));
                        quickRegisterButton.setTextColor(ResourceUtils.getColor(that.context, "color_8"));
                        quickRegisterButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_back_register_btn"));
                        accountInput.setText("");
                        accountInput.setHint(ResourceUtils.getString(that.context, "str_input_register_account_hint"));
                        passwordInput.setText("");
                        mailInput.setText("");
                        accountInput.setEnabled(true);
                        // Register modes zero the input padding; showLoginMode sets it back to 6
                        // dp on the left and 10 dp on the right.
                        accountInput.setPadding(0, 0, 0, 0);
                        passwordInput.setPadding(0, 0, 0, 0);
                        // Removing the watcher before adding it keeps exactly one copy attached
                        // when this mode is entered repeatedly.
                        accountInput.removeTextChangedListener(textWatcher);
                        accountInput.addTextChangedListener(textWatcher);
                        return;
                    }
                    // 快速注册并登录
                    if (registerButton.getText().toString().equals(ResourceUtils.getString(that.context, "str_login"))) {
                        // A quick registration needs only a user name and a password, and is sent
                        // with type "1" and an empty email.
                        if (StringUtils.isEmpty(accountInput.getText().toString()) || StringUtils.isEmpty(passwordInput.getText().toString())) {
                            ToastUtils.showToast(that.context, ResourceUtils.getString(that.context, "str_input_null"));
                            return;
                        }
                        register(accountInput.getText().toString(), passwordInput.getText().toString()
                                , "1", "");
                        return;
                    }
                    // 注册并登录
                    if (StringUtils.isEmpty(accountInput.getText().toString()) || StringUtils.isEmpty(passwordInput.getText().toString())
                            || StringUtils.isEmpty(mailInput.getText().toString())) {
                        ToastUtils.showToast(that.context, ResourceUtils.getString(that.context, "str_input_null"));
                        return;
                    }
                    // A full registration also needs a well-formed email, and is sent with type
                    // "0" together with that email.
                    if (!StringUtils.isEmail(mailInput.getText().toString())) {
                        ToastUtils.showToast(that.context, ResourceUtils.getString(that.context, "str_input_email_style_error"));
                        return;
                    }
                    register(accountInput.getText().toString(), passwordInput.getText().toString()
                            , "0", mailInput.getText().toString());
                    return;
                }

                // This button shows the quick-register text in both login and register mode, so
                // from either mode it enters quick-register mode. In quick-register mode it shows
                // the back-to-register text and returns to register mode.
                if (viewId == ResourceUtils.getId(that.context, "btn_quick_register")) {

                    // 快速注册
                    if (quickRegisterButton.getText().toString().equals(ResourceUtils.getString(that.context, "str_quick_register"))) {
                        historyLayout.setVisibility(View.GONE);
                        // Only the first entry asks the server for a user name. Later entries
                        // reuse the name that QuickRegisterCallback cached on the tag.
                        if (null == quickRegisterButton.getTag()) {
                            SdkHttpApi.getUserName(context.toString(), new QuickRegisterCallback(that));
                        } else {
                            accountInput.setText(quickRegisterButton.getTag().toString());
                        }
                        // The account field is disabled so the issued name cannot be edited;
                        // register mode and showLoginMode enable it again.
                        accountInput.setEnabled(false);
                        leftText.setVisibility(View.VISIBLE);
                        accountDownIcon.setVisibility(View.GONE);
                        titleText.setText(ResourceUtils.getString(that.context, "str_quick_register"));
                        accountLabel.setText(ResourceUtils.getString(that.context, "str_username") + "：");
                        accountLabel.setBackgroundDrawable(null);
                        passwordLabel.setText(ResourceUtils.getString(that.context, "str_password") + "：");
                        passwordLabel.setBackgroundDrawable(null);
                        mailLayout.setVisibility(View.GONE);
                        forgetText.setVisibility(View.VISIBLE);
                        autoLoginCheck.setVisibility(View.VISIBLE);
                        forgetCheck.setVisibility(View.VISIBLE);
                        forgetText.setText(ResourceUtils.getString(that.context, "str_password_show"));
                        againLoginText.setVisibility(View.VISIBLE);
                        // As in register mode, the login button shrinks to 1 px, and the register
                        // button, now labelled login, submits the quick registration.
                        loginButton.getLayoutParams().height = 1;
                        loginButton.setVisibility(View.INVISIBLE);
                        registerButton.setText(ResourceUtils.getString(that.context, "str_login"));
                        registerButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_account_btn"));
                        quickRegisterButton.setText(ResourceUtils.getString(that.context, "str_back_register"));
                        quickRegisterButton.setTextColor(ResourceUtils.getColor(that.context, "color_8"));
                        quickRegisterButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_back_register_btn"));
                        passwordInput.setText("");
                        mailInput.setText("");
                        accountInput.setPadding(0, 0, 0, 0);
                        passwordInput.setPadding(0, 0, 0, 0);
                        accountInput.removeTextChangedListener(textWatcher);
                        accountInput.addTextChangedListener(textWatcher);
                        return;
                    }
                    // 返回注册
                    historyLayout.setVisibility(View.GONE);
                    // Builds the same register-mode view as the register button does when leaving
                    // login mode.
                    leftText.setVisibility(View.VISIBLE);
                    accountDownIcon.setVisibility(View.GONE);
                    titleText.setText(ResourceUtils.getString(that.context, "str_register_account"));
                    accountLabel.setText(ResourceUtils.getString(that.context, "str_username") + "：");
                    accountLabel.setBackgroundDrawable(null);
                    passwordLabel.setText(ResourceUtils.getString(that.context, "str_password") + "：");
                    passwordLabel.setBackgroundDrawable(null);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mailLayout.setVisibility(View.VISIBLE);
                    forgetText.setVisibility(View.INVISIBLE);
                    autoLoginCheck.setVisibility(View.GONE);
                    forgetCheck.setVisibility(View.GONE);
                    againLoginText.setVisibility(View.GONE);
                    loginRemindText.setVisibility(View.GONE);
                    loginButton.getLayoutParams().height = 1;
                    loginButton.setVisibility(View.INVISIBLE);
                    registerButton.setText(ResourceUtils.getString(that.context, "str_register_and_login"));
                    registerButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_account_btn"));
                    quickRegisterButton.setText(ResourceUtils.getString(that.context, "str_quick_register"));
                    quickRegisterButton.setTextColor(ResourceUtils.getColor(that.context, "color_8"));
                    quickRegisterButton.setBackgroundDrawable(ResourceUtils.getDrawable(that.context, "bg_back_register_btn"));
                    accountInput.setText("");
                    accountInput.setHint(ResourceUtils.getString(that.context, "str_input_register_account_hint"));
                    passwordInput.setText("");
                    mailInput.setText("");
                    accountInput.setEnabled(true);
                    accountInput.setPadding(0, 0, 0, 0);
                    passwordInput.setPadding(0, 0, 0, 0);
                    accountInput.removeTextChangedListener(textWatcher);
                    accountInput.addTextChangedListener(textWatcher);
                    return;
                }

                // The back text is visible only outside login mode. It returns to login mode,
                // clearing the inputs and refilling them from the saved login config.
                if (viewId == ResourceUtils.getId(that.context, "tv_left")) {
                    showLoginMode();
                    return;
                }

                // The arrow toggles the account-history dropdown. showLoginMode shows the arrow
                // only when history exists.
                if (viewId == ResourceUtils.getId(that.context, "iv_account_down")) {
                    if (historyLayout.getVisibility() == View.VISIBLE) {
                        historyLayout.setVisibility(View.GONE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

            }
        };
    }

    /**
     * 显示登录模式，登录视图
     */
    private void showLoginMode() {
        // Resets every control to login mode, undoing whatever the register modes changed. Called
        // from initViews and from the back text.
        leftText.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        // The history arrow appears only when the adapter exists and holds at least one account.
        if (historyAdapter != null) {
            if (historyAdapter.getCount() > 0) {
                accountDownIcon.setVisibility(View.VISIBLE);
            } else {
                accountDownIcon.setVisibility(View.GONE);
            }
        } else {
            accountDownIcon.setVisibility(View.GONE);
        }
        titleText.setText(ResourceUtils.getString(context, "str_mhr_login"));
        accountLabel.setText("");
        accountLabel.setBackgroundResource(ResourceUtils.getDrawableId(context, "icon_account_not_select"));
        passwordLabel.setText("");
        passwordLabel.setBackgroundResource(ResourceUtils.getDrawableId(context, "icon_password_not_select"));
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mailLayout.setVisibility(View.GONE);
        forgetText.setVisibility(View.VISIBLE);
        autoLoginCheck.setVisibility(View.VISIBLE);
        forgetCheck.setVisibility(View.GONE);
        forgetText.setText(ResourceUtils.getString(context, "str_password_forget"));
        againLoginText.setVisibility(View.VISIBLE);
        loginRemindText.setVisibility(View.VISIBLE);
        // Restores the login button's height, which the register modes set to 1 px.
        loginButton.getLayoutParams().height = SystemUtils.dp2px(context, 35.0F);
        loginButton.setVisibility(View.VISIBLE);
        registerButton.setText(ResourceUtils.getString(context, "str_register"));
        registerButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, "bg_register_btn"));
        quickRegisterButton.setText(ResourceUtils.getString(context, "str_quick_register"));
        quickRegisterButton.setTextColor(ResourceUtils.getColor(context, "color_9"));
        quickRegisterButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, "bg_quick_register_btn"));
        accountInput.setText("");
        accountInput.setHint(ResourceUtils.getString(context, "str_input_account_hint"));
        passwordInput.setText("");
        mailInput.setText("");
        accountInput.setEnabled(true);

        // Prefills the last login saved by LoginCallback. The stored password is the Base64 DES
        // form that LoginCallback wrote with the same key argument, and it is decrypted here.
        HashMap<String, String> parameterMap = LoginCache.getLoginConfig();
        if (null != parameterMap) {
            // 自动填写用户名和密码
            if (null != parameterMap.get("userName")) {
                accountInput.setText(parameterMap.get("userName"));
            }
            if (null != parameterMap.get("password")) {
                try {
                    passwordInput.setText(CryptoUtils.decryptDesFromBase64(parameterMap.get("password"), "password"));
                } catch (Exception e) {

                    // A password that fails to decrypt leaves the field empty, as it was cleared
                    // above.
                    e.printStackTrace();
                }
            }
        }
        // Login mode uses 6 dp left and 10 dp right padding on both inputs, which the register
        // modes zero.
        accountInput.setPadding(SystemUtils.dp2px(context, 6.0F), 0, SystemUtils.dp2px(context, 10.0F), 0);
        passwordInput.setPadding(SystemUtils.dp2px(context, 6.0F), 0, SystemUtils.dp2px(context, 10.0F), 0);
        // The input-filtering watcher applies only in the register modes, so it is detached here.
        accountInput.removeTextChangedListener(textWatcher);
    }

    /**
     * 注册账号，成功后登录
     */
    public final void register(String userName, String password, String type, String email) {
        // Passwords shorter than 6 characters are rejected before any request is sent. A
        // 5-character password only produces a toast.
        if (password.length() < 6) {
            ToastUtils.showToast(context, ResourceUtils.getString(context, "str_input_pwd_short"));
            return;
        }
        // type is "1" for a quick registration and "0" for a registration with email, as passed
        // from the click handler.
        SdkHttpApi.register(userName, password, type, email, context.toString(),
                new RequestCallbackListener<HashMap<String, Integer>>() {
                    @Override
                    public void onPreExecute() {
                        // Showing progress blocks further login and register taps while the
                        // request runs.
                        showProgress();
                        super.onPreExecute();
                    }

                    @Override
                    public void onSuccess(HashMap<String, Integer> stringHashMap) {

                        // A null result, a missing isSuccess, or isSuccess 0 all count as a failed
                        // registration; any other value counts as a created account.
                        if (stringHashMap == null || null == stringHashMap.get("isSuccess")) {
                            hideProgress();
                            ToastUtils.showToast(context, ResourceUtils.getString(context, "str_register_error"));
                            return;
                        }
                        if (null != stringHashMap.get("isSuccess")) {
                            if (stringHashMap.get("isSuccess").intValue() == 0) {
                                hideProgress();
                                ToastUtils.showToast(context, ResourceUtils.getString(context, "str_register_error"));
                                return;
                            }

                            // After registering, the new account logs in through the same chain as
                            // the login button, including SDK init when no floating-window config
                            // is stored.
                            String floatConfig = StringPrefs.getString("str_float_window_config", "");
                            if (StringUtils.isEmpty(floatConfig)) {
                                // 没有悬浮窗配置信息，先初始化SDK
                                SdkHttpApi.initSdk(GuidedLoginDialog.this.toString(),
                                        new InitConfigCallback(GuidedLoginDialog.this, userName, password));
                            } else {
                                // 拥有悬浮窗配置信息
                                SdkHttpApi.loginWithPassword(userName, password,
                                        context.toString(), new SchemeCallback(GuidedLoginDialog.this));
                            }

                        }
                    }

                    @Override
                    public void onCustomException(String responseCode, String responseMessage) {
                        // Every error path hides the progress overlay so the buttons respond
                        // again.
                        hideProgress();
                        ToastUtils.showToast(context, StringUtils.toStr(responseMessage));
                    }

                    @Override
                    public void onFailure(HttpException httpException) {
                        hideProgress();
                        // A null exception still hides progress but shows no message.
                        if (httpException == null) {
                            return;
                        }
                        ToastUtils.showToast(context, StringUtils.toStr(httpException.getErrorMessage()));
                    }
                });
    }


    /**
     * 输入文本监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whenever StringUtils.filterInput changes the account text, the filtered text
            // replaces it. That replacement is itself a change and re-enters this watcher. The
            // cursor is moved to the end because setText resets it.
            String userName = accountInput.getText().toString();
            String filterUserName = StringUtils.filterInput(userName);
            if (!userName.equals(filterUserName)) {
                accountInput.setText(filterUserName);
                accountInput.setSelection(accountInput.getText().length()); //设置光标在最后
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Length is measured in GBK bytes against a 20-byte limit. 20 ASCII letters fit;
                // 11 Chinese characters take 22 bytes, so the last one is removed.
                byte[] bytFill = accountInput.getText().toString().getBytes("GBK");
                if (bytFill.length > 20) {
                    ToastUtils.showToast(context, ResourceUtils.getString(context, "str_input_exceed"));
                    // Only one character is deleted per call. The deletion is itself a text change
                    // and re-enters this watcher, so pasted text that is too long is trimmed one
                    // character at a time until it fits.
                    accountInput.getText().delete(accountInput.getText().length() - 1,
                            accountInput.getText().length());
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * 显示进度条
     */
    public final void showProgress() {

        // The overlay is inflated and added, filling the dialog, on first use; later calls only
        // make it visible again. It is never removed, so hiding only sets it to GONE.
        if (null == progressLayout) {
            progressLayout = (RelativeLayout) getLayoutInflater().inflate(ResourceUtils.getLayout(DeviceInfo.getContext(), "view_circular_progress"), null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            addContentView(this.progressLayout, layoutParams);
        } else {
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭进度条
     */
    public final void hideProgress() {
        // Does nothing when the overlay was never created or is already hidden.
        if (null != progressLayout) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onBackPressed() {

        // A second back press within 2 seconds of the first dismisses the dialog and finishes the
        // owning activity. A first press only sets the flag and shows a toast.
        if (backPressedOnce) {
            super.onBackPressed();
            GuidedLoginDialog.this.dismiss();
            GuidedActivity ownerActivity = (GuidedActivity) context;
            if (null != ownerActivity) {
                ownerActivity.finish();
            }
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(context, ResourceUtils.getString(context, "str_onclick_pair"), Toast.LENGTH_SHORT).show();
        // The posted task clears the flag after 2000 ms, so presses further apart than that never
        // close the dialog.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Package-private so QuickRegisterCallback can compare the title text to tell whether
     * quick-register mode is still showing.
     */
    TextView titleText;
    /**
     * Created on the first showProgress; while it is visible, login and register taps are ignored.
     */
    private RelativeLayout progressLayout;
    TextView leftText;
    private ImageView leftIcon;
    private LinearLayout loginLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout mailLayout;
    /**
     * QuickRegisterCallback clears this field and fills it with the issued user name.
     */
    EditText accountInput;
    /**
     * LoginCallback reads the typed password from this field after a login succeeds, in order to
     * store it.
     */
    EditText passwordInput;
    private EditText mailInput;
    private TextView accountLabel;
    private ImageView accountDownIcon;
    private TextView passwordLabel;
    private TextView mailLabel;
    private TextView forgetText;
    private TextView loginRemindText;
    /**
     * LoginCallback saves this box's state as the auto-login preference.
     */
    CheckBox autoLoginCheck;
    private CheckBox forgetCheck;
    private TextView againLoginText;
    private Button loginButton;
    private Button registerButton;
    /**
     * Its tag holds the quick-register user name across mode switches.
     */
    Button quickRegisterButton;
    private LinearLayout historyLayout;
    private ListView historyList;
    /**
     * Set by the first back press and cleared by the task posted 2 seconds later.
     */
    protected boolean backPressedOnce = false;
}
