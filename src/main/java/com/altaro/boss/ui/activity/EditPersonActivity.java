/*
 * Lets the signed-in user edit a contact name, a region and a detailed address, then sends the
 * changes to the server and stores them locally. onCreate loads the saved UserInfo and fills the
 * fields. It also builds province, city and district name lists from the region database and turns
 * the saved region code into picker indexes. The picker writes its chosen indexes into the three
 * selected fields and shows the joined names. On submit those indexes are resolved again through
 * XzqhDao to a region code, and the local user is saved only after the server reports success.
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
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 功能描述：修改个人资料
 */
public class EditPersonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the chosen region names; its text is sent as the address, so an empty text blocks
	 * submission.
	 */
	TextView addressText;
	
	EditText contactsEdit;
	EditText detailedAddressEdit;
	
	/**
	 * Fields are filled from this user, and after a successful update its changed values are saved
	 * back.
	 */
	UserInfo person;
	
	/**
	 * Province names in the order queryAll returned rank-1 regions; the picker's province index
	 * points into this list.
	 */
	private ArrayList<String> provinceNames = new ArrayList<>();
	/**
	 * Keyed by province name; each entry is {city name, city code} for that province's cities in
	 * query order, and the code is the key into districtMap.
	 */
	private HashMap<String, ArrayList<String[]>> cityMap = new HashMap<>();
	/**
	 * Keyed by city code, not name; holds district names in query order.
	 */
	private HashMap<String, ArrayList<String>> districtMap = new HashMap<>();
	/**
	 * Indexes into the three lists, with -1 meaning no level was chosen. Submit reads codes at
	 * these positions from queryByRank(1) and queryByParentDm, so those results have to list
	 * regions in the same order queryAll did when the indexes were built.
	 */
	int selectedProvince = -1;
	int selectedCity = -1;
	int selectedDistrict = -1;
	
	AddressPickerDialog picker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edit_person);
		// initViews reads this user directly, so a stored user is required before this screen
		// opens.
		person = UserDao.getInstance(this).loadUser();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.ll_contact_address).setOnClickListener(this);
		
		addressText = (TextView) findViewById(R.id.tv_contact_address);
		// With no saved address the tip view keeps its layout visibility and the address text
		// stays empty.
		if (person.getAddress() == null) {
			addressText.setText("");
		} else {
			addressText.setText(person.getAddress());
			addressText.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
		}
		
		contactsEdit = (EditText) findViewById(R.id.et_contacts);
		detailedAddressEdit = (EditText) findViewById(R.id.et_people_detailed_address);
		detailedAddressEdit.setText(person.getDetailedAddress() == null ? "" : person.getDetailedAddress());
		
		contactsEdit.setText(person.getContacts() == null ? "" : person.getContacts());
		if (person.getContacts() != null) {
			// Puts the cursor after the prefilled name.
			contactsEdit.setSelection(person.getContacts().length());
		}
		//监听键盘事件
		contactsEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int i,KeyEvent event) {
				boolean flag=false; 
				// Only a key event carrying the Enter key code hides the keyboard and consumes the
				// action; an editor action that arrives with a null event returns false so default
				// handling runs.
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					AppUtils.hideKeyboard(contactsEdit);
					flag=true;
				}
				return flag;
			}
		});
		//监听编辑内容
		InputFilter[] filters={new InputFilter.LengthFilter(25)};
		// The 25-character limit applies to typed text before the watcher strips characters.
		contactsEdit.setFilters(filters);
		contactsEdit.addTextChangedListener(new TextWatcher() {
			
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override public void afterTextChanged(Editable s) {
				String contacts = s.toString();
				// Keeps only ASCII letters and CJK ideographs from U+4E00 to U+9FA5, so "Li 3a"
				// becomes "Lia". setText calls this watcher again, but the cleaned text no longer
				// matches, so it stops after one pass.
				Pattern  pattern= Pattern.compile("[^a-zA-Z\u4E00-\u9fa5]");
				if( pattern.matcher(contacts).find()){
					contacts=contacts.replaceAll("[^a-zA-Z\u4E00-\u9fa5]","");
					contactsEdit.setText(contacts);
					contactsEdit.setSelection(contacts.length());
				}
			}
		});
		
		//监听键盘事件
		detailedAddressEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int i,KeyEvent event) {
				boolean flag=false; 
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					AppUtils.hideKeyboard(detailedAddressEdit);
					flag=true;
				}
				return flag;
			}
		});
		//监听编辑内容
		InputFilter[] fil={new InputFilter.LengthFilter(25)};
		detailedAddressEdit.setFilters(fil);
		detailedAddressEdit.addTextChangedListener(new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override public void afterTextChanged(Editable s) {
				String detailedAddress = s.toString();
				// Same cleanup as the contact name, but digits are also kept, so "Room 12-B"
				// becomes "Room12B".
				Pattern  pattern= Pattern.compile("[^0-9a-zA-Z\u4E00-\u9fa5]");
				if( pattern.matcher(detailedAddress).find()){
					detailedAddress=detailedAddress.replaceAll("[^0-9a-zA-Z\u4E00-\u9fa5]","");
					detailedAddressEdit.setText(detailedAddress);
					detailedAddressEdit.setSelection(detailedAddress.length());
				}
			}
		});
		
		// Builds the region lists now, so a saved region code becomes indexes before the picker
		// opens; the later call from showAddressPicker skips the rebuild.
		initAddressData();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	protected void handleMessage(Message message) {
	}

	@Override
	protected String getPageName() {
		return "EditPersonActivity";
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.rl_top_left_icon) {// 返回键
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			// Checks run in order: contact name, then region text, then detailed address; only the
			// first failure shows a toast.
			String contacts = contactsEdit.getText().toString().trim();
			String detailedAddress = detailedAddressEdit.getText().toString().trim();
			String address = addressText.getText().toString().trim();
			String regionCode = null;
			
			if (contacts == null || contacts.equals("")) {
				ToastUtils.showResId(R.string.toast_contacts_empty_error);
			} else if (address == null || address.equals("")) {
				//必选项
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
			} else if ((detailedAddress == null || detailedAddress.equals(""))) {
				//必选项
				ToastUtils.showResId(R.string.toast_no_place_choose_error);
				
			} else {
				// Walks down the chosen indexes: province 3, city 0, district -1 yields the code
				// of the first city under the fourth province. With no province index regionCode
				// stays null, and onSuccess then keeps the stored code.
				if (selectedProvince != -1) {
					ArrayList<Region2> p = XzqhDao.getInstance(this).queryByRank(1);
					if (selectedCity != -1) {
						ArrayList<Region2> c = XzqhDao.getInstance(this).queryByParentDm(p.get(selectedProvince).getDm());
						if (selectedDistrict != -1) {
							ArrayList<Region2> d = XzqhDao.getInstance(this).queryByParentDm(c.get(selectedCity).getDm());
							regionCode = d.get(selectedDistrict).getDm();
						} else {
							regionCode = c.get(selectedCity).getDm();
						}
					} else {
						regionCode = p.get(selectedProvince).getDm();
					}
				}
				// Empty strings and -1 fill the profile fields this screen does not edit.
				submitPerson("", contacts, regionCode, address, detailedAddress, "", "", "", "", -1, "");
			}
			
		} else if (v.getId() == R.id.ll_contact_address) {
			showAddressPicker();
		}
	}
	
	//读取已保存的地址信息
	private void initAddressData() {
		String regionCode = person.getRegionCode();
		
		// The lists and the saved-region indexes are built only once per activity; later calls
		// keep any indexes the picker has already written.
		if (provinceNames.size() == 0) {
			ArrayList<Region2> allLevels = XzqhDao.getInstance(this).queryAll();
			Region2[] selectedLevels = new Region2[] {};
			// Climbs parent codes from the saved region to rebuild its chain; a rank-3 code gives
			// {province, city, district}. An unknown code leaves selectedLevels empty and all
			// indexes at -1.
			if (regionCode != null) {
				Region2 region = XzqhDao.getInstance(this).queryByDm(regionCode);
				if (region != null) {
					if (region.getRank() == 3) {
						Region2 city = XzqhDao.getInstance(this).queryByDm(region.getParentDm());
						Region2 province = XzqhDao.getInstance(this).queryByDm(city.getParentDm());
						selectedLevels = new Region2[] {province, city, region};
					} else if (region.getRank() == 2) {
						Region2 province = XzqhDao.getInstance(this).queryByDm(region.getParentDm());
						selectedLevels = new Region2[] {province, region};
					} else if (region.getRank() == 1) {
						selectedLevels = new Region2[] {region};
					}
				}
			}
			
			ArrayList<Region2> allProvinces = new ArrayList<>();
			ArrayList<Region2> allCities = new ArrayList<>();
			ArrayList<Region2> allDistricts = new ArrayList<>();
			// Sorts every region into a list by rank; ranks other than 1 to 3 are ignored.
			for (int i = 0; i < allLevels.size(); i++) {
				Region2 region = allLevels.get(i);
				if (region.getRank() == 1) {
					allProvinces.add(region);
				} else if (region.getRank() == 2) {
					allCities.add(region);
				} else if (region.getRank() == 3) {
					allDistricts.add(region);
				}
			}
			//省
			for (int i = 0; i < allProvinces.size(); i++) {
				Region2 province = allProvinces.get(i);
				provinceNames.add(province.getName());
				
				// The index is the position in provinceNames, the same position the picker and
				// submit use.
				if (selectedLevels.length > 0 && province.getDm().equals(selectedLevels[0].getDm())) {
					selectedProvince = i;
				}
			}
			//市
			if (cityMap.size() == 0) {
				for (Region2 province : allProvinces) {
					ArrayList<String[]> cities = new ArrayList<>();
					ArrayList<Region2> szCities = new ArrayList<>();
					for (int i = 0; i < allCities.size(); i++) {
						Region2 city = allCities.get(i);
						if (province.getDm().equals(city.getParentDm())) {
							cities.add(new String[] {city.getName(), city.getDm()});
							szCities.add(city);
							
							if (selectedLevels.length > 1 && city.getDm().equals(selectedLevels[1].getDm())) {
								// The index is relative to the matching province's own city list,
								// which is the list the picker shows and queryByParentDm returns.
								selectedCity = cities.size() - 1;
							}
						}
					}
					cityMap.put(province.getName(), cities);
				}
			}
			//区
			if (districtMap.size() == 0) {
				for (Region2 city : allCities) {
					ArrayList<String> districts = new ArrayList<>();
					ArrayList<Region2> szDistricts = new ArrayList<>();
					for (int i = 0; i < allDistricts.size(); i++) {
						Region2 district = allDistricts.get(i);
						if (city.getDm().equals(district.getParentDm())) {
							districts.add(district.getName());
							szDistricts.add(district);
							
							if (selectedLevels.length > 2 && district.getDm().equals(selectedLevels[2].getDm())) {
								selectedDistrict = districts.size() - 1;
							}
						}
					}
					// Districts are keyed by city code, so cities with the same name in different
					// provinces stay separate.
					districtMap.put(city.getDm(), districts);
				}
			}
		}
	}
	
	//展示地址选择Picker
	private void showAddressPicker() {
		// Progress shows while the picker is built; after the first build initAddressData returns
		// at once, so it closes right after show.
		showProgress();
		
		picker = new AddressPickerDialog(this);
		
		initAddressData();
		
		// The picker needs valid positions, so a missing saved level starts at the first entry.
		// The fields keep -1 until a choice is confirmed.
		picker.setData(provinceNames, cityMap, districtMap, true);
		picker.setSelection(Math.max(selectedProvince, 0), Math.max(selectedCity, 0), Math.max(selectedDistrict, 0));
		// The listener stores the picker's indexes for submit and rebuilds the address text from
		// the same lists.
		picker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
			@Override
			public void onAddressSelected(int selectedProvince, int selectedCity, int selectedDistrict) {
				EditPersonActivity.this.selectedProvince = selectedProvince;
				EditPersonActivity.this.selectedCity = selectedCity;
				EditPersonActivity.this.selectedDistrict = selectedDistrict;
				
				StringBuilder string = new StringBuilder();
				String p = "";
				String c = "";
				String d = "";
				// Names are joined with single spaces; a level at -1 adds an empty name, so a
				// province "A" alone gives "A  ", which trim on submit reduces to "A".
				if (selectedProvince != -1) {
					p = provinceNames.get(selectedProvince);
				}
				if (selectedCity != -1) {
					if (p != null) {
						c = cityMap.get(p).get(selectedCity)[0];
					} else {
						p = "";
						c = null;
					}
				}
				if (selectedDistrict != -1) {
					if (c != null) {
						// The district list is found through the city code kept at position [1] of
						// the city's cityMap entry.
						d = districtMap.get(cityMap.get(p).get(selectedCity)[1]).get(selectedDistrict);
					} else {
						c = "";
					}
				}
				string.append(p + " ").append(c + " ").append(d);
				
				addressText.setText(string.toString());
				addressText.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
				
			}
		});
		picker.show();
		dismissProgress(0);
	}
	
	//提交信息
	private void submitPerson(String num, final String contacts, final String regionCode, final String address, final String detailedAddress, String distributorHeadUrl, String distributorOfficeUrl, String storehouseUrl, String paymentUrl, int isTransfer, String introduceCompleted) {
		// The cached user changes only in onSuccess; on failure the screen stays open with the
		// user's edits and shows the server message.
		showProgress();
		BossApi3.getInstance().updateProfile(this, num, contacts, regionCode, address, detailedAddress, distributorHeadUrl, distributorOfficeUrl, storehouseUrl, paymentUrl, isTransfer, introduceCompleted, new ApplicationListener() {
			@Override
			public void onSuccess(String json) {
				dismissProgress(0);
				// Only non-null arguments overwrite the cached user, so a null regionCode keeps
				// the saved one.
				if (contacts != null) {
					person.setContacts(contacts);
				}
				if (regionCode != null) {
					person.setRegionCode(regionCode);
				}
				if (address != null) {
					person.setAddress(address);
				}
				if (detailedAddress != null) {
					person.setDetailedAddress(detailedAddress);
				}
				// The user is saved before others are notified and before the screen closes.
				UserDao.getInstance(EditPersonActivity.this).saveUser(person);
				AppUtils.notifyUserChanged(EditPersonActivity.this);
				finish();
			}
			
			@Override
			public void onFailure(String message) {
				dismissProgress(0);
				ToastUtils.showText(message);
			}
		}, createErrorListener());
	}
}
