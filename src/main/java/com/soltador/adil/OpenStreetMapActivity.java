/*
 * Lets the user pick a place on an osmdroid map and returns it to the calling activity. The map
 * starts at the "latlng" extra. Without that extra it starts at the last saved position. With
 * neither, it follows the GPS fix. Typed search text goes to LocationService after a short pause,
 * and the results fill a list. Tapping a result asks the service for that place's coordinates, and
 * the map moves there. Done opens a naming dialog and then finishes with a LocationVO bundle
 * holding the map center, zoom and map type. The center, zoom and map type are also saved to
 * preferences for the next launch.
 */
package com.soltador.adil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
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

import com.google.android.gms.maps.GoogleMap;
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

import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * The activity is its own listener for clicks, result-list taps, map-type toggles and
 * LocationService callbacks.
 */
public class OpenStreetMapActivity extends AppBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		LocationService.LocationServiceListener {

	private ToggleButton tglNormal, tglSatellite;
	/**
	 * 0 selects the MAPNIK street tiles and 1 the labelled MapBox satellite source; stored as
	 * LAST_MAP_TYPE.
	 */
	private int mMapType;
	/**
	 * Starting map center; a zero coordinate is treated as unset.
	 */
	private double mLat, mLng;

	private MapView mMapView;
	private IMapController mController;

	private EditText locationText;
	private ListView locationListView;
	private TextView currentLocationText;

	private ImageButton btnZoomIn, btnZoomOut;

	/**
	 * Built and registered with TileSourceFactory in setUpMapIfNeeded; null before that runs.
	 */
	private OnlineTileSourceBase MAPBOXSATELLITELABELLED;

