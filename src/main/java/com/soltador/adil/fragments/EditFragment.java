/*
 * Edits one journal entry taken from AppManager. New entries get the current time, cached weather
 * and place. The user can change the photo, place, date and time, weather and note. A photo goes
 * from the camera or gallery through cropImage to CropActivity, which writes a temporary file at
 * uri; the crop result then shows that file. Saving runs saveJournalData, then SaveJournal, then
 * saveImageOnDrive, then an optional SaveImage, then finishActivity, which deletes the temporary
 * file and tells the listener or closes the activity. The fields journal, uri, imageModified,
 * deleteImage, selDate and progressDialog carry state between these callbacks.
 */
package com.soltador.adil.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.soltador.adil.AppManager;
import com.soltador.adil.CropActivity;
import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.dialog.WeatherPicker;
import com.soltador.adil.enums.WeatherEnum;
import com.soltador.adil.event.JournalEvent;
import com.soltador.adil.service.LocationService;
import com.soltador.adil.service.WeatherService;
import com.soltador.adil.util.CommonUtil;
import com.soltador.adil.util.ImageHelper;
import com.soltador.adil.util.MapChooser;
import com.soltador.adil.vo.JournalVO;
import com.soltador.adil.vo.LocationVO;
import com.soltador.common.util.Logger;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.soltador.journal.diary.adilfree.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import static com.soltador.adil.AppConstants.CAMERA_PRESENT;
import static com.soltador.adil.AppConstants.SHOW_PLACE;
import static com.soltador.adil.AppConstants.SHOW_WEATHER;
import static com.soltador.adil.AppConstants.STRIP_HEIGHT;
import static com.soltador.adil.AppConstants.THUMB_SIZE;
import static com.soltador.adil.AppConstants.WEATHER_UNIT;
import static com.soltador.adil.util.CommonUtil.getRandomStripClolor;
import static com.soltador.adil.util.CommonUtil.getSourceImageDir;
import static com.soltador.adil.util.CommonUtil.getSourceImageFile;
import static com.soltador.adil.util.CommonUtil.getStripImageDir;
import static com.soltador.adil.util.CommonUtil.getThumbImageDir;
import static com.soltador.adil.util.CommonUtil.isCameraPermissionEnabled;
import static com.soltador.adil.util.CommonUtil.isLocationPermissionEnabled;
import static com.soltador.adil.util.CommonUtil.isReadWritePermissionEnabled;
import static com.soltador.common.util.FontManager.HELVETICA_NEUE_CONDENSED;

/**
 * Implements the weather, date and time picker callbacks so that picker dialogs recreated after
 * rotation can be reattached to this fragment in onCreateView.
 */
