/*
 * Shared base for the action bar fragments: it defines the action codes passed to the listener,
 * the NORMAL, BACK and SAVE display states, and the single listener slot that subclasses call when
 * a button is tapped.
 */
package com.soltador.adil.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

public class ActionBarBase extends Fragment {
	public static final int ADD_JOURNAL = 300;
	public static final int SHOW_TIMELINE = 301;
	public static final int SHOW_PHOTO = 302;
	public static final int SHOW_CALENDAR = 303;
	public static final int SHOW_FAVOURITE = 304;
	public static final int SHOW_SETTINGS = 305;
	public static final int SHOW_HELP = 306;

	public static enum State {
		NORMAL, BACK, SAVE
	}

	protected State state;
	protected OnActionChanged actionChangedListener;

	public void setOnActionChaned(final OnActionChanged actionChangedListener) {
		this.actionChangedListener = actionChangedListener;
	}

	public void setSelection(int index) {
		// to be overridden by child class

	}

	public interface OnActionChanged {
		public void onActionChanges(View button, int action);
	}

	/**
	 * Only records the state; subclasses override it to change which buttons are visible.
	 */
	public void setState(final State state) {
		this.state = state;
	}
}