	private MyLocationNewOverlay mMyLocationOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_street_map_fragment);
		// Must run first: it creates mController and mMyLocationOverlay, which the code below
		// uses.
		setUpMapIfNeeded();

		try {
			// The extra is "lat,lng", e.g. "48.85,2.35" gives mLat 48.85 and mLng 2.35; any parse
			// error is swallowed and leaves both at 0.
			if (getIntent().hasExtra("latlng")) {
				String[] latlng = getIntent().getStringExtra("latlng").split(
						",");
				if (latlng.length > 0) {
					mLat = Double.parseDouble(latlng[0]);
					mLng = Double.parseDouble(latlng[1]);
				}
			}
		} catch (Exception exception) {
		}

		// If either coordinate is exactly zero, both are replaced by the stored last position.
		if (mLat == 0 || mLng == 0) {
			mLat = CommonPref.getDouble(this, "LAST_LAT", 0);
			mLng = CommonPref.getDouble(this, "LAST_LNG", 0);
		}

		final float lastZoom = CommonPref.getSharedPref(this).getFloat(
				"LAST_ZOOM", 18);

		// With no position at all the map follows the GPS fix; otherwise the stored zoom (default
		// 18) is applied one second later, truncated to int, so 17.6 becomes 17.
		if (mLat == 0 && mLng == 0) {
			mMyLocationOverlay.enableFollowLocation();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mController.setZoom((int) lastZoom);
					mController.animateTo(new GeoPoint(mLat, mLng));
				}
			}, 1000);
		}

		// buttons

		ImageButton btnDone = (ImageButton) findViewById(R.id.btnMapDone);
		btnDone.setOnClickListener(this);

		ImageButton btnCancel = (ImageButton) findViewById(R.id.btnMapcancel);
		btnCancel.setOnClickListener(this);

		findViewById(R.id.btnTextClear).setOnClickListener(this);

		// On phones the Done and Cancel buttons shrink to their content width.
		if (GALog.IS_SMART_PHONE) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDone
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;

			params = (LinearLayout.LayoutParams) btnCancel
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;

		}

		currentLocationText = (TextView) findViewById(R.id.map_location_name);
		currentLocationText.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);

		// Bottom padding of the label's container is 72% of the marker bitmap's height, e.g. a 100
		// px marker gives 72 px.
		try {
			Bitmap marker = BitmapFactory.decodeResource(getResources(),
					R.drawable.marker);
			((ViewGroup) currentLocationText.getParent()).setPadding(0,
					0, 0, (int) (marker.getHeight() * 0.72));
		} catch (Exception e) {
			Logger.print(e);
		}

		locationText = (EditText) findViewById(R.id.editTextSearch);

		// Focusing the search box re-arms the one-shot map touch listener, so the next map touch
		// hides the keyboard.
		locationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean howHasFocus) {
				if (howHasFocus) {
					setMapFocusListener();
				}
			}
		});

		// If the list was hidden, the text is restored before the watcher is attached, so no
		// search runs; the watcher is attached 250 ms later. If the list was shown, the watcher
		// goes on first, so setText runs the search again and refills it.
		if (savedInstanceState != null) {

			String locName = savedInstanceState
					.getString("currentLocationText");
			if (!TextUtils.isEmpty(locName)) {
				currentLocationText.setText(locName);
				currentLocationText.setVisibility(View.VISIBLE);
			}

			int listViewVisibility = savedInstanceState.getInt("autoComplete");
			String text = savedInstanceState.getString("automCompText");
			if (listViewVisibility != View.VISIBLE) {
				locationText.setText(text);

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

		} else {
			locationText.addTextChangedListener(textWatcher);
		}

		locationListView = (ListView) findViewById(R.id.listViewLocation);
		locationListView.setOnItemClickListener(this);

		// The search box cannot take focus during the first second, then becomes focusable again.
		locationText.setFocusable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				locationText.setFocusable(true);
				locationText.setFocusableInTouchMode(true);
			}
		}, 1000);

		tglNormal = (ToggleButton) findViewById(R.id.btnMapNormal);
		tglNormal.setOnCheckedChangeListener(this);
		tglSatellite = (ToggleButton) findViewById(R.id.btnMapSat);
		tglSatellite.setOnCheckedChangeListener(this);

		// Checking a toggle runs onCheckedChanged, which sets the tile source; a stored value
		// other than 0 or 1 checks neither and leaves the MAPNIK tiles.
		mMapType = CommonPref.getSharedPref(this).getInt(
				"LAST_MAP_TYPE", 0);

		switch (mMapType) {
		case 0:
			tglNormal.setChecked(true);
			break;

		case 1:
			tglSatellite.setChecked(true);
			break;

		default:
			break;
		}

		btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnClickListener(this);

		btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnClickListener(this);

		findViewById(R.id.btnCurrentLoc).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Location updates stop in onPause and start again here.
		mMyLocationOverlay.enableMyLocation();
		showAdsIfNeeded();
	}

	@Override
	protected void onPause() {
		// Pairs with enableMyLocation in onResume so GPS updates stop while paused.
		mMyLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("currentLocationText", currentLocationText
					.getText().toString());
			outState.putInt("autoComplete", locationListView.getVisibility());
			outState.putString("automCompText", locationText.getText()
					.toString());
		} catch (Exception e) {
			Logger.print(e);
		}
		super.onSaveInstanceState(outState);
		// Persists center, zoom and type so a later launch without an extra resumes here.
		saveLastLocation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Keeps the result list as wide as the search box, whose width is known once the window
		// has focus.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationListView.getLayoutParams();
		params.width = locationText.getWidth();
		locationListView.setLayoutParams(params);
	}

	/**
	 * The null check makes repeated calls from onCreate and onResume build the map only once; an
	 * exception is printed and can leave later fields unset.
	 */
	private void setUpMapIfNeeded() {
		try {
			if (mMapView == null) {
				mMapView = (MapView) findViewById(R.id.os_mapview);
				mMapView.setFocusable(true);
				mMapView.setFocusableInTouchMode(true);
				mMapView.setTileSource(TileSourceFactory.MAPNIK);

				setMapFocusListener();

				mMapView.setBuiltInZoomControls(false);
				mMapView.setMultiTouchControls(true);

				mController = mMapView.getController();
				mController.setZoom(15);

				GpsMyLocationProvider lp = new GpsMyLocationProvider(this);
				// Fixes arrive only after moving 1000 m and at least 4 × 60 × 1000 = 240000 ms
				// apart.
				lp.setLocationUpdateMinDistance(1000);
				lp.setLocationUpdateMinTime(4 * 60 * 1000);
				mMyLocationOverlay = new MyLocationNewOverlay(lp, mMapView);
				mMyLocationOverlay.setDrawAccuracyEnabled(true);
				mMyLocationOverlay.enableMyLocation();
				mMapView.getOverlays().add(this.mMyLocationOverlay);

				// <MapBox : Labeled>
				MapBoxTileSource mapBoxsource = new MapBoxTileSource(
						"MapBoxSatelliteLabelled", 1, 19, 256, ".png");
				mapBoxsource.retrieveMapBoxMapId(this);
				MAPBOXSATELLITELABELLED = mapBoxsource;
				TileSourceFactory.addTileSource(MAPBOXSATELLITELABELLED);
				// Every zoom change refreshes the zoom buttons' enabled state; returning false
				// leaves the event unconsumed.
				mMapView.setMapListener(new MapListener() {

					@Override
					public boolean onScroll(ScrollEvent event) {
						return false;
					}

					@Override
					public boolean onZoom(ZoomEvent event) {
						enableZoomControl();
						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener removes itself on the first touch and hides the keyboard; returning false lets
	 * the map still handle that gesture.
	 */
	private void setMapFocusListener() {
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMapView.setOnTouchListener(null);
				closeSoftKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen description is set but kept invisible until onLatLngFound shows it;
		// selectedItem is the static index the adapter highlights.
		AutoCompleteVO vo = (AutoCompleteVO) addressAdapter.getItem(position);
		currentLocationText.setText(vo.description);
		currentLocationText.setVisibility(View.INVISIBLE);
		LocationAdapter.selectedItem = position;
		addressAdapter.notifyDataSetChanged();
		closeSoftKeyboard();

		// The coordinates arrive asynchronously in onLatLngFound.
		LocationService.getInstance().getLatLngOfPlace(vo, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMapcancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btnTextClear:
			clearLocationText();
			closeList();
			break;

		// Done does not finish directly; the dialog asks for a name and then calls saveMapData.
		case R.id.btnMapDone:
			showNameSelectionView();
			break;

		case R.id.btnZoomIn:
			mController.zoomIn();
			break;

		case R.id.btnZoomOut:
			mController.zoomOut();
			break;
		case R.id.btnCurrentLoc:
			setMyCurrenctLocation();
			setMyCurrenctLocation();
			break;

		default:
			break;
		}
	}

	private void setMyCurrenctLocation() {
		if (mMyLocationOverlay.isEnabled()
				&& mMyLocationOverlay.getMyLocation() != null) {
			GeoPoint position = mMyLocationOverlay.getMyLocation();
			mController.setZoom(18);
			mController.animateTo(position);
		}
	}

	private void showNameSelectionView() {
		selectionDialog = new PlaceSelectionDialog();
		selectionDialog.setText(currentLocationText.getText());
		// The dialog gets the current map center as a Google LatLng.
		selectionDialog.setCameraPosition(new LatLng(mMapView.getMapCenter()
				.getLatitude(), mMapView.getMapCenter().getLongitude()));
		selectionDialog
				.setOnDialogClosed(new PlaceSelectionDialog.PlaceSelectionListener() {
					@Override
					public void onPlaceSeleceted(String name) {
						saveMapData(name);
					}
				});
		selectionDialog.show(getSupportFragmentManager(),
				PlaceSelectionDialog.TAG);
	}

	private PlaceSelectionDialog selectionDialog;

	private void saveMapData(String addressName) {
		saveLastLocation();
		LocationVO vo = new LocationVO();
		// The editor reads Google's map type numbers; the labelled satellite map is their hybrid.
		vo.maptype = mMapType == 1 ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
		vo.lat = mMapView.getMapCenter().getLatitude();
		vo.lng = mMapView.getMapCenter().getLongitude();
		// Zoom is taken from the map itself, not from the stored LAST_ZOOM.
		vo.zoom = mMapView.getZoomLevel();
		vo.address = addressName;

		closeActivity(vo);
	}

	private void closeActivity(LocationVO vo) {
		Intent newIntent = new Intent();
		// The caller reads the place from the "location" extra as LocationVO's bundle.
		newIntent.putExtra("location", vo.getBundle());
		setResult(RESULT_OK, newIntent);
		finish();
	}

	/**
	 * Center goes through CommonPref doubles; zoom and type are written in one commit; any failure
	 * is only logged.
	 */
	private void saveLastLocation() {
		try {
			CommonPref.putDouble(this, "LAST_LAT",
					mMapView.getMapCenter().getLatitude());
			CommonPref.putDouble(this, "LAST_LNG",
					mMapView.getMapCenter().getLongitude());
			CommonPref
					.getPrefEditor(this)
					.putFloat("LAST_ZOOM",
							mMapView.getZoomLevel())
					.putInt("LAST_MAP_TYPE", mMapType).commit();
		} catch (Exception exception) {
			Logger.print(exception);
		}
	}

	private void clearLocationText() {
		// The watcher is detached while clearing so emptying the box schedules no search.
		locationText.removeTextChangedListener(textWatcher);
		locationText.setText(null);
		locationText.addTextChangedListener(textWatcher);
	}

	private void closeList() {
		if (addressAdapter != null) {
			addressAdapter.clear();
			addressAdapter.notifyDataSetChanged();
		}
		locationListView.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks act; unchecks are ignored. Both toggles are cleared and the chosen one
		// re-checked, so they behave as a pair, and that toggle's tile source is applied.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnMapNormal:
				mMapType = 0;
				resetToggleButtons();
				tglNormal.setChecked(true);
				mMapView.setTileSource(TileSourceFactory.MAPNIK);
				break;

			case R.id.btnMapSat:
				mMapType = 1;
				resetToggleButtons();
				tglSatellite.setChecked(true);
				mMapView.setTileSource(MAPBOXSATELLITELABELLED);
				break;

			default:
				break;
			}
		}
	}

	private void resetToggleButtons() {
		tglNormal.setChecked(false);
		tglSatellite.setChecked(false);
	}

	/**
	 * Reverse-geocoding results are not used on this screen.
	 */
	@Override
	public void onReverseGeoCoding(ArrayList<ILocationVO> addressList) {
	}

	@Override
	public void onLocationFound(ArrayList<ILocationVO> addressList) {
		try {
			// The highlight resets for each new result set; the adapter is created on the first
			// results and reused after that.
			LocationAdapter.selectedItem = -1;
			if (addressAdapter == null) {
				addressAdapter = new LocationAdapter(this, addressList);
				locationListView.setAdapter(addressAdapter);
			} else {
				addressAdapter.clear();
				addressAdapter.addAll(addressList);
				addressAdapter.notifyDataSetChanged();
			}
			// The list is hidden when the results are null or empty.
			locationListView
					.setVisibility(addressList == null || addressList.size() <= 0 ? View.GONE
							: View.VISIBLE);
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	@Override
	public void onLatLngFound(LocationVO locationVO) {
		// A null result is ignored; otherwise the label hidden at item click is shown, the list
		// closes and the map moves in at zoom 18.
		if (locationVO != null) {
			currentLocationText.setVisibility(View.VISIBLE);
			locationListView.setVisibility(View.GONE);
			mController.setZoom(18);
			mController.animateTo(new GeoPoint(locationVO.lat, locationVO.lng));
		}
	}

	@Override
	public void onShortAddressFound(String address) {
		// A null or empty address hides the label.
		currentLocationText.setText(address);
		currentLocationText
				.setVisibility(TextUtils.isEmpty(address) ? View.GONE
						: View.VISIBLE);
	}

	/**
	 * At the maximum zoom the zoom-in button stops responding and fades to alpha 150 of 255; the
	 * zoom-out button does the same at the minimum.
	 */
	private void enableZoomControl() {
		if (mMapView.getZoomLevel() < mMapView.getMaxZoomLevel()) {
			btnZoomIn.setClickable(true);
			btnZoomIn.getDrawable().setAlpha(255);
		} else {
			btnZoomIn.setClickable(false);
			btnZoomIn.getDrawable().setAlpha(150);
		}

		if (mMapView.getZoomLevel() > mMapView.getMinZoomLevel()) {
			btnZoomOut.setClickable(true);
			btnZoomOut.getDrawable().setAlpha(255);
		} else {
			btnZoomOut.setClickable(false);
			btnZoomOut.getDrawable().setAlpha(150);
		}
	}

	private LocationAdapter addressAdapter;

	/**
	 * Shared by the delayed initial move, the restore delay and the search debounce.
	 */
	final Handler handler = new Handler();

	/**
	 * Reads the box text when it runs, not when it was posted; results come back through
	 * onLocationFound.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			LocationService.getInstance().getLocation(
					locationText.getText().toString(), OpenStreetMapActivity.this);
		}
	};

	// Debounces the search so a lookup only runs after typing pauses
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
			// Old results are cleared on every edit so the list never shows matches for stale
			// text.
			if (addressAdapter != null) {
				addressAdapter.clear();
				addressAdapter.notifyDataSetChanged();
			}
			// Removing the pending run before reposting makes edits less than 75 ms apart produce
			// one query; typing "abc" quickly sends only "abc".
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 75);
		}
	};

	private void closeSoftKeyboard() {
		try {
			// With nothing focused, nothing happens; otherwise the keyboard hides and focus moves
			// to the map, away from the search box.
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mMapView.requestFocus();
			}
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	/**
	 * Runs on every onResume; purchased or paid builds hide the ad container, and all others fill
	 * it.
	 */
	protected void showAdsIfNeeded() {
		try {
			if (AppConstants.isPurchased || AppConstants.isPaidVersion) {
				hideAds();
			} else {
				showAds((ViewGroup) findViewById(R.id.adContainer));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the container's space in the layout; any failure is ignored.
	 */
	protected void hideAds() {
		try {
			((ViewGroup) findViewById(R.id.adContainer))
					.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

}
