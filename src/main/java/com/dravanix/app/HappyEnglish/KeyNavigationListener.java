/*
 * Moves the word-list selection by D-pad over pages of 10 words, laid out as two rows of 5. Page
 * keys change pages, center or enter opens the selected item, and back closes the panel. Every
 * event returns true, including ACTION_UP and unhandled keys, so all of them are consumed here.
 */
package com.dravanix.app.HappyEnglish;

import android.view.KeyEvent;
import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.ImageUtils;

/**
 * Keyboard navigation handler
 */
class KeyNavigationListener implements View.OnKeyListener {
    final TheGJYB owner;

    KeyNavigationListener(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Right past a row end jumps to the same row of the next page: selected 4 goes to 10
            // and 9 goes to 15; if that index is not below totalWords, the selection stays put.
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                int pos = owner.wordListAdapter.selectedIndex + 1;
                if (((0 != pos) && (0 == pos % 5))) {
                    if ((pos + 5) >= owner.totalWords) return true;
                    pos = pos + 5;
                }
                if (pos < owner.totalWords)
                    owner.wordListAdapter.setSelectedWord(pos);
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                // Left mirrors this: 10 goes to 4 and 15 goes to 9, while 5 would go to -1 and
                // stays. From 0, pos is -1 and Java's -1 % 5 is -1, so the bounds check below
                // blocks the move.
                int pos = owner.wordListAdapter.selectedIndex - 1;
                if (((0 != pos) && (4 == pos % 5))) {
                    if ((pos - 5) < 0) return true;
                    pos = pos - 5;
                }
                if (pos >= 0)
                    owner.wordListAdapter.setSelectedWord(pos);
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                // Up and down stay within the current page: from 7, up gives 2; from 12, up would
                // give 7, which is below page start 10, so nothing moves.
                int pos = owner.wordListAdapter.selectedIndex - 5;
                if (pos >= (owner.wordListAdapter.selectedIndex / 10 * 10))
                    owner.wordListAdapter.setSelectedWord(pos);
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                int pos = owner.wordListAdapter.selectedIndex + 5;
                // Example: from 2, down gives 7; from 7, down would give 12, which is not below
                // 10, so nothing moves.
                if ((pos < (owner.wordListAdapter.selectedIndex / 10 * 10 + 10)) && (pos < owner.totalWords))
                    owner.wordListAdapter.setSelectedWord(pos);
            } else if (KeyEvent.KEYCODE_PAGE_DOWN == keyCode) {
                // Clamped to the last page, then selects that page's first word.
                int page = owner.viewPager.getCurrentItem() + 1;
                if (page >= owner.wordListAdapter.pageCount)
                    page = owner.wordListAdapter.pageCount - 1;
                owner.wordListAdapter.setSelectedWord(page * 10);
            } else if (KeyEvent.KEYCODE_PAGE_UP == keyCode) {
                int page = owner.viewPager.getCurrentItem() - 1;
                if (page < 0) page = 0;
                owner.wordListAdapter.setSelectedWord(page * 10);
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                if (ImageUtils.isRapidClick(1000)) return true;
                // Uses the same 20000 + index id as ItemClickListener; it is null when no such
                // view is currently in the pager.
                View item = owner.viewPager.findViewById(20000 + owner.wordListAdapter.selectedIndex);
                if (item != null) {
                    item.performClick();
                    owner.findViewById(R.id.vNextStep).requestFocus();
                }
            } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                owner.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);
                owner.findViewById(R.id.vMulu).requestFocus();
            }
        }
        return true;
    }
}
