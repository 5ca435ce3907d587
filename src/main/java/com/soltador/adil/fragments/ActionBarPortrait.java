/*
 * Portrait action bar built from image buttons: five tabs inside a LinearLayout plus add, help and
 * back buttons. Taps are mapped from view ids to ActionBarBase action codes and sent to the
 * listener, and a tab tap is forwarded only when it changes the current tab. Tab highlighting uses
 * each view's selected flag, and resetSelection clears all five before one is set, so at most one
 * tab is highlighted. On phones smaller icons and wrap-content widths are used, and setState
 * toggles between the full bar and a lone back button.
 */
package com.soltador.adil.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class ActionBarPortrait extends ActionBarBase implements View.OnClickListener {
	public static final String TAG = "ActionBarPortrait";

	private ImageButton timeLineBtn;
	private ImageButton photoBtn;
	private ImageButton calendarBtn;
	private ImageButton favoriteBtn;
	private ImageButton settingsBtn;
	private ImageButton addBtn;
	private ImageButton helpBtn;
	private ImageButton backBtn;

	private int selectedIndex;

	private LinearLayout iconGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.actionbar_port, container, false);

		addBtn = (ImageButton) root.findViewById(R.id.btnAddUpdate);
		addBtn.setOnClickListener(this);

		helpBtn = (ImageButton) root.findViewById(R.id.btnHelp);
		helpBtn.setOnClickListener(this);

		iconGroup = (LinearLayout) root.findViewById(R.id.radioGroup);

		timeLineBtn = (ImageButton) root.findViewById(R.id.btn_timeline);
		// Marked selected at once, though setSelection at the end of onCreateView clears this and
		// re-applies selectedIndex.
		timeLineBtn.setSelected(true);
		timeLineBtn.setOnClickListener(this);

		photoBtn = (ImageButton) root.findViewById(R.id.btn_photo);
		photoBtn.setOnClickListener(this);

		calendarBtn = (ImageButton) root.findViewById(R.id.btn_calendar);
		calendarBtn.setOnClickListener(this);

		favoriteBtn = (ImageButton) root.findViewById(R.id.btn_favorite);
		favoriteBtn.setOnClickListener(this);

		settingsBtn = (ImageButton) root.findViewById(R.id.btn_settings);
		settingsBtn.setOnClickListener(this);

		backBtn = (ImageButton) root.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		// Hidden at creation so the bar starts in its NORMAL layout; setState(BACK) reveals it.
		backBtn.setVisibility(View.GONE);
		
		// On phones every button except back gets a smaller icon, and the add, help and back
		// widths become wrap-content; the casts require each of those three buttons to sit in a
		// FrameLayout.
		if(GALog.IS_SMART_PHONE) {			
			addBtn.setImageResource(R.drawable.menu_add_small);

			timeLineBtn.setImageResource(R.drawable.menu_timeline_small);
			photoBtn.setImageResource(R.drawable.menu_photos_small);
			calendarBtn.setImageResource(R.drawable.menu_calendar_small);

			favoriteBtn.setImageResource(R.drawable.menu_favorite_small);
			settingsBtn.setImageResource(R.drawable.menu_settings_small);
			
			helpBtn.setImageResource(R.drawable.menu_help_small);
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addBtn.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			params = (FrameLayout.LayoutParams) helpBtn.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			params = (FrameLayout.LayoutParams) backBtn.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		// Applies the index stored by an earlier setSelection, or 0 (timeline) by default.
		setSelection(selectedIndex);
		return root;
	}

	@Override
	public void setSelection(final int index) {
		// Saved before any view is touched so a call made before onCreateView is not lost: the
		// buttons are still null then, resetSelection throws, and the catch discards the error
		// until onCreateView re-applies the index. An index outside 0 to 4 leaves every tab
		// cleared.
		selectedIndex = index;
		try {
			resetSelection();
			switch (index) {
			case 0:
				timeLineBtn.setSelected(true);
				break;
			case 1:
				photoBtn.setSelected(true);
				break;
			case 2:
				calendarBtn.setSelected(true);
				break;
			case 3:
				favoriteBtn.setSelected(true);
				break;
			case 4:
				settingsBtn.setSelected(true);
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddUpdate:
			actionChangedListener.onActionChanges(v, ADD_JOURNAL);
			break;
		case R.id.btnHelp:
			actionChangedListener.onActionChanges(v, SHOW_HELP);
			break;
		case R.id.btn_back:
			// Delegates to the activity's back handling, then restores the tab layout.
			getActivity().onBackPressed();
			setState(State.NORMAL);
			break;
		case R.id.btn_timeline:
			// Re-tapping the current tab does nothing; otherwise the highlight moves here and the
			// listener is told. Example: with photo selected, tapping timeline clears photo,
			// selects timeline and sends SHOW_TIMELINE.
			if (!timeLineBtn.isSelected()) {
				resetSelection();
				timeLineBtn.setSelected(true);
				actionChangedListener.onActionChanges(v, SHOW_TIMELINE);
			}
			break;
		case R.id.btn_photo:
			if (!photoBtn.isSelected()) {
				resetSelection();
				photoBtn.setSelected(true);
				actionChangedListener.onActionChanges(v, SHOW_PHOTO);
			}
			break;
		case R.id.btn_calendar:
			if (!calendarBtn.isSelected()) {
				resetSelection();
				calendarBtn.setSelected(true);
				actionChangedListener.onActionChanges(v, SHOW_CALENDAR);
			}
			break;
		case R.id.btn_favorite:
			if (!favoriteBtn.isSelected()) {
				resetSelection();
				favoriteBtn.setSelected(true);
				actionChangedListener.onActionChanges(v, SHOW_FAVOURITE);
			}
			break;
		case R.id.btn_settings:
			if (!settingsBtn.isSelected()) {
				resetSelection();
				settingsBtn.setSelected(true);
				actionChangedListener.onActionChanges(v, SHOW_SETTINGS);
			}
			break;
		}
	}

	/**
	 * Clears the highlight on the five tabs only; add, help and back are left as they are.
	 */
	private void resetSelection() {

		timeLineBtn.setSelected(false);
		photoBtn.setSelected(false);
		calendarBtn.setSelected(false);
		favoriteBtn.setSelected(false);
		settingsBtn.setSelected(false);

	}

	@Override
	public void setState(State state) {
		super.setState(state);
		// Needs the views from onCreateView; SAVE changes no visibility, though super still
		// records it.
		switch (state) {
		case NORMAL:
			addBtn.setVisibility(View.VISIBLE);
			helpBtn.setVisibility(View.VISIBLE);
			iconGroup.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
			break;
		case BACK:
			addBtn.setVisibility(View.GONE);
			helpBtn.setVisibility(View.GONE);
			iconGroup.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

}
