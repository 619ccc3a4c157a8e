/*
 * Callback that, when an action completes, refills the settings panel's labels and both slide
 * switches with text looked up for the scene id stored in preferences. It then re-applies the flip
 * view's current index. Every lookup uses that scene id and the same main key, differing only in
 * the sub key.
 */
package com.dravanix.app.flipbook;

import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.SUBKEY;
import com.dravanix.ui.myControl.ActionCallback;
import com.dravanix.ui.myControl.SlipButton;

class SettingsRefresher implements ActionCallback {
   final StoryActivity activity;

   SettingsRefresher(StoryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCompleted() {
      int sceneId = PrefsUtils.getInt(this.activity.context, PrefsUtils.sceneKey);
      String speakSet = this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKSET.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
      // When the speak-set text is missing for this scene, nothing is updated, including the index
      // re-apply at the end.
      if(speakSet != null) {
         ((TextView)this.activity.settingsView.findViewById(R.id.textView1)).setText(speakSet);
         ((TextView)this.activity.settingsView.findViewById(R.id.textView2)).setText(this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_TURNSET.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
         ((TextView)this.activity.settingsView.findViewById(R.id.textView3)).setText(this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_LANGSET.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
         // The read switch and the turn-page switch each get an on text and an off text from their
         // own sub keys.
         SlipButton button = (SlipButton)this.activity.settingsView.findViewById(R.id.mySlideSwitchread);
         String openText = this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKON.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         String closeText = this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKOFF.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         button.setOpen(openText);
         button.setClose(closeText);
         // Invalidating makes the switch redraw with its new open and close texts.
         button.invalidate();
         button = (SlipButton)this.activity.settingsView.findViewById(R.id.mySlideSwitchturnpage);
         openText = this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_TURNON.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         closeText = this.activity.sceneReader.getValue(SUBKEY.SUBK_STR_TURNOFF.getIntVlue(), sceneId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         button.setOpen(openText);
         button.setClose(closeText);
         button.invalidate();
         int currentIndex = this.activity.flipView.getCurrentIndex();
         this.activity.flipView.setCurrentIndexEX(currentIndex);
      }

   }
}
