/*
 * Lets the user pick one or more districts as work places for a resume passed as the "info" extra,
 * in publish mode (type 0) or modify mode (type 1). initView works out a starting area and fills a
 * grid with that city's districts, pre-checking those already chosen; tapping a cell toggles it in
 * selectedAreas. showAreaPicker builds province and city tables once from the full region list,
 * then opens a wheel dialog at the current position; picking a different city reloads the grid and
 * clears the selection. Submit writes the selected codes and names to the resume as comma lists.
 * It then opens the publish screen in mode 0, or returns the resume as the result in mode 1.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.adapter.PlaceAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择工作地点
 */
public class ChooseWorkPlaceActivity extends BaseActivity implements View.OnClickListener {
	TextView chooseCityView;
	MyGridView gridPlace;
	/**
	 * Province names in the order the rank-1 regions come from queryAll; built on the first picker
	 * opening and reused afterwards.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>();
	/**
	 * Maps a province name to its cities, each stored as a {name, dm} pair in full-list order.
	 */
	private HashMap<String, ArrayList<String[]>> districtsByProvince = new HashMap<String, ArrayList<String[]>>();
	/**
	 * Wheel positions of the current province and city; -1 until matched, and reset to 0 before
	 * the picker is shown.
	 */
	int provinceIndex = -1, cityIndex = -1;
	PlaceAdapter placeAdapter;
	UserInfo userInfo;
	ProductInfo resumeInfo;
	/**
	 * Region dm that decides which districts the grid lists; it may name a district (rank 3) or a
	 * city (rank 2).
	 */
	String selectedAreaId;
	ArrayList<Region2> allAreas;
	/**
	 * Regions the user has checked, in tap order; submit writes them in this order.
	 */
	ArrayList<Region2> selectedAreas = new ArrayList<Region2>();
	AddressPickerDialog wheelView;
	int editMode = 0;// 0表示发布，1表示修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_work_place);
		// The user is loaded before readIntentData because initView reads its area name and id.
		userInfo = UserDao.getInstance(this).loadUser();
		readIntentData();

	}

	private void initView() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		Button submitButton = (Button) findViewById(R.id.btn_submit);
		if (editMode == 1) {
			submitButton.setText(R.string.button_save_modify);
		}
		submitButton.setOnClickListener(this);
		findViewById(R.id.tv_modify).setOnClickListener(this);
		gridPlace = (MyGridView) findViewById(R.id.grid_place);
		chooseCityView = (TextView) findViewById(R.id.tv_choose_city);
		// The label shows the first two space-separated words, so "A B C" becomes "A B"; a single
		// word is shown unchanged.
		String currAreaString = userInfo.getAreaName();
		if (editMode == 1) {
			currAreaString = resumeInfo.getWorkAreaName();
		}
		if (currAreaString != null && !currAreaString.equals("")) {
			String[] temp = currAreaString.split(" ");
			if (temp.length >= 2) {
				chooseCityView.setText(temp[0] + " " + temp[1]);
			} else {
				chooseCityView.setText(currAreaString);
			}
		}
		placeAdapter = new PlaceAdapter(this);
		// The starting area is config entry 9 if set, otherwise the user's area id. In modify mode
		// the resume's work area id overrides both, and the first saved rank-3 place then
		// overrides that.
		selectedAreaId = ConfigStore.getInstance(this).getConfig(9);
		if (selectedAreaId == null || selectedAreaId.equals("")) {
			selectedAreaId = userInfo.getAreaId();
		}
		if (editMode == 1) {
			selectedAreaId = resumeInfo.getWorkAreaId();
			if (resumeInfo.getWorkPlaces() != null && !resumeInfo.getWorkPlaces().equals("")) {
				// Saved work places are a comma list of dm codes; codes that queryByDm cannot find
				// are skipped.
				String[] ds = resumeInfo.getWorkPlaces().split(",");
				for (int i = 0; i < ds.length; i++) {
					Region2 region2 = XzqhDao.getInstance(this).queryByDm(ds[i]);
					if (region2 != null) {
						selectedAreas.add(region2);
					}
				}
				// This second pass takes the first district and walks parent codes up to its city
				// and province to set the label.
				for (int i = 0; i < ds.length; i++) {
					Region2 region2 = XzqhDao.getInstance(this).queryByDm(ds[i]);
					if (region2 != null && region2.getRank() == 3) {
						selectedAreaId = region2.getDm();
						Region2 city = XzqhDao.getInstance(this).queryByDm(region2.getParentDm());
						Region2 province = XzqhDao.getInstance(this).queryByDm(city.getParentDm());
						chooseCityView.setText(province.getName() + " " + city.getName());
						break;
					}
				}
			}
		}
		if (selectedAreaId != null && !selectedAreaId.equals("")) {
			Region2 areaRegion2 = XzqhDao.getInstance(this).queryByDm(selectedAreaId);
			ArrayList<Region2> displayAreas = new ArrayList<Region2>();
			// A district lists its siblings (the children of its city) and a city lists its own
			// children; any other rank, or an unknown code, leaves the grid empty.
			if (areaRegion2 != null && areaRegion2.getRank() == 3) {
				displayAreas = XzqhDao.getInstance(this).queryByParentDm(areaRegion2.getParentDm());
			} else if (areaRegion2 != null && areaRegion2.getRank() == 2) {
				displayAreas = XzqhDao.getInstance(this).queryByParentDm(areaRegion2.getDm());
			}
			if (selectedAreas.size() > 0) {
				for (int i = 0; i < displayAreas.size(); i++) {
					for (int j = 0; j < selectedAreas.size(); j++) {
						// Pre-checking matches by name, not by code, so any grid item whose name
						// equals a selected area's name is checked.
						if (selectedAreas.get(j).getName().equals(displayAreas.get(i).getName())) {
							displayAreas.get(i).setChecked(true);
						}
					}
				}
			}
			placeAdapter.setItems(displayAreas);
		} else {
			// With no starting area, the grid defaults to the districts of the first city of the
			// first province as the queries return them. The label gets those names only if it is
			// still empty.
			ArrayList<Region2> allProvince = XzqhDao.getInstance(this).queryByRank(1);

			ArrayList<Region2> allCity = XzqhDao.getInstance(this).queryByParentDm(allProvince.get(0).getDm());
			ArrayList<Region2> allDistrict = XzqhDao.getInstance(this).queryByParentDm(allCity.get(0).getDm());
			if (selectedAreas.size() > 0) {
				for (int i = 0; i < allDistrict.size(); i++) {
					for (int j = 0; j < selectedAreas.size(); j++) {
						if (selectedAreas.get(j).getName().equals(allDistrict.get(i).getName())) {
							allDistrict.get(i).setChecked(true);
						}
					}
				}
			}
			placeAdapter.setItems(allDistrict);
			if (chooseCityView.getText().toString().trim().equals("")) {
				chooseCityView.setText(allProvince.get(0).getName() + " " + allCity.get(0).getName());
			}
		}

		gridPlace.setAdapter(placeAdapter);
		gridPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Region2 region2 = placeAdapter.getItems().get(position);
				PlaceAdapter.PlaceViewHolder holder = (PlaceAdapter.PlaceViewHolder) view.getTag();
				// Both the view holder's checkbox and the region's checked flag are flipped, so
				// the grid stays in step when views are redrawn.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				if (region2.isChecked()) {
					// Walking backwards lets removal during the loop drop every entry with this id
					// without skipping any.
					for (int k = selectedAreas.size() - 1; k >= 0; k--) {
						if (selectedAreas.get(k).getId() == region2.getId()) {
							selectedAreas.remove(k);
						}
					}
					region2.setChecked(false);
				} else {
					selectedAreas.add(region2);
					region2.setChecked(true);
				}
			}
		});
	}

	private void readIntentData() {
		Bundle bundle = getIntent().getExtras();
		resumeInfo = bundle != null ? (ProductInfo) bundle.getSerializable("info") : null;
		editMode = bundle != null ? bundle.getInt("type", 0) : 0;
		// Only the presence of the resume gates setup; without it the screen toasts a failure and
		// closes.
		if (resumeInfo != null) {
			initView();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "ChooseWorkPlaceActivity";
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.tv_modify) {
			showAreaPicker();
		} else if (v.getId() == R.id.btn_submit) {
			if (selectedAreas.size() > 0) {
				if (editMode == 0) {
					Intent intent = new Intent(this, PublishResumeActivity.class);
					StringBuilder areas = new StringBuilder();
					StringBuilder areanames = new StringBuilder();
					// Selected codes "a" and "b" become "a,b", with no comma after the last entry;
					// names are joined the same way.
					for (int i = 0; i < selectedAreas.size(); i++) {
						if (i != selectedAreas.size() - 1) {
							areas.append(selectedAreas.get(i).getDm() + ",");
							areanames.append(selectedAreas.get(i).getName() + ",");
						} else {
							areas.append(selectedAreas.get(i).getDm() + "");
							areanames.append(selectedAreas.get(i).getName());
						}
					}
					// workXzqhDms receives the dm codes and workXzqhMcs the names, in the same order.
					resumeInfo.setWorkXzqhDms(areas.toString());
					resumeInfo.setWorkXzqhMcs(areanames.toString());
					intent.putExtra("info", resumeInfo);
					startActivity(intent);
				} else if (editMode == 1) {
					Intent intent = new Intent(this, EditResumeActivity.class);
					StringBuilder areas = new StringBuilder();
					StringBuilder areanames = new StringBuilder();
					for (int i = 0; i < selectedAreas.size(); i++) {
						if (i != selectedAreas.size() - 1) {
							areas.append(selectedAreas.get(i).getDm() + ",");
							areanames.append(selectedAreas.get(i).getName() + ",");
						} else {
							areas.append(selectedAreas.get(i).getDm() + "");
							areanames.append(selectedAreas.get(i).getName());
						}
					}
					resumeInfo.setWorkXzqhDms(areas.toString());
					resumeInfo.setWorkXzqhMcs(areanames.toString());
					intent.putExtra("info", resumeInfo);
					// Modify mode hands the updated resume back to the caller instead of starting
					// a new screen.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				ToastUtils.showResId(R.string.toast_no_work_place_choose_error);
			}
		}
	}

	/** 展示城市区域选择控件 */
	private void showAreaPicker() {
		showLoading();
		wheelView = new AddressPickerDialog(this);
		// 获取当前即将进入哪个地区的“地区选择”
		if (selectedAreaId == null || selectedAreaId.equals("")) {
			if (resumeInfo.getWorkPlaces() != null && !resumeInfo.getWorkPlaces().equals("")) {
				String[] ds = resumeInfo.getWorkPlaces().split(",");
				for (int i = 0; i < ds.length; i++) {
					Region2 region2 = XzqhDao.getInstance(this).queryByDm(ds[i]);
					if (region2 != null && region2.getRank() == 3) {
						selectedAreaId = region2.getDm();
						break;
					}
				}
			} else if (ConfigStore.getInstance(this).getConfig(9) == null || ConfigStore.getInstance(this).getConfig(9).equals("")) {
				if (resumeInfo.getWorkAreaId() == null || resumeInfo.getWorkAreaId().equals("")) {
					selectedAreaId = userInfo.getAreaId();
				} else {
					selectedAreaId = resumeInfo.getWorkAreaId();
				}
			} else {
				selectedAreaId = ConfigStore.getInstance(this).getConfig(9);
			}
		}
		// The tables are built only on the first opening. Later openings reuse them, along with
		// the indexes left by the last pick.
		if (provinceNames.size() == 0) {
			if (allAreas == null) {
				allAreas = XzqhDao.getInstance(this).queryAll();
			}
			// Holds the province, city and district chain for the starting area, with length set
			// by its rank; it stays empty when the area is unknown, so no index is matched.
			Region2[] currArea = new Region2[0];
			if (selectedAreaId != null) {
				Region2 area = XzqhDao.getInstance(this).queryByDm(selectedAreaId);
				if (area != null) {
					if (area.getRank() == 3) {

						currArea = new Region2[3];
						currArea[2] = area;
						Region2 parentArea = XzqhDao.getInstance(this).queryByDm(area.getParentDm());
						currArea[1] = parentArea;
						parentArea = XzqhDao.getInstance(this).queryByDm(parentArea.getParentDm());
						currArea[0] = parentArea;
					} else if (area.getRank() == 2) {
						currArea = new Region2[2];
						currArea[1] = area;
						Region2 parentArea = XzqhDao.getInstance(this).queryByDm(area.getParentDm());
						currArea[0] = parentArea;
					} else if (area.getRank() == 1) {
						currArea = new Region2[1];
						currArea[0] = area;
					}
				}
			}
			ArrayList<Region2> allProvinces = new ArrayList<Region2>();
			ArrayList<Region2> allCitys = new ArrayList<Region2>();
			ArrayList<Region2> allDistricts = new ArrayList<Region2>();
			for (int i = 0; i < allAreas.size(); i++) {
				Region2 currRegion2 = allAreas.get(i);
				if (currRegion2.getRank() == 1) {
					allProvinces.add(currRegion2);
				} else if (currRegion2.getRank() == 2) {
					allCitys.add(currRegion2);
				} else if (currRegion2.getRank() == 3) {
					allDistricts.add(currRegion2);
				}
			}
			for (int i = 0; i < allProvinces.size(); i++) {
				Region2 currRegion2 = allProvinces.get(i);
				provinceNames.add(currRegion2.getName());
				if (currArea.length > 0) {
					if (currRegion2.getDm().equals(currArea[0].getDm())) {
						provinceIndex = i;
					}
				}
			}

			if (districtsByProvince.size() == 0) {
				for (Region2 currRegion2 : allProvinces) {
					ArrayList<String[]> districtNames = new ArrayList<String[]>();
					ArrayList<Region2> districts = new ArrayList<Region2>();
					for (int j = 0; j < allCitys.size(); j++) {
						Region2 currCityRegion2 = allCitys.get(j);
						if (currRegion2.getDm().equals(currCityRegion2.getParentDm())) {
							String[] temp = new String[] { currCityRegion2.getName(), currCityRegion2.getDm() };
							districtNames.add(temp);
							districts.add(currCityRegion2);
							if (currArea.length > 1) {
								if (currCityRegion2.getDm().equals(currArea[1].getDm())) {
									// Records the position inside that province's city list,
									// matching the wheel's second column.
									cityIndex = districtNames.size() - 1;
								}
							}

						}
					}
					districtsByProvince.put(currRegion2.getName(), districtNames);
				}
			}
		}
		if (provinceIndex == -1) {
			provinceIndex = 0;
		}
		if (cityIndex == -1) {
			cityIndex = 0;
		}
		wheelView.setData(provinceNames, districtsByProvince, null, true);
		wheelView.setSelection(provinceIndex, cityIndex, 0);
		wheelView.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {

			@Override
			public void onAddressSelected(int provinceindex, int cityindex, int districtindex) {
				boolean changeDistrict = true;
				// Picking the same province and city keeps the current grid and selection.
				if (provinceIndex == provinceindex && cityIndex == cityindex) {
					changeDistrict = false;
				}
				provinceIndex = provinceindex;
				cityIndex = cityindex;
				final StringBuilder builder = new StringBuilder();
				String provinceName = "";
				String cityName = "";
				if (provinceindex != -1) {
					provinceName = provinceNames.get(provinceindex);// 获取到当前选择的省份名
				}
				if (cityindex != -1) {
					if (provinceName != null) {
						// Index 0 of each stored pair is the city name.
						cityName = districtsByProvince.get(provinceName).get(cityindex)[0];
					} else {
						provinceName = "";
					}
				}

				// The label gets a trailing space after each part, e.g. "P C ".
				builder.append(provinceName + " ").append(cityName + " ");
				chooseCityView.setText(builder.toString());
				if (changeDistrict) {
					if (provinceIndex != -1) {
						// The wheel positions are applied to fresh queryByRank(1) and
						// queryByParentDm results, which assumes these queries return the same
						// order as the name tables built from queryAll.
						ArrayList<Region2> allProvince = XzqhDao.getInstance(ChooseWorkPlaceActivity.this).queryByRank(1);
						if (cityIndex != -1) {
							Region2 province = allProvince.get(provinceIndex);
							ArrayList<Region2> allCity = XzqhDao.getInstance(ChooseWorkPlaceActivity.this).queryByParentDm(province.getDm());
							Region2 city = allCity.get(cityIndex);
							ArrayList<Region2> allDistrict = XzqhDao.getInstance(ChooseWorkPlaceActivity.this).queryByParentDm(city.getDm());
							placeAdapter.setItems(allDistrict);
							placeAdapter.notifyDataSetChanged();
							// A new city starts an empty selection, because the grid items are
							// newly queried and unchecked.
							selectedAreas = new ArrayList<Region2>();
						}
					}
				}

			}
		});
		wheelView.show();
		hideLoading(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
