/*
 * Holds fixed lookup data: a data file path under AppConstants.basePath and three tables of intent
 * action strings, each indexed by an integer id. A null entry in any table means that id has no
 * action, so callers get null both for those ids and, through storybookAction, for ids outside the
 * table. The arrays are public static and not final, so any code can replace or edit them at
 * runtime.
 */
package com.dravanix;

import com.dravanix.common.utils.AppConstants;

public class IntentActions {
	/**
	 * String.valueOf makes a null basePath show up as the literal prefix "null" instead of
	 * throwing.
	 */
	public final static String dataFilePath = new StringBuilder(String.valueOf(AppConstants.basePath))
			.append("ResData5.zpf").toString();
	/**
	 * Four entries: index 0 has no action, and indexes 1 to 3 all share one cover-flow action.
	 */
	public static String[] coverFlowActions = new String[] {
			null,// 0
			"com.dravanix.action.CoverFlow2",// 1
			"com.dravanix.action.CoverFlow2",// 2
			"com.dravanix.action.CoverFlow2",// 3
	};

	/**
	 * Eight entries, indexes 0 to 7, with no action at index 3.
	 */
	public static String[] audioActions = new String[] {
			"android.intent.action.DRAVANIX.AUDIOPLAY",
			"android.intent.action.DRAVANIX.SHELF",
			"com.dravanix.action.AUDIOPLAY",// 2

			null,// 3

			"com.dravanix.action.TsubMenu",
			"android.intent.action.DRAVANIX.AUDIOPLAY",// 5
			"android.intent.action.DRAVANIX.AUDIOPLAY",// 6
			"com.dravanix.action.NetVideo" };// 7
	/**
	 * Twenty entries, indexes 0 to 19, with null at 6, 9 and 14, so an in-range id can still yield
	 * no action.
	 */
	public static String[] storybookActions = new String[] {
			"android.intent.action.DRAVANIX.STORYBOOK",
			"android.intent.action.DRAVANIX.STORYBOOK",
			"android.intent.action.DRAVANIX.OPENPOETRYBOOK",
			"android.intent.action.DRAVANIX.OPENPOETRYBOOK",
			"com.dravanix.action.HappyEnglish.TheGJYB", // 4
			"android.intent.action.DRAVANIX.OPENPOETRYBOOK",
			null, // 6
			"com.dravanix.action.HappyEnglish.TheGJYB",
			"com.dravanix.action.HappyEnglish.TheGJYB", // 8
			null,
			"com.dravanix.action.HappyEnglish.TheGJYB", // 10
			"com.dravanix.action.games.TszGame",
			"com.dravanix.action.games.TszGame",
			"com.dravanix.action.games.TszGame", // 13

			null,
			"com.dravanix.action.NetVideo",// 15
			"android.intent.action.DRAVANIX.AUDIOPLAY",
			"com.dravanix.action.AUDIOPLAY", "android.intent.action.DRAVANIX.AUDIOPLAY",
			"com.dravanix.action.AUDIOPLAY" };

	/** The action of a module id, or null for an id outside storybookActions (an unset id is -1). */
	public static String storybookAction(int modId) {
		// Both ends are checked before indexing, e.g. -1 gives null, 20 gives null, 6 gives the
		// table's own null and 11 gives the game action.
		return (modId >= 0 && modId < storybookActions.length) ? storybookActions[modId] : null;
	}
}
