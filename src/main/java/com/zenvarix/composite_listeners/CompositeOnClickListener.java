package com.zenvarix.composite_listeners;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class CompositeOnClickListener {

	/**
	 * Static, so registrations are shared by every caller. Buttons and their lists are held weakly
	 * (the button keeps its list as its click listener), so an entry goes with its button.
	 */
	static Map<Button,WeakReference<ClickListenerList>> mListenersMap = Collections.synchronizedMap(new WeakHashMap<Button,WeakReference<ClickListenerList>>());

	/**
	 * A null button throws when the list is installed on it; listeners run in the order added, duplicates
	 * included.
	 */
	public static void addOnClickListener(Button pButton, OnClickListener pListener) {

		WeakReference<ClickListenerList> lReference = mListenersMap.get(pButton);
		ClickListenerList lListListener = lReference == null ? null : lReference.get();
		// Only the first add for a button installs the list; later adds just append.
		if (lListListener == null) {
			lListListener = new ClickListenerList();
			mListenersMap.put(pButton, new WeakReference<ClickListenerList>(lListListener));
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
