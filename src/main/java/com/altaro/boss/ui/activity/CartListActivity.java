/*
 * Lets the user edit cart quantities before buying. onResume fetches the cart from the server, and
 * renderCart builds a row per item with a quantity field, minus, plus and delete controls. Those
 * controls write quantities straight into the shared ActivityItem2 objects through setBuyNum.
 * onClick and submitCartAndExit read the same objects back and serialize them into an "id,num"
 * string for confirmCartOrder. Buying forwards the server's response to CartBuyActivity. Leaving
 * the screen sends the same string through submitCart and then closes the screen whatever the
 * result. Deleting goes through a confirm dialog and removeFromCart.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.AccountListCallback;
import com.altaro.boss.api.callback.CartListCallback;
import com.altaro.boss.api.callback.TicketCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityItem2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

public class CartListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on every successful loadCart; the row listeners keep references to these items and
     * change their buyNum in place.
     */
    ArrayList<ActivityItem2> cartItems;
    LinearLayout itemLayout;
    /**
     * Kept index-aligned with cartItems, because deleteCartItem removes the same index from both
     * lists.
     */
    ArrayList<View> itemViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cart_list);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
        itemLayout = (LinearLayout) findViewById(R.id.ll_item_layout);
    }

    public void renderCart() {
        if (cartItems != null && cartItems.size() >= 0) {
            itemLayout.removeAllViews();
            itemViews.clear();
            for (int i = 0; i < cartItems.size(); i++) {
                // Declared final so the anonymous listeners below can capture the item whose
                // quantity they edit.
                final ActivityItem2 item = cartItems.get(i);
                RelativeLayout cartLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_list_cart, null);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives each row a 10dp bottom margin so the rows stay apart.
                ll.setMargins(0, 0, 0, AppUtils.dip2px(this, 10.0F));
                cartLayout.setLayoutParams(ll);
                SimpleDraweeView info_icon = (SimpleDraweeView) cartLayout.findViewById(R.id.sdv_head);
                FrescoHelper.setImage(info_icon, FrescoHelper.resolvePath(item.getImageUrl()));
                final EmojiTextView tvName = (EmojiTextView) cartLayout.findViewById(R.id.tv_title);
                tvName.setEmojiText("[lightblue](" + getString(R.string.boss_stage_tips).replace("%", "" + item.getStage()) + ")[/lightblue]" + item.getName());
                TextView tvLastNum = (TextView) cartLayout.findViewById(R.id.tv_last_num);
                tvLastNum.setText(getString(R.string.tips_last_num).replace("%", "" + item.getLastNum()));
                // A limitType of 1 marks a per-user purchase limit and shows its row; any other
                // value hides it.
                if (item.getLimitType() == 1) {
                    cartLayout.findViewById(R.id.ll_limit_num).setVisibility(View.VISIBLE);
                    TextView tvLimitNum = (TextView) cartLayout.findViewById(R.id.tv_limit_num);
                    tvLimitNum.setText(getString(R.string.tips_limit_num).replace("%", "" + item.getLimitNum()));
                } else {
                    cartLayout.findViewById(R.id.ll_limit_num).setVisibility(View.GONE);
                }
                final EmojiTextView tvBuyTimes = (EmojiTextView) cartLayout.findViewById(R.id.tv_buy_num);
                tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                final TextView tvBuyGoldNum = (TextView) cartLayout.findViewById(R.id.tv_gold_num);
                // The cost shown here is worked out locally as buyNum * 1000 (3 buys cost 3000),
                // while CartBuyActivity shows the total returned by the server.
                tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                final EditText etNum = (EditText) cartLayout.findViewById(R.id.et_num);
                etNum.setText("" + item.getBuyNum());
                etNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // When focus leaves an empty field, "1" is put back; that setText also
                        // runs the text watcher below.
                        if (!hasFocus && etNum.getText().length() <= 0) {
                            etNum.setText("1");
                        }
                    }
                });
                // Input is capped at 7 characters, so the length > 6 branch below only sees
                // seven-digit entries.
                etNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                etNum.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each setText call in this method runs this method again with the
                        // corrected text, and that second pass records the value through
                        // setBuyNum.
                        String sno = s.toString();
                        // One leading zero is stripped: "07" becomes "7", and "00" becomes "0",
                        // which the next check raises to "1".
                        if (sno.startsWith("0") && sno.length() > 1) {
                            sno = sno.substring(1, sno.length());
                            if (AppUtils.toInt(sno) <= 1) {
                                sno = "1";
                            } else if (AppUtils.toInt(sno) > item.getLastNum() || (item.getLimitType() == 1 && AppUtils.toInt(sno) > item.getLimitNum())) {
                                sno = "" + item.getLastNum();
                                if (item.getLimitType() == 1 && AppUtils.toInt(sno) > item.getLimitNum()) {
                                    sno = "" + item.getLimitNum();
                                }
                            }
                            etNum.setText(sno);
                            // Moves the cursor to the end after the text is rewritten, so further
                            // typing appends to the value.
                            etNum.setSelection(etNum.getText().length(), etNum.getText().length());
                            item.setBuyNum(AppUtils.toInt(sno));
                            tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                            tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                        } else {
                            if (AppUtils.toInt(sno) > item.getLastNum() || (item.getLimitType() == 1 && AppUtils.toInt(sno) > item.getLimitNum())) {
                                sno = "" + item.getLastNum();
                                if (item.getLimitType() == 1 && AppUtils.toInt(sno) > item.getLimitNum()) {
                                    sno = "" + item.getLimitNum();
                                }
                                etNum.setText(sno);
                                etNum.setSelection(etNum.getText().length(), etNum.getText().length());
                                item.setBuyNum(AppUtils.toInt(sno));
                                tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                                tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                            } else {
                                // A seven-digit entry that passed the stock check is lowered to
                                // 999999.
                                if (sno.length() > 6) {
                                    etNum.setText("999999");
                                    etNum.setSelection(etNum.getText().length(), etNum.getText().length());
                                    item.setBuyNum(999999);
                                    tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                                    tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                                } else if (sno.equals("0")) {
                                    item.setBuyNum(1);
                                    tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                                    tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                                } else if (sno.length() == 0) {
                                    item.setBuyNum(1);
                                    tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                                    tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                                } else {
                                    item.setBuyNum(AppUtils.toInt(sno));
                                    tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                                    tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                                }
                            }
                        }
                    }
                });
                cartLayout.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field resets to 1; a value above 1 goes down by one, so 3
                        // becomes 2; at 1 nothing changes.
                        if (etNum.getText().length() <= 0) {
                            etNum.setText("1");
                            item.setBuyNum(1);
                        } else {
                            String sno = etNum.getText().toString();
                            if (AppUtils.toInt(sno) > 1) {
                                etNum.setText("" + (AppUtils.toInt(sno) - 1));
                                item.setBuyNum(AppUtils.toInt(sno) - 1);
                            }
                        }
                        etNum.setSelection(etNum.getText().length(), etNum.getText().length());
                        tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                        tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                    }
                });
                cartLayout.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (etNum.getText().length() <= 0) {
                            etNum.setText("1");
                            item.setBuyNum(1);
                        } else {
                            int num = AppUtils.toInt(etNum.getText().toString());
                            // Increasing is refused once the value reaches the remaining stock or
                            // 999999, and the toast shows how many remain.
                            if (num == 999999 || num >= item.getLastNum()) {
                                ToastUtils.showText(getString(R.string.toast_cart_last_not_enough_error).replace("%", "" + item.getLastNum()));
                            } else {
                                if (item.getLimitType() == 1) {
                                    // For limited items the cap is limitNum minus boughtNum. With
                                    // a limit of 5 and 3 already bought, the value can only reach
                                    // 2.
                                    if (num < item.getLimitNum() - item.getBoughtNum()) {
                                        // This setText also runs the text watcher, which checks
                                        // the new value again.
                                        etNum.setText("" + (num + 1));
                                        item.setBuyNum(num + 1);
                                    } else {
                                        ToastUtils.showResId(R.string.toast_cart_limit_error);
                                    }
                                } else {
                                    etNum.setText("" + (num + 1));
                                    item.setBuyNum(num + 1);
                                }
                            }
                        }
                        etNum.setSelection(etNum.getText().length(), etNum.getText().length());
                        tvBuyTimes.setEmojiText(getString(R.string.tips_cart_buy_times).replace("%", "" + item.getBuyNum()));
                        tvBuyGoldNum.setText(getString(R.string.tips_cart_buy_cost).replace("%", "" + item.getBuyNum() * 1000));
                    }
                });
                cartLayout.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion happens only after the user confirms in showDeleteConfirm.
                        showDeleteConfirm(item);
                    }
                });
                itemViews.add(cartLayout);
                itemLayout.addView(cartLayout);
            }
            // The buy button is shown only once the rows have been built.
            findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
        } else {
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
    protected void onResume() {
        super.onResume();
        // Every return to this screen, for example from CartBuyActivity or LoginActivity,
        // refetches the cart and rebuilds the rows from the server's quantities.
        loadCart();
    }

    @Override
    protected String getPageName() {
        return "CartListActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            submitCartAndExit();
        } else if (v.getId() == R.id.btn_action) {
            // Moves focus away from any quantity field so its focus listener gets the chance to
            // refill an empty field before the quantities are read.
            findViewById(R.id.btn_action).requestFocus();
            // Buying needs a non-null, non-empty user id; without one the login screen opens, and
            // the cart reloads when the user returns.
            if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                StringBuilder idBuilder = new StringBuilder();
                for (int i = 0; i < cartItems.size(); i++) {
                    // For example, item 12 with 2 buys and item 15 with 1 buy give "12,2;15,1".
                    idBuilder.append(cartItems.get(i).getId() + "," + cartItems.get(i).getBuyNum());
                    if (i != cartItems.size() - 1) {
                        idBuilder.append(";");
                    }
                }
                buyCart(idBuilder.toString());
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        // Releasing Back is consumed here and takes the same save-and-exit path as the top-left
        // icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            submitCartAndExit();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    public void submitCartAndExit() {
        findViewById(R.id.btn_action).requestFocus();
        // Before the first load completes there is nothing to save, so the screen just closes.
        if (cartItems == null) {
            finish();
            return;
        }
        // Cart entries as "id,num" pairs joined by ';'
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < cartItems.size(); i++) {
            idBuilder.append(cartItems.get(i).getId() + "," + cartItems.get(i).getBuyNum());
            if (i != cartItems.size() - 1) {
                idBuilder.append(";");
            }
        }
        submitCart(idBuilder.toString());
    }

    /**
     * On success, the matching entry is removed from cartItems and the same index from itemViews
     * and the layout, and an emptied cart closes the screen. A failure only shows the server's
     * message, and network errors go to the shared error listener.
     */
    public void deleteCartItem(final int id) {
        showLoading();
        BossApi.getInstance().removeFromCart(this, id, new TicketCallback() {

            @Override
            public void onSuccess(String content) {
                hideLoading(0);
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).getId() == id) {
                        cartItems.remove(i);
                        View view = itemViews.remove(i);
                        itemLayout.removeView(view);
                    }
                }
                if (cartItems.size() == 0) {
                    finish();
                }
            }

            @Override
            public void onFailure(String content) {
                hideLoading(0);
                ToastUtils.showText(content);
            }
        }, getErrorListener());
    }

    public void loadCart() {
        showLoading();
        BossApi.getInstance().loadCartList(this, new CartListCallback() {
            @Override
            public void onSuccess(ArrayList<ActivityItem2> data, String process) {
                hideLoading(0);
                cartItems = data;
                // An empty cart closes the screen, so the list only stays open while it has at
                // least one item.
                if (data.size() > 0) {
                    renderCart();
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(String content) {
                hideLoading(0);
                ToastUtils.showText(content);
            }
        }, getErrorListener());
    }

    /**
     * Sends the edited quantities so they are saved. The screen finishes on success, on failure
     * and on a network error alike, and the returned data is ignored.
     */
    public void submitCart(String ids) {
        showLoading();
        BossApi.getInstance().confirmCartOrder(this, ids, new AccountListCallback() {

            @Override
            public void onSuccess(ArrayList<ActivityItem2> list, AccountInfo account_info, int goldTotal, String process) {
                hideLoading(0);
                finish();
            }

            @Override
            public void onFailure(String content) {
                hideLoading(0);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish();
            }
        });
    }

    /**
     * Uses the same server call as submitCart, but on success it passes the returned list, account
     * and gold total to CartBuyActivity under the keys that activity reads. This screen stays open
     * and reloads in onResume.
     */
    public void buyCart(String ids) {
        showLoading();
        BossApi.getInstance().confirmCartOrder(this, ids, new AccountListCallback() {

            @Override
            public void onSuccess(ArrayList<ActivityItem2> list, AccountInfo account_info, int goldTotal, String process) {
                hideLoading(0);
                Intent intent = new Intent(CartListActivity.this, CartBuyActivity.class);
                intent.putExtra("cartinfos", list);
                intent.putExtra("certifiedaccountinfo", account_info);
                intent.putExtra("goldnum", goldTotal);
                startActivity(intent);
            }

            @Override
            public void onFailure(String content) {
                hideLoading(0);
                ToastUtils.showText(content);
            }
        }, getErrorListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Confirm starts the server delete and closes the dialog at once; Cancel or a touch outside
     * only closes it.
     */
    public void showDeleteConfirm(final ActivityItem2 item) {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View layout = getLayoutInflater().inflate(R.layout.dialog_confirm_delete_cart_item, null);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCartItem(item.getId());
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
