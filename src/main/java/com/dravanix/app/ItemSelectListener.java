/*
 * Handles a tap in the module list. It plays a click sound through the hosting ItemListActivity,
 * marks the tapped position as selected and redraws the list, then keeps the row's tag as the
 * owner's moduleName.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dravanix.R;
import com.dravanix.ui.adapter.ModuleSelectAdapter;

class ItemSelectListener implements AdapterView.OnItemClickListener {
    private final ModuleSelectAdapter adapter;
    final ItemDetailFragment owner;

    ItemSelectListener(ItemDetailFragment itemDetailFragment, ModuleSelectAdapter moduleSelectAdapter) {
        this.owner = itemDetailFragment;
        this.adapter = moduleSelectAdapter;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ItemListActivity) this.owner.context).playSound(R.raw.clickselect, 0);
        this.adapter.setSelectedPosition(position);
        this.adapter.notifyDataSetChanged();
        // Each row must be a LinearLayout whose txt child holds a String tag.
        // PopupConfirmClickListener later copies that tag, not the shown text.
        this.owner.moduleName = (String) ((LinearLayout) view).findViewById(R.id.txt).getTag();
    }
}
