/*
 * Confirmation page shown after a personal authentication submit. The back icon finishes it, and
 * the bottom bar hands navigation to AppUtils.openNextAfterAuth without closing this page itself.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class AuthPersonCompleteActivity extends BaseActivity implements View.OnClickListener
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_auth_person_complete);
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		
	}
	
	@Override
	protected String getPageName()
	{
		return "AuthPersonCompleteActivity";
	}

	@Override
	public void onRefresh()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.rl_top_left_icon)
		{
			finish();
		}
		else if(v.getId()==R.id.rl_bottom)
		{
			AppUtils.openNextAfterAuth(this);
		}
	}

}
