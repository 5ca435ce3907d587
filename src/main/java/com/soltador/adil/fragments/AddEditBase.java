/*
 * Abstract base for journal add and edit fragments. It holds the journal being shown and passes it
 * to the subclass's populateView once both the journal and the fragment's view exist, while the
 * other public methods are empty hooks that subclasses may override.
 */
package com.soltador.adil.fragments;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soltador.adil.event.JournalEvent;
import com.soltador.adil.vo.JournalVO;

public abstract class AddEditBase extends Fragment {

	protected JournalVO journal;

	public void updateView() {
		updateView(journal);
	}

	public void updateView(JournalVO journal) {
		this.journal = journal;
		View view = getView();
		// The journal is kept even when this returns early, so a later updateView() with no
		// argument can fill the view once it exists.
		if (view == null || journal == null) {
			return;
		}

		populateView(journal, view);
	}

	protected abstract void populateView(JournalVO journal, View view);

	public void setJournal(JournalVO journal) {
		this.journal = journal;
	}

	public void isFavorites(boolean selected) {

	}

	public void saveJournalData() {

	}

	public void selectDateTime() {

	}

	public void setIsNew(boolean isNew) {

	}

	public void setJournalEvent(JournalEvent journalEvent) {

	}

	public void showLocation(boolean show) {

	}

	public abstract String getTagName();

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
