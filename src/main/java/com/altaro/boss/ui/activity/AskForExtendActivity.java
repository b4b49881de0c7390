/*
 * Collects an extend application and submits it: the contact name, a read-only phone from the
 * stored profile, a region, and a detail address. onCreate loads the user profile, and initViews
 * fills the form from it and calls loadAreaData. loadAreaData builds the shared picker data
 * (provinceNames, cityMap, districtMap) and seeds provinceIndex, cityIndex and districtIndex from
 * the profile's area code. The wheel dialog reads those fields and overwrites the three indices
 * when an address is picked. On submit, onClick turns the indices back into a region code through
 * XzqhDao and passes it to submitExtend.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ExtendCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Form for applying to extend: contact name, a read-only phone, a region picked from a wheel
 * dialog, and a detail address, sent together through submitExtendApply.
 */
public class AskForExtendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded once in onCreate; initViews and both area loaders read it directly, so they expect
     * loadUser to return a user.
     */
    UserInfo userProfile;

    EditText nameEdit, phoneEdit, detailAddressEdit;
    TextView addressText;
    AddressPickerDialog wheelPicker;

    /**
     * Level-1 names in the order they come from queryAll; a province index points into this list.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    /**
     * Keyed by province name; each entry is a {name, code} pair for one city. Two provinces with
     * the same name would share one key, and the later list would replace the earlier one.
     */
    private HashMap<String, ArrayList<String[]>> cityMap = new HashMap<>();
    /**
     * Keyed by city code, not by name; holds only the district names, in the order they come from
     * queryAll.
     */
    private HashMap<String, ArrayList<String>> districtMap = new HashMap<>();

    /**
     * -1 means the level is unset. A city index counts only within its province's list, and a
     * district index only within its city's list.
     */
    int provinceIndex = -1, cityIndex = -1, districtIndex = -1;

    /**
     * Filled only on submit, from the trimmed field text.
     */
    String contactName, contactPhone, detailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ask_for_extend);
        userProfile = UserDao.getInstance(this).loadUser();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
        findViewById(R.id.ll_contact_address).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_mobile_phone_number);
        addressText = (TextView) findViewById(R.id.tv_contact_address);
        detailAddressEdit = (EditText) findViewById(R.id.et_person_detailed_address);

        // These locals hide the fields of the same names, so the fields stay null until the first
        // submit.
        String contactPhone = userProfile.getMobile();
        String contactAddress = userProfile.getContactAddress();
        String address = userProfile.getDetailAddress();
        String contactName = userProfile.getName();

        phoneEdit.setText(contactPhone == null ? "" : contactPhone);
        // The phone is not editable, so its value always comes from the profile; the empty-phone
        // check on submit fails only when the profile has no usable mobile.
        phoneEdit.setEnabled(false);
        detailAddressEdit.setText(address == null ? "" : address);
        // A stored address is shown and replaces the "choose" tip; if there is none, the tip stays
        // and the text stays empty.
        if (contactAddress == null) {
            addressText.setText("");
        }
        else {
            addressText.setText(contactAddress);
            addressText.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
        }
        nameEdit.setText(contactName == null ? "" : contactName);
        if (contactName != null)
            nameEdit.setSelection(contactName.length());
        // Builds the wheel data and the preselected indices before the picker is first opened.
        loadAreaData();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AskForExtendActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {
            finish();
        }
        else if (view.getId() == R.id.ll_contact_address) {
            showAreaPicker();
        }
        else if (view.getId() == R.id.btn_submit) {
            // All three values are trimmed, so a field holding only spaces counts as empty.
            contactName = nameEdit.getText().toString().trim();
            detailAddress = detailAddressEdit.getText().toString().trim();
            contactPhone = phoneEdit.getText().toString().trim();

            // The checks run in order (name, phone, detail address, region) and stop at the first
            // failure, so only one toast is shown.
            if (contactName.length() <= 0)
            {
                ToastUtils.showResId(R.string.toast_name_empty_error);
                return;
            }
            if (contactPhone.length() <= 0)
            {
                ToastUtils.showResId(R.string.toast_mobile_empty_error);
                return;
            }
            if (detailAddress.length() <= 0)
            {
                ToastUtils.showResId(R.string.toast_detail_address_empty_error);
                return;
            }
            // Checks the displayed region text, not the indices. A region shown from the profile
            // passes even when no index was resolved, and districtDm is then sent as null.
            if (addressText.getText().toString().trim().length() <= 0)
            {
                ToastUtils.showResId(R.string.toast_no_place_choose_error);
                return;
            }

            // Sends the code of the deepest chosen level. For example, province 2 with city -1
            // sends the province's own code. It stays null only when no province index is set.
            // Once an address has been picked in the wheel, the indices follow that choice.
            String districtDm = null;
            if (provinceIndex != -1) { // 已选择省份
                ArrayList<Region2> pandect = XzqhDao.getInstance(this).queryByRank(1);
                if (cityIndex != -1) { // 已选择城市
                    ArrayList<Region2> cityList = XzqhDao.getInstance(this).queryByParentDm(pandect.get(provinceIndex).getCode());
                    if (districtIndex != -1) { // 已选择地区
                        ArrayList<Region2> districtList = XzqhDao.getInstance(this).queryByParentDm(cityList.get(cityIndex).getCode());
                        // If the chosen city has no districts, the city's code is sent instead of
                        // indexing an empty list.
                        districtDm = districtList.isEmpty() ? cityList.get(cityIndex).getCode() : districtList.get(districtIndex).getCode();
                    } else {
                        districtDm = cityList.get(cityIndex).getCode();
                    }
                } else {
                    districtDm = pandect.get(provinceIndex).getCode();
                }
            }
            // The label sent with the code is the displayed text with spaces between levels, e.g.
            // "P C D".
            String addressName = addressText.getText().toString().trim();
            submitExtend(contactName, districtDm, addressName, detailAddress);
        }
    }

    private void loadAreaData() {
        // The stored area code decides which province, city and district the wheel opens on.
        String districtDm = userProfile.getAreaCode();
        // Runs only while provinceNames is empty, so the lists and maps are never built twice.
        if (provinceNames.size() == 0) { // 加载地址数据
            ArrayList<Region2> pandect = XzqhDao.getInstance(this).queryAll();
            Region2[] places = {};
            // Rebuilds the chain from the stored code up through parent codes. For a level-3 code,
            // places becomes {province, city, district}; for level 2 it becomes {province, city};
            // for level 1 it becomes {province}. An unknown code leaves places empty and all
            // indices at -1.
            if (districtDm != null) {
                Region2 district = XzqhDao.getInstance(this).queryByDm(districtDm);
                if (district != null) { // 地址数据中已反向查找到指定地区
                    if (district.getLevel() == 3) { // 地区为区县级
                        places = new Region2[3];
                        places[2] = district;
                        places[1] = XzqhDao.getInstance(this).queryByDm(district.getParentCode());
                        places[0] = XzqhDao.getInstance(this).queryByDm(places[1].getParentCode());
                    } else if (district.getLevel() == 2) { // 地区为地级城市
                        places = new Region2[2];
                        places[1] = district;
                        places[0] = XzqhDao.getInstance(this).queryByDm(district.getParentCode());
                    } else if (district.getLevel() == 1) { // 地区为直辖市或省
                        places = new Region2[1];
                        places[0] = district;
                    }
                }
            }
            ArrayList<Region2> provinceList = new ArrayList<>();
            ArrayList<Region2> cityList = new ArrayList<>();
            ArrayList<Region2> districtList = new ArrayList<>();
            // Sorts every region into a bucket by level; any other level is left out of the
            // picker.
            for (int i = 0; i < pandect.size(); i++)
            {
                Region2 unit = pandect.get(i);
                if (unit.getLevel() == 1) {
                    provinceList.add(unit);
                }
                else if (unit.getLevel() == 2) {
                    cityList.add(unit);
                }
                else if (unit.getLevel() == 3) {
                    districtList.add(unit);
                }
            }
            for (int i = 0; i < provinceList.size(); i++)
            {
                Region2 p = provinceList.get(i);
                provinceNames.add(p.getName());
                // Sets provinceIndex to the position of the resolved province among the level-1
                // names; places.length guards the lookup when nothing was resolved.
                if (places.length > 0 && p.getCode().equals(places[0].getCode()))
                    provinceIndex = i;
            }
            // For each province, collects the cities whose parent code matches it. cityIndex is
            // the position of the stored city in its own province's list; for example, the third
            // matching city gives 2.
            if (cityMap.size() == 0)
            {
                int i;
                for (Region2 p : provinceList)
                {
                    ArrayList<String[]> cityPairOfP = new ArrayList<>();
                    ArrayList<Region2> cityRegionOfP = new ArrayList<>();
                    for (i = 0; i < cityList.size(); i++)
                    {
                        Region2 c = cityList.get(i);
                        if (p.getCode().equals(c.getParentCode()))
                        {
                            cityPairOfP.add(new String[] {c.getName(), c.getCode()});
                            cityRegionOfP.add(c);
                            if (places.length > 1 && c.getCode().equals(places[1].getCode()))
                                cityIndex = cityPairOfP.size() - 1;
                        }
                    }
                    cityMap.put(p.getName(), cityPairOfP);
                }
            }
            // For each city, collects the names of its child districts under the city's code;
            // districtIndex is the stored district's position within that list.
            if (districtMap.size() == 0)
            {
                int i;
                for (Region2 c : cityList)
                {
                    ArrayList<String> districtNameOfC = new ArrayList<>();
                    ArrayList<Region2> districtOfC = new ArrayList<>();
                    for (i = 0; i < districtList.size(); i++)
                    {
                        Region2 d = districtList.get(i);
                        if (c.getCode().equals(d.getParentCode()))
                        {
                            districtNameOfC.add(d.getName());
                            districtOfC.add(d);
                            if (places.length > 2 && d.getCode().equals(places[2].getCode()))
                                districtIndex = districtNameOfC.size() - 1;
                        }
                    }
                    districtMap.put(c.getCode(), districtNameOfC);
                }
            }
        }
    }

    private void showAreaPicker() {
        final String districtDm;
        // The loading indicator covers the data build below and is hidden once the dialog is
        // shown.
        showLoading();
        wheelPicker = new AddressPickerDialog(this);
        districtDm = userProfile.getAreaCode();
        // loadAreaData has already filled provinceNames during onCreate, so this block builds the
        // data only when that first load produced no province.
        if (provinceNames.size() == 0) { // 加载地址数据
            ArrayList<Region2> pandect = XzqhDao.getInstance(this).queryAll();
            Region2[] places = {};
            if (districtDm != null) {
                Region2 district = XzqhDao.getInstance(this).queryByDm(districtDm);
                if (district != null) { // 地址数据中已反向查找到指定地区
                    if (district.getLevel() == 3) { // 地区为区县级
                        places = new Region2[3];
                        places[2] = district;
                        places[1] = XzqhDao.getInstance(this).queryByDm(district.getParentCode());
                        places[0] = XzqhDao.getInstance(this).queryByDm(places[1].getParentCode());
                    } else if (district.getLevel() == 2) { // 地区为地级城市
                        places = new Region2[2];
                        places[1] = district;
                        places[0] = XzqhDao.getInstance(this).queryByDm(district.getParentCode());
                    } else if (district.getLevel() == 1) { // 地区为直辖市或省
                        places = new Region2[1];
                        places[0] = district;
                    }
                }
            }
            ArrayList<Region2> provinceList = new ArrayList<>();
            ArrayList<Region2> cityList = new ArrayList<>();
            ArrayList<Region2> districtList = new ArrayList<>();
            for (int i = 0; i < pandect.size(); i++)
            {
                Region2 unit = pandect.get(i);
                if (unit.getLevel() == 1) {
                    provinceList.add(unit);
                }
                else if (unit.getLevel() == 2) {
                    cityList.add(unit);
                }
                else if (unit.getLevel() == 3) {
                    districtList.add(unit);
                }
            }
            for (int i = 0; i < provinceList.size(); i++)
            {
                Region2 p = provinceList.get(i);
                provinceNames.add(p.getName());
                if (places.length > 0 && p.getCode().equals(places[0].getCode()))
                    provinceIndex = i;
            }
            if (cityMap.size() == 0) {
                int i;
                for (Region2 p : provinceList) {
                    ArrayList<String[]> cityPairOfP = new ArrayList<>();
                    ArrayList<Region2> cityRegionOfP = new ArrayList<>();
                    for (i = 0; i < cityList.size(); i++) {
                        Region2 c = cityList.get(i);
                        if (p.getCode().equals(c.getParentCode())) {
                            cityPairOfP.add(new String[]{c.getName(), c.getCode()});
                            cityRegionOfP.add(c);
                            if (places.length > 1 && c.getCode().equals(places[1].getCode()))
                                cityIndex = cityPairOfP.size() - 1;
                        }
                    }
                    cityMap.put(p.getName(), cityPairOfP);
                }
            }
            if (districtMap.size() == 0) {
                int i;
                for (Region2 c : cityList) {
                    ArrayList<String> districtNameOfC = new ArrayList<>();
                    ArrayList<Region2> districtOfC = new ArrayList<>();
                    for (i = 0; i < districtList.size(); i++) {
                        Region2 d = districtList.get(i);
                        if (c.getCode().equals(d.getParentCode())) {
                            districtNameOfC.add(d.getName());
                            districtOfC.add(d);
                            if (places.length > 2 && d.getCode().equals(places[2].getCode()))
                                districtIndex = districtNameOfC.size() - 1;
                        }
                    }
                    districtMap.put(c.getCode(), districtNameOfC);
                }
            }
        }
        // Unresolved levels open at the first entry. The fields keep their values until an
        // address is picked.
        wheelPicker.setData(provinceNames, cityMap, districtMap, true);
        wheelPicker.setSelection(Math.max(provinceIndex, 0), Math.max(cityIndex, 0), Math.max(districtIndex, 0));
        wheelPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(int provinceIndex, int cityIndex, int districtIndex) {
                // Stores the picked indices in the activity's fields so that onClick can resolve
                // them to a code on submit.
                AskForExtendActivity.this.provinceIndex = provinceIndex;
                AskForExtendActivity.this.cityIndex = cityIndex;
                AskForExtendActivity.this.districtIndex = districtIndex;
                StringBuilder address = new StringBuilder();
                String province = "", city = "", district = "";
                // Each level left at -1 adds an empty string, so the text keeps its separators.
                if (provinceIndex != -1) {
                    province = provinceNames.get(provinceIndex);
                }
                if (cityIndex != -1)
                {
                    if (province != null) {
                        city = cityMap.get(province).get(cityIndex)[0];
                    } else {
                        province = "";
                        city = null;
                    }
                }
                if (districtIndex != -1)
                {
                    if (city != null) {
                        // The district list is found through the city's code (the pair's second
                        // element), because districtMap is keyed by code.
                        district = districtMap.get(cityMap.get(province).get(cityIndex)[1]).get(districtIndex);
                    } else {
                        city = "";
                        district = "";
                    }
                }
                // Indices (0, 1, -1) give "P C " with a trailing space, which the trim on submit
                // removes.
                address.append(province + " ").append(city + " ").append(district);
                addressText.setText(address.toString());
                addressText.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
            }
        });
        wheelPicker.show();
        hideLoading(0);
    }

    public void submitExtend(String name, String districtDm, String address, String detailAddress) {
        // The loading indicator stays up until the callback answers.
        showLoading();

        BossApi3.getInstance().submitExtendApply(this, name, districtDm, address, detailAddress, new ExtendCallback() {
            @Override
            public void onSuccess(String s) {
                // On success: a toast, then the follow-up in AppUtils.afterExtendApplied, then the
                // form closes.
                ToastUtils.showResId(R.string.boss_extend_success);
                hideLoading(1000);
                AppUtils.afterExtendApplied(AskForExtendActivity.this);
                finish();
            }

            @Override
            public void onFailure(String e) {
                // On failure the server message is shown and the form stays open, so the user can
                // submit again.
                ToastUtils.showText(e);
                hideLoading(1000);
            }
        }, getRequestTag());
    }
}
