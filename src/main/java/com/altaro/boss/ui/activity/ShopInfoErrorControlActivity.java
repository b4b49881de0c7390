/*
 * Lets the user enter corrections to a shop's name, phone, owner and categories, and hands the
 * non-empty ones back to the calling screen as result extras. Categories are picked in a bottom
 * dialog with two lists: the left holds top-rank types from ShopTypeDao, and the right holds the
 * children of the highlighted parent. Ticks go into a working list that belongs to one dialog
 * opening. They are copied into selectedTypes, tagNames and tagCodes only when confirm is pressed,
 * so closing the dialog by touching outside discards them. The save icon in the title bar then
 * reads those fields together with the three inputs.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.ui.adapter.CheckListAdapter;
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 商家信息纠错编辑页
 */
public class ShopInfoErrorControlActivity extends BaseActivity implements
		View.OnClickListener {
	EditText nameInput;
	EditText telInput;
	EditText ownerInput;
	TextView typeText;
	/**
	 * Comma-joined names and codes of the confirmed categories; both are rebuilt on each confirm
	 * and stay empty when nothing was picked.
	 */
	StringBuilder tagNames;
	StringBuilder tagCodes;

	ChooseListAdapter firstAdapter;
	CheckListAdapter secondAdapter;

	/**
	 * Top-rank types, loaded from the DAO on the first dialog opening and reused on later
	 * openings.
	 */
	ArrayList<ShopType> typeList;
	/**
	 * Categories confirmed so far; they seed the dialog's working list on every opening, so
	 * earlier picks show as ticked.
	 */
	ArrayList<ShopType> selectedTypes = new ArrayList<ShopType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_shop_info_error_control);

		initViews();
		
	}

	@Override
	public void onRefresh() {

	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

		tagNames = new StringBuilder();
		tagCodes = new StringBuilder();
		nameInput = (EditText) findViewById(R.id.et_name);
		telInput = (EditText) findViewById(R.id.et_tel);
		ownerInput = (EditText) findViewById(R.id.et_shop_owner);
		typeText = (TextView) findViewById(R.id.tv_type);
		findViewById(R.id.rl_select_type).setOnClickListener(this);

		// 初始化双层 listview adapter
		firstAdapter = new ChooseListAdapter(this);
		secondAdapter = new CheckListAdapter(this);
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return ShopInfoErrorControlActivity.class.getSimpleName();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();

		} else if (v.getId() == R.id.rl_select_type) {
			showTypeDialog();

		} else if (v.getId() == R.id.rl_top_right_icon) {
			// 无任何数据, 返回
			// 有数据保存用户修改, 然后返回
			String nameText = nameInput.getText().toString();
			String telText = telInput.getText().toString();
			String ownerText = ownerInput.getText().toString();

			// With every input and the category text empty there is nothing to report, so the
			// screen closes without setResult and the caller receives the default RESULT_CANCELED.
			if (nameText.length() <= 0 && telText.length() <= 0
					&& ownerText.length() <= 0
					&& tagNames.toString().equals(""))
				finish();
			else {
				Intent intent = new Intent();
				// Only non-empty values become extras; for example, a new phone number alone
				// yields an intent carrying just "tel".
				if (nameText.length() > 0) {
					intent.putExtra("name", nameText);
				}
				if (!tagNames.toString().equals("")) {
					intent.putExtra("tag",tagNames.toString());
				}
				if (!tagCodes.toString().equals("")) {
					intent.putExtra("tagcode",tagCodes.toString());
				}
				if (telText.length() > 0) {
					intent.putExtra("tel", telText);
				}
				if (ownerText.length() > 0) {
					intent.putExtra("shopowner", ownerText);
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	public void showTypeDialog() {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(
				R.layout.dialog_shop_select_type, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Half the display height and the full width, pinned to the bottom: on a 1080x1920 display
		// the dialog is 1080x960.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);

		// 点击外边可以取消对话框

		dialog.setCanceledOnTouchOutside(true);

		// When the first top-rank entry is the no-limit option it is dropped, so it cannot be
		// picked as a category.
		if (typeList == null) {
			typeList = ShopTypeDao.getInstance(this).getByRank(1);
			if (typeList.get(0).getName().equals(
					getString(R.string.boss_no_limit))) {
				typeList.remove(0);
			}
		}

		// The cached list objects survive between openings, so their checked flags are cleared
		// each time.
		for (int i = 0; i < typeList.size(); i++) {
			typeList.get(i).setChecked(false);
		}

		// Working copy of the confirmed picks; ticks change only this list until confirm copies it
		// back.
		final ArrayList<ShopType> selected = new ArrayList<ShopType>();
		if (selectedTypes != null && selectedTypes.size() > 0) {
			for (int i = 0; i < selectedTypes.size(); i++) {
				selected.add(selectedTypes.get(i));
			}
		}
		// 一筛赋值
		firstAdapter.setItems(typeList);
		// The dialog opens on the first parent, and the right list is filled with that parent's
		// children.
		firstAdapter.setSelectedIndex(0);

		// 二筛赋值
		ShopType selectedShopType0 = firstAdapter.getItems().get(0);
		ArrayList<ShopType> secondList = ShopTypeDao.getInstance(this)
				.getByParentCode(selectedShopType0.getCode());
		// Child objects come fresh from the DAO, so ticks are restored by matching their codes
		// against the working list.
		if (selected.size() > 0) {
			for (int i = 0; i < selected.size(); i++) {
				for (int j = 0; j < secondList.size(); j++) {
					if (secondList.get(j).getCode() == selected.get(i)
							.getCode()) {
						secondList.get(j).setChecked(true);
					}
				}
			}
		}
		secondAdapter.setItems(secondList);

		final ListView listFirst = (ListView) view.findViewById(R.id.list_first);
		final ListView listSecond = (ListView) view.findViewById(R.id.list_second);
		listFirst.setVisibility(View.VISIBLE);
		listSecond.setVisibility(View.VISIBLE);
		listFirst.setAdapter(firstAdapter);
		listSecond.setAdapter(secondAdapter);
		secondAdapter.notifyDataSetChanged();

		listFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Switching parent reloads its children and re-ticks those in the working list, so
				// picks made under other parents are kept.
				firstAdapter.setSelectedIndex(position);
				firstAdapter.notifyDataSetChanged();
				ShopType selectedShopType1 = (ShopType) firstAdapter.getItems()
						.get(position);
				ArrayList<ShopType> secondlistTemp = ShopTypeDao
						.getInstance(ShopInfoErrorControlActivity.this)
						.getByParentCode(selectedShopType1.getCode());
				if (selected.size() > 0) {
					for (int i = 0; i < selected.size(); i++) {
						for (int j = 0; j < secondlistTemp.size(); j++) {
							if (secondlistTemp.get(j).getCode() == selected
									.get(i).getCode()) {
								secondlistTemp.get(j).setChecked(true);
							}
						}
					}
				}
				secondAdapter.setItems(secondlistTemp);
				secondAdapter.notifyDataSetChanged();
			}
		});

		listSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Tapping a child toggles it. A ticked child is unticked and removed from the
				// working list by code. An unticked child is added only while fewer than three are
				// picked; otherwise a toast is shown and nothing changes.
				ShopType checkedItem = secondAdapter.getItems().get(position);
				// The row's ViewHolder comes from the view tag, so the checkbox is flipped
				// directly without notifying the adapter.
				final CheckListAdapter.ViewHolder holder = (CheckListAdapter.ViewHolder) itemView.getTag();
				if (checkedItem.isChecked()) {
					holder.checkBox.setChecked(!holder.checkBox
							.isChecked());
					for (int i = 0; i < selected.size(); i++) {
						if (selected.get(i).getCode() == checkedItem.getCode()) {
							selected.remove(i);
						}
					}
					checkedItem.setChecked(false);
				} else {
					if (selected.size() < 3) {
						holder.checkBox.setChecked(holder.checkBox
								.isChecked() == false);
						selected.add(checkedItem);
						checkedItem.setChecked(true);
					} else {
						ToastUtils.showResId(R.string.toast_choose_type_too_much);
					}
				}
			}
		});

		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm joins the working list in order: picks A (code 11) and B (code
						// 12) give "A,B" and "11,12". With no picks the label falls back to the
						// prompt in a lighter colour and both strings stay empty.
						if (selected.size() <= 3) {
							tagNames = new StringBuilder();
							tagCodes = new StringBuilder();
							selectedTypes.clear();
							if (selected.size() > 0) {
								for (int i = 0; i < selected.size(); i++) {
									selectedTypes.add(selected.get(i));
									if (i != (selected.size() - 1)) {
										tagNames.append(selected.get(i).getName()
												+ ",");
										tagCodes.append(selected.get(i).getCode()
												+ ",");
									} else {
										tagNames.append(selected.get(i)
												.getName());
										tagCodes.append(selected.get(i).getCode());
									}
								}

								typeText.setText(tagNames.toString());
								typeText.setTextColor(getResources().getColor(
										R.color.boss_dark_text2));
							} else {
								typeText.setText(R.string.tips_select_please);
								typeText.setTextColor(getResources().getColor(
										R.color.boss_light_gray_text2));
							}
							dialog.dismiss();
						} else {
							ToastUtils.showResId(R.string.toast_choose_type_too_much);
						}
					}
				});
		dialog.show();
	}

}
