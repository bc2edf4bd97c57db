/*
 * Shows a phone area code picker. Area codes are fetched through SdkHttpApi, each area is given a
 * group letter from the first letter of its name's pinyin, and the list is sorted by group and
 * shown through PhoneAreaAdapter. A SlideBar jumps the list to a letter's first entry. A tap
 * reports the area's code and name to the optional listener and then goes back. The fetch callback
 * keeps a JSON copy of the response in StringPrefs under "str_area_config": onAsyncPreRequest
 * reads it and remembers its version, and onAsyncPreSuccess rewrites it only when the fetched
 * version differs.
 */
package com.melsavex.gamesdk.account.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.account.adapter.PhoneAreaAdapter;
import com.melsavex.gamesdk.account.widget.SlideBar;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.bean.GetPhoneAreaCodeBean;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.PinyinUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.GetPhoneAreaCodeEntity;
import com.melsavex.gamesdk.entities.PhoneAreaCodeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AccountAreaFragment extends BaseFragment {
    private ListView listView;
    SlideBar slideBar;
    private TextView titleText;

    PhoneAreaAdapter areaAdapter;
    List<PhoneAreaCodeEntity> areas;
    private PinyinUtils pinyinHelper;
    AreaComparator areaComparator;

    /**
     * Optional: a tapped area is reported only when a listener has been set.
     */
    private OnAreaSelectedListener listener;

    public final void setListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected final String getLayoutName() {
        return "fragment_account_home";
    }

    @Override
    protected final void initView(View view) {
        listView = findView("lv_my_game");
        titleText = findView("tv_title");
        slideBar = findView("view_slidebar");
    }

    @Override
    protected final void initData() {
        titleText.setText(StringUtils.toStr(ResourceUtils.getString(getActivity(), "str_area_code")));
        pinyinHelper = PinyinUtils.getInstance();
        areaComparator = new AreaComparator();
        areaAdapter = new PhoneAreaAdapter(getActivity());
        listView.setAdapter(areaAdapter);
        SdkHttpApi.getPhoneAreaCodes(this.toString(), new RequestCallbackListener<GetPhoneAreaCodeBean>() {
            // Version of the cached config, set by onAsyncPreRequest. It stays "" when nothing is
            // cached, so any non-empty fetched version differs and gets saved.
            String version = "";

            @Override
            public void onPreExecute() {
                showProgress();
                super.onPreExecute();
            }

            @Override
            public Map<String, Object> onAsyncPreParams() {
                Map<String, Object> params = super.onAsyncPreParams();
                // Adds the SDK version as "version" on top of the parameters supplied by the base
                // listener.
                params.put("version", DeviceInfo.sdkVersion);
                return params;
            }

            @Override
            public void onAsyncPreSuccess(GetPhoneAreaCodeBean phoneAreaCode) {
                // With a cached version "3" and a fetched "4" the cache is rewritten, while equal
                // versions leave it untouched.
                if (phoneAreaCode != null && !phoneAreaCode.getVersion().equals(version)) {
                    StringPrefs.putString("str_area_config", JSONObject.toJSONString(phoneAreaCode));
                }
                super.onAsyncPreSuccess(phoneAreaCode);
            }

            @Override
            public GetPhoneAreaCodeBean onAsyncPreRequest() {
                GetPhoneAreaCodeBean area = null;
                String str = StringPrefs.getString("str_area_config", "");
                if (!StringUtils.isEmpty(str)) {
                    // An empty stored string means no cache, and the method then returns null.
                    area = JSONObject.parseObject(str, GetPhoneAreaCodeBean.class);
                }
                if (area != null) {
                    version = StringUtils.toStr(area.getVersion());
                }
                return area;
            }

            @Override
            public void onSuccess(GetPhoneAreaCodeBean phoneAreaCode) {
                hideProgress();
                if (phoneAreaCode != null) {
                    // The slide bar appears only once a response has arrived.
                    slideBar.setVisibility(View.VISIBLE);
                    GetPhoneAreaCodeEntity phoneAreaCodeEntity = new GetPhoneAreaCodeEntity(phoneAreaCode);
                    if (!StringUtils.isEmpty(phoneAreaCodeEntity.getPhoneAreaCodeEntity())) {
                        // buildGroupedAreas also reassigns the areas field, and the sort then
                        // reorders that list in place.
                        areas = buildGroupedAreas(phoneAreaCodeEntity.getPhoneAreaCodeEntity());
                        // Collections.sort is stable, so areas keep their server order within each
                        // letter group.
                        Collections.sort(areas, areaComparator); // 按照英文排序来排列
                        areaAdapter.setAreaList(areas);
                    }
                }
            }

            @Override
            public void onCustomException(String errorNo, String strMsg) {
                hideProgress();
                ToastUtils.showToast(getActivity(), StringUtils.toStr(strMsg));
            }

            @Override
            public void onFailure(HttpException error) {
                hideProgress();
                // No toast appears when the error or its message is null.
                if (error != null && null != error.getErrorMessage()) {
                    ToastUtils.showToast(getActivity(), StringUtils.toStr(error.getErrorMessage()));
                }
            }
        });
    }

    // 按照拼音规则分组, 实际上给每个area添加了拼音设定
    public final List<PhoneAreaCodeEntity> buildGroupedAreas(List<PhoneAreaCodeEntity> codes) {
        // Builds fresh entities that copy only the name and code, so the input list is left
        // untouched. For example, pinyin "zhongguo" gives group "Z", and pinyin starting with a
        // digit or symbol gives "#".
        areas = new ArrayList<PhoneAreaCodeEntity>();
        for (int i = 0; i < codes.size(); i++) {
            PhoneAreaCodeEntity area = new PhoneAreaCodeEntity();
            area.setAreaName(codes.get(i).getAreaName());
            area.setAreaCode(codes.get(i).getAreaCode());
            // 地区名称汉语拼音第一个字母
            String pinyin = pinyinHelper.getPinyin(codes.get(i).getAreaName());
            String catalog = pinyin.substring(0, 1);
            catalog = catalog.toUpperCase();
            // 首字母为A-Z时归入该字母分组，否则归入#
            if (catalog.matches("[A-Z]")) { // 符合匹配规则
                area.setGroupTitle(catalog.toUpperCase());
            } else {
                area.setGroupTitle("#");
            }
            areas.add(area); // 项目添加数据
        }
        return areas;
    }

    // 按分组标题比较，@排最前，#排最后
    final class AreaComparator implements Comparator<PhoneAreaCodeEntity> {

        @Override
        public final int compare(PhoneAreaCodeEntity lhs, PhoneAreaCodeEntity rhs) {
            // Equal titles compare as 0, "@" sorts before everything, "#" sorts after everything,
            // and letters use String order. "B" against "#" returns -1, so B comes first.
            if (lhs.getGroupTitle().equals(rhs.getGroupTitle())) {
                return 0;
            } else if (lhs.getGroupTitle().equals("@") || rhs.getGroupTitle().equals("#")) { // @和#这样的非字母的情况
                return -1;
            } else if (lhs.getGroupTitle().equals("#") || rhs.getGroupTitle().equals("@")) {
                return 1;
            } else {
                return lhs.getGroupTitle().compareTo(rhs.getGroupTitle());
            }
        }

    }

    @Override
    protected final void initEvents() {
        slideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {
            @Override
            public final void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                char[] charArray = s.toCharArray();
                // Only the first character of the touched letter is used, and a result of -1
                // leaves the list where it is.
                char c = charArray[0];
                int position = areaAdapter.getPositionForSection(c);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // goBack runs on every tap, so the picker closes even when the area has no code or
                // no listener is set.
                PhoneAreaCodeEntity area = (PhoneAreaCodeEntity) areaAdapter.getItem(position);
                if (area != null && !StringUtils.isEmpty(area.getAreaCode())) {
                    if (null != listener) {
                        listener.onAreaSelected(area.getAreaCode(), area.getAreaName());
                    }
                }
                goBack();
            }
        });

    }

    /**
     * Receives the chosen area's code and display name.
     */
    public interface OnAreaSelectedListener {
        void onAreaSelected(String code, String name);
    }
}
