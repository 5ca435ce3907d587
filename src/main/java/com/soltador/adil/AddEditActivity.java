/*
 * Shows one journal entry either read-only or as an editable form, swapping a ViewFragment or
 * EditFragment into one container and rebuilding the action bar and icon buttons to match the
 * mode. The launching intent supplies the mode, a new-entry flag and an entry id. The entry starts
 * as the AppManager journal and, when an id is given, is reloaded from JournalDAO on a background
 * task and pushed into the fragment. Action bar and icon setup branch on the orientation read at
 * creation, because portrait and landscape layouts use different button ids. The static
 * onEditClicked flag records that edit mode was entered from view mode, so back and save return to
 * the view instead of closing.
 */
package com.soltador.adil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.dialog.HelpDialog;
import com.soltador.adil.dialog.ImageViewDialog;
import com.soltador.adil.event.JournalEvent;
import com.soltador.adil.fragments.AddEditBase;
import com.soltador.adil.fragments.EditFragment;
import com.soltador.adil.fragments.ViewFragment;
import com.soltador.adil.pdf.ExportPDF;
import com.soltador.adil.util.DeleteJournal;
import com.soltador.adil.vo.AppBaseActivity;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;

public class AddEditActivity extends AppBaseActivity implements View.OnClickListener, JournalEvent {

	static final String TAG = "AddEditActivity";

	public static final String EDIT_MODE = "edit_mode";
	public static final String VIEW_MODE = "view_mode";

	/**
	 * Intent extra key whose value selects the mode; only EDIT_MODE opens the form, and any other
	 * value, or no extra at all, opens view mode.
	 */
	public static final String MODE = "mode";
	/**
	 * Entry being shown, handed to every fragment built by showView; GetJournal replaces it with
	 * the loaded record and also stores that record in AppManager.
	 */
	private JournalVO journal;

	public static boolean isFirstLaunch = false;

	/**
	 * True while the EditFragment is the content; saved under "isEditMode" so a recreated activity
	 * keeps the mode even if the intent says otherwise.
	 */
	public boolean isEditMode;

	/**
	 * The content fragment
	 */
	private AddEditBase contentFragment;
	/**
	 * Assigned only by the landscape branch of updateIcons, and used by onClick only for the
	 * landscape button ids.
	 */
	private Button favoriteButton;
	private Button locationButton;
	/**
	 * Read once per activity instance; a rotation that recreates the activity reads it again.
	 */
	private int orientation;

	/**
	 * Static, so it is shared by every instance of this activity and outlives any single one.
	 */
	private static boolean onEditClicked = false;

	/**
	 * The intent is parsed before the fragment is chosen, because showView and the bar updates
	 * read isEditMode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addedit);
		orientation = getResources().getConfiguration().orientation;
		final ViewGroup actionBar = (ViewGroup) findViewById(R.id.addEditActionBar);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// In a wider-than-tall window the action bar is limited to a quarter of the width, e.g.
		// 1920 px wide gives 480 px.
		if (dm.widthPixels > dm.heightPixels) {
			ViewGroup.LayoutParams params = actionBar.getLayoutParams();
			params.width = (int) (dm.widthPixels * .25);
			actionBar.setLayoutParams(params);
		}
		boolean isNewNotes = false;
		// An id of 0 means there is no stored entry to load.
		long id = 0l;
		final Intent intent = getIntent();
		if (intent.hasExtra(MODE)) {
			final Bundle extras = intent.getExtras();
			// check the mode
			final String mode = extras.getString(MODE);
			if (mode.equals(EDIT_MODE)) {
				isEditMode = true;
			} else {
				isEditMode = false;
			}
			// check create mode - empty details for notes
			if (extras.containsKey("isNew")) {
				isNewNotes = extras.getBoolean("isNew");
			}
			// if is it edit or view mode - check for note id
			if (extras.containsKey("id")) {
				id = extras.getLong("id");
			}
		} else {
			// default to view mode
			isEditMode = false;
		}
		// get journal vo
		journal = AppManager.getJournal();
		// On a fresh start the fragment is created and added; after recreation the fragment
		// manager has restored it, so only the reference is looked up by the tag of the saved
		// mode.
		if (savedInstanceState == null) {
			showView(isNewNotes);

			if (id != 0) {
				// Started after showView so contentFragment is already set when onPostExecute
				// calls updateView.
				new GetJournal().execute(Long.valueOf(id));
			}
		} else {
			isEditMode = savedInstanceState.getBoolean("isEditMode");
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (isEditMode) {
				contentFragment = (EditFragment) fragmentManager.findFragmentByTag(EditFragment.TAG);
			} else {
				contentFragment = (ViewFragment) fragmentManager.findFragmentByTag(ViewFragment.TAG);
			}
			updateActionBar();
			updateIcons();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded to the current fragment, and skipped when none has been
		// set yet.
		if (contentFragment != null) {
			contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Static resume counter across instances: resumes one to four only count, the fifth shows an
	 * interstitial and resets it to 0.
	 */
	public static int visit = 0;

