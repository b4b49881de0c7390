/*
 * Lets the signed-in user edit the company name, administrative region and detail address held in
 * the cached UserInfo, then sends them through BossApi3.updateProfile. onCreate loads the user
 * from UserDao before initViews, which fills the inputs and calls loadAddressData. That method
 * turns the XzqhDao region table into the province names, cityMap and districtMap shown by the
 * picker, and finds the indices of the region saved last time. The picker writes new indices back
 * into provinceIndex, cityIndex and districtIndex. The submit click turns those indices into a
 * region code by querying XzqhDao again level by level, and a successful save updates and stores
 * the cached user before the screen finishes.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ApplicationListener;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @className: EditCompanyActivity.java
 * @classDescription: 我的-->编辑我的信息界面
 */
public class EditCompanyActivity extends BaseActivity implements View.OnClickListener {
	EditText companyNameInput;
	EditText detailAddressInput;
	TextView addressView;
	UserInfo userInfo;

	/**
	 * Province names in the order the rank-1 regions come out of queryAll; a province's position
	 * here is the province index used by the picker and by onClick.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>();
	/**
	 * Keyed by province name; each entry is {city name, city code}, so a picked city can lead to
	 * its districts through the code.
	 */
	private HashMap<String, ArrayList<String[]>> cityMap = new HashMap<String, ArrayList<String[]>>();
	/**
	 * Keyed by city code, not by name; values are district names in queryAll order.
	 */
	private HashMap<String, ArrayList<String>> districtMap = new HashMap<String, ArrayList<String>>();
	/**
	 * -1 means the level is not chosen; set from the saved region code in loadAddressData and
	 * overwritten by each picker choice.
	 */
	int provinceIndex = -1;
	int cityIndex = -1;
	int districtIndex = -1;
	AddressPickerDialog addressPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edit_company);
		// userInfo must be loaded before initViews, which reads it without a null check.
		userInfo = UserDao.getInstance(EditCompanyActivity.this).loadUser();
		initViews();
	}

	// 初始化视图
	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.ll_company_address).setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.tv_company_address);
		// With no saved region name the tip view stays visible and the address text stays empty;
		// otherwise the tip is hidden.
		if (userInfo.getAddressName() == null) {
			addressView.setText("");
		} else {
			addressView.setText(userInfo.getAddressName());
			addressView.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
		}
		companyNameInput = (EditText) findViewById(R.id.et_company_name);
		detailAddressInput = (EditText) findViewById(R.id.et_company_detailed_address);
		String detailAddress = userInfo.getCompanyDetailAddr() == null ? "" : userInfo.getCompanyDetailAddr();
		detailAddressInput.setText(detailAddress);
		String company = userInfo.getCompanyName() == null ? "" : userInfo.getCompanyName();
		companyNameInput.setText(company);
		// Moves the cursor after the prefilled name only when one existed; for an empty text
		// position 0 is already the end.
		if (userInfo.getCompanyName() != null)
			companyNameInput.setSelection(company.length());
		// 输入框监听
		companyNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key event with the enter key is consumed here; any other action returns
				// false so the default handling runs.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					AppUtils.hideSoftInput(companyNameInput);
					return true;
				}
				return false;
			}
		});
		// 限制输入文字最多25个
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(25);
		companyNameInput.setFilters(filters);
		// 过滤特殊符字
		companyNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				// Everything except ASCII letters and CJK ideographs U+4E00 to U+9FA5 is stripped,
				// for example "Acme Co.1" becomes "AcmeCo". setText fires this watcher again, but
				// the cleaned text no longer matches, so the recursion ends after one extra round.
				String str = "[^a-zA-Z\u4E00-\u9FA5]";
				Pattern p = Pattern.compile(str);
				Matcher m = p.matcher(editable);
				if (m.find()) {
					editable = editable.replaceAll(str, "");
					companyNameInput.setText(editable);
					companyNameInput.setSelection(editable.length());
				}
			}
		});

		detailAddressInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							AppUtils.hideSoftInput(detailAddressInput);
							return true;
						}
						return false;
					}
				});
		// 限制输入文字最多25个
		InputFilter[] detailfilters = new InputFilter[1];
		detailfilters[0] = new InputFilter.LengthFilter(25);
		detailAddressInput.setFilters(detailfilters);

		detailAddressInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				// Same rule as the name filter but digits are kept too, so "No.5 Rd" becomes
				// "No5Rd".
				String str = "[^0-9a-zA-Z\u4E00-\u9FA5]";
				Pattern p = Pattern.compile(str);
				Matcher m = p.matcher(editable);
				if (m.find()) {
					editable = editable.replaceAll(str, "");
					detailAddressInput.setText(editable);
					detailAddressInput.setSelection(editable.length());
				}
			}
		});
		
		// Fills the picker lists now; showAddressPicker only rebuilds them if provinceNames is
		// still empty when it runs.
		loadAddressData();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected String getPageName() {
		return EditCompanyActivity.class.getSimpleName();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			String companyname = companyNameInput.getText().toString().trim();
			String address = detailAddressInput.getText().toString().trim();
			// The region is checked through the label text, so a name loaded from userInfo passes
			// the check even when no index has been set.
			String addressname = addressView.getText().toString().trim();
			String xzqhdm = null;

			// Checks run in the order name, region, detail address, and only the first failure is
			// shown.
			if (companyname == null || companyname.equals("")) {
				ToastUtils.showResId(R.string.toast_company_name_empty_error);
			} else if (addressname == null || addressname.equals("")) {
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else if (address == null || address.equals("")) {
				ToastUtils.showResId(R.string.toast_detail_address_empty_error);
			} else {
				// The region code comes from the deepest chosen level. The indices were counted
				// against queryAll, so they must match the order queryByRank and queryByParentDm
				// return. Example: provinceIndex 2, cityIndex 0, districtIndex -1 gives the code
				// of the first city under the third province. With provinceIndex -1 xzqhdm stays
				// null.
				if (provinceIndex != -1) {
					// 逐级取出行政区号
					ArrayList<Region2> provinceList = XzqhDao.getInstance(this).queryByRank(1);
					if (cityIndex != -1) {
						ArrayList<Region2> cityList = XzqhDao.getInstance(this)
								.queryByParentDm(provinceList.get(provinceIndex).getCode());
						if (districtIndex != -1) {
							ArrayList<Region2> districtList = XzqhDao.getInstance(this)
									.queryByParentDm(cityList.get(cityIndex).getCode());
							xzqhdm = districtList.get(districtIndex).getCode();
						} else {
							xzqhdm = cityList.get(cityIndex).getCode();
						}
					} else {
						xzqhdm = provinceList.get(provinceIndex).getCode();
					}
				}

				// Only the company fields carry values; the other profile fields go as empty
				// strings and status as -1.
				submitCompany("", "", "", "", "", companyname, xzqhdm,
						addressname, address, -1, "");
			}
		} else if (v.getId() == R.id.ll_company_address) {
			showAddressPicker();
		}
	}

	// 保存公司信息
	private void submitCompany(String username, String name, String type,
			String appCard, String idcardz, String companyname, String xzqhdm,
			String addressname, String address, int status, String audit) {
		showProgress();
		BossApi3.getInstance().updateProfile(this, username, name, type,
				appCard, idcardz, companyname, xzqhdm, addressname, address,
				status, audit, new ApplicationListener() {
					@Override
					public void onSuccess(String message) {
						dismissProgress(0);
						// Each edited value is copied into the cached user only when its guarding
						// argument is non-null; the region code is guarded by type and the region
						// name by appCard, both of which onClick passes as empty strings.
						if (companyname != null) {
							userInfo.setCompanyName(companyname);
						}
						if (type != null) {
							userInfo.setCompanyXzqhDm(xzqhdm);
						}
						if (appCard != null) {
							userInfo.setAddressName(addressname);
						}
						if (address != null) {
							userInfo.setCompanyDetailAddr(address);
						}
						// The user is stored before the change notice and before finish, so the
						// saved copy is current by the time the screen closes.
						UserDao.getInstance(EditCompanyActivity.this).saveUser(userInfo);
						AppUtils.notifyInfoChanged(EditCompanyActivity.this);
						finish();
					}

					@Override
					public void onFailure(String message) {
						// On failure the screen stays open with the inputs unchanged, so the user
						// can submit again.
						dismissProgress(0);
						ToastUtils.showText(message);
					}
				}, getDefaultErrorListener());
	}

	// 加载数据
	private void loadAddressData() {
		// The saved region code, if any, decides which picker entries start selected.
		String lastXzqhdm = userInfo.getCompanyXzqhDm();
		// Runs only while the lists are empty, so repeat calls do not append duplicate names.
		if (provinceNames.size() == 0) {
			ArrayList<Region2> allList = XzqhDao.getInstance(this).queryAll();

			// 查看上次做的选择
			Region2 xzqh = null;
			// Holds the saved region and its ancestors from province down: a rank-3 code gives
			// {province, city, district}, a rank-1 code gives {province}; it stays empty when
			// nothing was saved or found.
			Region2[] selection = new Region2[] {};
			if (lastXzqhdm != null) {
				xzqh = XzqhDao.getInstance(this).queryByDm(lastXzqhdm);
				if (xzqh != null) {
					if (xzqh.getRank() == 3) {
						Region2 parent = XzqhDao.getInstance(this).queryByDm(xzqh.getParentCode());
						selection = new Region2[] {
								XzqhDao.getInstance(this).queryByDm(
										(parent.getParentCode())),
								parent, xzqh };
					} else if (xzqh.getRank() == 2) {
						selection = new Region2[] {
								XzqhDao.getInstance(this).queryByDm(xzqh.getParentCode()), xzqh };
					} else if (xzqh.getRank() == 1) {
						selection = new Region2[] { xzqh };
					}
				}
			}

			ArrayList<Region2> provinceList = new ArrayList<Region2>();
			ArrayList<Region2> cityList = new ArrayList<Region2>();
			ArrayList<Region2> districtList = new ArrayList<Region2>();
			// Splits the flat table by rank; rows of any other rank are dropped.
			for (int i = 0; i < allList.size(); i++) {
				Region2 region = allList.get(i);
				if (region.getRank() == 1) {
					provinceList.add(region);
				} else if (region.getRank() == 2) {
					cityList.add(region);
				} else if (region.getRank() == 3) {
					districtList.add(region);
				}
			}
			for (int i = 0; i < provinceList.size(); i++) {
				Region2 region = provinceList.get(i);
				provinceNames.add(region.getName());
				// provinceIndex becomes the position of the saved province within provinceNames.
				if (selection.length > 0 && region.getCode().equals(selection[0].getCode())) {
					provinceIndex = i;
				}
			}
			if (cityMap.size() == 0) {
				for (Region2 region : provinceList) {
					ArrayList<String[]> cities = new ArrayList<String[]>();
					ArrayList<Region2> region2list = new ArrayList<Region2>();
					for (int i = 0; i < cityList.size(); i++) {
						Region2 r3 = cityList.get(i);
						if (region.getCode().equals(r3.getParentCode())) {
							// cityIndex is counted within the matched province's own city list,
							// not across all cities, which is the list the picker shows for that
							// province.
							cities.add(new String[] { r3.getName(), r3.getCode() });
							region2list.add(r3);

							if (selection.length > 1
									&& r3.getCode().equals(selection[1].getCode())) {
								cityIndex = cities.size() - 1;
							}
						}
					}
					// A province with no cities still gets an entry, holding an empty list.
					cityMap.put(region.getName(), cities);
				}
			}
			if (districtMap.size() == 0) {
				for (Region2 region : cityList) {
					ArrayList<String> districts = new ArrayList<String>();
					ArrayList<Region2> region3list = new ArrayList<Region2>();
					for (int i = 0; i < districtList.size(); i++) {
						Region2 r4 = districtList.get(i);
						if (region.getCode().equals(r4.getParentCode())) {
							districts.add(r4.getName());
							region3list.add(r4);

							if (selection.length > 2
									&& r4.getCode().equals(selection[2].getCode())) {
								// districtIndex is likewise the position within its parent city's
								// district list.
								districtIndex = districts.size() - 1;
							}
						}
					}
					// District lists are keyed by city code, which onAddressSelected reads from
					// element 1 of the chosen city entry.
					districtMap.put(region.getCode(), districts);
				}
			}
		}
	}

	// 显示行政区选择器
	private void showAddressPicker() {
		// The progress shows while the dialog and any missing lists are built and is dismissed
		// once the dialog is showing.
		showProgress();
		addressPicker = new AddressPickerDialog(EditCompanyActivity.this);
		String lastXzqhdm = userInfo.getCompanyXzqhDm();

		// Same build as loadAddressData, run here only if the lists are still empty.
		if (provinceNames.size() == 0) {
			ArrayList<Region2> allList = XzqhDao.getInstance(this).queryAll();

			// 查看上次做的选择
			Region2 xzqh = null;
			Region2[] selection = new Region2[] {};
			if (lastXzqhdm != null) {
				xzqh = XzqhDao.getInstance(this).queryByDm(lastXzqhdm);
				if (xzqh != null) {
					if (xzqh.getRank() == 3) {
						Region2 parent = XzqhDao.getInstance(this).queryByDm(xzqh.getParentCode());
						selection = new Region2[] {
								XzqhDao.getInstance(this).queryByDm(
										(parent.getParentCode())),
								parent, xzqh };
					} else if (xzqh.getRank() == 2) {
						selection = new Region2[] {
								XzqhDao.getInstance(this).queryByDm(xzqh.getParentCode()), xzqh };
					} else if (xzqh.getRank() == 1) {
						selection = new Region2[] { xzqh };
					}
				}
			}

			ArrayList<Region2> provinceList = new ArrayList<Region2>();
			ArrayList<Region2> cityList = new ArrayList<Region2>();
			ArrayList<Region2> districtList = new ArrayList<Region2>();
			for (int i = 0; i < allList.size(); i++) {
				Region2 region = allList.get(i);
				if (region.getRank() == 1) {
					provinceList.add(region);
				} else if (region.getRank() == 2) {
					cityList.add(region);
				} else if (region.getRank() == 3) {
					districtList.add(region);
				}
			}
			for (int i = 0; i < provinceList.size(); i++) {
				Region2 region = provinceList.get(i);
				provinceNames.add(region.getName());
				if (selection.length > 0 && region.getCode().equals(selection[0].getCode())) {
					provinceIndex = i;
				}
			}
			if (cityMap.size() == 0) {
				for (Region2 region : provinceList) {
					ArrayList<String[]> cities = new ArrayList<String[]>();
					ArrayList<Region2> region2list = new ArrayList<Region2>();
					for (int i = 0; i < cityList.size(); i++) {
						Region2 r3 = cityList.get(i);
						if (region.getCode().equals(r3.getParentCode())) {
							cities.add(new String[] { r3.getName(), r3.getCode() });
							region2list.add(r3);

							if (selection.length > 1
									&& r3.getCode().equals(selection[1].getCode())) {
								cityIndex = cities.size() - 1;
							}
						}
					}
					cityMap.put(region.getName(), cities);
				}
			}
			if (districtMap.size() == 0) {
				for (Region2 region : cityList) {
					ArrayList<String> districts = new ArrayList<String>();
					ArrayList<Region2> region3list = new ArrayList<Region2>();
					for (int i = 0; i < districtList.size(); i++) {
						Region2 r4 = districtList.get(i);
						if (region.getCode().equals(r4.getParentCode())) {
							districts.add(r4.getName());
							region3list.add(r4);

							if (selection.length > 2
									&& r4.getCode().equals(selection[2].getCode())) {
								districtIndex = districts.size() - 1;
							}
						}
					}
					districtMap.put(region.getCode(), districts);
				}
			}
		}
		// Unmatched levels open the picker at the first entry. The stored indices stay -1 until
		// a choice is made.
		// The true flag's meaning lives in AddressPickerDialog.
		addressPicker.setData(provinceNames, cityMap, districtMap, true);
		addressPicker.setSelection(Math.max(provinceIndex, 0), Math.max(cityIndex, 0), Math.max(districtIndex, 0));
		addressPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
			@Override
			public void onAddressSelected(int province, int city, int district) {
				// The picked indices replace the stored ones; onClick later turns them into the
				// region code.
				provinceIndex = province;
				cityIndex = city;
				districtIndex = district;

				// Builds the label as province, city and district joined by spaces. A level left
				// at -1 gives an empty part, so province 0, city 1, district -1 yields "P C " with
				// trailing spaces, which onClick trims.
				StringBuilder sb = new StringBuilder();
				String p = "";
				String c = "";
				String d = "";
				if (province != -1) {
					p = provinceNames.get(province);
				}
				if (city != -1) {
					if (p != null) {
						c = cityMap.get(p).get(city)[0];
					} else {
						p = "";
						c = null;
					}
				}
				if (district != -1) {
					if (c != null) {
						// The district list is found through the chosen city's code rather than
						// its name.
						d = districtMap.get(
								cityMap.get(p).get(city)[1]).get(
								district);
					} else {
						c = "";
						d = "";
					}
				}
				sb.append(p + " ").append(c + " ").append(d);
				addressView.setText(sb.toString());
				addressView.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_tips_choose).setVisibility(
						View.GONE);
			}
		});
		addressPicker.show();
		dismissProgress(0);
	}

	@Override
	protected void handleMessage(Message msg) {
	}
}// end class
