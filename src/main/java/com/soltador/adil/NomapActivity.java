/*
 * Lets the user choose a place by typed search instead of a map. Each edit clears the result list
 * and, after a short delay, sends the text to LocationService, whose onLocationFound callback
 * fills the list. Tapping a row stores that suggestion and enables the done button. Done asks the
 * service for the place's coordinates, and onLatLngFound then opens PlaceSelectionDialog so the
 * user can name the place. The chosen name, the coordinates and fixed map settings are put into a
 * LocationVO, which is returned under the "location" extra with RESULT_OK once SaveLocation has
 * run.
 */
package com.soltador.adil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.soltador.adil.adapter.LocationAdapter;
import com.soltador.adil.dialog.PlaceSelectionDialog;
import com.soltador.adil.service.LocationService;
import com.soltador.adil.vo.AutoCompleteVO;
import com.soltador.adil.vo.ILocationVO;
import com.soltador.adil.vo.LocationVO;
import com.soltador.journal.diary.adilfree.R;

import java.util.ArrayList;

public class NomapActivity  extends FragmentActivity implements AdapterView.OnItemClickListener{
	private LocationVO location;
	private EditText locationText;	
	private ListView locationListView;
	private LocationAdapter addressAdapter;
	AutoCompleteVO selectedPlace;
	private PlaceSelectionDialog selectionDialog;
	private ImageButton doneButton;	
	final Handler handler = new Handler();
	private TextWatcher textWatcher = new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	   

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


	    }

	    @Override
	   
	    public void afterTextChanged(Editable s) {
	    	// Results of the previous query are cleared at once, before the new query is sent.
	    	if(addressAdapter != null){
	    		addressAdapter.clear();
	    		addressAdapter.notifyDataSetChanged();
	    	}
	        // Removing the pending runnable before posting restarts the 50 ms wait, so keystrokes
	        // less than 50 ms apart produce a single query for the latest text.
	        handler.removeCallbacks(runnable);
	        handler.postDelayed(runnable, 50);
	    }
	};
	private Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	// The preloader stays visible and done stays disabled until onLocationFound handles
	    	// the reply. The query sends the whole current text, which may be empty.
	    	preLoader.setVisibility(View.VISIBLE);
	    	doneButton.setEnabled(false);
	        LocationService.getInstance().getLocation(locationText.getText()
					.toString(), locationServiceResult);

	    }
	};
	
	private final OnViewClicked onViewClicked = new OnViewClicked();
	private final OnLocationService locationServiceResult = new OnLocationService();
	private LatLng selLatLng;
	private ViewGroup preLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nomap);
		doneButton = (ImageButton) findViewById(R.id.btnMapDone);
		doneButton.setOnClickListener(onViewClicked);
		doneButton.setEnabled(false);
		preLoader = (ViewGroup)findViewById(R.id.preLoader);
		preLoader.setVisibility(View.GONE);
		findViewById(R.id.btnMapcancel).setOnClickListener(onViewClicked);
		findViewById(R.id.btnTextClear).setOnClickListener(onViewClicked);
		locationText =(EditText) findViewById(R.id.editTextSearch);		
		locationText.addTextChangedListener(textWatcher);	
		locationListView =(ListView) findViewById(R.id.listViewLocation);
		locationListView.setOnItemClickListener(this);
		// The search field cannot take focus during its first second; the delayed runnable below
		// restores both focus modes.
		locationText.setFocusable(false);
		
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				locationText.setFocusable(true);
				locationText.setFocusableInTouchMode(true);
			}
		}, 1000);
		
		
	}
	
	private void showNameSelectionView() {
		selectionDialog = new PlaceSelectionDialog();
		
		// The dialog is prefilled with the description of the tapped suggestion, if there is one.
		if(selectedPlace != null)
			selectionDialog.setText(selectedPlace.description);
		
		selectionDialog.setCameraPosition( selLatLng);
		selectionDialog.setOnDialogClosed(new PlaceSelectionDialog.PlaceSelectionListener() {
			
			@Override
			public void onPlaceSeleceted(String placeString) {
				saveMapData(placeString);		
				
			}
		});
		selectionDialog.show(getSupportFragmentManager(), PlaceSelectionDialog.TAG);
	}

	
	
	private void clearLocationText() {
		// The watcher is detached while the field is emptied, so clearing it neither sends a query
		// nor shows the preloader.
		locationText.removeTextChangedListener(textWatcher);
		locationText.setText(null);
		locationText.addTextChangedListener(textWatcher);
		
	}

	private void closeList() {
		if(addressAdapter != null){
    		addressAdapter.clear();
    		addressAdapter.notifyDataSetChanged();
    	}
		locationListView.setVisibility(View.GONE);		
		
	}


	private class OnLocationService implements LocationService.LocationServiceListener {
		@Override
		public void onShortAddressFound(String shortAddress) {
			
		}

		@Override
		public void onLatLngFound(LocationVO vo) {
			
			// A null result leaves the screen unchanged and opens no dialog.
			if (vo != null){				
				selLatLng = vo.getLatLng();
				showNameSelectionView();
			}
		}

		

		@Override
		public void onReverseGeoCoding(ArrayList<ILocationVO> addressList) {
		}

		@Override
		public void onLocationFound(ArrayList<ILocationVO> addressList) {
			try {
				
				// Each reply gets a fresh adapter. The static selectedItem is reset to -1 so that
				// no row is highlighted, and done stays disabled until the user taps a new row.
				addressAdapter = new LocationAdapter(NomapActivity.this, addressList);
				locationListView.setAdapter(addressAdapter);
				LocationAdapter.selectedItem = -1;
				doneButton.setEnabled(false);
				addressAdapter.notifyDataSetChanged();			
				
								
				// The list is shown only when there is at least one match; otherwise it is hidden.
				if(addressAdapter != null && addressAdapter.getCount()>0){
				locationListView.setVisibility(View.VISIBLE);
			
				}
				else{
					locationListView.setVisibility(View.GONE);
				}
				
				// hide preloader
				preLoader.setVisibility(View.GONE);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class OnViewClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {				
			case R.id.btnMapDone:
				 // Coordinates are fetched only when done is pressed. The reply arrives at
				 // onLatLngFound, which stores selLatLng and then opens the naming dialog.
				 LocationService.getInstance().getLatLngOfPlace(selectedPlace,
							locationServiceResult);
			
				
				break;
			case R.id.btnTextClear:
			   clearLocationText();
			   // Clearing the text, emptying the list and disabling done together return the
			   // screen to its starting state.
			   closeList();
			   doneButton.setEnabled(false);
				break;
			case R.id.btnMapcancel:
				// Cancel returns no intent, so the caller receives RESULT_CANCELED with no
				// location.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;

			}

		}

	}


	
	private class SaveLocation extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {					
			return saveInBackground(params);
		}
		@Override
		protected void onPostExecute(Void result) {		
			onSaveFinished(result);
		}
		protected Void saveInBackground(Void... params) {		
			return null;
		}
		protected void onSaveFinished(Void result) {
			// Completion on the UI thread closes the activity, so the result is sent only after
			// this task finishes.
			closeActivity();
		}
	}
	private void saveMapData(String placeName) {
		// selLatLng is set in onLatLngFound before the dialog opens, so it is present when the
		// dialog reports a name. Map type and zoom 16 are fixed values, not taken from the user.
		if (location == null)
			location = new LocationVO();
		
		location.maptype= GoogleMap.MAP_TYPE_NORMAL;
		
		location.lat  =selLatLng .latitude;
		location.lng = selLatLng.longitude;
		location.zoom = 16.0f;
		
		location.address = placeName;
		new SaveLocation().execute();
	
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPlace = (AutoCompleteVO)addressAdapter.getItem(position);
		// The tapped position is stored in the static field that the adapter reads to highlight
		// the row; notifyDataSetChanged redraws the list.
		LocationAdapter.selectedItem = position;
		addressAdapter.notifyDataSetChanged();
		doneButton.setEnabled(true);
		
	}	

	private void closeActivity() {
		Intent intent = new Intent();
		// The caller reads the saved place from the "location" extra as a Bundle.
		intent.putExtra("location", location.getBundle());
		setResult(Activity.RESULT_OK, intent);		
		finish();
	}
	
}
