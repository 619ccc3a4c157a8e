package com.dravanix.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the activity that answers an action (despite the name, no broadcast is sent), with
 * FLAG_ACTIVITY_NEW_TASK when newTask is set (needed from a non-activity context).
 */
public final class BroadcastUtils {

	private static Intent intent(String action, boolean newTask) {
		Intent intent = new Intent(action);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static void sendBroadcast(Context context, String action, boolean newTask) {
		context.startActivity(intent(action, newTask));
	}

	/** With the int extra "ControlType". */
	public static void sendBroadcast(Context context, String action, boolean newTask, int controlType) {
		context.startActivity(intent(action, newTask).putExtra("ControlType", controlType));
	}

	/** With the String extra "Type". */
	public static void sendBroadcast(Context context, String action, boolean newTask, String type) {
		context.startActivity(intent(action, newTask).putExtra("Type", type));
	}

	/** With the String extra "ShelfType". */
	public static void sendBroadcast(Context context, String action, String shelfType, boolean newTask) {
		context.startActivity(intent(action, newTask).putExtra("ShelfType", shelfType));
	}

	public static void sendIntentAction(Context context, String action, boolean newTask, String type) {
		sendBroadcast(context, action, newTask, type);
	}

	public static void sendAction(Context context, String action, boolean newTask) {
		sendBroadcast(context, action, newTask);
	}

	public static void sendAction(Context context, String action, boolean newTask, int controlType) {
		sendBroadcast(context, action, newTask, controlType);
	}

	public static void send(Context context, String action, boolean newTask, int controlType) {
		sendBroadcast(context, action, newTask, controlType);
	}
}