	@Override
	protected void onResume() {
		super.onResume();
		updateAds();
		if (++visit >= 5) {
			showInterstitial();
			visit = 0 ;
		}
	}

	/**
	 * Purchased or paid builds hide the ad container; others fill it through showAds. Any
	 * exception is printed and ignored.
	 */
	protected void updateAds() {
		try {
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				hideAds();
				return;
			}

			showAds((ViewGroup) findViewById(R.id.adContainer));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exception while hiding, such as from a layout without the container view, is swallowed.
	 */
	protected void hideAds() {
		try {
			((ViewGroup) findViewById(R.id.adContainer)).setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses false for the new-entry flag, so edit mode is titled "Edit Journal".
	 */
	private void updateActionBar() {
		updateActionBar(false);
	}

	/**
	 * Must run after isEditMode is set, since button texts, Done visibility and the title depend
	 * on it.
	 */
	private void updateActionBar(boolean isNew) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			Button mBtnCancel = (Button) findViewById(R.id.btnAddEditCancel);
			Button mBtnDone = (Button) findViewById(R.id.btnAddEditDone);
			// On phones the portrait buttons carry no text.
			if (GALog.IS_SMART_PHONE) {
				mBtnCancel.setText(null);
				mBtnDone.setText(null);
			} else {
				mBtnCancel.setText(isEditMode ? "Cancel" : "Back");
			}
			mBtnCancel.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			mBtnCancel.setOnClickListener(this);

			mBtnDone.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			// Portrait hides Done with INVISIBLE, keeping its space; landscape uses GONE.
			mBtnDone.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
			mBtnDone.setOnClickListener(this);

			final TextView textTitle = (TextView) findViewById(R.id.addEditTitle);
			textTitle.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			if (isEditMode) {
				textTitle.setText(isNew ? "Add Journal" : "Edit Journal");
			} else {
				textTitle.setText("Journal");
			}
		} else {
			Button mBtnCancel = (Button) findViewById(R.id.btn_add_cencel);
			mBtnCancel.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			mBtnCancel.setOnClickListener(this);

			Button mBtnDone = (Button) findViewById(R.id.btn_add_done);
			mBtnDone.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			mBtnDone.setOnClickListener(this);
			if (isEditMode) {
				mBtnDone.setVisibility(View.VISIBLE);
				mBtnCancel.setText("Cancel");
			} else {
				mBtnDone.setVisibility(View.GONE);
				mBtnCancel.setText("Back");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isEditMode", isEditMode);
		super.onSaveInstanceState(outState);
	}

	private void showView() {
		showView(false);
	}

	/**
	 * Reuses the fragment already registered under the current mode's tag or creates one; only the
	 * EditFragment gets this activity as its JournalEvent and the new-entry flag. Both kinds
	 * receive the current journal before replacing the container content.
	 */
	private void showView(boolean isNew) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (isEditMode) {
			contentFragment = (EditFragment) fragmentManager.findFragmentByTag(EditFragment.TAG);
			if (contentFragment == null) {
				contentFragment = new EditFragment();
			}
			contentFragment.setJournalEvent(this);
			contentFragment.setIsNew(isNew);
		} else {
			contentFragment = (ViewFragment) fragmentManager.findFragmentByTag(ViewFragment.TAG);
			if (contentFragment == null) {
				contentFragment = new ViewFragment();
			}
		}
		contentFragment.setJournal(journal);
		Logger.print(contentFragment.getTagName());
		// The fragment's own tag is what onCreate and the next showView look up by.
		fragmentManager.beginTransaction().replace(R.id.addeditFragmentParent, contentFragment, contentFragment.getTagName()).commit();
		updateActionBar(isNew);
		updateIcons();
	}

	/**
	 * Portrait uses image buttons and toggle buttons; landscape uses text buttons whose selected
	 * state and left drawable show favourite and location. Reads journal fields, so journal must
	 * not be null.
	 */
	private void updateIcons() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			ImageButton editButton = (ImageButton) findViewById(R.id.view_edit_btn);
			ImageButton dateButton = (ImageButton) findViewById(R.id.view_date_btn);
			ImageButton deleteButton = (ImageButton) findViewById(R.id.view_delete_btn);
			ImageButton exportButton = (ImageButton) findViewById(R.id.view_export_pdf_btn);
			ImageButton helpButton = (ImageButton) findViewById(R.id.view_help_btn);

			ToggleButton loctionToggle = (ToggleButton) findViewById(R.id.tglAddEditLocation);

			if (isEditMode) {
				editButton.setVisibility(View.GONE);
				dateButton.setVisibility(View.VISIBLE);
				// When places are disabled the toggle is made INVISIBLE, keeping its slot.
				loctionToggle.setVisibility(AppConstants.SHOW_PLACE ? View.VISIBLE : View.INVISIBLE);

				deleteButton.setVisibility(View.GONE);
				exportButton.setVisibility(View.GONE);
				helpButton.setVisibility(View.VISIBLE);

				dateButton.setOnClickListener(this);
				helpButton.setOnClickListener(this);

				// The toggle mirrors journal.showP; changes go to the fragment only and are not
				// written here.
				loctionToggle.setChecked(journal.showP);
				loctionToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						contentFragment.showLocation(isChecked);
					}
				});
			} else {
				editButton.setVisibility(View.VISIBLE);
				dateButton.setVisibility(View.GONE);
				loctionToggle.setVisibility(View.GONE);

				deleteButton.setVisibility(View.VISIBLE);
				// PDF export is offered only in paid or purchased builds.
				if (AppConstants.isPaidVersion || AppConstants.isPurchased) {
					exportButton.setVisibility(View.VISIBLE);
				} else {
					exportButton.setVisibility(View.GONE);
				}
				helpButton.setVisibility(View.GONE);

				editButton.setOnClickListener(this);
				deleteButton.setOnClickListener(this);
				exportButton.setOnClickListener(this);
			}

			ToggleButton favouriteToggle = (ToggleButton) findViewById(R.id.tglAddEditFavourite);
			favouriteToggle.setChecked(journal.isFav);
			favouriteToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// In the form the value goes to the fragment with the rest of the entry; in
					// view mode it is written to the database at once.
					if(isEditMode) {
						contentFragment.isFavorites(isChecked);	
					}else {
						saveFavorite(isChecked);
					}
				}
			});
		} else {
			Button mBtnDate = (Button) findViewById(R.id.btn_add_date);
			Button mBtnEdit = (Button) findViewById(R.id.btn_add_edit_journal);
			favoriteButton = (Button) findViewById(R.id.btn_add_favorite);
			Button mBtnDelete = (Button) findViewById(R.id.btn_add_delete);
			locationButton = (Button) findViewById(R.id.btn_add_location);
			Button mBtnExport = (Button) findViewById(R.id.btn_add_export);

			favoriteButton.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
			favoriteButton.setVisibility(View.VISIBLE);
			favoriteButton.setSelected(journal.isFav);
			favoriteButton.setOnClickListener(this);
			// Filled star when the AppManager journal is a favourite, outline otherwise.
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(AppManager.getJournal().isFav ? R.drawable.menu_star_selected_smal : R.drawable.menu_star_small, 0,
					0, 0);
			if (isEditMode) {
				mBtnDate.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
				mBtnDate.setVisibility(View.VISIBLE);
				mBtnDate.setOnClickListener(this);

				locationButton.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
				locationButton.setVisibility(AppConstants.SHOW_PLACE ? View.VISIBLE : View.INVISIBLE);
				locationButton.setSelected(journal.showP);
				// Phones show "Location", larger screens "Show Location".
				locationButton.setText((GALog.IS_SMART_PHONE ? "" : "Show ") + "Location");
				locationButton.setOnClickListener(this);
				locationButton.setCompoundDrawablesWithIntrinsicBounds(AppManager.getJournal().showP ? R.drawable.menu_location_selected_small
						: R.drawable.menu_location_small, 0, 0, 0);

				mBtnEdit.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
				mBtnExport.setVisibility(View.GONE);
			} else {
				mBtnDate.setVisibility(View.GONE);
				locationButton.setVisibility(View.GONE);

				mBtnEdit.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
				mBtnEdit.setVisibility(View.VISIBLE);
				mBtnEdit.setOnClickListener(this);

				mBtnDelete.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
				mBtnDelete.setVisibility(View.VISIBLE);
				mBtnDelete.setOnClickListener(this);

				mBtnExport.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
				mBtnExport.setVisibility(AppConstants.isPaidVersion || AppConstants.isPurchased ? View.VISIBLE : View.GONE);
				mBtnExport.setOnClickListener(this);
			}
		}
	}

	/**
	 * Loads one entry by id off the UI thread, then on the UI thread makes it the current journal,
	 * updates the fragment and refreshes the icons so the toggles match the loaded values.
	 */
	class GetJournal extends AsyncTask<Long, Void, JournalVO> {

		@Override
		protected JournalVO doInBackground(Long... params) {
			return loadJournal(params);
		}

		@Override
		protected void onPostExecute(JournalVO result) {
			displayJournal(result);
		}

		protected JournalVO loadJournal(Long... params) {
			// params[0] is the id read from the intent in onCreate.
			return JournalDAO.getInstance(AddEditActivity.this).getJournal(params[0]);
		}

		protected void displayJournal(JournalVO result) {
			journal = result;
			AppManager.setJournal(journal);
			contentFragment.updateView(result);
			updateIcons();
		}

	}

	/**
	 * Dispatches on the clicked view's id; each action has a portrait id and a landscape id
	 * sharing one case.
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btnAddEditCancel:
			case R.id.btn_add_cencel:
				// Asks for confirmation only when the form reports changes; otherwise it behaves
				// like back.
				if (contentFragment instanceof EditFragment && ((EditFragment) contentFragment).checkForChanges()) {
					discardConformation();
				} else {
					onBackPressed();
				}
				break;
			case R.id.btnAddEditDone:
			case R.id.btn_add_done:
				// onJournalSaved is the JournalEvent callback this activity registers on the
				// EditFragment in showView.
				contentFragment.saveJournalData();
				break;
			case R.id.btn_add_date:
			case R.id.view_date_btn:
				AppManager.trackEvent("DateChanged");
				contentFragment.selectDateTime();
				break;
			case R.id.btn_add_edit_journal:
			case R.id.view_edit_btn:
				// The flag must change before showView so the EditFragment is built; onEditClicked
				// then marks that back and save return to view mode.
				isEditMode = true;
				showView();
				contentFragment.updateView();
				onEditClicked = true;
				updateIcons();
				break;
			case R.id.btn_add_favorite:
				if(isEditMode) {
					// The icon and the tracking below read journal.isFav after this call; in view
					// mode saveFavorite has already flipped it.
					contentFragment.isFavorites(!journal.isFav);
				} else {
					saveFavorite(!journal.isFav);
				}
				favoriteButton.setCompoundDrawablesWithIntrinsicBounds(journal.isFav ? R.drawable.menu_star_selected_smal : R.drawable.menu_star_small, 0, 0, 0);
				if (journal.isFav) {
					AppManager.trackEvent("Favorite");
				}
				break;
			case R.id.btn_add_location:
				// Flips the field on the current journal and tells the fragment; nothing is
				// written to the database here.
				journal.showP = !journal.showP;
				contentFragment.showLocation(journal.showP);
				locationButton.setCompoundDrawablesWithIntrinsicBounds(journal.showP ? R.drawable.menu_location_selected_small : R.drawable.menu_location_small, 0, 0, 0);
				break;
			case R.id.view_delete_btn:
			case R.id.btn_add_delete:
				deleteJournal();
				break;
			case R.id.view_export_pdf_btn:
			case R.id.btn_add_export:
				// Exports the AppManager journal; progress reports are ignored and completion
				// shows the exporter's message in a dialog.
				ExportPDF pdfGen = ExportPDF.getInstance(this);
				pdfGen.setProgressCallback(new ExportPDF.ExportNotesProgress() {

					@Override
					public void exportProgress(float progress, String message) {
					}

					@Override
					public void exportCompleted(String message) {
						exportPDFAlert(message);
					}
				});
				pdfGen.exportAsPDF(AppManager.getJournal());
				break;
			case R.id.view_help_btn:
				HelpDialog helpDlg = new HelpDialog();
				helpDlg.setType(HelpDialog.HELP2);
				// Shown under HelpDialog.TAG, which onPause uses to find and dismiss it.
				helpDlg.show(getSupportFragmentManager(), HelpDialog.TAG);
				break;
		}
	}

	/**
	 * Offers Save (delegated to the fragment), Discard (back, which may return to view mode) and
	 * Cancel (just closes). The builder theme is chosen by API level: device default light from
	 * 14, the app dialog style from 11, otherwise the plain builder with the dark icon.
	 */
	@TargetApi(14)
	private void discardConformation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert_holo_dark);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, R.style.lightThemeDialog);
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
		}
		builder.setTitle("Discard").setMessage("Are you sure you want to discard the changes?").setPositiveButton(GALog.IS_SMART_PHONE ? "Save" : "Save Changes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				contentFragment.saveJournalData();
			}
		}).setNegativeButton("Discard", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		}).setNeutralButton("Cancel", null).create().show();
	}

	/**
	 * Dismisses a showing help dialog before pausing; errors during the lookup are ignored.
	 */
	@Override
	protected void onPause() {
		try {
			final HelpDialog hDlg = (HelpDialog) getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
			if (hDlg != null)
				hDlg.dismiss();
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Same theme selection as the discard dialog, showing the exporter's completion message.
	 */
	@TargetApi(14)
	private void exportPDFAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.menu_export);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setIcon(R.drawable.menu_export_pressed);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, R.style.lightThemeDialog);
			builder.setIcon(R.drawable.menu_export_pressed);
		}
		builder.setTitle("Export as PDF").setMessage(message).setPositiveButton("Done", null).create().show();
	}

	/**
	 * Yes deletes the current journal through DeleteJournal and finishes the activity; No only
	 * closes the dialog.
	 */
	@TargetApi(14)
	private void deleteJournal() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.menu_delete);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setIcon(R.drawable.menu_delete_pressed);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, R.style.lightThemeDialog);
			builder.setIcon(R.drawable.menu_delete_pressed);
		}
		builder.setTitle(R.string.time_line_dialog_delete_title).setMessage(R.string.time_line_dialog_delete_desc).setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final DeleteJournal deleteEvent = new DeleteJournal(AddEditActivity.this);
				deleteEvent.delete(journal);
				AddEditActivity.this.finish();
			}
		}).setNegativeButton(R.string.common_no, null).create().show();
	}

	/**
	 * Without a prior Edit click the default back handling runs; after one, the screen returns to
	 * view mode instead. The ImageViewDialog drawable is cleared on every back press.
	 */
	@Override
	public void onBackPressed() {
		if(!onEditClicked) {
			onEditClicked = false ;
			super.onBackPressed();
		} else {
			showAsViewMode();
		}
		ImageViewDialog.drawable = null;
	}

	/**
	 * Order matters: the flag is cleared before showView so a ViewFragment is built, then the view
	 * is refreshed, onEditClicked reset and the icons rebuilt for view mode.
	 */
	private void showAsViewMode() {
		isEditMode = false;
		showView();
		contentFragment.updateView();
		onEditClicked = false ;
		updateIcons();
	}

	/**
	 * Entries opened directly in edit mode, new ones included, close after saving; entries reached
	 * through the Edit button go back to view mode.
	 */
	@Override
	public void onJournalSaved() {
		if(!onEditClicked) {
			onEditClicked = false ;
			finish();
		} else {
			showAsViewMode();
		}
	}

	/**
	 * The field is set on the current journal first, so callers reading journal.isFav afterwards
	 * see the new value; the database write runs in the background with no result handled.
	 */
	private void saveFavorite(boolean status) {
		journal.isFav = status;
		new SaveFavourite().execute(journal);
	}

	private class SaveFavourite extends AsyncTask<JournalVO, Void, Void> {

		@Override
		protected Void doInBackground(JournalVO... params) {
			return saveFavourite(params);
		}

		protected Void saveFavourite(JournalVO... params) {
			// Uses a new JournalDAO instance rather than getInstance as GetJournal does.
			new JournalDAO(AddEditActivity.this).updateFavoutire(params[0]);
			return null;
		}
	}
	
}
