/*
 * Collects the first step of a new shop: name, detail and up to three shop types. Types are picked
 * in a bottom dialog of two linked lists. Top-level types come from ShopTypeDao at rank 1, and
 * second-level types are loaded by parent id. The dialog's confirm button copies the picks into
 * selectedTypes and comma-joined name and id strings. Submit checks the three inputs, asks the
 * server to check the name, and on success packs everything into a CompanyInfo extra for
 * AddShopSecondActivity. selectedTypeIds is built only on confirm, and goToNextStep depends on
 * submit's check that the type names are non-empty.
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
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ShopCreateCallback;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.ui.adapter.CheckListAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @description 新增商家相关信息第一个步骤
 */
public class AddShopFirstActivity extends BaseActivity implements View.OnClickListener {
    //数据
    ArrayList<ShopType> selectedTypes = new ArrayList<ShopType>();
    //商家信息对象，用来传递给下一个页面
    CompanyInfo shopInfo = new CompanyInfo();

    //第一个级联列表数据列表
    ArrayList<ShopType> typeList;
    //第一个级联列表适配器
    ChooseListAdapter firstLevelAdapter;
    //第二个级联列表适配器
    CheckListAdapter secondLevelAdapter;

    /**
     * Comma-joined names and ids of the confirmed types, for example "A,B" and "3,7". Names start
     * empty in initViews; ids stay null until the first confirm.
     */
    StringBuilder selectedTypeNames;
    StringBuilder selectedTypeIds;

