/*
 * Lets several check-change listeners share one CompoundButton. The first registration for a
 * button installs a per-button list as that button's listener, and later registrations only append
 * to the list. The list then forwards each change to every listener in the order they were added.
 */
package com.zenvarix.composite_listeners;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class CompositeOnCheckChangeListener {

	/**
	 * Hashtable rejects null keys, so a null button throws on the lookup. Buttons stay strongly
	 * referenced for as long as this object lives.
	 */
	Map<CompoundButton,ClickListenerList> mListenersMap = new Hashtable<CompoundButton,ClickListenerList>();

	public void addOnCheckedChangeListener(
			CompoundButton pButton,
			CompoundButton.OnCheckedChangeListener pListener) {

		ClickListenerList lListListener = mListenersMap.get(pButton);
		if (lListListener == null) {
			lListListener = new ClickListenerList();
			mListenersMap.put(pButton, lListListener);
			// This runs only once per button, so it replaces any listener that was set on the
			// button directly before the first registration.
			pButton.setOnCheckedChangeListener(lListListener);
		}

		lListListener.add(pListener);
	}

	// Forwards each check change to every registered listener.
	static class ClickListenerList extends ArrayList<OnCheckedChangeListener> implements OnCheckedChangeListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			for (OnCheckedChangeListener listener : this) {
		           listener.onCheckedChanged(buttonView, isChecked);
			}
		}
	}
}
