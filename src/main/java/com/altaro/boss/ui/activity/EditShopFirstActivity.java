/*
 * Runs the first step of editing a shop. It reads the CompanyInfo passed as the "info" extra and
 * lets the user edit the name, the detail and up to three types. It then either saves at once or
 * forwards the object to EditShopSecondActivity. Save and Next both first run checkShopName. On
 * success, submitShop copies the form into shopInfo and sends the full update, while
 * goToSecondStep copies the same values and forwards the object. pendingRequest acts as a busy
 * flag: it is set when a request starts and cleared in every callback, and both buttons ignore
 * taps while it is set.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ShopActionCallback;
import com.altaro.boss.api.callback.ShopCreateCallback;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.ui.adapter.CheckListAdapter;
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 修改店铺第一步页面
 */
public class EditShopFirstActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This screen stores its values in the CompanyInfo's pending fields: shop name in shopNameBak,
     * detail in shopDetailBak, type names in tagBak and type ids in tagCode.
     */
    EditText shopNameEdit;
    EditText shopDetailEdit;
    TextView typeView;

    /**
     * Comma-joined names of the confirmed types, such as "A,B". It starts as tagBak and is rebuilt
     * on each dialog confirm. Save and Next refuse to continue while it is empty.
     */
    StringBuilder typeNames;
    /**
     * The ids of the confirmed types, joined with commas in the same order as typeNames.
     */
    StringBuilder typeIds;

    /**
     * Both adapters are created once in initViews and reused each time the type dialog opens.
     */
    ChooseListAdapter firstAdapter;
    CheckListAdapter secondAdapter;
    /**
     * The rank-1 types, loaded from ShopTypeDao on the first dialog open and kept for later
     * openings.
     */
    ArrayList<ShopType> firstLevelTypes;
    CompanyInfo shopInfo;
    /**
     * Holds the request in flight, or null when idle. Save and Next do nothing while it is
     * non-null.
     */
    ApiRequest pendingRequest;

    /**
     * The confirmed types. The type dialog starts from a copy of this list, and it is replaced
     * only when the dialog is confirmed.
     */
    ArrayList<ShopType> selectedTypes = new ArrayList<ShopType>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_shop_first);
        initViews();
        // initViews must run first, because fillShopInfo writes into the views it looks up.
        loadShopInfo();
    }

    /**
     * 加载店铺信息
     */
    private void loadShopInfo() {
        Bundle b = getIntent().getExtras();
        // If the extras or the "info" object are missing, a toast is shown and the screen closes,
        // since every later step reads shopInfo.
        shopInfo = b != null ? (CompanyInfo)b.getSerializable("info") : null;
        //显示数据
        if (shopInfo != null) {
            fillShopInfo();
        }
        //无数据
        else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        shopNameEdit = (EditText)findViewById(R.id.et_shop_name);
        shopDetailEdit = (EditText)findViewById(R.id.et_shop_detail);
        typeView = (TextView)findViewById(R.id.tv_type);
        findViewById(R.id.rl_select_type).setOnClickListener(this);
        firstAdapter = new ChooseListAdapter(EditShopFirstActivity.this);
        secondAdapter = new CheckListAdapter(EditShopFirstActivity.this);
    }

    /**
     * 显示数据
     */
    public void fillShopInfo() {
        shopDetailEdit.setText(shopInfo.getShopDetailBak());
        typeView.setText(shopInfo.getTagBak());
        typeView.setTextColor(getResources().getColor(R.color.boss_dark_text2));
        typeNames = new StringBuilder();
        typeNames.append(shopInfo.getTagBak());
        typeIds = new StringBuilder();
        typeIds.append(shopInfo.getTagCode());
        ArrayList<ShopType> list = ShopTypeDao.getInstance(EditShopFirstActivity.this).getAll();
        // tagBak is split on commas and each part is matched by name against every stored type.
        // For example, tagBak "A,B" with stored types A and B gives selectedTypes [A, B]. A name
        // with no stored match is left out of selectedTypes but stays in typeNames until the
        // dialog is confirmed.
        String[] tempStr = shopInfo.getTagBak().split(",");
        for (int i = 0; i < tempStr.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                if (tempStr[i].equals(list.get(j).getName())) {
                    selectedTypes.add(list.get(j));
                }
            }
        }

        shopNameEdit.setText(shopInfo.getShopNameBak());
        // Puts the cursor at the end of the prefilled name.
        shopNameEdit.setSelection(shopInfo.getShopNameBak().length());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {
    }


    @Override
    protected String getPageName() {
        return "EditShopFirstActivity";
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
        //保存
        else if (v.getId() == R.id.btn_save) {
            // Checks run in order: name, then type string, then detail. Only the first failing
            // check shows a toast, and saveShop(false) runs only when all three are non-empty.
            if (pendingRequest == null) {
                String name = shopNameEdit.getText().toString().trim();
                String detail = shopDetailEdit.getText().toString().trim();
                if (name.length() > 0) {
                    if(!typeNames.toString().equals("")) {
                        if (detail.length() > 0) {
                            saveShop(false);
                        } else {
                            ToastUtils.showResId(R.string.toast_input_shop_detail);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_select_type);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_company_name_empty_error);
                }
            }
        }
        //下一步
        else if (v.getId() == R.id.btn_next) {
            // Same checks as Save, but a pass calls saveShop(true) to move on to the second step.
            if (pendingRequest == null) {
                String name = shopNameEdit.getText().toString().trim();
                String detail = shopDetailEdit.getText().toString().trim();

                if (name.length() > 0) {
                    if(!typeNames.toString().equals("")) {
                        if (detail.length() > 0) {
                            saveShop(true);
                        } else {
                            ToastUtils.showResId(R.string.toast_input_shop_detail);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_select_type);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_company_name_empty_error);
                }
            }
        }
        //选择类型
        else if (v.getId() == R.id.rl_select_type) {
            showTypeDialog();
        }
    }

    /**
     * 保存店铺
     */
    public void saveShop(final boolean isNext) {
        showLoading();
        // Checks the trimmed shop name first. Only a successful check leads to the second step or
        // to submitShop. Every callback hides the loading view and clears pendingRequest so the
        // buttons work again.
        pendingRequest = BossApi.getInstance().checkShopName(EditShopFirstActivity.this, shopNameEdit.getText().toString().trim(), true, new ShopCreateCallback() {
            @Override
            public void onSuccess(String result) {
                EditShopFirstActivity.this.hideLoading(0);
                pendingRequest = null;
                if (isNext) {
                    goToSecondStep();
                } else {
                    submitShop();
                }
            }

            @Override
            public void onFailure(String error) {
                EditShopFirstActivity.this.hideLoading(0);
                ToastUtils.showText(error);
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EditShopFirstActivity.this.hideLoading(0);
                // Shows the error message after its first colon; "code: busy" becomes " busy".
                // When there is no colon, indexOf gives -1 and the whole message is shown.
                ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }

    /**
     * 显示类型dialog
     */
    public void showTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_shop_select_type, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The dialog sits at the bottom of the screen, half the display height and the full
        // display width.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = d.getWidth();
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);

        // The rank-1 list is loaded only once. If its first entry's name equals the boss_no_limit
        // string, that entry is removed so it cannot be chosen, and because the list is kept, this
        // removal happens once.
        if (firstLevelTypes == null) {
            firstLevelTypes = ShopTypeDao.getInstance(EditShopFirstActivity.this).getByRank(1);
            if(firstLevelTypes.get(0).getName().equals(getString(R.string.boss_no_limit))) {
                firstLevelTypes.remove(0);
            }
        }
        // Clears the stale selection flags on the kept first-level items each time the dialog
        // opens.
        for (int i = 0; i < firstLevelTypes.size(); i++) {
            firstLevelTypes.get(i).setSelected(false);
        }
        // selectedList is a working copy of selectedTypes. Closing the dialog by touching outside
        // leaves selectedTypes, typeNames and typeIds unchanged.
        final ArrayList<ShopType> selectedList = new ArrayList<ShopType>();

        if(selectedTypes != null && selectedTypes.size() > 0) {
            for(int i = 0; i < selectedTypes.size(); i++) {
                selectedList.add(selectedTypes.get(i));
            }
        }

        firstAdapter.setItems(firstLevelTypes);
        // The first rank-1 type is preselected and its children are loaded. Children whose id
        // matches an entry in selectedList are marked as selected, so earlier choices show as
        // checked.
        firstAdapter.setSelectedIndex(0);
        ShopType firstShopType = firstAdapter.getItems().get(0);
        ArrayList<ShopType> secondList = ShopTypeDao.getInstance(EditShopFirstActivity.this).getByParentCode(firstShopType.getId());
        if(selectedList.size() > 0) {
            for(int i = 0; i < selectedList.size(); i++){
                for(int j = 0; j < secondList.size(); j ++) {
                    if(secondList.get(j).getId() == selectedList.get(i).getId()) {
                        secondList.get(j).setSelected(true);
                    }
                }
            }
        }

        secondAdapter.setItems(secondList);

        final ListView firstListView = (ListView)view.findViewById(R.id.list_first);
        final ListView secondListView = (ListView)view.findViewById(R.id.list_second);
        firstListView.setVisibility(View.VISIBLE);
        secondListView.setVisibility(View.VISIBLE);
        secondListView.setSelection(0);
        firstListView.setAdapter(firstAdapter);
        secondListView.setAdapter(secondAdapter);
        secondAdapter.notifyDataSetChanged();

        //选择第一层
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped parent and loads its children fresh from ShopTypeDao.
                // Children already in selectedList are re-marked by id, and the second list
                // scrolls back to the top.
                firstAdapter.setSelectedIndex(position);
                firstAdapter.notifyDataSetChanged();
                ShopType shopType = firstAdapter.getItems().get(position);
                ArrayList<ShopType> types = ShopTypeDao.getInstance(EditShopFirstActivity.this).getByParentCode(shopType.getId());
                if(selectedList.size() > 0) {
                    for(int i = 0; i < selectedList.size(); i++){
                        for(int j = 0; j < types.size(); j ++) {
                            if(types.get(j).getId() == selectedList.get(i).getId()) {
                                types.get(j).setSelected(true);
                            }
                        }
                    }
                }
                secondAdapter.setItems(types);
                secondAdapter.notifyDataSetChanged();
                secondListView.setSelection(0);
            }
        });

        //选择第二层
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopType shopType = secondAdapter.getItems().get(position);
                // Flips the row's checkbox through the ViewHolder tag instead of rebinding the
                // list. The shopType's own selected flag decides which branch runs.
                CheckListAdapter.ViewHolder holder = (CheckListAdapter.ViewHolder) view.getTag();
                if(shopType.isSelected() == true) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    // Removes every entry with this id. The loop walks backwards so a removal does
                    // not skip the next element.
                    for(int i = selectedList.size() - 1; i >= 0; i--) {
                        if(selectedList.get(i).getId() == shopType.getId()) {
                            selectedList.remove(i);
                        }
                    }
                    shopType.setSelected(false);
                }else {
                    // New picks are capped at three: with A, B and C chosen, tapping a fourth type
                    // shows a toast and changes nothing.
                    if(selectedList.size() < 3) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        selectedList.add(shopType);
                        shopType.setSelected(true);
                    } else {
                        ToastUtils.showResId(R.string.toast_choose_type_too_much);
                    }
                }
            }
        });

        //确定
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds both strings from selectedList. For example, A (id 3) and B (id 7) give
                // "A,B" and "3,7", with no comma after the last item. An empty selection leaves
                // both strings empty and shows the grey placeholder, which makes Save and Next
                // refuse.
                if(selectedList.size() <= 3) {
                    typeNames = new StringBuilder();
                    typeIds = new StringBuilder();
                    selectedTypes.clear();
                    if (selectedList.size() > 0) {
                        for (int i = 0; i < selectedList.size(); i++) {

                            selectedTypes.add(selectedList.get(i));
                            if(i != selectedList.size() - 1) {
                                typeNames.append(selectedList.get(i).getName() + ",");
                                typeIds.append(selectedList.get(i).getId() + ",");
                            } else {
                                typeNames.append(selectedList.get(i).getName());
                                typeIds.append(selectedList.get(i).getId());
                            }
                        }
                        typeView.setText(typeNames.toString());
                        typeView.setTextColor(getResources().getColor(R.color.boss_dark_text2));
                    } else {
                        typeView.setText(R.string.tips_select_please);
                        typeView.setTextColor(getResources().getColor(R.color.boss_light_gray_text2));
                    }
                    dialog.dismiss();
                } else {
                    ToastUtils.showResId(R.string.toast_choose_type_too_much);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    /**
     * 提交店铺修改
     */
    public void submitShop() {
        // Copies the current form into shopInfo's pending fields before sending, so the request
        // and the object hold the same values.
        shopInfo.setTagBak(typeNames.toString());
        shopInfo.setTagCode(typeIds.toString());
        shopInfo.setShopNameBak(shopNameEdit.getText().toString().trim());
        shopInfo.setShopDetailBak(shopDetailEdit.getText().toString().trim());
        // Values are matched only by position. The shop id goes in as score, 1 as istwo, the
        // pending shop name as cno, and so on, so reordering either list changes what is sent.
        updateShopRequest(shopInfo.getId(), 1, shopInfo.getShopNameBak(),
            shopInfo.getTagBak(), shopInfo.getTagCode(), shopInfo.getShopMainImageBak(), shopInfo.getShopMainLink(),
            shopInfo.getLicenceImageBak(), shopInfo.getShopImage(), shopInfo.getShopImageLink(), shopInfo.getGoodsImage(),
            shopInfo.getGoodsLink(), shopInfo.getShopDetailBak(), shopInfo.getShopTelBak(), shopInfo.getShoperBak(),
            shopInfo.getXzqhDmBak(), shopInfo.getShopAddrBak(), shopInfo.getShopDetailAddrBak(), shopInfo.getLngBak(),
            shopInfo.getLatBak());
    }

    /**
     * 提交更新
     */
    public void updateShopRequest(int score, int istwo, String cno, String companyAddress, String reganr, String parentcompx, String dbtkr,
                                 String digest, String companyLogo, String keyword, String summary, String seckey, String companyNo, String url, String tel, String price,
                                 String pro, String city, String available, String tel1) {
        showLoading();
        // On success, a refresh notice and then an edit-finished notice go out. This activity is
        // not finished here. Failure paths only toast and clear pendingRequest.
        pendingRequest = BossApi.getInstance().updateShop(EditShopFirstActivity.this, score, istwo, cno, companyAddress, reganr,
            parentcompx, dbtkr, digest, companyLogo, keyword, summary,
            seckey, companyNo, url, tel, price, pro,
            city, available, tel1, new ShopActionCallback() {
                @Override
                public void onSuccess(String result) {
                    AppUtils.notifyRefresh(EditShopFirstActivity.this);
                    EditShopFirstActivity.this.hideLoading(0);
                    pendingRequest = null;
                    AppUtils.notifyEditFinished(EditShopFirstActivity.this);
                }

                @Override
                public void onFailure(String error) {
                    EditShopFirstActivity.this.hideLoading(0);
                    pendingRequest = null;
                    ToastUtils.showText(error);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    EditShopFirstActivity.this.hideLoading(0);
                    ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                    pendingRequest = null;
                }
            });
    }


    /**
     * 跳转到第二步
     */
    public void goToSecondStep() {
        Intent intent = new Intent(EditShopFirstActivity.this, EditShopSecondActivity.class);
        // Writes the same four pending fields as submitShop, then passes shopInfo under the same
        // "info" key that loadShopInfo reads. This activity stays on the back stack.
        shopInfo.setTagBak(typeNames.toString());
        shopInfo.setTagCode(typeIds.toString());
        shopInfo.setShopNameBak(shopNameEdit.getText().toString().trim());
        shopInfo.setShopDetailBak(shopDetailEdit.getText().toString().trim());
        intent.putExtra("info", shopInfo);
        startActivity(intent);
    }
}
