/*
 * Callback contract for code notified after a journal entry is saved.
 */
package com.soltador.adil.event;

public interface JournalEvent {

	public void onJournalSaved();

}
