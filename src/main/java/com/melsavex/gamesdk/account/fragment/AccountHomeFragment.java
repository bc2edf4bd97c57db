/*
 * Builds the account home screen: a profile header with avatar, nickname and a switch-login button
 * sits above a list of account rows, and a user-info request fills that header. Row clicks pass
 * the row's fragment tag to accountListener, while taps on the header start the avatar, nickname
 * and switch-login flows. Changing the avatar is a chain of activity results: a gallery pick (100)
 * or camera shot (101) leads to a crop (200). The cropped bitmap is uploaded with saveHeadImage,
 * and the returned URL is then stored with modifyUserInfo. A long press on the nickname swaps the
 * title for an edit field and a save icon, and saving calls modifyUserInfo with an empty image
 * URL.
 */
package com.melsavex.gamesdk.account.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotor.http.exception.HttpException;
import com.squareup.picasso.Picasso;
import com.melsavex.gamesdk.account.adapter.AccountHomeAdapter;
import com.melsavex.gamesdk.account.widget.AgainLoginDialog;
import com.melsavex.gamesdk.account.widget.CircleTransformation;
import com.melsavex.gamesdk.account.widget.PicDialog;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.bean.GameUserInfoBean;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.AccountHomeItemEntity;
import com.melsavex.gamesdk.entities.GameUserInfoEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class AccountHomeFragment extends BaseFragment {

    /**
     * Title bar of the host activity, not of this fragment's layout; the avatar and switch-login
     * click guards compare its text.
     */
    private TextView titleView;
    private ListView gameListView;
    private ImageView moreArrowView;
    private TextView loginSwitchView;
    private AccountHomeAdapter adapter;
    /**
     * These header views are found in the separately inflated view_account_head layout, not in
     * root.
     */
    ImageView headImageView;//头像部分
    TextView gameTitleView;
    EditText gameTitleEdit;
    ImageView gameTitleIcon;
    TextView gameContentView;
    /**
     * Created on the first avatar tap and reused for every later tap.
     */
    private PicDialog avatarDialog;//拍照弹框

    @Override
    protected final String getLayoutName() {
        // Resolved by name through ResourceUtils; AccountPayNoteFragment uses the same layout.
        return "fragment_account_home";
    }

    @Override
    protected final void initView(View root) {
        // Looked up on the activity because the title bar belongs to the host, not to root.
        titleView = activity.findViewById(ResourceUtils.getId(activity, "tv_title"));
        // Inflated without a parent so it can be handed to the ListView as a header row.
        View gameInfoView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "view_account_head"), null, false);
        gameListView = root.findViewById(ResourceUtils.getId(activity, "lv_my_game"));
        gameTitleView = gameInfoView.findViewById(ResourceUtils.getId(activity, "tv_game_title"));
        gameTitleEdit = gameInfoView.findViewById(ResourceUtils.getId(activity,"et_game_title"));
        gameTitleIcon = gameInfoView.findViewById(ResourceUtils.getId(activity, "iv_game_title"));
        gameContentView = gameInfoView.findViewById(ResourceUtils.getId(activity, "tv_game_content"));
        headImageView = gameInfoView.findViewById(ResourceUtils.getId(activity, "iv_head"));
        moreArrowView = gameInfoView.findViewById(ResourceUtils.getId(activity, "iv_down_more"));
        loginSwitchView = gameInfoView.findViewById(ResourceUtils.getId(activity, "tv_circle_num"));
        loginSwitchView.setPadding(0, 0, 0, 0);
        moreArrowView.setPadding(0, 0, 0, 0);
        headImageView.setVisibility(View.VISIBLE);
        headImageView.setBackgroundColor(0xffffffff);
        adapter = new AccountHomeAdapter(activity);

        // The header is added before setAdapter and becomes position 0, so the account rows start
        // at position 1. getItemAtPosition returns null for the header.
        gameListView.addHeaderView(gameInfoView);
        gameListView.setAdapter(adapter);
    }

    @Override
    protected final void initData() {
        // The switch-login button: its text, colour and icon are set here.
        loginSwitchView.setText(ResourceUtils.getString(activity, "str_login_change"));
        loginSwitchView.setTextColor(ResourceUtils.getColor(activity, "color_3"));
        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "icon_login_change"));
        if (drawable != null) {
            // setCompoundDrawables draws a drawable at its own bounds, so the icon needs a 14dp
            // square set here first or it would not show.
            drawable.setBounds(0, 0, SystemUtils.dp2px(activity, 14f), SystemUtils.dp2px(activity, 14f));
            loginSwitchView.setCompoundDrawables(drawable, null, null, null);
            loginSwitchView.setCompoundDrawablePadding(SystemUtils.dp2px(activity, 4f));
        }


        // Fetches the profile; the callbacks fill the header views in place.
        SdkHttpApi.getUserInfo(toString(), new RequestCallbackListener<GameUserInfoBean>() {
            @Override
            public void onSuccess(GameUserInfoBean response) {
                // A null response leaves the header untouched.
                if(response!=null){
                    GameUserInfoEntity userInfoEntity = new GameUserInfoEntity(response);
                    // Without an avatar URL the default head drawable is used and no image is
                    // loaded.
                    if (StringUtils.isEmpty(userInfoEntity.getUserHeadimageUrl())) {
                        headImageView.setImageResource(ResourceUtils.getDrawableId(activity, "def_people_head"));
                    } else {
                        // The placeholder shows while the image loads, the error drawable replaces
                        // it if the load fails, and the result is cropped to a circle before it is
                        // shown.
                        Picasso.with(activity)
                                .load(Uri.parse(userInfoEntity.getUserHeadimageUrl()))
                                .placeholder(ResourceUtils.getDrawable(activity, "ic_def_people_head"))
                                .error(ResourceUtils.getDrawable(activity, "def_people_head"))
                                .transform(new CircleTransformation()) // 伪圆形 drawable
                                .into(headImageView);
                    }
                    gameTitleView.setText(userInfoEntity.getNickName());
                    // A marquee only scrolls while the view is selected and single-line, which is
                    // why the next lines set both.
                    gameTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//横向滚动
                    gameTitleView.setMarqueeRepeatLimit(-1);//一直循环
                    gameTitleView.setSelected(true);
                    gameTitleView.setSingleLine(true);
                    gameContentView.setText("");

                    // Email and phone are stored in StringPrefs under these keys on every
                    // successful fetch, including when they are empty.
                    StringPrefs.putString("str_user_email", userInfoEntity.getEmail());
                    StringPrefs.putString("str_user_phone", userInfoEntity.getPhone());
                }

            }
            @Override
            public void onCustomException(String code, String message) {
                ToastUtils.showToast(activity, StringUtils.toStr(message));
            }

            @Override
            public void onFailure(HttpException error) {
                // A null error shows no toast at all.
                if(error!=null) {
                    ToastUtils.showToast(activity, StringUtils.toStr(error.getErrorMessage()));
                }
            }
        });

        // The order items are added in is the order of the rows below the header. A click passes
        // the fragment tag to onResult. The auto-login row has no tag, and its checked state
        // is read from AppPrefs only when this runs.
        List<AccountHomeItemEntity> itemList = new ArrayList<>();
        AccountHomeItemEntity accountEntity = new AccountHomeItemEntity();
        accountEntity.setItemName(ResourceUtils.getString(activity, "str_account_binding"));
        accountEntity.setFragmentTag("帐号绑定");
        // Style types go to the adapter; the binding and consumption rows share type 1.
        accountEntity.setItemStyleType(1);

        AccountHomeItemEntity gameGiftEntity = new AccountHomeItemEntity();
        gameGiftEntity.setItemName(ResourceUtils.getString(activity, "str_my_gift"));
        gameGiftEntity.setFragmentTag("游戏礼包");
        gameGiftEntity.setItemStyleType(2);

        AccountHomeItemEntity gameCircleEntity = new AccountHomeItemEntity();
        gameCircleEntity.setItemName(ResourceUtils.getString(activity, "str_my_circle"));
        gameCircleEntity.setFragmentTag("游戏圈子");
        gameCircleEntity.setItemStyleType(3);

        AccountHomeItemEntity payNoteEntity = new AccountHomeItemEntity();
        payNoteEntity.setItemName(ResourceUtils.getString(activity, "str_account_consumption_note"));
        payNoteEntity.setFragmentTag("消费记录");
        payNoteEntity.setItemStyleType(1);

        AccountHomeItemEntity isAutoLoginEntity = new AccountHomeItemEntity();
        isAutoLoginEntity.setItemName(ResourceUtils.getString(activity, "str_accord_login"));
        isAutoLoginEntity.setItemStyleType(4);
        // Read once here, so a later change to the preference shows only after initData runs
        // again.
        isAutoLoginEntity.setIsChecked(AppPrefs.getBoolean("bool_automatic_login_config"));

        itemList.add(accountEntity);
        itemList.add(gameGiftEntity);
        itemList.add(gameCircleEntity);
        itemList.add(payNoteEntity);
        itemList.add(isAutoLoginEntity);
        // The list built above replaces whatever the adapter held.
        adapter.setItems(itemList);
    }

    @Override
    protected final void initEvents() {
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountHomeItemEntity item = (AccountHomeItemEntity) parent.getItemAtPosition(position);
                // Clicking the header row lands here, because its item is null.
                if (item == null) {
                    return;
                }

                // The auto-login row has no tag, so a click on it stops here.
                if (StringUtils.isEmpty(item.getFragmentTag())) {
                    return;
                }
                // With no listener the click is dropped silently.
                if (null != accountListener) {
                    accountListener.onResult(item.getFragmentTag());
                }
            }
        });
        //点击头像，更换头像
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when more than one fragment is on the back stack and the title
                // is not "我的游戏". With one or zero entries it always passes.
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1 && !titleView.getText().equals("我的游戏")) {
                    return;
                }
                if (avatarDialog == null) {
                    // The two callbacks start activities with request codes 100 and 101, which
                    // onActivityResult turns into a crop.
                    avatarDialog = new PicDialog(activity, new PicDialog.PhotoChoiceListener() {
                        @Override
                        public void onSelectPhoto() {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult.
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void onTakePhoto() {
                            String state = Environment.getExternalStorageState();
                            // The camera is only offered when external storage is mounted;
                            // otherwise a toast explains why.
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // No output URI is given, so the camera returns a small thumbnail
                                // in the "data" extra, which branch 101 reads.
                                startActivityForResult(intent, 101);
                            } else {
                                ToastUtils.showToast(activity,ResourceUtils.getString(activity,"str_s_select_outside_tip"));
                            }
                        }
                    });
                }
                avatarDialog.show();
            }
        });

        //长按修改用户名
        gameTitleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // INVISIBLE keeps the title's space in the layout while the edit field, filled
                // with the current name, takes its place.
                gameTitleView.setVisibility(View.INVISIBLE);
                gameTitleEdit.setVisibility(View.VISIBLE);
                gameTitleEdit.setText(gameTitleView.getText().toString());
                gameTitleIcon.setVisibility(View.VISIBLE);
                gameTitleEdit.requestFocus();
                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        });

        //登录用户切换
        loginSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1 && !titleView.getText().equals("我的游戏")) {
                    return;
                }
                // A new dialog is built on each tap, unlike avatarDialog.
                AgainLoginDialog alertDialog = new AgainLoginDialog(activity);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });

        //更新用户名
        gameTitleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends no request and only shows the str_update_name_null toast.
                if(null!=gameTitleEdit && !gameTitleEdit.getText().toString().equals("")){
                    final String nickname = gameTitleEdit.getText().toString();
                    // With an empty image URL, only the nickname branch of onSuccess runs.
                    final String headImageUrl = "";
                    SdkHttpApi.modifyUserInfo(headImageUrl, nickname, AccountHomeFragment.this.toString(), new RequestCallbackListener<HashMap<String, Integer>>() {
                        @Override
                        public void onPreExecute() {
                            // Progress shown here is hidden again in each of the three result
                            // callbacks.
                            showProgress();
                            super.onPreExecute();
                        }
                        @Override
                        public void onSuccess(HashMap<String, Integer> response) {
                            hideProgress();
                            // The edit field is swapped back for the title only on a non-null
                            // response, so after a failure it stays open for another try.
                            if(response!=null){
                                if(!StringUtils.isEmpty(nickname)){
                                    gameTitleEdit.setVisibility(View.INVISIBLE);
                                    gameTitleIcon.setVisibility(View.GONE);
                                    gameTitleView.setVisibility(View.VISIBLE);
                                    gameTitleView.setText(nickname);
                                }
                                if(!StringUtils.isEmpty(headImageUrl)){
                                    Picasso.with(activity)
                                            .load(Uri.parse(headImageUrl))
                                            .placeholder(ResourceUtils.getDrawable(activity, "ic_def_people_head"))
                                            .error(ResourceUtils.getDrawable(activity, "def_people_head"))
                                            .transform(new CircleTransformation()) // 伪圆形 drawable
                                            .into(headImageView);
                                }
                                ToastUtils.showToast(activity,ResourceUtils.getString(activity,"str_update_ok"));
                            }
                        }
                        @Override
                        public void onCustomException(String code, String message) {
                            hideProgress();
                            ToastUtils.showToast(activity, StringUtils.toStr(message));
                        }

                        @Override
                        public void onFailure(HttpException error) {
                            hideProgress();
                            if(error!=null) {
                                ToastUtils.showToast(activity, StringUtils.toStr(error.getErrorMessage()));
                            }
                        }
                    });
                }else{
                    ToastUtils.showToast(getActivity(),ResourceUtils.getString(getActivity(),"str_update_name_null"));
                }
            }
        });

        gameTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If filterInput changes the text, setText runs this watcher again with the
                // filtered text. The cursor is then moved to the end, because setText resets it.
                String string = gameTitleEdit.getText().toString();
                String dest = StringUtils.filterInput(string);
                if (!string.equals(dest)) {
                    gameTitleEdit.setText(dest);
                    gameTitleEdit.setSelection(gameTitleEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // GBK encodes ASCII in 1 byte and Chinese characters in 2, so the limit is 20
                    // letters or 10 Chinese characters. Deleting inside afterTextChanged calls the
                    // watcher again, so trimming repeats one character at a time; pasting 12
                    // Chinese characters (24 bytes) trims two of them and shows the toast twice.
                    if(gameTitleEdit.getText().toString().getBytes("GBK").length > 20) {
                        ToastUtils.showToast(activity, ResourceUtils.getString(activity, "str_input_exceed"));
                        gameTitleEdit.getText().delete(gameTitleEdit.getText().length()-1, gameTitleEdit.getText().length());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result with no Intent returns here.
        if (data == null) {
            return;
        }
        // A gallery pick yields a content URI that goes straight to cropping.
        if (requestCode == 100) {
            final Uri uri = data.getData();
            if (uri != null) {
                startCrop(uri);
            }
        } else if (requestCode == 101) {
            // Some camera apps return a URI. When there is none, the thumbnail bitmap is inserted
            // into MediaStore and the returned string is parsed into a URI so that the crop can
            // open it.
            Uri uri = data.getData();
            if (uri == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                    if (path != null) {
                        uri = Uri.parse(path);
                        startCrop(uri);
                    } else {
                        ToastUtils.showToast(activity, ResourceUtils.getString(activity, "str_get_photo_error"));
                    }
                } else {
                    ToastUtils.showToast(activity, ResourceUtils.getString(activity, "str_get_photo_error"));
                }
            } else {
                startCrop(uri);
            }
        } else if (requestCode == 200 || requestCode == 201) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                final Bitmap bitmap = bundle.getParcelable("data");
                // Two requests in a row: this one uploads the image, and its success handler saves
                // the returned URL to the profile.
                SdkHttpApi.saveHeadImage(toString(), new RequestCallbackListener<HashMap<String, String>>() {
                    @Override
                    public void onPreExecute() {
                        showProgress();
                        super.onPreExecute();
                    }

                    @Override
                    public Map<String, Object> onAsyncPreParams() {
                        // The bitmap goes in as PNG bytes under key "h". The quality value of 100
                        // does not matter for PNG, which is lossless.
                        Map<String, Object> params = super.onAsyncPreParams();
                        // With a null bitmap the upload is sent without the "h" entry.
                        if (bitmap != null) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                            params.put("h", inputStream);
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return params;
                    }

                    @Override
                    public void onSuccess(HashMap<String, String> response) {
                        hideProgress();
                        if(response!=null){
                            // The profile is only updated when the upload response contains
                            // headimageUrl; otherwise nothing further happens and no toast
                            // appears.
                            if(null!=response.get("headimageUrl")){
                                final String headImageUrl = response.get("headimageUrl");
                                // An empty nickname makes the second request change only the
                                // image, so the name branch below is skipped.
                                final String nickname = "";
                                SdkHttpApi.modifyUserInfo(headImageUrl, nickname, AccountHomeFragment.this.toString(), new RequestCallbackListener<HashMap<String, Integer>>() {
                                    @Override
                                    public void onPreExecute() {
                                        showProgress();
                                        super.onPreExecute();
                                    }
                                    @Override
                                    public void onSuccess(HashMap<String, Integer> response) {
                                        hideProgress();
                                        if(response!=null){
                                            if(!StringUtils.isEmpty(nickname)){
                                                gameTitleEdit.setVisibility(View.INVISIBLE);
                                                gameTitleIcon.setVisibility(View.GONE);
                                                gameTitleView.setVisibility(View.VISIBLE);
                                                gameTitleView.setText(nickname);
                                            }
                                            if(!StringUtils.isEmpty(headImageUrl)){
                                                Picasso.with(activity)
                                                        .load(Uri.parse(headImageUrl))
                                                        .placeholder(ResourceUtils.getDrawable(activity, "ic_def_people_head"))
                                                        .error(ResourceUtils.getDrawable(activity, "def_people_head"))
                                                        .transform(new CircleTransformation()) // 伪圆形 drawable
                                                        .into(headImageView);
                                            }
                                            ToastUtils.showToast(activity,ResourceUtils.getString(activity,"str_update_ok"));
                                        }
                                    }
                                    @Override
                                    public void onCustomException(String code, String message) {
                                        hideProgress();
                                        ToastUtils.showToast(activity, StringUtils.toStr(message));
                                    }

                                    @Override
                                    public void onFailure(HttpException error) {
                                        hideProgress();
                                        if(error!=null) {
                                            ToastUtils.showToast(activity, StringUtils.toStr(error.getErrorMessage()));
                                        }
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onCustomException(String code, String message) {
                        hideProgress();
                        ToastUtils.showToast(activity, StringUtils.toStr(message));
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        hideProgress();
                        if(error!=null) {
                            ToastUtils.showToast(activity, StringUtils.toStr(error.getErrorMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the image to a crop activity for a 250x250 square (1:1 aspect) with the bitmap
     * returned in the result extras. The result comes back as request code 200.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity,"str_crop_error"));
        }
    }

}
