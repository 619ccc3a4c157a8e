/*
 * Checks a typed parental-control password against the stored one and reacts by sending broadcast
 * actions. In onCreate the three buttons use the activity itself as their click listener, and
 * onClick branches on the clicked view's id. Retrieve-password and cancel only broadcast an
 * action. OK reads the stored "pw" value, compares it with the input and, on a match, broadcasts
 * the parental-control action with an extra argument of 1 and closes the screen.
 */
package com.dravanix.app.parentalcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;

/**
 * 家长控制输入密码界面。
 *
 */
public class InputPWWithParentalControlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_pw_with_parental_control);
		findViewById(R.id.bretrievePW).setOnClickListener(this);
		findViewById(R.id.bokpc).setOnClickListener(this);
		findViewById(R.id.bcanclepc).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bretrievePW:
			BroadcastUtils.sendAction(this, "android.intent.action.DRAVANIX.INPUTMAILWITHPARENTALCONTROL", false);
			break; 
		case R.id.bokpc:
			String password = DbUtils.queryValue(this, StudyProvider.userInfoUri, StudyProvider.userInfoColumns, "pw");  
			EditText edpw=(EditText) findViewById(R.id.edpw);
			String inputpassword=edpw.getEditableText().toString();
			// A mismatch leaves the screen open and shows no message.
			if (inputpassword.equals(password)) {
				BroadcastUtils.sendAction(this, "android.intent.action.DRAVANIX.PARENTALCONTROL", false, 1);
				finish();
			} 
			break;
		case R.id.bcanclepc:
			BroadcastUtils.sendAction(this, "android.intent.action.DRAVANIX.STUDY", false);
			break;
		default:
			break;
		}
	}
}
