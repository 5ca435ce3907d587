/*
 * A settings screen that mirrors the location, weather and temperature-unit preferences into
 * static AppConstants fields and saves them through CommonPref, and that starts PDF export, cloud
 * backup or restore, and adding or removing a password. For backup or restore, Backup or Restore
 * sets a mode, then Dropbox or Box opens a confirmation popup typed by that mode. Proceeding calls
 * doOperation, which locks the screen orientation and runs an IDataProxy whose ProgressListener
 * drives a progress dialog and then a result dialog. The result dialog's button unlocks
 * orientation. When the view is rebuilt, listeners are reattached to any popups found by tag and
 * to a dataProxy still held by this instance.
 */
package com.soltador.adil.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltador.adil.AppConstants;
import com.soltador.adil.AppManager;
import com.soltador.adil.MainActivity;
import com.soltador.adil.dialog.CommonDialog;
import com.soltador.adil.dialog.ConformationPopup;
import com.soltador.adil.dialog.PasswordDialog;
import com.soltador.adil.pdf.ExportPDF;
import com.soltador.adil.proxy.BackupProxy;
import com.soltador.adil.proxy.IDataProxy;
import com.soltador.adil.proxy.RestoreProxy;
import com.soltador.adil.util.CommonPref;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;
import com.soltador.promo.dialog.CrossPromoDialog;

public class SettingsFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		PasswordFragment.OnPasswordEntered {

	public static final String TAG = SettingsFragment.class.getSimpleName();
	private ToggleButton tglPassword;
	private ViewGroup tempDisableLayout;
	private RadioButton rdBtnCelsius, rdBtnFarenheit;
	private ViewGroup agentLayout;
	/**
	 * Kept opposite to each other by the two setters. Both start false, so tapping Dropbox or Box
	 * before Backup or Restore produces a restore type, since isBackup is false.
	 */
	boolean isBackup, isRestore;
	/**
	 * Set in doOperation and cleared by cleanDataProxy once an operation finishes. While set, it
	 * receives onResume and onActivityResult.
	 */
	private IDataProxy dataProxy;
	private PasswordDialog passwordDialog;