    //控件
    EditText shopNameInput;
    EditText shopDetailInput;
    TextView typeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_shop_first);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // An empty names string is what submit reads as "no type chosen".
        selectedTypeNames = new StringBuilder();
        shopNameInput = (EditText) findViewById(R.id.et_shop_name);
        shopDetailInput = (EditText) findViewById(R.id.et_shop_detail);
        typeText = (TextView) findViewById(R.id.tv_type);
        findViewById(R.id.rl_select_type).setOnClickListener(this);
        firstLevelAdapter = new ChooseListAdapter(this);
        secondLevelAdapter = new CheckListAdapter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AddShopFirstActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon)
            finish();
        else if(v.getId() == R.id.btn_submit){ //点击提交
            String shopName = shopNameInput.getText().toString().trim();
            String shopDetail = shopDetailInput.getText().toString().trim();
            // Checks name, then detail, then type, and shows the toast for the first one that is
            // empty.
            if(shopName.length() > 0){
                if(shopDetail.length() > 0){
                    // Empty when nothing has been confirmed, or when the last confirm had zero
                    // picks.
                    if(!selectedTypeNames.toString().equals(""))
                        submitShop();
                    else
                        ToastUtils.showResId(R.string.toast_select_type);
                }
                else
                    ToastUtils.showResId(R.string.toast_input_shop_detail);
            }
            else
                ToastUtils.showResId(R.string.toast_company_name_empty_error);
        }
        else if(v.getId() == R.id.rl_select_type){
            showTypeDialog();
        }
    }

    public void submitShop(){
        showLoading();
        // Only onSuccess moves on to the next step; onFailure shows the server's message and stays
        // on the page.
        BossApi.getInstance().checkShopName(this, shopNameInput.getText().toString().trim(), false, new ShopCreateCallback() {
            @Override
            public void onSuccess(String message) {
                dismissLoading(0);
                goToNextStep();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading(0);
                ToastUtils.showText(message);
            }
        } , createErrorListener());
    }

    public void showTypeDialog(){
        Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_shop_select_type, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim); // 添加动画
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        window.setGravity(Gravity.BOTTOM);
        // The dialog is half the screen tall and full width, anchored to the bottom; a
        // 1920-pixel-tall screen gives a 960-pixel dialog.
        p.height = (int) (display.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = display.getWidth(); // 宽度设置为屏幕宽度
        dialog.onWindowAttributesChanged(p);
        window.setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);
        //初始化列表控件
        if(typeList == null) {
            typeList = ShopTypeDao.getInstance(this).getByRank(1);
            if(typeList.get(0).getName().equals(getString(R.string.boss_no_limit)))
                typeList.remove(0);
        }
        // Clears the top-level selection flags each time the dialog opens.
        for(int i = 0 ; i < typeList.size() ; i ++)
            typeList.get(i).setSelected(false);
        // chosen is a working copy of selectedTypes. Changes reach selectedTypes only on confirm,
        // so closing the dialog by touching outside discards them.
        final ArrayList<ShopType> chosen = new ArrayList<ShopType>();
        if((selectedTypes != null) && (selectedTypes.size() > 0)){
            for(int j = 0 ; j < selectedTypes.size() ; j ++){
                chosen.add(selectedTypes.get(j));
            }
        }
        firstLevelAdapter.setItems(typeList);
        // The dialog always opens with the first top-level type selected and its children shown.
        firstLevelAdapter.setSelectedIndex(0);
        ShopType tempParent = firstLevelAdapter.getItems().get(0);
        //读取数据库，设置列表数据
        final ArrayList<ShopType> temp = ShopTypeDao.getInstance(this).getByParentCode(tempParent.getId());
        // Second-level rows are marked selected when their id matches an entry in chosen, so
        // earlier picks show as checked.
        if(chosen.size() > 0){
            for(int j = 0 ; j < chosen.size() ; j ++){
                for(int k = 0 ;k < temp.size() ; k ++){
                    if((temp.get(k).getId()) == chosen.get(j).getId())
                        temp.get(k).setSelected(true);
                }
            }
        }
        secondLevelAdapter.setItems(temp);
        final ListView firstLevel = (ListView)view.findViewById(R.id.list_first);
        final ListView secondLevel = (ListView)view.findViewById(R.id.list_second);
        firstLevel.setVisibility(View.VISIBLE);
        secondLevel.setVisibility(View.VISIBLE);
        secondLevel.setSelection(0);
        firstLevel.setAdapter(firstLevelAdapter);
        secondLevel.setAdapter(secondLevelAdapter);
        secondLevelAdapter.notifyDataSetChanged();
        //设置列表监听器
        firstLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstLevelAdapter.setSelectedIndex(position);
                firstLevelAdapter.notifyDataSetChanged();
                ShopType tempParent = firstLevelAdapter.getItems().get(position);
                //获取第二级列表数据并显示
                ArrayList<ShopType> temp = ShopTypeDao.getInstance(AddShopFirstActivity.this).getByParentCode(tempParent.getId());
                if(chosen.size() > 0){
                    for(int j = 0 ; j < chosen.size() ; j ++){
                        for(int k = 0 ;k < temp.size() ; k ++){
                            if((temp.get(k).getId()) == chosen.get(j).getId())
                                temp.get(k).setSelected(true);
                        }
                    }
                }
                secondLevelAdapter.setItems(temp);
                secondLevelAdapter.notifyDataSetChanged();
                secondLevel.setSelection(0);
            }
        });
        secondLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected row unchecks it and removes it from chosen by id. Tapping an
                // unselected row adds it only while fewer than 3 are chosen; with 3 already
                // picked, a fourth tap shows the too-many toast.
                final ShopType tempType = secondLevelAdapter.getItems().get(position);
                // The checkbox is toggled directly through the row's ViewHolder tag, with no
                // adapter refresh.
                CheckListAdapter.ViewHolder holder = (CheckListAdapter.ViewHolder) view.getTag();
                if(tempType.isSelected()){
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    for(int i = 0 ; i < chosen.size() ; i ++){
                        if(chosen.get(i).getId() == tempType.getId())
                            chosen.remove(i);
                    }
                    tempType.setSelected(false);
                }
                else if(chosen.size() < 3){
                    holder.checkBox.setChecked(!holder.checkBox.isChecked() ? true : false);
                    chosen.add(tempType);
                    tempType.setSelected(true);
                }
                else
                    ToastUtils.showResId(R.string.toast_choose_type_too_much);
            }
        });
        //对话框确认按钮监听器
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chosen.size() <= 3) {
                    // Rebuilds both strings from scratch. For example, chosen [A with id 3, B with
                    // id 7] gives names "A,B" and ids "3,7", with no trailing comma.
                    selectedTypeNames = new StringBuilder();
                    selectedTypeIds = new StringBuilder();
                    selectedTypes.clear();
                    if (chosen.size() > 0) {
                        for (int i = 0; i < chosen.size(); i++) {
                            selectedTypes.add(chosen.get(i));
                            if (i != (chosen.size() - 1)) {
                                selectedTypeNames.append(chosen.get(i).getName() + ",");
                                selectedTypeIds.append(chosen.get(i).getId() + ",");
                            } else {
                                selectedTypeNames.append(chosen.get(i).getName());
                                selectedTypeIds.append(chosen.get(i).getId());
                            }
                        }
                        typeText.setText(selectedTypeNames.toString());
                        typeText.setTextColor(getResources().getColor(R.color.boss_dark_text2));
                    } else {
                        typeText.setText(R.string.tips_select_please);
                        typeText.setTextColor(getResources().getColor(R.color.boss_light_gray_text2));
                    }
                    dialog.dismiss();
                }
                else
                    ToastUtils.showResId(R.string.toast_choose_type_too_much);
            }
        });
        dialog.show();
    }

    public void goToNextStep() {
        Intent intent = new Intent(this, AddShopSecondActivity.class);
        // Uses the strings from the last confirm and re-reads the trimmed name and detail fields.
        shopInfo.setTagBak(selectedTypeNames.toString());
        shopInfo.setTagCode(selectedTypeIds.toString());
        shopInfo.setShopNameBak(shopNameInput.getText().toString().trim());
        shopInfo.setShopDetailBak(shopDetailInput.getText().toString().trim());
        intent.putExtra("info", shopInfo);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this step.
        finish();
    }
}
