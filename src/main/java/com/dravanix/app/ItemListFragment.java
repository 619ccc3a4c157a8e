package com.dravanix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.menu.MenuItemRegistry;
import com.dravanix.ui.myControl.MyListFragment;

/**
 * A list fragment representing a list of Items. List items can be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link StringCallback
 * } interface.
 */
public class ItemListFragment extends MyListFragment {
	/**
	 * A dummy implementation of the {@link StringCallback} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static StringCallback defaultCallbacks = new NoOpStringCallback();

	/**
	 * Zero-based row to normal or pressed icon, in MenuItemRegistry's order; rows outside 0 to 5
	 * fall back to userreg.
	 */
	final int getItemIcon(int id, boolean selected) {
		int res;
		int red = R.drawable.userreg;
		boolean isFinished = MyApplication.getInstance().isFinished();
		switch (id) {
		case 0:
			res = selected ? R.drawable.userreg_press : red;
			break;
		case 1:
			res = selected ? R.drawable.pwd_press : R.drawable.pwd;
			break;
		case 2:
			res = isFinished ? (selected ? R.drawable.app_press : R.drawable.app)
					: (selected ? R.drawable.splan_press : R.drawable.splan);
			break;
		case 3:
			res = isFinished ? (selected ? R.drawable.splan_press : R.drawable.splan)
					: (selected ? R.drawable.monitor_press : R.drawable.monitor);
			break;
		case 4:
			res = selected ? R.drawable.time_press : R.drawable.time;
			break;
		case 5:
			res = selected ? R.drawable.monitor_press : R.drawable.monitor;
			break;
		default:
			res = red;
			break;
		}

		return res;
	}

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private StringCallback callbacks = defaultCallbacks;

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ItemListFragment() {
	}

	/**
	 * INVALID_POSITION unchecks the previously activated row; any other value checks that row. The
	 * value is stored either way.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// position indexes MenuItemRegistry.items directly, so the adapter must list the same
		// items in the same order.
		callbacks.onResult(MenuItemRegistry.items.get(position).itemId);
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof StringCallback)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (StringCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws if the activity started without extras; ControlType 2 leaves the list without an
		// adapter.
		int type = getActivity().getIntent().getExtras().getInt("ControlType");

		if (type != 2) {
			ItemListAdapter adapter = new ItemListAdapter(this,
					R.layout.simple_list_item_activated,
					R.id.image, MenuItemRegistry.items);

			setListAdapter(adapter);
			// Row 0 starts selected, matching the detail fragment the activity adds for id "1".
			adapter.setSelectedIndex(0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Back to the no-op callback so clicks after detaching do not reach the old activity.
		callbacks = defaultCallbacks;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when valid, which is why the restore checks for the key.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState.getInt("activated_position"));
		}
	}
}
