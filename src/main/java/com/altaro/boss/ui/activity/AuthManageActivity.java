/*
 * Shows the personal and enterprise authentication status and routes the user to the matching auth
 * and deposit screens. initViews wires the views and calls loadAuthStatus, which fetches both
 * AuthInfo records and the deposit info in one request. That callback mirrors the approval flags
 * and the deposit into the stored UserInfo, broadcasts the change, then has refreshStatus paint
 * both rows. Taps route by status: 3 opens a detail page, 0 opens an update page, and a missing
 * record opens a first-time page.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.api.callback.DepositCallback;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;

public class AuthManageActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * Null until loadAuthStatus succeeds. Null afterwards means the server returned no record, and
	 * status 3 is treated as approved throughout.
	 */
	AuthInfo	personAuthInfo;
	AuthInfo	enterpriceAuthInfo;
	
	/**
	 * Deposit data from the same request. It is passed as "info" to DepositAddActivity, and its
	 * amount decides whether the deposit action checks release.
	 */
	AccountInfo			depositInfo;
	
	ImageView	personAuthIcon;
	ImageView	enterpriceAuthIcon;
	TextView	personAuthTips;
	TextView	personAuthFailTips;
	TextView	personAuthAction;
	TextView	enterpriceAuthTips;
	TextView	enterpriceAuthFailTips;
	TextView	enterpriceAuthAction;
	
	boolean hasDeposit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_auth_manage);
		// initViews also starts the status request, so the views are bound before any callback
		// paints them.
		initViews();
		
	}
	
	private void initViews()
	{
		
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_auth_person).setOnClickListener(this);
		findViewById(R.id.rl_auth_enterprice).setOnClickListener(this);
		
	
		
		personAuthIcon = (ImageView) findViewById(R.id.iv_auth_person);
		enterpriceAuthIcon = (ImageView) findViewById(R.id.iv_auth_enterprice);
		
		personAuthTips = (TextView) findViewById(R.id.tv_auth_person_tips);
		personAuthFailTips = (TextView) findViewById(R.id.tv_auth_person_fail_tips);
		personAuthAction = (TextView) findViewById(R.id.tv_auth_person_action);
		
		enterpriceAuthTips = (TextView) findViewById(R.id.tv_auth_enterprice_tips);
		enterpriceAuthFailTips = (TextView) findViewById(R.id.tv_auth_enterprice_fail_tips);
		enterpriceAuthAction = (TextView) findViewById(R.id.tv_auth_enterprice_action);
		
		loadAuthStatus();
		
	}
	
	private void refreshStatus()
	{
		// Resets the fail tips and both icons to their "no" state first. Each branch then sets
		// only what differs, and the icon switches to "yes" for statuses 2 and 3.
		personAuthFailTips.setVisibility(View.GONE);
		enterpriceAuthFailTips.setVisibility(View.GONE);
		personAuthIcon.setImageResource(R.drawable.boss_auth_person_big_no);
		enterpriceAuthIcon.setImageResource(R.drawable.boss_auth_enterprice_big_no);
		if (personAuthInfo != null)
		{
			
			switch (personAuthInfo.getStatus())
			{
				case 0: // 未通过
					// String.replace swaps every "%" in the template for the back reason, and a
					// null reason becomes an empty string.
					String text = getString(R.string.tips_auth_backreason);
					text = text.replace("%", personAuthInfo.getBackReason() == null ? "" : personAuthInfo.getBackReason());
					personAuthTips.setText(text);
					personAuthAction.setText(R.string.tips_resubmit);
					personAuthFailTips.setVisibility(View.VISIBLE);
					break;
				case 2: // 审核中
					personAuthTips.setText(R.string.tips_auth_under_review);
					personAuthAction.setText("");
					personAuthIcon.setImageResource(R.drawable.boss_auth_person_big_yes);
					break;
				case 3: // 已通过
					String state = getString(R.string.tips_auth_person_tips);
					state = state.replace("%", personAuthInfo.getName() == null ? "" : personAuthInfo.getName());
					personAuthTips.setText(state);
					personAuthAction.setText(R.string.tips_view);
					personAuthIcon.setImageResource(R.drawable.boss_auth_person_big_yes);
					break;
				// Any status other than 0, 2 or 3 shows the same not-yet-authenticated prompt as a
				// missing record.
				default:
					personAuthTips.setText(R.string.tips_no_auth_person_tips);
					personAuthAction.setText(R.string.tips_auth_immediately);
					
					break;
			}
		}
		else
		{
			personAuthTips.setText(R.string.tips_no_auth_person_tips);
			personAuthAction.setText(R.string.tips_auth_immediately);
		}
		
		if (enterpriceAuthInfo != null)
		{
			switch (enterpriceAuthInfo.getStatus())
			{
				case 0: // 未通过
					String text = getString(R.string.tips_auth_backreason);
					text = text.replace("%", enterpriceAuthInfo.getBackReason() == null ? "" : enterpriceAuthInfo.getBackReason());
					enterpriceAuthTips.setText(text);
					enterpriceAuthAction.setText(R.string.tips_resubmit);
					enterpriceAuthFailTips.setVisibility(View.VISIBLE);
					break;
				case 2: // 审核中
					enterpriceAuthTips.setText(R.string.tips_auth_under_review);
					enterpriceAuthAction.setText("");
					enterpriceAuthIcon.setImageResource(R.drawable.boss_auth_enterprice_big_yes);
					break;
				case 3: // 已通过
					String state = getString(R.string.tips_auth_enterprice_tips);
					state = state.replace("%", enterpriceAuthInfo.getEnterpriceName() == null ? "" : enterpriceAuthInfo.getEnterpriceName());
					enterpriceAuthTips.setText(state);
					enterpriceAuthAction.setText(R.string.tips_view);
					enterpriceAuthIcon.setImageResource(R.drawable.boss_auth_enterprice_big_yes);
					break;
				default:
					enterpriceAuthTips.setText(R.string.tips_no_auth_enterprice_tips);
					enterpriceAuthAction.setText(R.string.tips_auth_immediately);
					break;
			}
		}
		else
		{
			enterpriceAuthTips.setText(R.string.tips_no_auth_enterprice_tips);
			enterpriceAuthAction.setText(R.string.tips_auth_immediately);
		}
		
		
		
		
	}
	
	public void loadAuthStatus()
	{
		showProgress();
		BossApi.getInstance().getAccountInfo(this, new AccountInfoCallback()
		{
			
			@Override
			public void onSuccess(AuthInfo person, AuthInfo enterprice,AccountInfo deposit,boolean isDeposit,String message)
			{
				hideProgress(0);
				personAuthInfo = person;
				enterpriceAuthInfo = enterprice;
				depositInfo =deposit;
				hasDeposit=isDeposit;
				
				UserInfo userInfo = UserDao.getInstance(AuthManageActivity.this).loadUser();
				// Only status 3 sets the flag, and any other status or a missing record clears it,
				// so each load makes the stored flags match the server.
				if (personAuthInfo != null && personAuthInfo.getStatus() == 3)
				{
					userInfo.setPersonAuthed(true);
				}
				else
				{
					userInfo.setPersonAuthed(false);
				}
				
				if (enterpriceAuthInfo != null && enterpriceAuthInfo.getStatus() == 3)
				{
					userInfo.setEnterpriceAuthed(true);
				}
				else
				{
					userInfo.setEnterpriceAuthed(false);
				}
				userInfo.setAccountInfo(depositInfo);
				UserDao.getInstance(AuthManageActivity.this).saveUser(userInfo);
				// The user is saved before notifying, so listeners reading UserDao see the new
				// flags and deposit.
				AppUtils.notifyAccountChanged(AuthManageActivity.this);
				
				refreshStatus();
			}
			
			@Override
			public void onFailure(String message)
			{
				hideProgress(0);
				ToastUtils.showText(message);
				// Failure closes the screen, since it has no status to show.
				finish();
			}
		}, new Response.ErrorListener()
		{
			
			@Override
			public void onErrorResponse(VolleyError error)
			{
				hideProgress(0);
				String message = error.getMessage();
				if (message != null)
				{
					// Shows only the text after the first colon. For example,
					// "java.io.IOException: timeout" shows " timeout", and a message with no colon
					// gives indexOf -1 and is shown whole.
					ToastUtils.showText(message.substring(message.indexOf(":") + 1));
				}
				
				finish();
			}
		});
	}
	
	/**
	 * A true result opens the first release step. A false result or a failure opens the release
	 * error page.
	 */
	public void checkDeposit()
	{
		showProgress();
		BossApi.getInstance().checkDeposit(this, new DepositCallback()
		{
			
			@Override
			public void onSuccess(boolean isDeposit,String message)
			{
				hideProgress(0);
				if(isDeposit)
				{
					Intent intent=new Intent(AuthManageActivity.this,DepositReleaseFirstActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent=new Intent(AuthManageActivity.this,DepositReleaseErrorActivity.class);
					startActivity(intent);
				}
				
			}
			
			@Override
			public void onFailure(String error)
			{

				hideProgress(0);
				Intent intent=new Intent(AuthManageActivity.this,DepositReleaseErrorActivity.class);
				startActivity(intent);
				
			}
		}, getDefaultErrorListener());
	}

	@Override
	public void onRefresh()
	{
		
		// Refresh reruns initViews, which reattaches the listeners and fetches the status again.
		initViews();
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		
	}
	
	@Override
	protected String getPageName()
	{
		return "AuthManageActivity";
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rl_top_left_icon)
		{
			finish();
		}
		else if (v.getId() == R.id.rl_auth_person)
		{
			// Only statuses 3 and 0 navigate. Any other status, including 2, does nothing on tap.
			if (personAuthInfo != null)// 有信息
			{
				if (personAuthInfo.getStatus() == 3)
				{
					Intent intent = new Intent(this, AuthPersonDetailActivity.class);
					intent.putExtra("info", personAuthInfo);
					startActivity(intent);
				}
				else if (personAuthInfo.getStatus() == 0)
				{
					Intent intent = new Intent(this, AuthPersonUpdateFirstActivity.class);
					intent.putExtra("info", personAuthInfo);
					startActivity(intent);
				}
			}
			else
			// 第一次认证
			{
				startActivity(new Intent(this, AuthPersonSaveFirstActivity.class));
			}
		}
		else if (v.getId() == R.id.rl_auth_enterprice)
		{
			if (enterpriceAuthInfo != null)
			{
				
				if (enterpriceAuthInfo.getStatus() == 3)
				{
					Intent intent = new Intent(this, AuthEnterpriceDetailActivity.class);
					intent.putExtra("info", enterpriceAuthInfo);
					startActivity(intent);
				}
				else if (enterpriceAuthInfo.getStatus() == 0)
				{
					Intent intent = new Intent(this, AuthEnterpriceUpdateActivity.class);
					intent.putExtra("info", enterpriceAuthInfo);
					startActivity(intent);
				}
			}
			else
			{
				startActivity(new Intent(this, AuthEnterpriceSaveActivity.class));
			}
		}
		else if (v.getId() == R.id.tv_deposit_detail)
		{
			startActivity(new Intent(this, DepositDetailActivity.class));
		}
		else if (v.getId() == R.id.tv_deposit_add)
		{
			// Adding a deposit needs an approved personal auth. Otherwise the no-auth page opens.
			if(personAuthInfo != null&&personAuthInfo.getStatus()==3)
			{
				Intent intent=new Intent(this,DepositAddActivity.class);
				intent.putExtra("info", depositInfo);
				startActivity(intent);
			}
			else
			{
				startActivity(new Intent(this, DepositAddNoAuthActivity.class));
			}
			
		}
		else if (v.getId() == R.id.tv_deposit_action)
		{
			// With a positive deposit amount, the action checks release eligibility. Otherwise it
			// behaves like the add button.
			if(depositInfo!=null&&depositInfo.getDepositAmount()>0)
			{
				checkDeposit();
			}
			else
			{
				if(personAuthInfo != null&&personAuthInfo.getStatus()==3)
				{
					Intent intent=new Intent(this,DepositAddActivity.class);
					intent.putExtra("info", depositInfo);
					startActivity(intent);
				}
				else
				{
					startActivity(new Intent(this, DepositAddNoAuthActivity.class));
				}
			}

		}
		
	}
}
