/*
 * Lets the user pick work types for a resume from two grids: the first shows the top-level types,
 * and the second shows the children of the tapped top-level type. Picks build up in selectedTypes
 * across switches between top-level types, and the summary label is rebuilt after every change.
 * onCreate calls initData, which reads the "info" ProductInfo and the "type" mode from the intent
 * extras before initViews restores the earlier selection and wires both grids. On submit, the
 * chosen codes and names are joined with commas into the ProductInfo, which is then either
 * forwarded to ChooseWorkPlaceActivity (mode 0) or returned to the caller with RESULT_OK (mode 1).
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.ui.adapter.AreaAdapter2;
import com.altaro.boss.ui.adapter.TypeAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;

import java.util.ArrayList;

/**
 * 选择版块
 */
public class ChooseWorkTypeForResumeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Summary text for tv_choose_type, rebuilt from scratch whenever the selection changes rather
	 * than edited in place.
	 */
	StringBuilder selectedText = new StringBuilder();
	/**
	 * Current picks across all top-level types; entries are matched by getCode(), so objects from
	 * different queries with the same code count as the same type.
	 */
	ArrayList<WorkType> selectedTypes = new ArrayList<WorkType>();
	ArrayList<WorkType> topLevelTypes;
	ArrayList<WorkType> subLevelTypes;
	/**
	 * Read from the "type" extra; 1 only relabels the submit button and makes submit return a
	 * result, and a value other than 0 or 1 makes submit do nothing.
	 */
	int editMode = 0;	// 0: 发布  1:修改
	
	/**
	 * Carries the type codes in its workTypes field, the type names in its workTypesName field and
	 * the extra work-area text in its otherWorks field.
	 */
	ProductInfo resumeInfo;	// 中转的简历数据结构
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_work_type_for_resume);

		initData();
	}
	
	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);                                   
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.boss_title_publish_card);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        if (editMode == 1) {
        	btnSubmit.setText(R.string.button_save_modify);
        }
        btnSubmit.setOnClickListener(this);
        
        MyGridView gridTypeFirst = (MyGridView) findViewById(R.id.grid_type_first); 
        MyGridView gridTypeSecond = (MyGridView) findViewById(R.id.grid_type_second);
        final TextView chooseTypeText = (TextView) findViewById(R.id.tv_choose_type);
        
        if (resumeInfo != null) {
        	if (resumeInfo.getWorkTypes() != null && !"".equals(resumeInfo.getWorkTypes())) {
        		// Each comma-separated code is parsed with AppUtils.parseInt and looked up; codes
        		// the DAO cannot find are dropped, so "12,7" with only 12 known restores one type.
        		String[] resumeWorkTypeCodeArray = resumeInfo.getWorkTypes().split(",");
        		for (int i = 0; i < resumeWorkTypeCodeArray.length; i++) {
        			WorkType type = WorkTypeDao.getInstance(this).queryByCode(AppUtils.parseInt(resumeWorkTypeCodeArray[i]));
        			if (type != null) {
        				selectedTypes.add(type);
        			}
        		}
        		// For picks A and B the label reads the tips_choose_now_area text followed by
        		// "A、B"; if no code resolved, the label is set to an empty string.
        		selectedText = new StringBuilder();
        		if (selectedTypes.size() > 0) {
    				selectedText.append(getString(R.string.tips_choose_now_area));
    				for (int i = 0; i < selectedTypes.size(); i++) {
    					if (i != selectedTypes.size() - 1) {
    						selectedText.append(selectedTypes.get(i).getName() + "、");
    					} else {
    						selectedText.append(selectedTypes.get(i).getName());
    					}
    				}
    			}
        		
        		chooseTypeText.setText(selectedText.toString());
        	}
        	
        	// The extra work-area text is restored only when it is non-empty.
        	if (resumeInfo.getOtherWorks() != null && !"".equals(resumeInfo.getOtherWorks())) {
        		EditText etWorkArea = (EditText) findViewById(R.id.et_add_work_area);
        		etWorkArea.setText(resumeInfo.getOtherWorks());
        	}
        }
        
        // 初始化列表
        final AreaAdapter2 areaAdapter = new AreaAdapter2(this);
        final TypeAdapter typeAdapter = new TypeAdapter(this);
        
        // 一级类型及第一项的子类型
        topLevelTypes = WorkTypeDao.getInstance(this).queryByRank(1); 
        // Requires at least one rank-1 type, since get(0) on an empty list throws
        // IndexOutOfBoundsException; the second grid starts on the children of the first top-level
        // type.
        subLevelTypes = WorkTypeDao.getInstance(this).queryByParentCode(topLevelTypes.get(0).getCode());
        
        // Flags children that are already picked so their checkboxes render checked; only the
        // first top-level type's children are handled here, and the others are handled on tap.
        if (selectedTypes.size() > 0) {
        	for (int i = 0; i < subLevelTypes.size(); i++) {
				for (int j = 0; j < selectedTypes.size(); j++) {
					if (selectedTypes.get(j).getCode() == subLevelTypes.get(i).getCode()) {
						subLevelTypes.get(i).setSelected(true);
					}
				}
			}
        }
        
		areaAdapter.setItems(topLevelTypes);
		typeAdapter.setItems(subLevelTypes);
		
        gridTypeFirst.setAdapter(areaAdapter);
        gridTypeFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped top-level type, re-queries its children and flags those
				// whose codes are in selectedTypes, so picks made under other top-level types stay
				// visible after switching back.
				areaAdapter.setSelectedPosition(position);
				areaAdapter.notifyDataSetChanged();
				
				subLevelTypes = WorkTypeDao.getInstance(ChooseWorkTypeForResumeActivity.this).queryByParentCode(topLevelTypes.get(position).getCode());
				
				for (int i = 0; i < subLevelTypes.size(); i++) {
					for (int j = 0; j < selectedTypes.size(); j++) {
						if (selectedTypes.get(j).getCode() == subLevelTypes.get(i).getCode()) {
							subLevelTypes.get(i).setSelected(true);
						}
					}
				}
				typeAdapter.setItems(subLevelTypes);
				typeAdapter.notifyDataSetChanged();
			}
		});
        gridTypeSecond.setAdapter(typeAdapter);
        gridTypeSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// An unselected tap can be rejected by the group rule or the cap, or else added; a
				// selected tap is removed.
				WorkType selectedWorkType = typeAdapter.getItems().get(position);
				if (selectedWorkType.isSelected() == false) {
					for (int j = 0; j < selectedTypes.size(); j++) {
						WorkType selectedType = selectedTypes.get(j);
						// 同组的类型不能同时选择
						if (selectedType.getCode() != selectedWorkType.getCode()&& selectedType.getGroup() == selectedWorkType.getGroup()&& selectedType.getGroup() != -1) {
							String tips = getString(R.string.toast_worktype_same_grouping);
							// The placeholders "%1$" and "%2$" are swapped with plain
							// String.replace for the existing and the new type names, not through
							// String.format.
							tips = tips.replace("%1$", selectedType.getName());
							tips = tips.replace("%2$", selectedWorkType.getName());
							ToastUtils.showText(tips);
							return;
						}
					}
					
					// Adding is allowed only while fewer than 15 are chosen, so at most 15 types
					// can be picked.
					if (selectedTypes.size() < 15) {
						TypeAdapter.TypeViewHolder itemHolder = (TypeAdapter.TypeViewHolder) view.getTag();
						// The checkbox is flipped directly through the row's view holder from
						// view.getTag(), without calling notifyDataSetChanged.
						itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
						// 添加数据到所选择列表
						if (selectedWorkType.isSelected()) {
							for (int j = 0; j < selectedTypes.size(); j++) {
								if (selectedTypes.get(j).getCode() == selectedWorkType.getCode()) {
									selectedTypes.remove(j);
								}
							}
							selectedWorkType.setSelected(false);
						} else {
							selectedTypes.add(selectedWorkType);
							selectedWorkType.setSelected(true);
						}
						// 展示所选择的内容
						selectedText = new StringBuilder();
						// Same label format as at start-up: tip text plus names joined with "、",
						// or empty when nothing is picked.
						if (selectedTypes.size() > 0) {
							selectedText.append(getString(R.string.tips_choose_now_area));
							for (int i = 0; i < selectedTypes.size(); i++) {
								if (i != selectedTypes.size() - 1) {
									selectedText.append(selectedTypes.get(i).getName() + "、");
								} else {
									selectedText.append(selectedTypes.get(i).getName());
								}
							}
						}
						chooseTypeText.setText(selectedText.toString());
					} else {
						// Shown when 15 types are already chosen; the tapped type stays
						// unselected.
						ToastUtils.showResId(R.string.toast_choose_type_too_much2);
					}
				} else {
					TypeAdapter.TypeViewHolder itemHolder = (TypeAdapter.TypeViewHolder) view.getTag();
					itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
					// 删除所选择列表数据
					for (int j = selectedTypes.size() - 1; j >= 0; j--) {
						if (selectedTypes.get(j).getCode() == selectedWorkType.getCode()) {
							selectedTypes.remove(j);
						}
					}
					selectedWorkType.setSelected(false);
					
					// 展示所选择的内容
					selectedText = new StringBuilder();
					// Removing the last pick leaves the label empty rather than showing the tip
					// alone.
					if (selectedTypes.size() > 0) {
						selectedText.append(getString(R.string.tips_choose_now_area));
						for (int i = 0; i < selectedTypes.size(); i++) {
							if (i != selectedTypes.size() - 1) {
								selectedText.append(selectedTypes.get(i).getName() + "、");
							} else {
								selectedText.append(selectedTypes.get(i).getName());
							}
						}
					}
					chooseTypeText.setText(selectedText.toString());
				}
			}
		});
        
        
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// A missing extra or bundle falls back to a new ProductInfo, so onClick can call its
		// setters without null checks.
		resumeInfo = bundle != null ? (ProductInfo) bundle.getSerializable("info") : null;
		editMode = bundle != null ? bundle.getInt("type", 0) : 0;
		if (resumeInfo == null) {
			resumeInfo = new ProductInfo();
		}
		// Must run last, because initViews reads resumeInfo and editMode, which are set above.
		initViews();
	}

	@Override
	public void onRefresh() {
		
	}
	
	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected String getPageName() {
		return ChooseWorkTypeForResumeActivity.class.getSimpleName();
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so an edit-mode caller gets no RESULT_OK.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			// Submit needs at least one picked type; otherwise only the error toast is shown.
			if (selectedTypes.size() > 0) {
				if (editMode == 0) {	// 发布
					Intent intent = new Intent(this, ChooseWorkPlaceActivity.class);
					StringBuilder typeCodes = new StringBuilder();
					StringBuilder typeNames = new StringBuilder();
					// Picks with codes 12 and 7 and names A and B give "12,7" and "A,B"; the names
					// here are joined with ",", not with the "、" used in the label.
					for (int i = 0; i < selectedTypes.size(); i++) {
						if (i != selectedTypes.size() - 1) {
							typeCodes.append(selectedTypes.get(i).getCode() + ",");
							typeNames.append(selectedTypes.get(i).getName() + ",");
						} else {
							typeCodes.append(selectedTypes.get(i).getCode() + "");
							typeNames.append(selectedTypes.get(i).getName());
						}
					}
					
					EditText etWorkArea = (EditText) findViewById(R.id.et_add_work_area);
					// The trimmed text is stored even when empty, replacing any earlier otherWorks
					// value.
					String otherWorks = etWorkArea.getText().toString().trim();
					
					resumeInfo.setWorkTypes(typeCodes.toString());
					resumeInfo.setWorkTypesName(typeNames.toString());
					resumeInfo.setOtherWorks(otherWorks);
					
					intent.putExtra("info", resumeInfo);
					// In publish mode this screen stays open beneath the next step.
					startActivity(intent);
				} else if (editMode == 1) {	// 修改
					Intent intent = new Intent(this, EditResumeActivity.class);
					StringBuilder typeCodes = new StringBuilder();
					StringBuilder typeNames = new StringBuilder();
					for (int i = 0; i < selectedTypes.size(); i++) {
						if (i != selectedTypes.size() - 1) {
							typeCodes.append(selectedTypes.get(i).getCode() + ",");
							typeNames.append(selectedTypes.get(i).getName() + ",");
						} else {
							typeCodes.append(selectedTypes.get(i).getCode() + "");
							typeNames.append(selectedTypes.get(i).getName());
						}
					}
					
					EditText etWorkArea = (EditText) findViewById(R.id.et_add_work_area);
					String otherWorks = etWorkArea.getText().toString().trim();
					
					resumeInfo.setWorkTypes(typeCodes.toString());
					resumeInfo.setWorkTypesName(typeNames.toString());
					resumeInfo.setOtherWorks(otherWorks);
					
					intent.putExtra("info", resumeInfo);
					// In edit mode the updated ProductInfo goes back to the caller as the result
					// data.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				ToastUtils.showResId(R.string.toast_no_work_type_choose_error);
			}
		}
	}
}
