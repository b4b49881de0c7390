/*
 * Shows the final checkout step for a cart: the item list, the gold cost and the account's balance
 * all come from intent extras that CartListActivity.buyCart puts under "cartinfos",
 * "certifiedaccountinfo" and "goldnum". loadIntentData checks those extras and either calls
 * renderCart or closes the screen. renderCart builds one row per item and switches the page
 * between an enough-gold state and a not-enough-gold state. onClick repeats the same gold
 * comparison: it either starts buyCart or sends the user to TaskListActivity. pendingRequest is
 * set while a purchase request is in flight and cleared in each of its three callbacks.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.CartBuyCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityItem2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

public class CartBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only in loadIntentData; renderCart and onClick read these fields and never change
     * them.
     */
    ArrayList<ActivityItem2> cartItems;
    AccountInfo accountInfo;
    /**
     * A value of -1 means the "goldnum" extra was missing, and loadIntentData treats that as a
     * failed load.
     */
    int goldNum;
    LinearLayout itemLayout;
    /**
     * Holds the inflated rows in cart order; it is cleared together with itemLayout at the start
     * of each render.
     */
    ArrayList<View> itemViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cart_buy);
        initViews();
        loadIntentData();
    }

    /**
     * Non-null only between the buyCart call and the callback that answers it; onClick checks it
     * before starting another purchase.
     */
    ApiRequest pendingRequest;

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
        itemLayout = (LinearLayout) findViewById(R.id.ll_item_layout);
        findViewById(R.id.tv_need_gold_num);
    }

    private void loadIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        // With no extras bundle, all three fields fall back to null or -1, which sends the method
        // into the failure branch below.
        cartItems = bundle != null ? (ArrayList<ActivityItem2>) bundle.getSerializable("cartinfos") : null;
        accountInfo = bundle != null ? (AccountInfo) bundle.getSerializable("certifiedaccountinfo") : null;
        goldNum = bundle != null ? bundle.getInt("goldnum", -1) : -1;
        // All three extras must be present, so renderCart never runs with a null accountInfo or a
        // -1 cost.
        if (cartItems != null && accountInfo != null && goldNum != -1) {
            renderCart();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    public void renderCart() {
        if (cartItems != null && cartItems.size() >= 0) {
            itemLayout.removeAllViews();
            itemViews.clear();
            for (int i = 0; i < cartItems.size(); i++) {
                ActivityItem2 item = cartItems.get(i);
                // The row is inflated with no parent, so it takes the layout params that
                // itemLayout gives it in addView.
                LinearLayout cartItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_cart_buy_item, null);
                EmojiTextView tvName = (EmojiTextView) cartItemLayout.findViewById(R.id.tv_name);
                // Every "%" in the stage template is replaced by the stage number (stage 3 puts
                // "3" there), and the result is wrapped in lightblue markup before the item name.
                tvName.setEmojiText("[lightblue](" + getString(R.string.boss_stage_tips).replace("%", "" + item.getStage()) + ")[/lightblue]"
                        + item.getName());
                EmojiTextView tvNum = (EmojiTextView) cartItemLayout.findViewById(R.id.tv_num);
                tvNum.setEmojiText("[lightblue](" + item.getBuyNum() + getString(R.string.tips_buy_num_unit) + ")[/lightblue]");
                itemViews.add(cartItemLayout);
                itemLayout.addView(cartItemLayout);
            }
            EmojiTextView tvNeedGoldNum = (EmojiTextView) findViewById(R.id.tv_need_gold_num);
            tvNeedGoldNum.setEmojiText(getString(R.string.tips_cart_buy_cost).replace("%", "[lightblue]" + goldNum + "[/lightblue]"));
            Button btnAction = (Button) findViewById(R.id.btn_action);
            // Equality counts as enough: a balance of 5000 against a cost of 5000 takes this
            // branch and labels the button with the cost.
            if (accountInfo.getGold() >= goldNum) {
                btnAction.setText(getString(R.string.button_cost_gold_num).replace("%", "" + goldNum));
                findViewById(R.id.ll_gold_enough).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_gold_not_enough).setVisibility(View.GONE);
                TextView tvGoldEnough = (TextView) findViewById(R.id.tv_gold_enough);
                tvGoldEnough.setText(getString(R.string.tips_my_gold2) + accountInfo.getGold());
            } else {
                // Here the button becomes an earn-gold prompt, and the matching check in onClick
                // sends its tap to the task list.
                btnAction.setText(R.string.button_go_to_earn_gold);
                findViewById(R.id.ll_gold_enough).setVisibility(View.GONE);
                findViewById(R.id.ll_gold_not_enough).setVisibility(View.VISIBLE);
                TextView tvGoldNotEnough = (TextView) findViewById(R.id.tv_gold_not_enough);
                tvGoldNotEnough.setText(getString(R.string.tips_gold_not_enough).replace("%", "" + accountInfo.getGold()));
            }
            btnAction.setVisibility(View.VISIBLE);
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
    protected String getPageName() {
        return "CartBuyActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_action) {
            // This uses the same comparison as renderCart, so the button's label and its action
            // agree; any other case opens the task list.
            if (accountInfo.getGold() >= goldNum && pendingRequest == null) {
                buyCart();
            } else {
                startActivity(new Intent(this, TaskListActivity.class));
                AppUtils.applyStartTransition(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void buyCart() {
        showLoading();
        // The returned request is kept so that further taps cannot start a second purchase until a
        // callback clears it.
        pendingRequest = BossApi.getInstance().buyCart(this, new CartBuyCallback() {
            @Override
            public void onSuccess(String info) {
                hideLoading(0);
                // This screen is not finished, so it stays beneath the completion page.
                Intent intent = new Intent(CartBuyActivity.this, CartBuyCompleteActivity.class);
                startActivity(intent);
                pendingRequest = null;
                AppUtils.notifyPurchaseDone(CartBuyActivity.this);
                AppUtils.applyStartTransition(CartBuyActivity.this);
            }

            @Override
            public void onFailure(String info) {
                hideLoading(0);
                ToastUtils.showText(info);
                // Clearing the field lets the user tap buy again after a failure.
                pendingRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Only the text after the first ':' is shown; for "Error: no gold" that is " no
                // gold", and with no colon indexOf gives -1, so the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                pendingRequest = null;
            }
        });
    }

}