public class EditFragment extends AddEditBase implements View.OnClickListener,
		WeatherPicker.OnWeatherSeelcted, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Request code for the map activity result and the location permission result.
	 */
	private static final int LOCATION = 1003;
	public static final String TAG = "EditFragment";

	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult use to tell their results
	 * apart.
	 */
	public static final int PICK_FROM_CAMERA = 1001, PICK_FROM_GALLERY = 1002, CROP_IMAGE = 1000;
	/**
	 * Temporary file that CropActivity writes the cropped image to. It is kept across rotation as
	 * a path and deleted in finishActivity.
	 */
	private Uri uri;
	private LinearLayout imageControls;
	private JournalEvent journalEventListener;
	CoordinatorLayout coordinatorLayout;
	View rootView;

	@Override
	public void setJournalEvent(JournalEvent journalEvent) {
		this.journalEventListener = journalEvent;
	}

	@Override
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
		// onCreateView resets imageModified to false, so the value set here lasts only until the
		// view is built.
		this.imageModified = isNew;
	}

	ImageView photoView;
	

	EditText editTextNote;
	ImageView weatherImageView;
	TextView locationText, tempTextView, editDateText;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private WeatherPicker weatherPicker;
	/**
	 * Holds the day picked in the date picker until the time picker finishes; only onTimeSet
	 * writes it back into journal.date.
	 */
	private Date selDate;
	private boolean isNew = false;
	/**
	 * Set after a successful crop (or restored from state). It gates SaveImage and counts as a
	 * change in checkForChanges.
	 */
	private boolean imageModified = false;
	/**
	 * Marks a stored photo for removal. Its files are deleted only when saveJournalData runs, so
	 * cancelling the edit keeps them.
	 */
	private boolean deleteImage = false;
	private ProgressDialog progressDialog;
	/**
	 * Handler used to delay the map launch until the keyboard is hidden.
	 */
	final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.addedit_layout, container, false);
		
		// Starts clean here; a value saved before rotation is restored further down from
		// savedInstanceState.
		imageModified = false;
		this.journal = AppManager.getJournal();
		
		// A new entry takes the last values held by the weather and location singletons, so it may
		// show stale or empty data if they have not updated yet.
		if (isNew) {
			journal.date = new Date().getTime();
			WeatherService weatherService = WeatherService.getInstance();
			journal.temp = weatherService.tempC;
			journal.wCode = weatherService.weatherCode;
			LocationService locationService = LocationService.getInstance();
			journal.latLng = locationService.getLatLong();
			journal.place = locationService.placeName;
			journal.showP = SHOW_PLACE;
			journal.note = "";
		}
		
		imageControls =(LinearLayout) rootView.findViewById(R.id.addEditImageControls);
		
		rootView.findViewById(R.id.addEditCamera).setOnClickListener(this);
		rootView.findViewById(R.id.addEditGallery).setOnClickListener(this);
		rootView.findViewById(R.id.addEditDeleteImage).setOnClickListener(this);
		rootView.findViewById(R.id.addEditCamera).setVisibility(CAMERA_PRESENT?View.VISIBLE:View.GONE);
				
		photoView = (ImageView) rootView.findViewById(R.id.addEditImage);
		((FrameLayout.LayoutParams)photoView.getLayoutParams()).height = STRIP_HEIGHT;
		setupPhotoView(journal);
		
		coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);
		

		locationText = (TextView) rootView.findViewById(R.id.addEditLocation);
		locationText.setTypeface(HELVETICA_NEUE_CONDENSED);
		// INVISIBLE keeps the space for the place text, whereas the weather block below uses GONE
		// and collapses.
		locationText.setVisibility(SHOW_PLACE && journal.showP ? View.VISIBLE: View.INVISIBLE);
		locationText.setText(journal.place);
		locationText.setOnClickListener(this);

		ViewGroup weatherContainer = (ViewGroup) rootView.findViewById(R.id.addEditWeatherContainer);
		weatherContainer.setVisibility(SHOW_WEATHER && journal.showW ? View.VISIBLE
				: View.GONE);
		weatherContainer.setOnClickListener(this);
		// The weather views are looked up only when the block is shown, so weatherImageView and
		// tempTextView stay null while it is hidden.
		if (weatherContainer.getVisibility() == View.VISIBLE) {
			weatherImageView = (ImageView) rootView.findViewById(R.id.addEditWeatherIcon);
			weatherImageView.setImageResource(journal.getWeatherEnum().icon);

			tempTextView = (TextView) rootView.findViewById(R.id.addEditTemp);
			tempTextView.setTypeface(HELVETICA_NEUE_CONDENSED);
			tempTextView.setText(journal.tempString());
			
			TextView tempUnitText  = (TextView)rootView.findViewById(R.id.addEditTempUnit);
			tempUnitText.setTypeface(HELVETICA_NEUE_CONDENSED);
			tempUnitText.setText(WEATHER_UNIT.text);
			
			TextView degreeSymbol = (TextView)rootView.findViewById(R.id.addEditDegree);
			degreeSymbol.setTypeface(HELVETICA_NEUE_CONDENSED);
		}
		
		editDateText = (TextView) rootView.findViewById(R.id.edit_date_text);
		editDateText.setTypeface(HELVETICA_NEUE_CONDENSED);		
		editDateText.setText(DateFormat.format("h:mm a, EEEE MMMM dd, yyyy",
				journal.date));
		editDateText.setOnClickListener(this);
	
		editTextNote = (EditText) rootView.findViewById(R.id.editTextNote);
		editTextNote.setTypeface(HELVETICA_NEUE_CONDENSED);
		editTextNote.setText(journal.note);
		
		// to track rotation
		try {
			// The fragment manager recreates picker dialogs after rotation without their
			// listeners, so the listeners are set again here by tag.
			datePickerDialog = (DatePickerDialog) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"DatePickerDialog");
			timePickerDialog = (TimePickerDialog) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"TimePickerDialog");
			if (datePickerDialog != null) {
				datePickerDialog.setOnDateSetListener(this);
			}

			if (timePickerDialog != null) {
				timePickerDialog.setOnTimeSetListener(this);
			}
						
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("selDate")) {
					selDate = new Date(savedInstanceState.getLong("selDate"));
				}
				if(savedInstanceState.containsKey("imageModified")){
					this.imageModified = savedInstanceState.getBoolean("imageModified");
				}
				// Restores the cropped image that was not yet saved, from the path stored in
				// onSaveInstanceState, so the preview survives rotation.
				if(savedInstanceState.containsKey("uri")){
					this.uri = Uri.parse(savedInstanceState.getString("uri"));
					photoView.setVisibility(View.VISIBLE);
					photoView.setImageURI(uri);
					imageControls.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception ex) {
			Logger.print(ex);
		}
		try {
			// The weather picker is reattached the same way as the date and time pickers.
			weatherPicker = (WeatherPicker) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						WeatherPicker.TAG);

			if (weatherPicker != null)
				weatherPicker.setOnWeatherSelected(this);
		} catch (Exception e) {
			Logger.print(e);
		}
		return rootView;
	}

	/**
	 * Refills every view from journal, using the same rules as onCreateView. Any exception, such
	 * as a null getView() before the view exists, is only printed.
	 */
	private void assignData() {
		try {
			setupPhotoView(journal);
			locationText.setVisibility(SHOW_PLACE && journal.showP ? View.VISIBLE: View.INVISIBLE);
			locationText.setText(journal.place);
			editDateText.setText(DateFormat.format("h:mm a, EEEE MMMM dd, yyyy",
					journal.date));
			
			editTextNote.setText(journal.note);
			ViewGroup weatherContainer = (ViewGroup)  getView().findViewById(R.id.addEditWeatherContainer);
			weatherContainer.setVisibility(!SHOW_WEATHER || !journal.showW ? View.GONE
					: View.VISIBLE);
			if (weatherContainer.getVisibility() == View.VISIBLE) {
				weatherImageView = (ImageView)   getView().findViewById(R.id.addEditWeatherIcon);
				weatherImageView.setImageResource(journal.getWeatherEnum().icon);

				tempTextView = (TextView)   getView().findViewById(R.id.addEditTemp);
				tempTextView.setTypeface(HELVETICA_NEUE_CONDENSED);
				tempTextView.setText(journal.tempString());
				
				TextView tempUnitText  = (TextView)  getView().findViewById(R.id.addEditTempUnit);
				tempUnitText.setTypeface(HELVETICA_NEUE_CONDENSED);
				tempUnitText.setText(WEATHER_UNIT.text);
				
				TextView degreeSymbol = (TextView)   getView().findViewById(R.id.addEditDegree);
				degreeSymbol.setTypeface(HELVETICA_NEUE_CONDENSED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a stored photo, shows its source file and clears the background colour; otherwise hides
	 * the preview and paints the controls with a random strip colour.
	 */
	private void setupPhotoView(JournalVO journalVO) {
		if (journalVO!=null && journalVO.hasPhoto()) {
			photoView.setImageURI(Uri.fromFile(getSourceImageFile(getActivity(), journalVO.photo)));
			photoView.setVisibility(View.VISIBLE);
			imageControls.setBackgroundColor(Color.TRANSPARENT);
		} else {
			photoView.setVisibility(View.GONE);
			imageControls.setBackgroundColor(getRandomStripClolor(getActivity()));
		}

	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addEditCamera:
			// The camera opens only when the permission check passes; otherwise nothing is
			// launched from here.
			if(isCameraPermissionEnabled(getActivity())){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, PICK_FROM_CAMERA);
			}
			break;
		case R.id.addEditDeleteImage: {
								
				photoView.setImageBitmap(null);
				photoView.setVisibility(View.GONE);
				imageControls.setBackgroundColor(getRandomStripClolor(getActivity()));
				// Only a photo already stored in the entry is marked for deletion. A freshly
				// cropped image is just hidden, and saveImageOnDrive skips it because the preview
				// is no longer VISIBLE.
				if(journal.hasPhoto()){
				deleteImage = true;
				}
			}
			break;
		case R.id.addEditGallery:
			if(isReadWritePermissionEnabled(getActivity())){
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_FROM_GALLERY);
			}
			break;
		case R.id.edit_date_text:			
			selectDateTime();
			break;
		case R.id.addEditLocation:
			if(isLocationPermissionEnabled(getActivity()))
			launchMap();
			break;
		case R.id.addEditWeatherContainer:
			// Any open picker is dismissed first so that only one is shown at a time.
			if (weatherPicker != null) {
				weatherPicker.dismiss();
			}
			weatherPicker = new WeatherPicker();
			weatherPicker.setOnWeatherSelected(this);
			weatherPicker.setData(journal);
			weatherPicker.show(getFragmentManager(), WeatherPicker.TAG);
			AppManager.trackEvent("WeatherChange");
			break;
		default:
			break;
		}
	}

	/**
	 * A denial shows the settings prompt; otherwise the branch launches an intent or the map. If
	 * grantResults is empty, the launch branch runs.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case PICK_FROM_CAMERA:
				if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					showPermissionDialog(R.string.permission_storage);
				}else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PICK_FROM_GALLERY);
				}
				break;
			case PICK_FROM_GALLERY:
				if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					showPermissionDialog(R.string.permission_camera);
				}else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PICK_FROM_CAMERA);
				}
				break;
			case LOCATION:
				if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					showPermissionDialog(R.string.permission_location);
				}else {
					launchMap();
				}
				break;
		}
	}

	/**
	 * Shows a dialog with the given message. Its Settings button opens this app's details screen
	 * in system settings, where the permission can be granted.
	 */
	protected void showPermissionDialog(int messageRes) {
		final Dialog dialog = new Dialog(getContext(),R.style.Dialog);
		dialog.setContentView(R.layout.permisssion_dialog_layout);

		TextView message = (TextView) dialog.findViewById(com.soltador.ads.R.id.message);
		message.setText(messageRes);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button setting = (Button) dialog.findViewById(R.id.settings);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:com.soltador.journal.diary.adilfree"));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void weatherChanged(WeatherEnum weatherEnum, float temp) {

		// A null selection is ignored. The first code of the chosen enum is stored as wCode, and
		// the shown icon and temperature are refreshed.
		if (weatherEnum != null) {
			journal.temp = temp;
			journal.wCode = weatherEnum.codes[0];
			weatherImageView.setImageBitmap(null);
			weatherImageView.setImageResource(weatherEnum.icon);
			tempTextView.setText(journal.tempString());
		}
	}

	/**
	 * The progress dialog shown here is dismissed in finishActivity at the end of the save chain.
	 * A photo marked for removal is deleted before the save, so photo = null is what gets written.
	 */
	@Override
	public void saveJournalData() {
		try {
			showProgressBar();
			
			if (deleteImage) {
				deleteImage = false;
				CommonUtil.deleteAllPhotos(getActivity(), journal);
				journal.photo = null;
			}
			journal.note = editTextNote.getText().toString();
			new SaveJournal().execute();

		} catch (Exception e) {
			Logger.print(e);
		}
	}
	/**
	 * Non-cancelable, so the user cannot interact while the save or map launch is running.
	 */
	private void showProgressBar(){
		progressDialog = new ProgressDialog(getActivity(), R.style.transperentProgressDialog);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	private void dismissProgressBar(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Creates an empty file, named by the current time in milliseconds, in the app cache directory
	 * as the crop output. A camera result passes its extras bundle; a gallery result passes the
	 * picked content Uri.
	 */
	private void cropImage(Intent data, boolean isCamera) {
		File f = new File(AppManager.getInstance().getAppCacheDirPath() + File.separator + System.currentTimeMillis());
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uri = Uri.fromFile(f);
		Logger.print(uri);
		Intent intent = new Intent(getActivity(), CropActivity.class);
		if (isCamera)
			intent.putExtra("input_camera", data.getExtras());
		else
			intent.putExtra("input_gallery", data.getData());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CROP_IMAGE:
			// Shows the cropped file and sets imageModified so that saving will write it out
			// through SaveImage.
			if (resultCode == Activity.RESULT_OK) {
				photoView.setVisibility(View.VISIBLE);
				photoView.setImageURI(uri);
				imageControls.setBackgroundColor(Color.TRANSPARENT);
				this.imageModified = true;
			}
			break;
		case PICK_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				cropImage(data, true);
			}
			break;
		case PICK_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				cropImage(data, false);
			}
			break;
		case LOCATION:{
			// Dismisses the progress dialog opened by launchMap whatever the result, including a
			// cancelled map.
			dismissProgressBar();
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("location")) {
						updateFromMapData(LocationVO.fromBundle(data.getBundleExtra("location")));
						Logger.print(TAG, "Location activity result");
				}
			break;
			}
		}
	}
	/**
	 * Copies the address, coordinates, map type and zoom into the entry. When weather is shown, it
	 * fetches weather for the new coordinates; the callback updates the entry and views, and
	 * errors such as null views are logged.
	 */
	private void updateFromMapData(LocationVO mapLocation) {
		journal.place = mapLocation.address;
		journal.latLng = mapLocation.getLatLngString();
		journal.mapType = getMapString(mapLocation.maptype);
		journal.mapZoom = mapLocation.zoom;
		locationText.setText(mapLocation.address);
		if (journal.showW) {
			WeatherService.getInstance().getTemperatue(journal.latLng,
					new WeatherService.OnWeatherChanged() {

						@Override
						public void weatherChanged(WeatherService service) {
							try {
								journal.wCode = service.weatherCode;
								journal.temp = service.tempC;
								weatherImageView
										.setImageResource(journal
												.getWeatherEnum().icon);
								tempTextView.setText(journal.tempString());
							} catch (Exception e) {
								Logger.print(e);
							}
						}
					});
		}
	}

	private void saveImageOnDrive() {
        // Needs an id above zero, which the preceding DAO save provides, because the image file
        // name is built from that id.
        if(imageModified && photoView.getVisibility() == View.VISIBLE &&
                photoView.getDrawable()!=null && journal!=null && journal.id > 0L) {
			AppManager.isImageModified = true;
			new SaveImage().execute(photoView.getDrawable());
			
		}else{
			// With no new image to write, the save chain ends here.
			finishActivity();
		}
	}

	
	/**
	 * Final step of every save path. It closes the progress dialog, deletes the temporary crop
	 * file if there is one, then notifies the listener or closes the host activity.
	 */
	private void finishActivity(){
		dismissProgressBar();
		try {
			if (uri != null) {
				File f = new File(uri.getPath());
				boolean status = f.delete();
				Logger.print("Temp file " + uri + " removed status: " + status);
			}
		} catch (Exception e) {
			Logger.print(e);
		}
		if(journalEventListener!=null)
		journalEventListener.onJournalSaved();
		else
			getActivity().finish();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The uri is stored as a path string and parsed back in onCreateView.
		if(selDate != null)outState.putLong("selDate", selDate.getTime());
		outState.putBoolean("imageModified", imageModified);
		if(uri!=null)outState.putString("uri", uri.getPath());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(journal.date);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		selDate = cal.getTime();

		timePickerDialog = TimePickerDialog.newInstance(this,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false,
				false);
		timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
		Logger.print("new date:" + year + "-" + monthOfYear + "-" + dayOfMonth);
	}

	@Override
	public void onTimeSet(RadialPickerLayout layout, int hourOfDay, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(selDate);
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		journal.date = cal.getTimeInMillis();
		editDateText.setText(DateFormat.format("h:mm a, EEEE MMMM dd, yyyy",
				journal.date));

		Logger.print("new time:" + hourOfDay + "-" + minute);
	}

	@Override
	public void selectDateTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(journal.date);
		selDate = cal.getTime();
		datePickerDialog = DatePickerDialog.newInstance(this,
				cal.get(Calendar.YEAR), // Initial year selection
				cal.get(Calendar.MONTH), // Initial month selection
				cal.get(Calendar.DAY_OF_MONTH), // Initial day selection
				false
				);
		
		
		datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
	}

	@Override
	public void showLocation(boolean show) {
		locationText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		journal.showP = show;
	}

	@Override
	public void isFavorites(boolean selected) {
		journal.isFav = selected;

	}

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	protected void populateView(JournalVO journal, View rootView) {
		assignData();
	}

	/**
	 * Saves the entry through the DAO on a background thread. onPostExecute runs on the UI thread
	 * and continues with saveImageOnDrive.
	 */
	private class SaveJournal extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {	
			new JournalDAO(getActivity()).save(journal);
			Logger.print(TAG, "Journal Saved :" + journal.id);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			saveImageOnDrive();
		}
	}
	
	private class SaveImage extends AsyncTask<Drawable, Void, Void> {
		@Override
		protected Void doInBackground(Drawable... params) {
			Logger.print(TAG,"Save image to SD carrd");
			int maxSize = getResources().getDisplayMetrics().widthPixels;
			Drawable drawable = params[0];
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Scales to the screen width; for example, a 540-pixel-wide bitmap on a 1080-pixel
			// screen gives a factor of 2.0.
			float factor = ((float) maxSize / bitmap.getWidth());
			bitmap = ImageHelper.scaleBitmap(bitmap, factor);

			journal.photo = journal.id + ".png";
			saveBitmap(getSourceImageDir(getActivity()),
					journal.photo, bitmap);
			// Cuts a strip of STRIP_HEIGHT from the vertical centre. For example, a height of 1200
			// with STRIP_HEIGHT 400 gives startY 400 and a height of 400; a bitmap shorter than
			// the strip gives startY 0 and its full height.
			int height = Math.min(STRIP_HEIGHT,bitmap.getHeight());
			int startY = Math.max(0, (bitmap.getHeight() - STRIP_HEIGHT)/2);
			Bitmap strip = Bitmap.createBitmap(bitmap, 0, startY, bitmap.getWidth(), height);
			saveBitmap(getStripImageDir(getActivity()),
					journal.photo, strip);

			// The thumbnail is forced to a square of THUMB_SIZE, whatever the aspect ratio of the
			// image.
			Bitmap thumb = Bitmap
					.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, false);
			saveBitmap(getThumbImageDir(getActivity()), journal.photo, thumb);

			JournalDAO journalDAO = new JournalDAO(getActivity());
			// Stores the new photo file name in the database, since SaveJournal ran before
			// journal.photo was set.
			journalDAO.updateImage(journal);

			return null;
		}

		/**
		 * Creates only the last directory level if it is missing. Write errors are printed and not
		 * rethrown, so the chain still finishes.
		 */
		private void saveBitmap(File path, String imagename, Bitmap bitmap) {
			if (!path.exists())
				path.mkdir();
			Logger.print(TAG,"Save image " + imagename + " to SD carrd " + path.getAbsolutePath());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(path.getAbsolutePath(),
						imagename));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			AppManager.trackEvent("AttachPicture");
			finishActivity();

		}
	}
	/**
	 * Does nothing if no map intent is available. Otherwise it hides the keyboard and shows
	 * progress, then starts the map after 250 ms, passing the previous position, zoom and type
	 * when the entry has coordinates.
	 */
	private void launchMap(){
		hideKeyboard();
		final Intent intent = MapChooser.getMapIntent(getActivity());
		if(intent!=null){
			showProgressBar();
			AppManager.trackEvent("EditLocation");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(journal.latLng!=null){
						intent.putExtra("latlng",journal.latLng);
						intent.putExtra("zoom",journal.mapZoom);
						intent.putExtra("type",journal.mapType);
					}
					startActivityForResult(intent, LOCATION);
				}
			},250);
			}
	}
	
	/**
	 * Compares only the photo flags and the note text. Any exception, such as a null note, is
	 * logged and counts as no change.
	 */
	public boolean checkForChanges(){
		try{
				return deleteImage || imageModified || !journal.note.equals(editTextNote.getText().toString());							
		}catch(Exception e){
			Logger.print(e);
		}
		return false;
	}
	private void hideKeyboard() {   
		try{
			View view = getActivity().getCurrentFocus();
			if (view != null) {  
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch(Exception e){
			Logger.print(e);
		}
	}
	/**
	 * Maps GoogleMap type constants to type names. An unknown value returns null.
	 */
	private String getMapString(int maptype) {
		String mapTypeStr = null;
		switch (maptype) {
		case GoogleMap.MAP_TYPE_SATELLITE:
			mapTypeStr = "satellite";
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			mapTypeStr = "hybrid";
			break;
			
		case GoogleMap.MAP_TYPE_TERRAIN:
			mapTypeStr = "terrain";
			break;
		case GoogleMap.MAP_TYPE_NORMAL:
			mapTypeStr = "roadmap";
			break;
		default:
			break;
		}
		return mapTypeStr;
	}
}
