package com.zenvarix.composite_listeners;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class CompositeOnClickListener {

	/**
	 * Static, so registrations are shared by every caller and kept for the life of the process.
	 */
	static Map<Button,ClickListenerList> mListenersMap = new Hashtable<Button,ClickListenerList>();

	/**
	 * A null button throws from the Hashtable lookup; listeners run in the order added, duplicates
	 * included.
	 */
	public static void addOnClickListener(Button pButton, OnClickListener pListener) {

		ClickListenerList lListListener = mListenersMap.get(pButton);
		// Only the first add for a button installs the list; later adds just append.
		if (lListListener == null) {
			lListListener = new ClickListenerList();
			mListenersMap.put(pButton, lListListener);
			pButton.setOnClickListener(lListListener);
		}

		lListListener.add(pListener);
	}

	// Forwards each click to every registered listener.
	static class ClickListenerList extends ArrayList<OnClickListener> implements OnClickListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(View v) {
			for (OnClickListener listener : this) {
		           listener.onClick(v);
			}
		}
	}
}
