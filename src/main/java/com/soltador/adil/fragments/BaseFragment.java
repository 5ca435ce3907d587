/*
 * Base fragment that forwards action bar state changes and calendar date requests to an optional
 * RequestAction; with none set, both calls do nothing.
 */
package com.soltador.adil.fragments;

import android.support.v4.app.Fragment;

import com.soltador.adil.adapter.TimelineAdapter;

import java.util.Date;

public class BaseFragment extends Fragment {

	private RequestAction requestAction;

	public void setRequestAction(final RequestAction requestAction) {
		this.requestAction = requestAction;
	}

	

	protected void sendRequestAction(ActionBarBase.State state) {
		if (requestAction != null) {
			requestAction.onRequestAction(state);
		}
	}

	protected void requestCalendarNotes(Date date) {
		if (requestAction != null) {
			// Clears the timeline adapter's shared selected position before the calendar notes for
			// that date are shown.
			TimelineAdapter.selectedPosition = -1;
			requestAction.showCalendarNotes(date);
		}
	}

	public static interface RequestAction {
		public void onRequestAction(ActionBarBase.State state);

		public void showCalendarNotes(Date date);
	}

}