	public SettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);

		agentLayout = (ViewGroup) view.findViewById(R.id.set_agent_layout);
		// Stays hidden until Backup or Restore is tapped. onBackPressed hides it again.
		agentLayout.setVisibility(View.GONE);

		final ToggleButton tglLocation = (ToggleButton) view
				.findViewById(R.id.setTglLocation);
		// The value is set before the listener is attached, so the initial state does not call
		// onCheckedChanged or write preferences.
		tglLocation.setChecked(AppConstants.SHOW_PLACE);
		tglLocation.setOnCheckedChangeListener(this);

		final ToggleButton tglWeather = (ToggleButton) view
				.findViewById(R.id.setTglWeather);
		tglWeather.setChecked(AppConstants.SHOW_WEATHER);
		tglWeather.setOnCheckedChangeListener(this);

		tglPassword = (ToggleButton) view.findViewById(R.id.setTglPwd);
		tglPassword.setChecked(AppConstants.IS_PASSWORD_PROTECTED);
		// The stored preference overrides the AppConstants value set just above. The password
		// toggle uses a click listener, not a checked-change listener, so neither call opens the
		// password dialog.
		tglPassword.setChecked(CommonPref.getBoolean(getActivity(),
				"IS_PASSWORD_PROTECTED", false));
		tglPassword.setOnClickListener(this);

		rdBtnCelsius = (RadioButton) view.findViewById(R.id.setRdbtnCelsius);
		// Here the listener is attached before setChecked. Checking the current unit therefore
		// fires onCheckedChanged, which saves preferences and applies the same shadows that are
		// set below.
		rdBtnCelsius.setOnCheckedChangeListener(this);
		// The unit choice can only be changed while weather is shown. onCheckedChanged updates
		// this when the weather toggle changes.
		rdBtnCelsius.setClickable(AppConstants.SHOW_WEATHER);
		rdBtnCelsius.setChecked(AppConstants.WEATHER_UNIT == AppConstants.WeatherUnit.CELSIUS);

		rdBtnFarenheit = (RadioButton) view
				.findViewById(R.id.setRdbtnFarenheit);
		rdBtnFarenheit.setOnCheckedChangeListener(this);
		rdBtnFarenheit.setClickable(AppConstants.SHOW_WEATHER);
		rdBtnFarenheit.setChecked(AppConstants.WEATHER_UNIT == AppConstants.WeatherUnit.FARENHEIT);

		// The checked unit gets a black shadow offset upward. The other unit gets a white shadow
		// offset downward.
		if (rdBtnCelsius.isChecked()) {
			rdBtnCelsius
					.setShadowLayer(1, 0, -1, Color.BLACK);
			rdBtnFarenheit
					.setShadowLayer(1, 1, 1, Color.WHITE);
		} else {
			rdBtnCelsius
					.setShadowLayer(1, 1, 1, Color.WHITE);
			rdBtnFarenheit
					.setShadowLayer(1, 0, -1, Color.BLACK);
		}

		tempDisableLayout = (ViewGroup) view
				.findViewById(R.id.setTempDisableLayout);
		// Visible only while weather is off. The weather case in onCheckedChanged keeps it in step
		// with the toggle.
		tempDisableLayout
				.setVisibility(!AppConstants.SHOW_WEATHER ? View.VISIBLE
						: View.GONE);
		View btn = view.findViewById(R.id.setExportPDF);
		btn.setOnClickListener(this);

		btn = view.findViewById(R.id.setBackup);
		btn.setOnClickListener(this);

		btn = view.findViewById(R.id.setRestore);
		btn.setOnClickListener(this);

		btn = view.findViewById(R.id.setDropBox);
		btn.setOnClickListener(this);

		btn = view.findViewById(R.id.setBox);
		btn.setOnClickListener(this);

		final ImageButton promoBtn = (ImageButton) view
				.findViewById(R.id.soltadorBtn);
		promoBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.tween));
		promoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CrossPromoDialog(getActivity()).show();
			}
		});
		// check if dialogfragment is active
		try {
			// A popup restored by the fragment manager after recreation no longer has a listener.
			// It is found by the "pdf" tag used in onClick and given pdfProceedListener again. Any
			// failure is ignored.
			ConformationPopup popup = (ConformationPopup) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							ConformationPopup.TAG + "pdf");
			if (popup != null) {
				popup.setOnProceedListener(pdfProceedListener);
			}
		} catch (Exception e) {
		}

		try {
			// This plain tag is the one showConformationPopup uses for the Dropbox and Box popups.
			ConformationPopup popup = (ConformationPopup) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							ConformationPopup.TAG);
			if (popup != null) {
				popup.setOnProceedListener(new ConformationPopup.OnProceedListener() {

					@Override
					public void onProceed(ConformationPopup.Type type) {
						doOperation(type);
					}
				});
			}
		} catch (Exception e) {
		}

		try {
			if (dataProxy != null) {
				// Binds the running operation's callbacks to this fragment instance's dialogs.
				dataProxy.setProgressListener(new ProgressListener());
			}
		} catch (Exception e) {
		}

		return view;
	}

	/**
	 * All three values are written on every change, and commit writes them before returning.
	 */
	private void savePreferences() {
		CommonPref.getPrefEditor(getActivity())
				.putBoolean("SHOW_PLACE",
						AppConstants.SHOW_PLACE)
				.putBoolean("SHOW_WEATHER",
						AppConstants.SHOW_WEATHER)
				.putString("WEATHER_UNIT",
						AppConstants.WEATHER_UNIT.text).commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The unit cases act only for the button that became checked, so an unchecked callback
		// does not save or restyle anything.
		switch (buttonView.getId()) {
		case R.id.setTglLocation:
			AppConstants.SHOW_PLACE = isChecked;
			savePreferences();
			break;
		case R.id.setTglWeather:
			tempDisableLayout
					.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			rdBtnCelsius.setClickable(isChecked);
			rdBtnFarenheit.setClickable(isChecked);
			AppConstants.SHOW_WEATHER = isChecked;
			savePreferences();
			break;
		case R.id.setRdbtnCelsius:
			if (isChecked) {
				AppConstants.WEATHER_UNIT = AppConstants.WeatherUnit.CELSIUS;
				savePreferences();
				rdBtnCelsius.setShadowLayer(1, 0, -1, Color.BLACK);
				rdBtnFarenheit.setShadowLayer(1, 1, 1,
						Color.WHITE);
			}
			break;
		case R.id.setRdbtnFarenheit:
			if (isChecked) {
				AppConstants.WEATHER_UNIT = AppConstants.WeatherUnit.FARENHEIT;
				savePreferences();
				rdBtnCelsius.setShadowLayer(1, 1, 1,
						Color.WHITE);
				rdBtnFarenheit.setShadowLayer(1, 0, -1, Color.BLACK);
			}

			break;
		}
	}

	@Override
	public void passwordStatus(boolean success, boolean passwordProtected) {
		
		if(success){
			// After a recreation the shown dialog is a new instance, so it is looked up by its tag.
			passwordDialog = (PasswordDialog) getActivity().getSupportFragmentManager().findFragmentByTag(PasswordDialog.TAG);
			if(passwordDialog != null){
				passwordDialog.dismiss();
			}
		}		
		// Runs whether or not the password step succeeded. It sets the toggle to the protection
		// state reported by the password flow, undoing the visual revert done in onClick.
		tglPassword.setChecked(passwordProtected);
	}

	/**
	 * Both setters keep exactly one mode flag true.
	 */
	private void setBackupMode(boolean isBackup) {
		this.isBackup = isBackup;
		this.isRestore = !isBackup;
	}

	private void setRestoreMode(boolean isRestore) {
		this.isBackup = !isRestore;
		this.isRestore = isRestore;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setExportPDF:
			// PDF export, backup and restore need a purchase or the paid version. Otherwise
			// MainActivity's purchase dialog is shown.
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				// show conformation dialog
				ConformationPopup popup = new ConformationPopup();
				popup.setType(ConformationPopup.Type.EXPORT_PDF);
				popup.setOnProceedListener(pdfProceedListener);
				// This tag must match the lookup in onCreateView that reattaches
				// pdfProceedListener.
				popup.show(getActivity().getSupportFragmentManager(),
						ConformationPopup.TAG + "pdf");
			} else {
				((MainActivity) getActivity()).showIapDialog();
			}

			break;
		case R.id.setBackup:
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				agentLayout.setVisibility(View.VISIBLE);
				((TextView) agentLayout.findViewById(R.id.back_res_title))
						.setText("Backup");
				sendRequestAction(ActionBarBase.State.BACK);
				setBackupMode(true);
			} else {
				((MainActivity) getActivity()).showIapDialog();
			}

			break;
		case R.id.setRestore:
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				agentLayout.setVisibility(View.VISIBLE);
				((TextView) agentLayout.findViewById(R.id.back_res_title))
						.setText("Restore");
				sendRequestAction(ActionBarBase.State.BACK);
				setRestoreMode(true);
			} else {
				((MainActivity) getActivity()).showIapDialog();
			}

			break;
		case R.id.setDropBox:
			showConformationPopup(false);
			AppManager.trackEvent("Dropbox");
			break;
		case R.id.setBox:
			showConformationPopup(true);
			AppManager.trackEvent("Box");
			break;
		case R.id.setTglPwd:

			// Reuses a dialog already registered under PasswordDialog.TAG, so no second instance
			// is created.
			passwordDialog = (PasswordDialog) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							PasswordDialog.TAG);
			if (passwordDialog == null) {
				passwordDialog = new PasswordDialog();

			}
			// By this point the click has already flipped the toggle. Checked means the user wants
			// protection (ADD), and unchecked means REMOVE.
			passwordDialog
					.setState(tglPassword.isChecked() ? PasswordFragment.State.ADD
							: PasswordFragment.State.REMOVE);
			passwordDialog.setOnPasswordEntered(this);
			passwordDialog.show(getActivity().getSupportFragmentManager(),
					PasswordDialog.TAG);
			// Puts the toggle back to its previous state until passwordStatus reports the real
			// result.
			tglPassword.setChecked(!tglPassword.isChecked());
			AppManager.trackEvent("Password");
			//prevent double click
			tglPassword.setEnabled(false);
			// Re-enables the toggle 1000 ms later.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					tglPassword.setEnabled(true);
				}
			}, 1000);

			break;
		}
	}

	/**
	 * The type comes from the two flags. For example, isBox true with isBackup false gives
	 * BOX_RESTORE, and isBox false with isBackup true gives DROPBOX_BACKUP.
	 */
	private void showConformationPopup(boolean isBox) {
		ConformationPopup popup = new ConformationPopup();
		if (isBox) {
			popup.setType(isBackup ? ConformationPopup.Type.BOX_BACKUP
					: ConformationPopup.Type.BOX_RESTORE);
		} else {
			popup.setType(isBackup ? ConformationPopup.Type.DROPBOX_BACKUP
					: ConformationPopup.Type.DROPBOX_RESTORE);
		}
		popup.setOnProceedListener(new ConformationPopup.OnProceedListener() {

			@Override
			public void onProceed(ConformationPopup.Type type) {
				doOperation(type);
			}
		});
		popup.show(getActivity().getSupportFragmentManager(),
				ConformationPopup.TAG);
	}

	/**
	 * Orientation is locked first. It is released only when the user taps the result dialog's
	 * button. Any type other than the four cloud types just clears dataProxy.
	 */
	private void doOperation(ConformationPopup.Type type) {
		// Activity cannot rotate
		lockOrientation();

		switch (type) {
		case DROPBOX_BACKUP:
			// Each case sets a new ProgressListener before starting, so progress and finish
			// callbacks reach this fragment.
			dataProxy = BackupProxy.getInstance(getActivity());
			dataProxy.setProgressListener(new ProgressListener());
			dataProxy.doDropboxBackup();
			AppManager.trackEvent("Backup/Dropbox", "Backup", "Agent",
					"Dropbox");
			break;
		case BOX_BACKUP:
			dataProxy = BackupProxy.getInstance(getActivity());
			dataProxy.setProgressListener(new ProgressListener());
			dataProxy.doBoxBackup();
			AppManager.trackEvent("Backup/Box", "Backup", "Agent", "Box");
			break;
		case DROPBOX_RESTORE:
			dataProxy = RestoreProxy.getInstance(getActivity());
			dataProxy.setProgressListener(new ProgressListener());
			dataProxy.doDropboxRestore();
			AppManager.trackEvent("Restore/Dropbox", "Restore", "Agent",
					"Dropbox");
			break;
		case BOX_RESTORE:
			dataProxy = RestoreProxy.getInstance(getActivity());
			dataProxy.setProgressListener(new ProgressListener());
			dataProxy.doBoxRestore();
			AppManager.trackEvent("Restore/Box", "Restore", "Agent", "Box");
			break;
		default:
			dataProxy = null;
			break;
		}
	}

	/**
	 * Called from both finish callbacks. Exceptions from dispose are swallowed.
	 */
	private void cleanDataProxy() {
		try {
			if (dataProxy != null)
				dataProxy.dispose();

			dataProxy = null;
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the resume on to a running operation so it can continue.
		if (dataProxy != null)
			dataProxy.onResume();

	}

	/**
	 * Its methods may be called off the UI thread, which showProgressDialog and showSimpleDialog
	 * handle by posting to the UI thread.
	 */
	private class ProgressListener implements IDataProxy.OnProgressListener {

		@Override
		public void onProgress(float progress, String message) {
			showProgressDialog(progress, message);
		}

		@Override
		public void onBackupFinished(boolean success, IDataProxy.DataService service,
				String message) {
			dismissProgressDialog();
			// A success shows a fixed message. A failure shows the proxy's own message.
			if (success)
				showSimpleDialog("Backup Finished", "Done");
			else
				showSimpleDialog(message, "OK");

			// The progress dialog is dismissed before the result dialog appears.
			cleanDataProxy();
		}

		@Override
		public void onRestoreFinished(boolean success, IDataProxy.DataService service,
				String message) {
			dismissProgressDialog();
			if (success)
				showSimpleDialog("Restore Finished", "Done");
			else
				showSimpleDialog(message, "OK");

			cleanDataProxy();
		}

	}

	/**
	 * Returns true when it consumed the back press by hiding the agent layout. Otherwise it
	 * returns false.
	 */
	public boolean onBackPressed() {
		if (agentLayout.getVisibility() == View.VISIBLE) {
			agentLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Created on the first progress update of an operation and set to null on dismiss, so the next
	 * operation creates a new one.
	 */
	private CommonDialog progressDialog;

	private void showSimpleDialog(final String message,
			final String buttonMessage) {
		// Posted to the UI thread because callers may run on another thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final CommonDialog dialog = new CommonDialog();
				dialog.setCancelable(false);
				dialog.setMessage(message);
				dialog.setPositiveButton(buttonMessage, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Releases the lock set by lockOrientation, whether the result came from a
						// cloud operation or from the PDF export.
						unlockOrientation();
						try {

							// After recreation the visible dialog may be a different instance from
							// the one captured here, so the one under CommonDialog.TAG is
							// dismissed as well.
							CommonDialog shownDialog = (CommonDialog) getActivity()
									.getSupportFragmentManager()
									.findFragmentByTag(CommonDialog.TAG);
							if (shownDialog != null) {
								shownDialog.dismiss();
							}
							if (dialog != null)
								dialog.dismiss();
						} catch (Exception ex) {
						}

						// Needed for PDF export, whose completion callback does not dismiss the
						// progress dialog.
						dismissProgressDialog();
					}
				});
				dialog.show(getActivity().getSupportFragmentManager());
			}
		});
	}

	private void showProgressDialog(final float progress, final String message) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Only the first update creates and shows the dialog under the "ProgressDialog"
				// tag. Later updates change only its message and progress.
				if (progressDialog == null) {
					progressDialog = new CommonDialog();
					progressDialog.setCancelable(false);
					progressDialog.show(getActivity()
							.getSupportFragmentManager(), "ProgressDialog");
				}
				try {
					progressDialog.setMessage(message);
					progressDialog.setProgress(progress);

				} catch (NullPointerException e) {
					Logger.print(e);
				} catch (Exception e) {
					Logger.print(e);
				}

			}
		});
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes results from activities started by the operation on to the proxy.
		if (dataProxy != null)
			dataProxy.onActivityResult(requestCode, resultCode, data);

	}

	private void unlockOrientation() {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Fixes the orientation to what is on screen now, using both the rotation and whether the
	 * display is wider than tall. This accounts for devices whose natural orientation is
	 * landscape.
	 */
	@SuppressLint("NewApi")
	private void lockOrientation() {
		Activity activity = getActivity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int height;
		int width;
		// Display.getSize is used from HONEYCOMB_MR2 onward. Older versions fall back to getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}
		switch (rotation) {
		// Example: a 1280x720 display at ROTATION_90 locks to LANDSCAPE. A 720x1280 display at
		// ROTATION_90 locks to REVERSE_PORTRAIT.
		case Surface.ROTATION_90:
			if (width > height)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case Surface.ROTATION_180:
			if (height > width)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case Surface.ROTATION_270:
			if (width > height)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			if (height > width)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * Used by the popup shown from onClick and reattached to a restored popup in onCreateView.
	 */
	private ConformationPopup.OnProceedListener pdfProceedListener = new ConformationPopup.OnProceedListener() {

		@Override
		public void onProceed(ConformationPopup.Type type) {
			lockOrientation();
			AppManager.trackEvent("ExportAll");
			ExportPDF export = ExportPDF.getInstance(getActivity());
			export.setProgressCallback(new ExportPDF.ExportNotesProgress() {

				@Override
				public void exportProgress(float progress, String message) {
					showProgressDialog(progress, message);
				}

				@Override
				public void exportCompleted(String message) {
					// The result dialog's button unlocks orientation and then dismisses the
					// progress dialog.
					showSimpleDialog(message, "Done");
				}
			});
			export.exportAllPDF();
		}
	};
}
