/*
 * Shows a completion screen that closes itself after a countdown. A background thread sends a
 * message each second carrying the seconds left, and handleMessage updates the text or finishes at
 * 0. The finished flag ends the thread's loop; it is set by the top-left icon or onDestroy. The
 * "isedit" extra switches the title to edit mode, and in that mode the jump button skips opening
 * MyShopActivity.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.R;

/**
 * @description 新增商家完成页面
 */
public class AddShopCompleteActivity extends BaseActivity implements View.OnClickListener {
    //状态
    boolean finished = false;

    /**
     * Message code that marks countdown messages in handleMessage.
     */
    int countdownWhat = 100;
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_shop_complete);
        readEditFlag();
        startCountdown();
    }

    private void readEditFlag() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key leaves editMode false, which is the new-shop flow.
        editMode = bundle != null && bundle.getBoolean("isedit", false);
    }

    private void startCountdown() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        if(editMode)
            tvTitle.setText(R.string.boss_title_edit_shop);
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_jump_immediately).setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop sends 5, 4, 3, 2, 1 and then 0, six messages one second apart; 0 makes
                // handleMessage finish the page.
                int time = 5;
                do{
                    Message msg = new Message();
                    msg.what = countdownWhat;
                    msg.arg1 = time;
                    sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The loop ends after sending 0 or once finished is set. The flag is read only
                    // after each sleep, so one further message can be sent after the page is left.
                    time--;
                }while((time >= 0) && !finished);
            }
        }).start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {
        if(msg.what == countdownWhat){
            // A positive count replaces "%" in the tip text with the seconds left; 0 closes the
            // page.
            if(msg.arg1 > 0) {
                TextView tvTimeLeft = (TextView) findViewById(R.id.tv_tips_time_left);
                tvTimeLeft.setText(getString(R.string.tips_time_left).replace("%", "" + msg.arg1));
            }
            else{
                finish();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "AddShopCompleteActivity";
    }

    @Override
    public void onBackPressed() {
        // Back closes the page without opening the shop page; onDestroy then sets finished to stop
        // the countdown thread.
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon){
            finished = true;
            finish();
        }
        else if(v.getId() == R.id.btn_jump_immediately){
            // Only the new-shop flow opens MyShopActivity; in edit mode the button just closes.
            if(!editMode)
                startActivity(new Intent(this, MyShopActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Lets the countdown thread leave its loop after its current sleep.
        finished = true;
        super.onDestroy();
    }
}
