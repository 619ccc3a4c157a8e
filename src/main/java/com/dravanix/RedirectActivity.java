/*
 * Routes a file to the screen for its module. The FileName file is opened natively with the
 * configured open-file password to read its module id. That id picks an action from
 * IntentActions.storybookActions, which is started with the file, the id and the shelf. The
 * activity finishes after routing, even when no module matches.
 */
package com.dravanix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravanix.common.utils.NativeMethodUtils;

public class RedirectActivity extends Activity {
	
	private String filePassword = null;
	
	private int getModuleId(String fileName) {
		int file = NativeMethodUtils.Generalfopen(fileName, filePassword);
		int modId = NativeMethodUtils.GeneralGetModuleID(file);
		// The handle is closed before the id is returned, so nothing stays open.
		NativeMethodUtils.Generalfclose(file);
		return modId;
	}
	
	private void launchModule(Context context, int modId, String fileName, String shelf, boolean withNewTask) {

		String action = IntentActions.storybookActions[modId];
		if (action != null) {
			Intent intent = new Intent(action);
			intent.putExtra("FileName", fileName);
			intent.putExtra("modID", modId);
			intent.putExtra("ShelfType", shelf);
			if (withNewTask) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
			context.startActivity(intent);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redirect);
		
		Intent intent = getIntent();
		String file = intent.getStringExtra("FileName");
		String shelf = intent.getStringExtra("ShelfType");

		filePassword = MyApplication.getInstance().getOpenFilePassword();
		
		int modId = getModuleId(file);
		// An id of -1, or one past the end of the action table, launches nothing.
		if ((modId != -1) && (modId < IntentActions.storybookActions.length)) {
			launchModule(this, modId, file, shelf, false);
		}
		
		finish();
	}

}
