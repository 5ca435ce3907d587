/*
 * Lets the user pick a point on a Google map and returns it to the calling activity. onCreate
 * wires up the toggles, buttons and search field, then requests the map asynchronously. The map's
 * start position and type come from the "latlng", "zoom" and "type" intent extras, or else from
 * the last values kept in preferences. Search typing is debounced through the shared Handler into
 * LocationService, whose callbacks fill the suggestion list and move the camera. Each camera
 * change is debounced into a background Geocoder lookup that shows the address under the marker.
 * Done asks for a name through PlaceSelectionDialog and returns it with target, zoom and map type
 * under "location".
 */
package com.soltador.adil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.soltador.adil.adapter.LocationAdapter;
import com.soltador.adil.dialog.PlaceSelectionDialog;
import com.soltador.adil.service.LocationService;
import com.soltador.adil.util.CommonPref;
import com.soltador.adil.vo.AppBaseActivity;
import com.soltador.adil.vo.AutoCompleteVO;
import com.soltador.adil.vo.ILocationVO;
import com.soltador.adil.vo.LocationVO;
import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends AppBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		GoogleMap.OnCameraChangeListener, LocationService.LocationServiceListener {

	/**
	 * Null until onMapReady assigns it, so the Done and zoom buttons check it before use.
	 */
	private GoogleMap map;
	/**
	 * Created in onCreate and used on a background thread by FindLocation.
	 */
	private Geocoder geocoder;
	private ToggleButton tglNormal, tglSatellite, tglHybrid, tglTerrian;
	private TextView currentLocationText;
	private EditText locationText;
	private ListView locationListView;
	private LocationAdapter addressAdapter;
	private PlaceSelectionDialog selectionDialog;
	/**
	 * Latest fix from the map's my-location layer; it stays null until the first fix, and
	 * onMyLocationChanged uses that null to tell the first fix apart.
	 */
	Location lastLocation;
	/**
	 * One main-thread Handler carries both debounced tasks (search and reverse geocoding) plus
	 * some delayed startup steps, so removeCallbacks on one task leaves the others queued.
	 */
	final Handler handler = new Handler();
	final Runnable reverseGeocodeTask = new Runnable() {

		@Override
		public void run() {
			// Geocodes whatever the camera shows when the task runs, not the position that was
			// current when it was posted.
			new FindLocation().execute(new CameraPosition[] { map.getCameraPosition() });
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Sends the whole current search text, read when the task runs, with this activity as
			// listener; suggestions come back in onLocationFound and the other
			// LocationServiceListener callbacks.
			LocationService.getInstance().getLocation(
					locationText.getText().toString(), MapActivity.this);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Stale suggestions are cleared at once, so the list never shows results for older
			// text while the new search waits.
			if (addressAdapter != null) {
				addressAdapter.clear();
				addressAdapter.notifyDataSetChanged();
			}
			// Removing the pending search before reposting collapses fast typing into one request
			// 75 ms after the last edit; three keys 30 ms apart give a single search for the final
			// text.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 75l);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_fragment);

		// All four toggles report to onCheckedChanged, which keeps exactly one checked and applies
		// its map type.
		tglNormal = (ToggleButton) findViewById(R.id.btnMapNormal);
		tglNormal.setOnCheckedChangeListener(this);
		tglSatellite = (ToggleButton) findViewById(R.id.btnMapSat);
		tglSatellite.setOnCheckedChangeListener(this);
		tglHybrid = (ToggleButton) findViewById(R.id.btnMapHybrid);
		tglHybrid.setOnCheckedChangeListener(this);
		tglTerrian = (ToggleButton) findViewById(R.id.btnMapTerrian);
		tglTerrian.setOnCheckedChangeListener(this);

		// Only finding the fragment and requesting the map run inside this try; if they throw, for
		// example because the fragment is absent, an alert appears and OK finishes the activity.
		try {
			SupportMapFragment frag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_fragment);
			frag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;

					map.setMyLocationEnabled(true);
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					// The built-in location button is hidden; btnCurrentLoc moves to lastLocation
					// instead.
					map.getUiSettings().setMyLocationButtonEnabled(false);
					map.getUiSettings().setCompassEnabled(true);
					map.getUiSettings().setAllGesturesEnabled(true);
					map.getUiSettings().setZoomControlsEnabled(false);
					// The saved type is the default, hybrid if none was stored; a recognised
					// "type" extra below replaces it.
					int mapType = CommonPref.getSharedPref(MapActivity.this)
							.getInt("LAST_MAP_TYPE", GoogleMap.MAP_TYPE_HYBRID);

					double lat, lng;
					float zoom;
					if (getIntent().hasExtra("latlng")) {

						// The extra is "lat,lng" text and must hold two comma-separated numbers,
						// e.g. "48.85,2.35" gives lat 48.85 and lng 2.35; zoom falls back to 18.
						String latlng = getIntent().getStringExtra("latlng");
						String splits[] = latlng.split(",");
						lat = Double.valueOf(splits[0]);
						lng = Double.valueOf(splits[1]);
						zoom = getIntent().getFloatExtra("zoom", 18f);
						String type = getIntent().getStringExtra("type");
						if (!TextUtils.isEmpty(type)) {
							// Matching ignores case, so "Satellite" and "SATELLITE" both give the
							// satellite type.
							if (type.equalsIgnoreCase("roadmap"))
								mapType = GoogleMap.MAP_TYPE_NORMAL;
							else if (type.equalsIgnoreCase("terrain"))
								mapType = GoogleMap.MAP_TYPE_TERRAIN;
							else if (type.equalsIgnoreCase("satellite"))
								mapType = GoogleMap.MAP_TYPE_SATELLITE;
							else if (type.equalsIgnoreCase("hybrid"))
								mapType = GoogleMap.MAP_TYPE_HYBRID;
						}
					} else {
						// With no extra, the last saved camera is restored; both values at 0 mean
						// nothing was saved.
						lat = CommonPref.getDouble(MapActivity.this, "LAST_LAT",
								0);
						lng = CommonPref.getDouble(MapActivity.this, "LAST_LNG",
								0);

						zoom = CommonPref.getSharedPref(MapActivity.this)
								.getFloat("LAST_ZOOM", 18f);
					}

					// Checking a toggle fires onCheckedChanged, which applies the map type.
					// This is how the chosen type reaches the map. An unrecognised type string
					// keeps the type from the preferences. A toggle tapped before the map was
					// ready is unchecked first, so the one checked here fires.
					resetToggleButtons();
					switch (mapType) {
					case GoogleMap.MAP_TYPE_NORMAL:
						tglNormal.setChecked(true);
						break;
					case GoogleMap.MAP_TYPE_SATELLITE:
						tglSatellite.setChecked(true);
						break;
					case GoogleMap.MAP_TYPE_HYBRID:
						tglHybrid.setChecked(true);
						break;
					case GoogleMap.MAP_TYPE_TERRAIN:
						tglTerrian.setChecked(true);
						break;
					default:
						break;
					}

					// (0,0) is read as "no start position", so the camera is left for the first
					// location fix to move; a real point at exactly (0,0) is treated the same.
					if (lat != 0 || lng != 0) {
						final double targetLat = lat;
						final double targetLng = lng;
						final float targetZoom = zoom;
						// The move is posted 1000 ms later instead of run at once.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								CameraUpdate update = CameraUpdateFactory
										.newLatLngZoom(new LatLng(targetLat,
												targetLng), targetZoom);
								map.animateCamera(update);
							}
						}, 1000);

					}
					// Copies for the listener below, which needs effectively final values to
					// decide whether a fix may move the camera.
					final double startLat = lat;
					final double startLng = lng;
					map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						@Override
						public void onMyLocationChange(Location location) {
							// moveCamera is true only when there was no start position, so a fix never
							// overrides a position passed in or restored.
							onMyLocationChanged(location,
									startLat == 0 && startLng == 0);

						}
					});

					// From here on every camera movement schedules reverse geocoding through
					// onCameraChange.
					map.setOnCameraChangeListener(MapActivity.this);
					map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng latLng) {
							closeSoftKeyboard();
						}
					});
				}
			});
		} catch (Exception e) {
			Logger.print(e);
			new AlertDialog.Builder(this)
					.setTitle(R.string.googlemap_error)
					.setMessage(R.string.googlemap_error_msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					}).create().show();
		}

		geocoder = new Geocoder(this);

		ImageButton btnDone = (ImageButton) findViewById(R.id.btnMapDone);
		btnDone.setOnClickListener(this);
		ImageButton btnCancel = (ImageButton) findViewById(R.id.btnMapcancel);
		btnCancel.setOnClickListener(this);
		findViewById(R.id.btnTextClear).setOnClickListener(this);

		// On phones Done and Cancel wrap their content instead of the width the layout gives them.
		if (GALog.IS_SMART_PHONE) {
			// btnDone
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnDone
					.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			// btnCancel
			layoutParams = (LinearLayout.LayoutParams) btnCancel
					.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		currentLocationText = (TextView) findViewById(R.id.map_location_name);
		currentLocationText.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		try {
			// Bottom padding is 72% of the marker height, e.g. a 100 px marker gives 72 px,
			// lifting the address label by that much; a failure is only logged.
			Bitmap mapMarkerImage = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			((ViewGroup) currentLocationText.getParent()).setPadding(0, 0, 0,
					(int) (mapMarkerImage.getHeight() * .72));
		} catch (Exception e) {
			Logger.print(e);
		}
		locationText = (EditText) findViewById(R.id.editTextSearch);

		if (savedInstanceState != null) {
			String currentLoc = savedInstanceState.getString("currentLocationText");
			if (!TextUtils.isEmpty(currentLoc)) {
				currentLocationText.setText(currentLoc);
				currentLocationText.setVisibility(View.VISIBLE);
			}
			// getInt returns 0 for a missing key, and 0 is View.VISIBLE, so a bundle without it
			// takes the branch that searches again.
			int visibility = savedInstanceState.getInt("autoComplete");
			String text = savedInstanceState.getString("automCompText");
			// The saved value is a View visibility. If the list was hidden,
			// the text is restored before the watcher is attached so no search fires. If it was
			// visible, the watcher goes on first so setText runs a search and the list comes back.
			if (visibility != View.VISIBLE) {
				locationText.setText(text);
				// The watcher is attached 250 ms later, after the restored text is in place.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						locationText.addTextChangedListener(textWatcher);
					}
				}, 250);
			} else {
				locationText.addTextChangedListener(textWatcher);
				locationText.setText(text);
			}
		} else
			locationText.addTextChangedListener(textWatcher);

		locationListView = (ListView) findViewById(R.id.listViewLocation);
		locationListView.setOnItemClickListener(this);

		// The field cannot take focus for the first second, then becomes focusable for both keys
		// and touch.
		locationText.setFocusable(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				locationText.setFocusable(true);
				locationText.setFocusableInTouchMode(true);
			}
		}, 1000);

		findViewById(R.id.btnZoomIn).setOnClickListener(this);
		findViewById(R.id.btnZoomOut).setOnClickListener(this);
		findViewById(R.id.btnCurrentLoc).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAdIfAllowed();
	}

	protected void loadAdIfAllowed() {
		try {
			// Purchased or paid builds hide the ad area; others show ads in it, and any exception
			// is only printed.
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				hideAdContainer();
				return;
			}

			showAds((ViewGroup) findViewById(R.id.adContainer));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hideAdContainer() {
		try {
			ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
			// INVISIBLE keeps the container's space in the layout; failures are ignored.
			adContainer.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/*
	 * Save current address, search list visibility and search text
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// These three keys are read back in onCreate; a failure is logged and the rest of the
			// save still runs.
			outState.putString("currentLocationText", currentLocationText
					.getText().toString());
			outState.putInt("autoComplete", locationListView.getVisibility());
			outState.putString("automCompText", locationText.getText()
					.toString());
		} catch (Exception e) {
			Logger.print(e);
		}
		super.onSaveInstanceState(outState);
		// Each state save also writes the camera to preferences, so a later launch without extras
		// starts here.
		saveLastLocation();
	}

	private void saveLastLocation() {
		try {
			// With no map yet this throws, and the catch logs it, so nothing is stored.
			CameraPosition position = map.getCameraPosition();
			CommonPref.putDouble(this, "LAST_LAT",
					position.target.latitude);
			CommonPref.putDouble(this, "LAST_LNG",
					position.target.longitude);
			// Zoom and map type are written through the editor and committed together;
			// LAST_MAP_TYPE is read back in onMapReady.
			CommonPref.getPrefEditor(this)
					.putFloat("LAST_ZOOM", position.zoom)
					.putInt("LAST_MAP_TYPE", map.getMapType()).commit();
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Reposting on each change means a continuous pan geocodes once, 200 ms after the camera
		// stops changing.
		handler.removeCallbacks(reverseGeocodeTask);
		handler.postDelayed(reverseGeocodeTask, 200);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Match the suggestion list width to the search field
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationListView
				.getLayoutParams();
		// Reapplied on every focus change so the suggestion list stays as wide as the search
		// field.
		params.width = locationText.getWidth();
		locationListView.setLayoutParams(params);
	}

	private void showNameSelectionView() {
		// The dialog gets the current address label as its text and the camera position; the name
		// it returns goes to saveMapData, which finishes the activity.
		selectionDialog = new PlaceSelectionDialog();
		selectionDialog.setText(currentLocationText.getText());
		selectionDialog.setCameraPosition(map.getCameraPosition());
		selectionDialog
				.setOnDialogClosed(new PlaceSelectionDialog.PlaceSelectionListener() {

					@Override
					public void onPlaceSeleceted(String placeName) {
						saveMapData(placeName);
					}
				});
		selectionDialog.show(getSupportFragmentManager(),
				PlaceSelectionDialog.TAG);
	}

	private void saveMapData(String name) {
		// Preferences are updated first, so a later open without extras starts at the chosen
		// place.
		saveLastLocation();
		CameraPosition position = map.getCameraPosition();
		LocationVO vo = new LocationVO();
		vo.maptype = map.getMapType();
		vo.lat = position.target.latitude;
		vo.lng = position.target.longitude;
		vo.zoom = position.zoom;
		vo.address = name;
		closeActivity(vo);
	}

	private void closeActivity(LocationVO mapObject) {
		// The caller gets the location as a Bundle under "location" with RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtra("location", mapObject.getBundle()));
		finish();
	}

	private void closeList() {
		if (addressAdapter != null) {
			addressAdapter.clear();
			addressAdapter.notifyDataSetChanged();
		}
		locationListView.setVisibility(View.GONE);
	}

	private void clearLocationText() {
		// The watcher is detached while clearing so the empty text does not schedule a search.
		locationText.removeTextChangedListener(textWatcher);
		locationText.setText(null);
		locationText.addTextChangedListener(textWatcher);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label takes the suggestion text but stays INVISIBLE until onLatLngFound shows it.
		AutoCompleteVO vo = (AutoCompleteVO) addressAdapter.getItem(position);
		currentLocationText.setText(vo.description);
		currentLocationText.setVisibility(View.INVISIBLE);
		// Static field, so the marked row is shared by every LocationAdapter; onLocationFound
		// resets it to -1.
		LocationAdapter.selectedItem = position;
		addressAdapter.notifyDataSetChanged();
		closeSoftKeyboard();
		// Only the description is known here; LocationService resolves its coordinates and calls
		// onLatLngFound.
		LocationService.getInstance().getLatLngOfPlace(vo, this);

	}

	private void closeSoftKeyboard() {
		try {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	public void onMyLocationChanged(Location location, boolean moveCamera) {
		// Only the first fix can move the camera. Every fix updates lastLocation, so btnCurrentLoc
		// returns to the latest one.
		if (lastLocation != null)
			moveCamera = false;
		// Set before the camera check, so btnCurrentLoc always uses the newest fix.
		lastLocation = location;
		Logger.print("New Location", location.toString());
		if (moveCamera) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()),
					18);
			map.animateCamera(update);
		}
	}

	private void resetToggleButtons() {
		// Unchecking fires onCheckedChanged with isChecked false, which it ignores.
		tglNormal.setChecked(false);
		tglSatellite.setChecked(false);
		tglTerrian.setChecked(false);
		tglHybrid.setChecked(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events act. resetToggleButtons unchecks the other buttons, and those events
		// arrive with isChecked false and are ignored. CompoundButton does not re-broadcast the
		// nested setChecked on the button whose listener is running, so exactly one toggle stays
		// checked without recursion. Before the map is ready nothing is applied; onMapReady checks
		// the toggle of the type it sets.
		if (isChecked && map != null) {
			switch (buttonView.getId()) {
			case R.id.btnMapHybrid:
				resetToggleButtons();
				tglHybrid.setChecked(true);
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case R.id.btnMapNormal:
				resetToggleButtons();
				tglNormal.setChecked(true);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case R.id.btnMapSat:
				resetToggleButtons();
				tglSatellite.setChecked(true);
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case R.id.btnMapTerrian:
				resetToggleButtons();
				tglTerrian.setChecked(true);
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnMapDone:
			// Nothing is returned here; the dialog's callback finishes with RESULT_OK.
			if (map != null)
				showNameSelectionView();
			break;
		case R.id.btnMapcancel:
			// Leaves without a result Intent, so the caller gets no location.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnTextClear:
			clearLocationText();
			closeList();
			break;
		case R.id.btnZoomIn:
			if (map != null)
				map.animateCamera(CameraUpdateFactory.zoomBy(1));
			break;
		case R.id.btnZoomOut:
			if (map != null)
				map.animateCamera(CameraUpdateFactory.zoomBy(-1));
			break;
		case R.id.btnCurrentLoc:
			try {
				// Before the first fix this button does nothing; exceptions are logged.
				if (lastLocation != null) {
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
							new LatLng(lastLocation.getLatitude(),
									lastLocation.getLongitude()), 18);
					map.animateCamera(update);
				}
			} catch (Exception e) {
				Logger.print(e);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReverseGeoCoding(ArrayList<ILocationVO> list) {
	}

	@Override
	public void onLocationFound(ArrayList<ILocationVO> list) {
		try {
			// A new result list starts with no row marked as selected.
			LocationAdapter.selectedItem = -1;

			// The adapter is built once from the first result and refilled in place afterwards.
			if (addressAdapter == null) {
				addressAdapter = new LocationAdapter(this, list);
				locationListView.setAdapter(addressAdapter);
			} else {
				addressAdapter.clear();
				addressAdapter.addAll(list);
				addressAdapter.notifyDataSetChanged();
			}
			// The list shows only when at least one suggestion came back; null or empty hides it.
			locationListView.setVisibility(list != null && list.size() > 0 ? View.VISIBLE
					: View.GONE);
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	/**
	 * Raw AsyncTask: the parameter is a CameraPosition array, and the result is a list of at most
	 * one Address, or null when the lookup throws.
	 */
	private class FindLocation extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return geocodePosition((CameraPosition[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showAddress((List<Address>) result);
		}

		/**
		 * Looks up at most one address for the target of the first camera
		 * position. Returns null if the Geocoder failed.
		 * 
		 * @param positions camera positions; only the first is used
		 * @return the addresses found, or null
		 */
		protected List<Address> geocodePosition(CameraPosition... positions) {
			// Only the first position's target is looked up, asking the Geocoder for one result.
			CameraPosition currentPosition = positions[0];
			List<Address> list = null;
			try {
				list = geocoder.getFromLocation(currentPosition.target.latitude,
						currentPosition.target.longitude, 1);
			} catch (IOException e) {
				Logger.print(e);
			} catch (Exception e) {
				Logger.print(e);
			}
			return list;
		}

		/**
		 * Updates the TextView with a new address, or hides it if none was
		 * found.
		 * 
		 * @param addresses
		 */
		protected void showAddress(final List<Address> addresses) {
			// The label is hidden unless the first address has at least one address line and
			// AppManager.frameAddress turns it into non-empty text.
			if (addresses != null && addresses.size() > 0) {
				final Address address = addresses.get(0);
				if (address.getMaxAddressLineIndex() > -1) {
					String addressText = AppManager.frameAddress(address);
					if (addressText != null && addressText.length() > 0) {
						currentLocationText.setText(addressText);
						currentLocationText.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
			// Every failing case ends here: null or empty list, no address lines, or empty framed
			// text.
			currentLocationText.setVisibility(View.GONE);

		}

	}

	@Override
	public void onLatLngFound(LocationVO vo) {
		// A null result is ignored; otherwise the list closes, the label shows, and the camera
		// zooms to 18 on the place.
		if (vo != null) {
			currentLocationText.setVisibility(View.VISIBLE);
			locationListView.setVisibility(View.GONE);
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					vo.getLatLng(), 18);
			map.animateCamera(update);
		}
	}

	@Override
	public void onShortAddressFound(String address) {
		currentLocationText.setText(address);
		// An empty or null address hides the label rather than showing it blank.
		currentLocationText.setVisibility(TextUtils.isEmpty(address)?View.GONE:View.VISIBLE);
	}
}
