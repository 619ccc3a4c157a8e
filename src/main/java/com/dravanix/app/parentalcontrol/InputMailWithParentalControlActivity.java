/*
 * Shows the parental-control email entry screen by inflating its layout; it sets up no listeners
 * or other behavior.
 */
package com.dravanix.app.parentalcontrol;

import android.os.Bundle;

import com.dravanix.BaseActivity;
import com.dravanix.R;

/**
 * 家长控制输入邮箱界面。
 *
 */
public class InputMailWithParentalControlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_mail_with_parental_control);
	}
}
