/*
 * Fills the settings panel's texts once the action completes. Each string is read from bookData
 * using a SUBKEY, the language mode stored under KEY_LANGUAGE, and the SCRIPT_HEAD_SCENEID main
 * key. It sets three headings, then the on and off labels for the speech and turn-page
 * SlipButtons, and finally reapplies the flip view's current index.
 */
package com.dravanix.app.flipbook;

import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.SUBKEY;
import com.dravanix.ui.myControl.ActionCallback;
import com.dravanix.ui.myControl.SlipButton;

class SettingsRefreshCallback implements ActionCallback {
    final PoetryActivity activity;


    SettingsRefreshCallback(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        int langMode = PrefsUtils.getInt(activity.appContext, PrefsUtils.KEY_LANGUAGE);
        String heading = activity.bookData.getValue(SUBKEY.SUBK_STR_SPEAKSET.getIntVlue(), langMode, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
        // A null speech heading means nothing in the panel is updated, including the switch labels
        // and the index refresh.
        if (heading == null) return;
        ((TextView) activity.settingsView.findViewById(R.id.textView1)).setText(heading);
        ((TextView) activity.settingsView.findViewById(R.id.textView2))
                .setText(activity.bookData.getValue(SUBKEY.SUBK_STR_TURNSET.getIntVlue(),
                        langMode, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
        ((TextView) activity.settingsView.findViewById(R.id.textView3))
                .setText(activity.bookData.getValue(SUBKEY.SUBK_STR_LANGSET.getIntVlue(),
                        langMode, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
        // SlipButton
        SlipButton audioSwitch = (SlipButton) activity.settingsView.findViewById(R.id.mySlideSwitchread);
        String onLabel = activity.bookData.getValue(SUBKEY.SUBK_STR_SPEAKON.getIntVlue(), langMode,
                MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
        String offLabel = activity.bookData.getValue(SUBKEY.SUBK_STR_SPEAKOFF.getIntVlue(), langMode,
                MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
        audioSwitch.setOpen(onLabel);
        audioSwitch.setClose(offLabel);
        // invalidate makes the switch redraw with its new labels; the same is done for the
        // turn-page switch below.
        audioSwitch.invalidate();

        SlipButton turnPageSwitch = (SlipButton) activity.settingsView.findViewById(R.id.mySlideSwitchturnpage);
        onLabel = activity.bookData.getValue(SUBKEY.SUBK_STR_TURNON.getIntVlue(), langMode,
                MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
        offLabel = activity.bookData.getValue(SUBKEY.SUBK_STR_TURNOFF.getIntVlue(), langMode,
                MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
        turnPageSwitch.setOpen(onLabel);
        turnPageSwitch.setClose(offLabel);
        turnPageSwitch.invalidate();


        int targetIndex = activity.flipView.getCurrentIndex();
        // Setting the index the flip view already has, for example 5 back to 5, refreshes the page
        // through setCurrentIndexEX.
        activity.flipView.setCurrentIndexEX(targetIndex);

    }


}
