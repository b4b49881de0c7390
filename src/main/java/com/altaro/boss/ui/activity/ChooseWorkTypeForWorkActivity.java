/*
 * Lets the user pick work types for a work item from two grids: the first shows the top-level
 * types, and the second shows the children of the tapped top-level type. The flow matches the
 * resume chooser, but here a WorkItem carries the data, there is no group rule and no count cap,
 * and the summary label always starts with the tip text. initData reads the "info" WorkItem and
 * the "type" mode before initViews restores the earlier picks and wires both grids. On submit, the
 * codes and names are joined with commas into the WorkItem, which is then either forwarded to
 * PublishWorkActivity (mode 0) or returned with RESULT_OK (any other mode).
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
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.ui.adapter.AreaAdapter2;
import com.altaro.boss.ui.adapter.TypeAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;

import java.util.ArrayList;

/**
 * 发布作品时选择版块
 */
public class ChooseWorkTypeForWorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Summary text for tv_choose_type, rebuilt from scratch on every change.
	 */
	StringBuilder selectedText = new StringBuilder();
	/**
	 * Picks across all top-level types, matched by getCode() rather than by object identity.
	 */
	ArrayList<WorkType> selectedTypes = new ArrayList<WorkType>();
	ArrayList<WorkType> topLevelTypes;
	ArrayList<WorkType> subLevelTypes;
	int editMode = 0;	// 0: 发布  1:修改
	
	/**
	 * Carries the type codes in typeCodes, the names in typeNames and the extra text in
	 * otherWorks.
	 */
	WorkItem workInfo;	// 中转的作品数据结构
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_work_type_for_work);

		initData();
	}
	
	/**初始化界面**/
	private void initViews() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.boss_title_publish_work);
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		if (editMode == 1) {
			btnSubmit.setText(R.string.button_save_modify);
		}
		btnSubmit.setOnClickListener(this);
		
		MyGridView gridTypeFirst = (MyGridView) findViewById(R.id.grid_type_first); 
		MyGridView gridTypeSecond = (MyGridView) findViewById(R.id.grid_type_second);
		final TextView chooseTypeText = (TextView) findViewById(R.id.tv_choose_type);
		
		if(workInfo != null) {
			if (workInfo.getTypeCodes() != null && !"".equals(workInfo.getTypeCodes())) {
				// Each comma-separated code is parsed with AppUtils.parseInt and looked up;
				// unknown codes are skipped.
				String[] workWorkTypeCodeArray = workInfo.getTypeCodes().split(",");
        		for (int i = 0; i < workWorkTypeCodeArray.length; i++) {
        			WorkType type = WorkTypeDao.getInstance(this).queryByCode(AppUtils.parseInt(workWorkTypeCodeArray[i]));
        			if (type != null) {
        				selectedTypes.add(type);
        			}
        		}
        		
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
			
			if (workInfo.getOtherWorks() != null && !"".equals(workInfo.getOtherWorks())) {
				EditText etWorkArea = (EditText) findViewById(R.id.et_add_work_area);
				etWorkArea.setText(workInfo.getOtherWorks());
			}
		}
		
		final AreaAdapter2 areaAdapter = new AreaAdapter2(this);
		final TypeAdapter typeAdapter = new TypeAdapter(this);
		
		// 一级类型及第一项的子类型
		topLevelTypes = WorkTypeDao.getInstance(this).queryByRank(1);
		// Needs at least one rank-1 type, since get(0) on an empty list throws
		// IndexOutOfBoundsException.
		subLevelTypes = WorkTypeDao.getInstance(this).queryByParentCode(topLevelTypes.get(0).getCode());
		
		// Flags the first top-level type's children that are already picked so they render
		// checked.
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
				areaAdapter.setSelectedPosition(position);
				areaAdapter.notifyDataSetChanged();
				// Children are re-queried on each tap and flagged from selectedTypes by code, so
				// earlier picks stay marked after switching.
				subLevelTypes = WorkTypeDao.getInstance(ChooseWorkTypeForWorkActivity.this).queryByParentCode(topLevelTypes.get(position).getCode());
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
				int i;
				WorkType selectedWorkType = typeAdapter.getItems().get(position);
				// The checkbox is flipped first through the row's view holder; the list and the
				// flag are then updated to match.
				TypeAdapter.TypeViewHolder itemHolder = (TypeAdapter.TypeViewHolder) view.getTag();
				itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
				
				// 添加数据到所选择列表
				if (selectedWorkType.isSelected()) {
					// Walks backward so that removals do not shift the indices still to be
					// checked; every entry with this code is removed.
					for (int j = selectedTypes.size() - 1; j >= 0; j--) {
						if (selectedTypes.get(j).getCode() == selectedWorkType.getCode()) {
							selectedTypes.remove(j);
						}
					}
					selectedWorkType.setSelected(false);
				} else {
					// Added with no group check and no limit, unlike the resume chooser.
					selectedTypes.add(selectedWorkType);
					selectedWorkType.setSelected(true);
				}
				// 展示所选择的内容
				selectedText = new StringBuilder();
				// The tip is appended even when nothing is picked, so deselecting the last type
				// leaves the tip text alone on the label.
				selectedText.append(getString(R.string.tips_choose_now_area));
				for (i = 0; i < selectedTypes.size(); i++) {
					if (i != selectedTypes.size() - 1) {
						selectedText.append(selectedTypes.get(i).getName() + "、");
					} else {
						selectedText.append(selectedTypes.get(i).getName());
					}
				}
				
				chooseTypeText.setText(selectedText.toString());
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// A missing extra or bundle falls back to a new WorkItem, so submit can call its setters
		// without null checks.
		workInfo = bundle != null ? (WorkItem) bundle.getSerializable("info") : null;
		editMode = bundle != null ? bundle.getInt("type", 0) : 0;
		if (workInfo == null) {
			workInfo = new WorkItem();
		}
		
		// Called after the fields are set, because initViews reads workInfo and editMode.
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
		return ChooseWorkTypeForWorkActivity.class.getSimpleName();
	}

	@Override
	public void onBackPressed() {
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
					Intent intent = new Intent(this, PublishWorkActivity.class);
					StringBuilder typeCodes = new StringBuilder();
					StringBuilder typeNames = new StringBuilder();
					// Codes 12 and 7 with names A and B give "12,7" and "A,B".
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
					String attachMaterial = etWorkArea.getText().toString().trim();
					
					workInfo.setTypeCodes(typeCodes.toString());
					workInfo.setTypeNames(typeNames.toString());
					workInfo.setOtherWorks(attachMaterial);
					
					intent.putExtra("info", workInfo);
					startActivity(intent);
				} else {	// 修改
					// Any editMode other than 0 takes this branch and hands the updated WorkItem
					// back to the caller.
					Intent intent = new Intent(this, EditWorkActivity.class);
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
					String attachMaterial = etWorkArea.getText().toString().trim();
					
					workInfo.setTypeCodes(typeCodes.toString());
					workInfo.setTypeNames(typeNames.toString());
					workInfo.setOtherWorks(attachMaterial);
					
					intent.putExtra("info", workInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				ToastUtils.showResId(R.string.toast_no_work_type_choose_error);
			}
		}
	}
}
