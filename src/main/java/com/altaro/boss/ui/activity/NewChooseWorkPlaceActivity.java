/*
 * Lets the user pick district regions within one city from the local region database and returns
 * them on the incoming ProductInfo. onCreate loads the signed-in user and the passed-in info, then
 * initViews decides which city to show and fills the grid with that city's districts. It ticks
 * those whose names match places already saved on the info. Grid taps add and remove regions in
 * selectedPlaces, which submit joins into the result. The modify link opens a province/city
 * picker, built from all regions on first use; picking a different pair reloads the grid and
 * starts a fresh selection.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.adapter.NewPlaceAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user tick district-level places inside one city. Submitting returns the ProductInfo
 * under "info", with the chosen codes in workXzqhDms and their names in workXzqhMcs.
 */
public class NewChooseWorkPlaceActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Province names in the order queryAll returned them, filled once by showPicker; a position
     * here is the province index the picker reports back.
     */
    private ArrayList<String> provinceNames = new ArrayList<String>();
    /**
     * Maps each province name to its cities as {name, code} pairs, in the picker's city-column
     * order, so a city index from the picker selects an entry in that province's list.
     */
    private HashMap<String, ArrayList<String[]>> cityMap = new HashMap<>();

    UserInfo userInfo;
    MyGridView placeGrid;
    TextView cityText;
    NewPlaceAdapter adapter;
    /**
     * Region code that decides which city's districts the grid lists: a level-3 code means its
     * parent city, and a level-2 code means that city itself.
     */
    String currentPlaceId;
    ProductInfo workInfo;
    AddressPickerDialog picker;

    /**
     * Picker indices last shown or chosen; -1 means none is known yet, and showPicker turns it
     * into 0 before opening the dialog.
     */
    int selectedProvince = -1;
    int selectedCity = -1;

    /**
     * Every region row, queried on the first picker opening and kept for later openings.
     */
    ArrayList<Region2> places;
    /**
     * Regions the user has ticked, in tick order; this order is the order of codes and names in
     * the submitted result.
     */
    ArrayList<Region2> selectedPlaces = new ArrayList<>();

    @Override
    protected String getPageName() {
        return "NewChooseWorkPlaceActivity";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_choose_work_place);
        // The user must be loaded before loadWorkInfo, because initViews falls back to the user's
        // area name and area code.
        userInfo = UserDao.getInstance(NewChooseWorkPlaceActivity.this).loadUser();
        loadWorkInfo();
    }

    /**
     * A missing extras bundle and a missing "info" entry both end in a new empty ProductInfo, so
     * later code reads workInfo without null checks; views are built only after workInfo is set.
     */
    private void loadWorkInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            workInfo = (ProductInfo) bundle.getSerializable("info");
        } else {
            workInfo = null;
        }

        if (workInfo == null) {
            workInfo = new ProductInfo();
        }

        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.tv_modify).setOnClickListener(this);

        placeGrid = (MyGridView) findViewById(R.id.grid_place);
        cityText = (TextView) findViewById(R.id.tv_choose_city);

        // workXzqhDms holds comma-separated region codes. Codes with no matching row are skipped, and
        // the first level-3 code decides which city's districts are listed.
        if (workInfo.getWorkPlaces() != null && !workInfo.getWorkPlaces().equals("")) {
            String[] workPlaces = workInfo.getWorkPlaces().split(",");
            for (int i = 0; i < workPlaces.length; i++) {
                Region2 tmp = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(workPlaces[i]);
                if (tmp != null) {
                    selectedPlaces.add(tmp);
                }
            }
            // levels: 1 province, 2 city, 3 district
            for (int i = 0; i < workPlaces.length; i++) {
                Region2 tmp = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(workPlaces[i]);
                if (tmp != null && tmp.getLevel() == 3) {
                    currentPlaceId = tmp.getCode();

                    // The label walks two parent links up, from district to city to province, and
                    // shows the province name, a space, then the city name.
                    Region2 cityRegion = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(tmp.getParentCode());
                    Region2 provinceRegion = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(cityRegion.getParentCode());
                    cityText.setText(provinceRegion.getName() + " " + cityRegion.getName());
                    break;
                }
            }
        } else {
            // With no saved places, the label comes from the card's address if it is non-empty,
            // else from the user's area name. Only the first two space-separated words are kept,
            // so "A B C" shows "A B", while a single word is shown as is.
            String location = userInfo.getAreaName();
            if (workInfo.getAddress() != null && !workInfo.getAddress().equals("")) {
                location = workInfo.getAddress();
            }

            if (location != null && !location.equals("")) {
                String[] locations = location.split(" ");
                if (locations.length >= 2) {
                    cityText.setText(locations[0] + " " + locations[1]);
                } else {
                    cityText.setText(location);
                }
            }

            // Place precedence is config 9 first, then the card's area code, then the user's.
            // showPicker repeats the same order.
            currentPlaceId = ConfigStore.getInstance(this).getConfig(9);

            if (currentPlaceId == null || currentPlaceId.equals("")) {
                currentPlaceId = userInfo.getAreaCode();
                if (workInfo.getAreaCode() != null && !workInfo.getAreaCode().equals("")) {
                    currentPlaceId = workInfo.getAreaCode();
                }
            }
        }

        adapter = new NewPlaceAdapter(NewChooseWorkPlaceActivity.this);

        // A level-3 code lists its siblings under the same city, and a level-2 code lists its
        // children. Any other level, or a code with no row, leaves the grid with an empty list.
        if (currentPlaceId != null && !currentPlaceId.equals("")) {
            Region2 region = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(currentPlaceId);
            ArrayList<Region2> regions = new ArrayList<>();
            if (region != null && region.getLevel() == 3) {
                regions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(region.getParentCode());
            } else if (region != null && region.getLevel() == 2) {
                regions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(region.getCode());
            }

            // Pre-ticking compares names, not codes, so a saved region ticks any listed district
            // whose name equals its own.
            if (selectedPlaces.size() > 0) {
                for (int i = 0; i < regions.size(); ++i) {
                    for (int j = 0; j < selectedPlaces.size(); ++j) {
                        if (selectedPlaces.get(j).getName().equals(regions.get(i).getName())) {
                            regions.get(i).setChecked(true);
                        }
                    }
                }
            }

            adapter.setItems(regions);
        } else {
            // With no place code from any source, the grid shows the first city of the first
            // province as the database returns them. Those names go into the label only if nothing
            // was written there before.
            ArrayList<Region2> provinceRegions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByRank(1);
            ArrayList<Region2> cityRegions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(provinceRegions.get(0).getCode());
            ArrayList<Region2> districtRegions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(cityRegions.get(0).getCode());

            if (selectedPlaces.size() > 0) {
                for (int i = 0; i < districtRegions.size(); ++i) {
                    for (int j = 0; j < selectedPlaces.size(); ++j) {
                        if (selectedPlaces.get(j).getName().equals(districtRegions.get(i).getName())) {
                            districtRegions.get(i).setChecked(true);
                        }
                    }
                }
            }
            adapter.setItems(districtRegions);
            if (cityText.getText().toString().trim().equals("")) {
                cityText.setText(provinceRegions.get(0).getName() + " " + cityRegions.get(0).getName());
            }
        }

        placeGrid.setAdapter(adapter);
        placeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder's checkbox is flipped directly rather than re-binding the grid, and
                // the same flip is mirrored in the region's checked flag and in selectedPlaces.
                // Unticking removes entries matched by id, while ticking appends the region at the
                // end.
                Region2 region2 = adapter.getItems().get(position);
                NewPlaceAdapter.NewPlaceViewHolder holder = (NewPlaceAdapter.NewPlaceViewHolder) view.getTag();
                holder.checkBox.setChecked(!(holder.checkBox.isChecked()));

                if (region2.isChecked()) {
                    for (int i = 0; i < selectedPlaces.size(); ++i) {
                        if (selectedPlaces.get(i).getId() == region2.getId()) {
                            selectedPlaces.remove(i);
                        }
                    }
                    region2.setChecked(false);
                } else {
                    selectedPlaces.add(region2);
                    region2.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message message) {

    }

    /**
     * Finishing without setResult leaves the Android default RESULT_CANCELED, so the caller
     * receives no "info" extra.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The top-left icon leaves the same way as back, with no result.
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.tv_modify) {
            showPicker();
        } else if (v.getId() == R.id.btn_submit) {
            // The lists are joined with commas and no trailing separator. For example, codes 101
            // and 102 give workXzqhDms "101,102", and the names are joined the same way into
            // workXzqhMcs.
            // An empty selection shows a toast and keeps the screen open.
            if (selectedPlaces.size() > 0) {
                Intent intent = new Intent();
                StringBuilder builder1 = new StringBuilder();
                StringBuilder builder2 = new StringBuilder();
                for (int i = 0; i < selectedPlaces.size(); ++i) {
                    if (i != selectedPlaces.size() - 1) {
                        builder1.append(selectedPlaces.get(i).getCode() + ",");
                        builder2.append(selectedPlaces.get(i).getName() + ",");
                    } else {
                        builder1.append( selectedPlaces.get(i).getCode() + "");
                        builder2.append(selectedPlaces.get(i).getName() + "");
                    }
                }
                // Only the two list fields are replaced, and every other field of the incoming
                // ProductInfo goes back unchanged.
                workInfo.setWorkXzqhDms(builder1.toString());
                workInfo.setWorkXzqhMcs(builder2.toString());

                intent.putExtra("info", workInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showResId(R.string.toast_no_work_place_choose_error);
            }
        }
    }

    /**
     * A place code is resolved only if initViews left none. The first saved level-3 place wins;
     * otherwise config 9, the card's area code and the user's area code are tried in that order.
     */
    private void showPicker() {
        showLoading();
        picker = new AddressPickerDialog(NewChooseWorkPlaceActivity.this);

        if (currentPlaceId == null || currentPlaceId.equals("")) {
            if (workInfo.getWorkPlaces() != null && !workInfo.getWorkPlaces().equals("")) {
                String[] workPlaces = workInfo.getWorkPlaces().split(",");
                for (int i = 0; i < workPlaces.length; i++) {
                    Region2 tmp = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(workPlaces[i]);
                    if (tmp != null && tmp.getLevel() == 3) {
                        currentPlaceId = tmp.getCode();
                        break;
                    }
                }
            } else {
                if (ConfigStore.getInstance(NewChooseWorkPlaceActivity.this).getConfig(9) != null && !ConfigStore.getInstance(NewChooseWorkPlaceActivity.this).getConfig(9).equals("")) {
                    currentPlaceId = ConfigStore.getInstance(NewChooseWorkPlaceActivity.this).getConfig(9);
                } else if (workInfo.getAreaCode() != null && !workInfo.getAreaCode().equals("")) {
                    currentPlaceId = workInfo.getAreaCode();
                } else {
                    currentPlaceId = userInfo.getAreaCode();
                }
            }
        }

        // The province and city lists are built only on the first opening. Later openings reuse
        // them together with the indices stored from the last choice.
        if (provinceNames.size() == 0) {
            if (places == null) {
                places = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryAll();
            }

            // Holds the current place's ancestor chain from province at index 0 down to the place
            // itself, so its length equals the place's level. For example, a level-3 code gives
            // [province, city, district], and an unknown code leaves it empty.
            Region2[] selectedRegions = new Region2[0];
            if (currentPlaceId != null) {
                Region2 selectedRegion = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(currentPlaceId);
                if (selectedRegion != null) {
                    if (selectedRegion.getLevel() == 3) {
                        selectedRegions = new Region2[3];
                        selectedRegions[2] = selectedRegion;
                        selectedRegions[1] = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(selectedRegion.getParentCode());
                        selectedRegions[0] = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(selectedRegions[1].getParentCode());
                    } else if (selectedRegion.getLevel() == 2) {
                        selectedRegions = new Region2[2];
                        selectedRegions[1] = selectedRegion;
                        selectedRegions[0] = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByDm(selectedRegion.getParentCode());
                    } else if (selectedRegion.getLevel() == 1) {
                        selectedRegions = new Region2[1];
                        selectedRegions[0] = selectedRegion;
                    }
                }
            }

            ArrayList<Region2> provinces = new ArrayList<Region2>();
            ArrayList<Region2> cities = new ArrayList<Region2>();
            ArrayList<Region2> districts = new ArrayList<Region2>();

            //获取省列表和城市列表
            for (int i = 0; i < places.size(); ++i) {
                Region2 tmp = places.get(i);
                if (tmp.getLevel() == 1) {
                    provinces.add(tmp);
                } else if (tmp.getLevel() == 2) {
                    cities.add(tmp);
                } else if (tmp.getLevel() == 3) {
                    districts.add(tmp);
                }
            }
            // The province index is the position among level-1 rows, and it is matched by code
            // against the chain's first entry.
            for (int i = 0; i < provinces.size(); ++i) {
                Region2 tmpRegion = provinces.get(i);
                provinceNames.add(tmpRegion.getName());
                if (selectedRegions.length > 0 && tmpRegion.getCode().equals(selectedRegions[0].getCode())) {
                    selectedProvince = i;
                }
            }

            // selectedCity is an index within its own province's city list, because cityNames
            // starts empty for each province. For example, the third city under the matched
            // province gives 2.
            if (cityMap.size() == 0) {
                for (Region2 tmpRegion : provinces) {
                    ArrayList<String[]> cityNames = new ArrayList<>();
                    ArrayList<Region2> cityRegions = new ArrayList<>();
                    for (int i = 0; i < cities.size(); ++i) {
                        Region2 tmpCity = cities.get(i);
                        if (tmpRegion.getCode().equals(tmpCity.getParentCode())) {
                            cityNames.add(new String[]{tmpCity.getName(), tmpCity.getCode()});
                            cityRegions.add(tmpCity);
                            if (selectedRegions.length > 1 && tmpCity.getCode().equals(selectedRegions[1].getCode())) {
                                selectedCity = cityNames.size() - 1;
                            }
                        }
                    }
                    cityMap.put(tmpRegion.getName(), cityNames);
                }
            }
        }
        // With no match, the picker opens on the first province and its first city.
        if (selectedProvince == -1) {
            selectedProvince = 0;
        }
        if (selectedCity == -1) {
            selectedCity = 0;
        }

        picker.setData(provinceNames, cityMap, null, true);

        picker.setSelection(selectedProvince, selectedCity, 0);
        picker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(int provinceIndex, int cityIndex, int districtIndex) {
                // changed is false only when both indices equal the stored pair. Re-picking the
                // same province and city then keeps the grid and the current ticks as they are.
                boolean changed = selectedProvince == provinceIndex && selectedCity == cityIndex ? false : true;
                selectedProvince = provinceIndex;
                selectedCity = cityIndex;

                StringBuilder builder = new StringBuilder();

                String tmp_provinceName = "";
                String tmp_cityName = "";
                if (provinceIndex != -1) {
                    tmp_provinceName = provinceNames.get(provinceIndex);
                }
                if (cityIndex != -1) {
                    if (tmp_provinceName != null) {
                        tmp_cityName = cityMap.get(tmp_provinceName).get(cityIndex)[0];
                    } else {
                        tmp_provinceName = "";
                        tmp_cityName = "";
                    }
                }
                // The label becomes the province name, a space, the city name and a trailing
                // space; an index of -1 leaves that part empty.
                builder.append(tmp_provinceName + " ").append(tmp_cityName + " ");
                cityText.setText(builder.toString());

                if (changed && selectedProvince != -1) {
                    // The city row is found by indexing fresh queries with the picker's indices.
                    // This relies on queryByRank(1) and queryByParentDm returning rows in the same
                    // order queryAll gave when provinceNames and cityMap were built.
                    ArrayList<Region2> provinceRegions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByRank(1);
                    if (selectedCity != -1) {
                        Region2 city = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(provinceRegions.get(selectedProvince).getCode()).get(selectedCity);
                        ArrayList<Region2> districtRegions = XzqhDao.getInstance(NewChooseWorkPlaceActivity.this).queryByParentDm(city.getCode());
                        adapter.setItems(districtRegions);
                        adapter.notifyDataSetChanged();
                        // Ticks from the old city are dropped, so only districts chosen under the
                        // new city are submitted; currentPlaceId itself stays as it was.
                        selectedPlaces = new ArrayList<>();
                    }
                }
            }
        });
        // The loading indicator shown at the start is hidden once the dialog is on screen.
        picker.show();
        hideLoading(0);
    }

}
