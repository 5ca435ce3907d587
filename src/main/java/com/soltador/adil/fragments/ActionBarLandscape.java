/*
 * Landscape action bar built from a radio group of text tabs plus add and back buttons, all drawn
 * in one condensed typeface. Taps are mapped from view ids to the ActionBarBase action codes and
 * forwarded to the listener set through setOnActionChaned, which must be set before any tap. The
 * chosen tab index is kept in selectedIndex, so a selection requested before the view exists is
 * applied once onCreateView has built it. setState switches between the tab bar and a lone back
 * button.
 */
package com.soltador.adil.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltador.common.util.FontManager;
import com.soltador.journal.diary.adilfree.R;

public class ActionBarLandscape extends ActionBarBase implements View.OnClickListener {

	public static final String TAG = "ActionBarLandscape";

	private Button addButton;
	private RadioGroup iconGroup;
	private RadioButton rdBtnTimeline;
	private RadioButton rdBtnPhoto;
	private RadioButton rdBtnCalendar;
	private RadioButton rdBtnFavourite;
	private RadioButton rdBtnSettings;
	private Button backButton;

	/**
	 * Created on the thread that constructs the fragment and used to defer checking a radio
	 * button.
	 */
	final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.actionbar_land, container, false);
		addButton = (Button) root.findViewById(R.id.action_add_note);
		addButton.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		addButton.setOnClickListener(this);
		backButton = (Button) root.findViewById(R.id.action_back);
		backButton.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		backButton.setOnClickListener(this);

		iconGroup = (RadioGroup) root.findViewById(R.id.radioGroup);

		rdBtnTimeline = (RadioButton) root.findViewById(R.id.btn_timeline);
		rdBtnTimeline.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		rdBtnTimeline.setOnClickListener(this);

		rdBtnPhoto = (RadioButton) root.findViewById(R.id.btn_photo);
		rdBtnPhoto.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		rdBtnPhoto.setOnClickListener(this);

		rdBtnCalendar = (RadioButton) root.findViewById(R.id.btn_calendar);
		rdBtnCalendar.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		rdBtnCalendar.setOnClickListener(this);

		rdBtnFavourite = (RadioButton) root.findViewById(R.id.btn_favorite);
		rdBtnFavourite.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		rdBtnFavourite.setOnClickListener(this);

		rdBtnSettings = (RadioButton) root.findViewById(R.id.btn_settings);
		rdBtnSettings.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		rdBtnSettings.setOnClickListener(this);

		// Re-applies the index recorded by any earlier setSelection call, or 0 (the timeline tab)
		// if none was made.
		setSelection(selectedIndex);
		return root;
	}

	private int selectedIndex;

	@Override
	public void setSelection(final int index) {
		// Stored first so onCreateView can re-apply it if the buttons do not exist yet.
		selectedIndex = index;

		// The check runs 150 ms later on the handler; an index outside 0 to 4 checks nothing, and
		// any exception, such as a button still being null, is caught and dropped.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					switch (index) {
					case 0:
						rdBtnTimeline.setChecked(true);
						break;
					case 1:
						rdBtnPhoto.setChecked(true);
						break;
					case 2:
						rdBtnCalendar.setChecked(true);
						break;
					case 3:
						rdBtnFavourite.setChecked(true);
						break;
					case 4:
						rdBtnSettings.setChecked(true);
						break;
					}
				} catch (Exception e) {
				}

			}
		}, 150);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_add_note:
			actionChangedListener.onActionChanges(v, ADD_JOURNAL);
			break;
		case R.id.action_back:
			// Lets the activity handle back navigation, then returns the bar to its tab layout.
			getActivity().onBackPressed();
			setState(State.NORMAL);
			break;
		case R.id.btn_calendar:
			actionChangedListener.onActionChanges(v, SHOW_CALENDAR);
			break;
		case R.id.btn_favorite:
			actionChangedListener.onActionChanges(v, SHOW_FAVOURITE);
			break;
		case R.id.btn_photo:
			actionChangedListener.onActionChanges(v, SHOW_PHOTO);
			break;
		case R.id.btn_settings:
			actionChangedListener.onActionChanges(v, SHOW_SETTINGS);
			break;
		case R.id.btn_timeline:
			actionChangedListener.onActionChanges(v, SHOW_TIMELINE);
			break;
		}
	}

	@Override
	public void setState(State state) {
		super.setState(state);
		// Needs onCreateView to have run, since the buttons are dereferenced; SAVE falls to
		// default and leaves visibility unchanged, though super still records the state.
		switch (state) {
		case NORMAL:
			addButton.setVisibility(View.VISIBLE);
			iconGroup.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			break;
		case BACK:
			addButton.setVisibility(View.GONE);
			iconGroup.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

}
