/*
 * Collects the second step of a deposit release and submits it with the stored user's mobile. The
 * inputs are an SMS code, a bank picked from a bottom dialog, the account holder's name and a card
 * number. onCreate loads the current user before initViews, because initViews needs its mobile for
 * the masked tip. The bank dialog reads the shared bankList and writes selectedBank, which onClick
 * checks before submitting. submitDepositRelease shows a loading view and calls the API; on
 * success it opens the completion page and closes the other release pages.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.callback.UploadCallback;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.Bank;
import com.altaro.boss.ui.adapter.BankAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 存款解冻第二步， 确认信息页面
 *
 */
public class DepositReleaseSecondActivity extends BaseActivity implements View.OnClickListener{
	

	EditText etSmsVerifyCode;
	RelativeLayout rlSelectBank;
	TextView tvBank;
	EditText etName;
	EditText etBankCard;
	TextView tvTips;
	
	/**
	 * bankList is loaded on the first dialog open and reused after that. selectedBank stays null
	 * until a dialog item is tapped, and while it is null, submitting is blocked.
	 */
	ArrayList<Bank> bankList;
	Bank selectedBank;
	
	/**
	 * 选择银行窗口的适配器
	 */
	BankAdapter bankAdapter;
	
	/**
	 * 当前的用户对象
	 */
	UserInfo currentUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentLayout(R.layout.activity_deposit_release_second);
		// This must run before initViews, which dereferences currentUser at once to build the tip.
		currentUser=UserDao.getInstance(this).loadUser();
		this.initViews();
	}
	
	private void initViews(){
		
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.rl_select_bank).setOnClickListener(this);
		
		etSmsVerifyCode=(EditText) this.findViewById(R.id.et_sms_verify_code);
		rlSelectBank=(RelativeLayout) findViewById(R.id.rl_select_bank);
		tvBank=(TextView) this.findViewById(R.id.tv_bank);
		etName=(EditText) this.findViewById(R.id.et_name);
		etBankCard=(EditText) this.findViewById(R.id.et_bank_card);
		tvTips=(TextView) this.findViewById(R.id.tv_tips);
		
		String mobile=currentUser.getMobile();
		// The mobile must have at least 11 characters, or substring throws. For example,
		// "13812345678" becomes "138*****678", so only characters 3 to 7 are hidden.
		tvTips.setText(this.getString(R.string.tips_deposit_release_mobile)+mobile.substring(0, 3)+"*****"+mobile.substring(8, 11));
		
		bankAdapter=new BankAdapter(this);
		
	}
	

	@Override
	public void onRefresh() {
		//no use
		
	}

	@Override
	protected void handleMessage(Message msg) {
		//no use
		
	}
	
	@Override
	protected String getPageName() {
		return "DepositReleaseSecondActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.rl_top_left_icon){
			this.finish();
		}
		else if (v.getId()==R.id.btn_submit){
			 // The locals are read in the order SMS code, name, card number and passed on by
			 // position. submitDepositRelease therefore receives the SMS code as ValidateCode, the
			 // name as accountName and the card text as bankNumber.
			 String accountName=etSmsVerifyCode.getText().toString().trim();
			 String transPassword=etName.getText().toString().trim();
			 String ValidateCode=etBankCard.getText().toString().trim();
			// Checks run in a fixed order: SMS code, then bank, then name, then card. Only the
			// first failing check shows its toast.
			if (accountName.length()>0){
				
				if (selectedBank==null){
					ToastUtils.showResId(R.string.toast_no_select_bank);
					return;
				}
				else if (transPassword.length()>0){
					if (ValidateCode.length()>0){
						
						// Concatenating with an empty string turns the bank code into the String
						// the API call takes.
						this.submitDepositRelease(currentUser.getMobile(), accountName,transPassword, ValidateCode, "" + selectedBank.getCode(),selectedBank.getName());
					}else{
						ToastUtils.showResId(R.string.toast_bank_card_empty_error);
					}
				}else{
					ToastUtils.showResId(R.string.toast_name_empty_error);
				}
			}else{
				ToastUtils.showResId(R.string.toast_input_sms_verify_code);
			}
		}
		else if (v.getId()==R.id.rl_select_bank){
			this.showSelectBankDialog();
		}
	}
	
	/**
	 * 显示选择银行的窗口
	 */
	public void showSelectBankDialog(){
		final Dialog dialog=new Dialog(this, R.style.MainDialog);
		View content=this.getLayoutInflater().inflate(R.layout.dialog_select_bank, null);
		dialog.setContentView(content);
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display activityDisplay = this.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The dialog starts at half the display height, for example 960 px on a 1920 px display.
		// It is shrunk later if the list is shorter.
		lp.height = (int)(activityDisplay.getHeight() * 0.5);
		lp.width = activityDisplay.getWidth();
        dialog.onWindowAttributesChanged(lp);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        
        if (bankList==null){
        	bankList=com.altaro.boss.data.bank.BankManager.getInstance(this).getBankList();
        }
        // Because bankList is reused across openings, every flag is cleared first, so only the
        // current selection is marked.
        for (int i=0;i<bankList.size();i++){
        	bankList.get(i).setSelected(false);
		}
        if (selectedBank!=null){
        	for (int j=0;j<bankList.size();j++){
        		// Codes are compared with ==, and each matching entry is flagged so the adapter
        		// can highlight it.
        		if (bankList.get(j).getCode()==selectedBank.getCode()){
        			bankList.get(j).setSelected(true);
        		}
        	}
        }
        bankAdapter.setData(bankList);
        ListView list=(ListView) content.findViewById(R.id.list_bank);
        list.setAdapter(bankAdapter);
        // The 36 dp is added to the measured list height. For example, a 600 px list at density 3
        // gives 600 + 108 = 708, which is under 960, so the dialog becomes 708 px tall.
        int listHeight=AppUtils.getListViewHeight(list)+AppUtils.dpToPx(this, 36);//注意这里顺便加上了
        if ((int)(activityDisplay.getHeight() * 0.5)>listHeight){
        	lp.height=listHeight;
        	dialog.onWindowAttributesChanged(lp);
        	window.setAttributes(lp);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1,
        			int position, long arg3) {
        		// position indexes the adapter's data, which is the bankList set just above.
        		selectedBank=bankAdapter.getData().get(position);
        		tvBank.setText(selectedBank.getName());
        		tvBank.setTextColor(getResources().getColor(R.color.boss_dark_text2));
        		dialog.dismiss();
        	}
		});
        content.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	/**
	 * 向服务器发送存款解冻第二步的请求
	 * @param phoneNumber 银行预留手机号码
	 * @param ValidateCode　短信验证码　
	 * @param accountName　开户人姓名
	 * @param bankNumber　银行卡号
	 * @param bankCode　银行代码
	 * @param relName　银行名称
	 */
	public void submitDepositRelease(String phoneNumber,String  ValidateCode,String accountName,
			String  bankNumber,String bankCode,String relName){
		showLoading();
		BossApi.getInstance().saveDeposit(this,phoneNumber,ValidateCode,accountName,bankNumber,bankCode, relName,new UploadCallback() {
			
			@Override
			public void onSuccess(String account) {
				// The completion page starts before closeAuthPages, so closing the release pages
				// does not leave the task without a screen to show.
				AppUtils.notifyRefresh(DepositReleaseSecondActivity.this);
				DepositReleaseSecondActivity.this.dismissLoading(0);
				Intent intent=new Intent (DepositReleaseSecondActivity.this, DepositReleaseCompleteActivity.class);
				DepositReleaseSecondActivity.this.startActivity(intent);
				AppUtils.closeAuthPages(DepositReleaseSecondActivity.this);//退出所有存款解冻的页面
			}
			
			@Override
			public void onFailure(String errormsg) {
				// On failure the page stays open with its inputs kept, and the server's message is
				// shown as a toast.
				DepositReleaseSecondActivity.this.dismissLoading(0);
				ToastUtils.showText(errormsg);
			}
		}, getRequestTag());
	
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
}
