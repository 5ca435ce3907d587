/*
 * Runs the journal's main screen. It hosts an orientation-specific action bar fragment and swaps
 * content fragments (timeline, photos, calendar, favorites, settings, calendar detail) in one
 * container, driven by action bar taps and fragment requests. Static flags keep one-time setup
 * (analytics, install or launch tracking, ad SDK, purchase restore) to once per process, even when
 * the activity is recreated. Each resume refreshes ads, counts visits and sets up in-app purchase.
 * IAPHandler receives store callbacks, caches the price and, once the common item is owned, hides
 * ads and saves the purchased flag.
 */
package com.soltador.adil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.iap.model.UserDataResponse;
import com.applovin.sdk.AppLovinSdk;
import com.soltador.adil.db.DBManager;
import com.soltador.adil.dialog.HelpDialog;
import com.soltador.adil.dialog.IAPDialog;
import com.soltador.adil.fragments.ActionBarBase;
import com.soltador.adil.fragments.ActionBarLandscape;
import com.soltador.adil.fragments.ActionBarPortrait;
import com.soltador.adil.fragments.BaseFragment;
import com.soltador.adil.fragments.CalendarFragment;
import com.soltador.adil.fragments.PhotoFragment;
import com.soltador.adil.fragments.SettingsFragment;
import com.soltador.adil.fragments.TimelineFragment;
import com.soltador.adil.service.LocationService;
import com.soltador.adil.service.WeatherService;
import com.soltador.adil.util.CommonPref;
import com.soltador.adil.vo.AppBaseActivity;
import com.soltador.adil.vo.JournalVO;
import com.soltador.ads.AdManager;
import com.soltador.analytics.FlurryAnalytics;
import com.soltador.appirater.Appirater;
import com.soltador.common.Platform;
import com.soltador.common.util.Logger;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.IAPManager;
import com.soltador.iap.enums.AppStoreMode;
import com.soltador.iap.enums.AppStoreType;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.play.util.SkuDetails;
import com.soltador.iap.sku.IAPItem;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;
import com.soltador.journal.diary.adilfree.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Action bar taps arrive through onActionChanges. Content fragments call back through
 * onRequestAction and showCalendarNotes to change the action bar state or open a day's notes.
 */
public class MainActivity extends AppBaseActivity implements ActionBarBase.OnActionChanged,BaseFragment.RequestAction{

	final String logTag = MainActivity.class.getSimpleName();
	private TimelineFragment  timelineFragment;
	private PhotoFragment photoFragment;
	private CalendarFragment calendarFragment;
	private TimelineFragment favoriteFragment;
	private TimelineFragment calenderDetailFragment;
	private SettingsFragment settingsFragment;
	private ActionBarBase actionBar;
	/**
	 * Tags in drawer order, so a tag's index is the action bar selection index; indexOf gives -1
	 * for a tag that is absent or null.
	 */
	private final ArrayList<String> fragLists = new ArrayList<String>(); 
	private WeatherService weatherService;
	/**
	 * Set by showCalendarNotes and cleared by onBackPressed, so Back from a day's notes returns to
	 * the calendar instead of asking to exit.
	 */
	private boolean calDetailFragmentVisible = false;
	/**
	 * showView resets this to false, so the settings case sets it only after calling showView.
	 */
	private boolean isSettingsVisible = false;
	/**
	 * Static, so the count carries across activity instances; onResume raises it and restarts it
	 * at 5.
	 */
	public static int visit = 0;
	private IAPManager iapManager;
	/**
	 * Static, so first-launch work in onCreate runs once per process and is not repeated when
	 * rotation recreates the activity.
	 */
	private static boolean isInitialized =false;
	/**
	 * Set when the purchased-items list arrives; stops OnIabSetupFinished from querying purchases
	 * again in this process.
	 */
	private static boolean isRestored =false;
	
	public MainActivity() {
		fragLists.clear();										//To avoid duplication
		fragLists.add(TimelineFragment.TAG);					//Fragments order should be same as drawer icon order
		fragLists.add(PhotoFragment.TAG);
		fragLists.add(CalendarFragment.TAG);
		fragLists.add("FavoriteFragment");
		fragLists.add(SettingsFragment.TAG);
	}
	
	/**
	 * Tag of the last fragment shown by showView, kept static so a recreated activity can
	 * highlight the same action bar item; showCalendarNotes leaves it unchanged, so calendar
	 * detail still maps to the calendar item.
	 */
	private static String selectedFrgment;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		try{
			String path = getApplicationContext().getPackageName();
			// A package name holding "free" anywhere, such as one containing "adilfree", gives an
			// index of 0 or more and marks the free build; any exception leaves the previous
			// value.
			AppConstants.isPaidVersion	= path.indexOf("free")==-1;
			Logger.print(AppConstants.isPaidVersion ? "This is Paid Version" : "This is Free version");
		}catch(Exception e){
			
		}
		DisplayMetrics metrics	= getResources().getDisplayMetrics();
		// Integer division of the screen width; a 1080 px wide screen gives 154 px thumbnails.
		AppConstants.THUMB_SIZE	= metrics.widthPixels / 7;
		
		// The fragment manager re-attaches fragments after recreation, so an existing action bar
		// is looked up by tag first and a new one is added only if none is found.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			actionBar = (ActionBarBase) getSupportFragmentManager().findFragmentByTag(ActionBarPortrait.TAG);
			if(actionBar ==null){
				actionBar = new ActionBarPortrait();
				getSupportFragmentManager().beginTransaction().replace(R.id.appActionBar, actionBar, ActionBarPortrait.TAG).commit();
			}
			
		}else{
			actionBar = (ActionBarBase) getSupportFragmentManager().findFragmentByTag(ActionBarLandscape.TAG);
			if(actionBar ==null){
				actionBar = new ActionBarLandscape();
				getSupportFragmentManager().beginTransaction().replace(R.id.appActionBar, actionBar, ActionBarLandscape.TAG).commit();
			}
			
			View appActionbar= findViewById(R.id.appActionBar);
			ViewGroup.LayoutParams params	=  appActionbar.getLayoutParams();
			// The landscape action bar becomes a side column a quarter of the screen wide; 1920 px
			// gives 480 px.
			params.width		= (int) (metrics.widthPixels * .25);
		}
		
		// Registered on both reused and new action bars, because the listener points at this
		// activity instance.
		actionBar.setOnActionChaned(this);
		
		// With no saved state the timeline is shown fresh. Otherwise references are fetched by the
		// same tags showView and showCalendarNotes used; fragments never shown stay null and are
		// created later on demand.
		if(savedInstanceState == null){
			timelineFragment = new TimelineFragment();
			showView(timelineFragment,TimelineFragment.TAG);
		}else{
			timelineFragment	= (TimelineFragment) getSupportFragmentManager().findFragmentByTag(TimelineFragment.TAG);
			photoFragment		= (PhotoFragment) getSupportFragmentManager().findFragmentByTag(PhotoFragment.TAG);
			calendarFragment	= (CalendarFragment) getSupportFragmentManager().findFragmentByTag(CalendarFragment.TAG);
			favoriteFragment	= (TimelineFragment) getSupportFragmentManager().findFragmentByTag("FavoriteFragment");
			settingsFragment	= (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG); 
			calenderDetailFragment		= (TimelineFragment) getSupportFragmentManager().findFragmentByTag("CalenderDetailFragment"); 
			
			// Type and request target are set again on the restored instances because the code
			// sets them on the objects, outside the fragment manager.
			if(favoriteFragment!=null) favoriteFragment.setType(TimelineFragment.Type.FAVORITE);
			if(calendarFragment!=null) calendarFragment.setRequestAction(this);
		}
		
		
		// On a fresh start showView has just stored the timeline tag, giving index 0; after
		// recreation the last shown tag is used.
		actionBar.setSelection(fragLists.indexOf(selectedFrgment));
		
		LocationService locationService	= LocationService.getInstance();
		locationService.init(MainActivity.this);
		if(weatherService == null){
			weatherService = WeatherService.getInstance();
			weatherService.init(MainActivity.this,"YOUR_WEATHER_API_KEY");
			// Temperature is requested only when both coordinates are nonzero, as a "lat,lng"
			// string such as "12.5,77.6".
			if((locationService.lat != 0.0)&&(locationService.lng != 0.0)){
				weatherService.getTemperatue(locationService.lat+","+locationService.lng, null);
			}
		}
		
		if(!isInitialized){
			FlurryAnalytics.init(this, AppConstants.getFlurryKey(),false);
			
			// The flag defaults to true and is written false right away, so "Install" is tracked
			// and help is shown once per install; later starts track "Launch".
			if(CommonPref.getBoolean(this, "firstLaunch", true)){
				AddEditActivity.isFirstLaunch = true;
				AppManager.trackEvent("Install");
				CommonPref.getPrefEditor(this).putBoolean("firstLaunch", false).commit();
				showHelp();
			}else{
				AppManager.trackEvent("Launch");
			}	
			isInitialized = true;
			
			Appirater.appLaunched(this, "A Day In Life - Journal Diary", AppConstants.PLATFORM);
			// Restores the flag that makeAdFreeVersion saves, so a purchase stays in effect before
			// the store answers.
			AppConstants.isPurchased	= getSharedPreferences("SETTINGS_PREF",0).getBoolean("APP_PURCHASED",false);
			
			// An ad SDK failure is printed and ignored, so startup continues.
			try{
				AppLovinSdk.initializeSdk(this);
			}catch(Exception e){
				e.printStackTrace();
			}
			onFirstInit();
			
		}
		
		
		
		 // The flag is only ever set to true here, never cleared.
		 if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
			        getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
		            // this device has a camera
			 AppConstants.CAMERA_PRESENT	=true;
		 }
		 
		 AppConstants.STRIP_HEIGHT	= getResources().getDimensionPixelSize(R.dimen.strip_height);
		 
		 // After recreation the fragment manager restores the purchase dialog, but its listener is
		 // not re-attached by the fragment manager, so it is re-attached here; errors are ignored.
		 try{
			 IAPDialog fragment = (IAPDialog) getSupportFragmentManager().findFragmentByTag(IAPDialog.TAG);
			 if(fragment !=null){
				 fragment.setIAPListener(onIAPListener);
			 }
		 }catch(Exception e){
			 
		 }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		refreshAds();
		
		// Pre-increment means resumes 1 to 4 do nothing and the fifth calls onVisitLimitReached,
		// then the count restarts.
		if(++visit>=5)
		{
			onVisitLimitReached();
			visit = 0;
		}
				
		// Runs on every resume; setupInAppPurchase returns early for paid or purchased builds.
		setupInAppPurchase();
		
	}
	
	@Override
	protected void onPause()
	{
		try{
			// Any help dialog still open is dismissed before pausing; lookup or dismiss errors are
			// ignored.
			HelpDialog dialog = (HelpDialog) getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
			if(dialog!=null) dialog.dismiss();
		}catch(Exception e){
			
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies the database file into "adil.db" at the root of external storage, reading the whole
	 * file into a buffer sized by its length before writing it out.
	 */
	private void exportDB() throws IOException{
		DBManager mgr			= DBManager.getInstance(this);
		SQLiteDatabase db		= mgr.getReadableDatabase();
		String dbPath			= db.getPath(); 
		File oldFile			= new File(dbPath);
		byte[] buf				= new byte[(int) oldFile.length()];
		BufferedInputStream in	= new BufferedInputStream(new FileInputStream(oldFile));
		in.read(buf, 0, in.available());
		in.close();
		File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"adil.db");
		newFile.createNewFile();
		
		FileOutputStream out = new FileOutputStream(newFile);
		out.write(buf, 0, buf.length);
		out.close();
	}

	@Override
	public void onActionChanges(View v, int action) {
		// Each SHOW case creates its fragment only when the field is null and then reuses it, so
		// the fields and fragment tags stay paired for the lookups in onCreate.
		switch (action) {
		case ActionBarBase.ADD_JOURNAL:
			Intent intent = new Intent(this,AddEditActivity.class);
			intent.putExtra("mode", "edit_mode");
			intent.putExtra("isNew", true);
			// A blank journal is placed in AppManager before starting the editor, which is opened
			// in edit mode with isNew set.
			AppManager.setJournal(new JournalVO());
			startActivity(intent);
			AppManager.trackEvent("AddEntry");
			break;
		case ActionBarBase.SHOW_TIMELINE:
			if(timelineFragment == null)timelineFragment = new TimelineFragment();
			showView(timelineFragment, TimelineFragment.TAG);
			AppManager.trackEvent("TimelineView");
			break;
		case ActionBarBase.SHOW_PHOTO:
			if(photoFragment == null)photoFragment = new PhotoFragment();
			showView(photoFragment, PhotoFragment.TAG);
			AppManager.trackEvent("PhotoTileView");
			break;
		case ActionBarBase.SHOW_CALENDAR:
			if(calendarFragment == null)calendarFragment = new CalendarFragment();
			showView(calendarFragment ,CalendarFragment.TAG);
			AppManager.trackEvent("CalendarView");
			break;
		case ActionBarBase.SHOW_FAVOURITE:
			if(favoriteFragment == null)favoriteFragment = new TimelineFragment();
			// Favorites reuse the timeline class, so the type is set on each show and the distinct
			// "FavoriteFragment" tag keeps it apart from the timeline.
			favoriteFragment.setType(TimelineFragment.Type.FAVORITE);
			showView(favoriteFragment,"FavoriteFragment");
			AppManager.trackEvent("FavoriteView");
			break;
		case ActionBarBase.SHOW_SETTINGS:
			if(settingsFragment == null)settingsFragment = new SettingsFragment();
			showView(settingsFragment,SettingsFragment.TAG);
			isSettingsVisible = true;
			AppManager.trackEvent("SettingsView");
			break;
		case ActionBarBase.SHOW_HELP:
			AppManager.trackEvent("Help");
			showHelp();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Shows the first help page as a dialog under HelpDialog.TAG, the tag onPause looks up to
	 * dismiss it.
	 */
	private void showHelp(){
		HelpDialog dialog = new HelpDialog();
		dialog.setType(HelpDialog.HELP1);
		dialog.show(getSupportFragmentManager(), HelpDialog.TAG);
	}
	
	/**
	 * Every content switch goes through here. It makes this activity the fragment's request
	 * target, clears the settings flag and records the tag. The replace uses the tag so onCreate
	 * can find the fragment later, and the back stack entry is added as well.
	 */
	private void showView(BaseFragment fragment,String tag){
		fragment.setRequestAction(this);
		isSettingsVisible = false;
		selectedFrgment = tag;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentContainer, fragment,tag);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Settings gets the first chance at Back; when its onBackPressed returns true the action
		// bar returns to NORMAL. Otherwise a visible calendar detail goes back to the calendar,
		// and from any other screen the exit prompt appears.
		if(isSettingsVisible && settingsFragment.onBackPressed()){
			onRequestAction(ActionBarBase.State.NORMAL);
		}else{
			if(calDetailFragmentVisible){
				calDetailFragmentVisible = false;
				showView(calendarFragment, CalendarFragment.TAG);
				onRequestAction(ActionBarBase.State.NORMAL);
			}else{
				closeApp();
			}
			
		}
	}
	
	@TargetApi(14)
	private void closeApp(){
	 AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this); 
	 adb.setIcon(R.drawable.menu_delete);
		 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				adb		= new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				adb.setIcon(R.drawable.menu_delete_pressed);
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				adb		= new AlertDialog.Builder(MainActivity.this,R.style.lightThemeDialog);
				adb.setIcon(R.drawable.menu_delete_pressed);
			}
	 
	  adb.setMessage("Are you sure want to exit?")
	  .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int which) {
	    System.exit(0);
	   }})
	  .setNegativeButton(R.string.common_no, null)
	  .create()					  
	  .show();
	}

	@Override
	public void onRequestAction(ActionBarBase.State action) {
		if(actionBar!=null){
			actionBar.setState(action);
		}
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		 
		 // The purchase flow result goes to the IAP manager first. Settings then gets the same
		 // result; an exception from it, including when settings was never created, is ignored.
		 iapManager.onActivityResult(requestCode, responseCode, data);
		 
		 super.onActivityResult(requestCode, responseCode, data);
		 
		 try{
			 settingsFragment.onActivityResult(requestCode, responseCode, data);
		 }catch(Exception e){
			 
		 }
	    }

	@Override
	public void showCalendarNotes(Date date) {
		if(actionBar!=null){
			actionBar.setState(ActionBarBase.State.BACK);
		}
		
		if(calenderDetailFragment == null) calenderDetailFragment = new TimelineFragment();
		calenderDetailFragment.setType(TimelineFragment.Type.CALENDAR,date);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentContainer, calenderDetailFragment,"CalenderDetailFragment");
		ft.addToBackStack(null);
		ft.commit();
		calDetailFragmentVisible = true;
	}
	
	/**
	 * Ads are hidden for paid or purchased builds and shown in the ad container otherwise; any
	 * exception is printed and ignored.
	 */
	protected void refreshAds(){
		try{
			if(AppConstants.isPurchased || AppConstants.isPaidVersion){
				hideAdContainer();
			}else{
				showAds((ViewGroup)findViewById(R.id.adContainer));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
	}
	
	/**
	 * Layout errors, such as a missing container, are swallowed.
	 */
	protected void hideAdContainer(){
		try{
			ViewGroup adContainer = (ViewGroup)findViewById(R.id.adContainer);
			adContainer.setVisibility(View.GONE);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Connects the purchase dialog's buttons to buying the common item and to tracking a cancel.
	 */
	private IAPDialog.OnIAPListener onIAPListener	= new IAPDialog.OnIAPListener() {
		
		@Override
		public void onPurchaseClicked() {
			Logger.print("IAP purchase");
			onBuyButtonClicked(AppConstants.IAP_COMMON);
		}
		
		@Override
		public void onCanceled() {
			Logger.print("IAP cancel");
			AppManager.trackEvent("IAP/Canceled");
			
		}
	};
	
	/**
	 * The manager is fetched before the early return so onActivityResult and purchases can use it.
	 * The store is set up only for free, unpurchased builds. Amazon maps to the Amazon store,
	 * while Google Play, Samsung and any other platform use the Play store. A new IAPHandler is
	 * passed on each resume.
	 */
	private void setupInAppPurchase(){
		
		iapManager	= IAPManager.getInstance();
		
		if(AppConstants.isPurchased || AppConstants.isPaidVersion){
			return;
		}
		
		AppStoreType appStoreType	= AppStoreType.PLAY_STORE;
		
		switch (AppConstants.PLATFORM) {
		case AMAZON:
			appStoreType	= AppStoreType.AMAZON_STORE;
			break;
		case GOOGLE_PLAY:
			appStoreType	= AppStoreType.PLAY_STORE;
			break;
		case SAMSUNG:
			appStoreType	= AppStoreType.PLAY_STORE;
			break;
		}
		String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
		AppStoreMode mode	= AppStoreMode.LIVE;
		iapManager.initStore(this, appStoreType, base64EncodedPublicKey,mode,new IAPHandler());  
		iapManager.setDebugMode(false);
		
		
	}
	
	public void onBuyButtonClicked(IAPItem item){
		
		iapManager.purchase(item,AppConstants.GROUP_ID);
	}
	
	/**
	 * With no cached price it asks the store for the common item, and onIAPListPresent later fills
	 * the price and refreshes the open dialog; the dialog is shown at once either way.
	 */
	@TargetApi(14)
	public void showIapDialog(){
		if(TextUtils.isEmpty(AppConstants.IAP_PRICE) ){
			ArrayList<IAPItem> items = new ArrayList<IAPItem>();
			items.add(AppConstants.IAP_COMMON);
			iapManager.getAvailableItems(items);
		}
		
		IAPDialog iapDialog	= new IAPDialog();
		iapDialog.setIAPListener(onIAPListener);
		iapDialog.show(getSupportFragmentManager(), IAPDialog.TAG);
	}
	
	private class IAPHandler implements CommonIAPListener{

		@Override
		public void onUserDataResponse(UserDataResponse userDataResponse) {
			Log.d(logTag,"test");
		}

		/**
		 * Setup failure is silent. On success, purchases are queried only until the first list
		 * arrives in this process.
		 */
		@Override
		public void OnIabSetupFinished(IabResult result) {
				  if (result.isFailure()) {
					  return;
				  }
				  // Hooray, IAB is fully set up!  
				  Log.d(logTag,"Setup successful. Querying inventory.");
				  
				  if(!isRestored)
				  iapManager.getPurchasedItems();
		  }

		/**
		 * Only Google Play results cache the price, both in AppConstants and in prefs under the
		 * item's SKU; Amazon results are only logged. A missing inventory, missing details or any
		 * exception returns before the open dialog is told to refresh its price.
		 */
		@Override
		public void onIAPListPresent(Response response, AvailableItem availableItems) {
				  
			try{
				Log.d(logTag, "Success");
				  if(AppConstants.PLATFORM == Platform.AMAZON)
				  {
					  Log.d(logTag,availableItems.response.toString());
					  return;
				  }
				  if(AppConstants.PLATFORM != Platform.GOOGLE_PLAY || availableItems==null) return;
				  try{
					  Inventory inv		= availableItems.inventory;
					  if(inv ==null) return;
					  
					  SkuDetails details	= inv.getSkuDetails(AppConstants.IAP_COMMON.getSku());
					  if(details ==null) return;
					  
					  String price	= details.getPrice();
					  AppConstants.IAP_PRICE	= price;
					  
					  SharedPreferences sp	= getSharedPreferences("SETTINGS_PREF",Context.MODE_PRIVATE);
					  SharedPreferences.Editor editor	= sp.edit();
					  editor.putString(AppConstants.IAP_COMMON.getSku(), price).commit();
				}catch(Exception exc){
					Logger.print(exc);
					return;
				}
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
			try{
				  IAPDialog fragment = (IAPDialog) getSupportFragmentManager().findFragmentByTag(IAPDialog.TAG);
				  if(fragment !=null){
					  fragment.setPriceString();
					 
				  }
			  }catch(Exception e){
				  
			  }
		}

		/**
		 * SUCCESSFUL with the common SKU marks the app purchased, removes ads and shows success;
		 * SUCCESSFUL with another SKU shows the failure alert. ALREADY_PURCHASED counts as a
		 * restore only when the requested SKU is the common item. Any other response does nothing.
		 */
		@Override
		public void onPurchaseSuccess(Response response, ProductType productType, PurchaseItem purchasedItems) {
				  try{
					  String iapDetail = iapManager.getRequestedSKU();
					  if(response == Response.SUCCESSFUL)
					  {
						  String sku = purchasedItems.getPurchasedItemSKU();
						  if (AppConstants.IAP_COMMON.equals(sku)) {
							  Log.d(logTag,"Purchase is premium upgrade. Congratulating user.");
							  AppConstants.isPurchased	= true;
							  makeAdFreeVersion();
							  
								 showAlert(getResources().getString(R.string.iap_success_message), getResources().getString(R.string.iap_success_title));
								 AppManager.trackEvent("IAP/Success");
						  } else {
							  showAlert(getResources().getString(R.string.iap_failure_message), getResources().getString(R.string.iap_failure_title));
						  }
						  
					  } else if (response == Response.ALREADY_PURCHASED && AppConstants.IAP_COMMON.equals(iapDetail)){
							  AppConstants.isPurchased	= true;
							  makeAdFreeVersion();
							  
							  Log.d(logTag,"already purchased");
							  showAlert(getResources().getString(R.string.iap_restore_success_message), getResources().getString(R.string.iap_restore_success_title));
					  }
				  }catch(Exception e){
					  e.printStackTrace();
				  }
		}

		@Override
		public void onPurchaseCanceled(String sku) {
			String iapDetail = iapManager.getRequestedSKU();
			try{
				  if (AppConstants.IAP_COMMON.equals(iapDetail)){
					  AppManager.trackEvent("IAP/Canceled");
				  }	
			 
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPurchsedListPresent(Response response, PurchasedItem purchasedItems) {
			  
			  // Set before the try, so a failure below still stops later queries in this process.
			  isRestored = true;
			  
			  try{
				  Log.d(logTag,"Query inventory was successful.");
				  // Overwrites the flag loaded from prefs with the store's answer; only a true
				  // result calls makeAdFreeVersion, and a false one leaves the saved pref
				  // unchanged.
				  AppConstants.isPurchased	= purchasedItems.hasPurchased(AppConstants.IAP_COMMON);
				  if(AppConstants.isPurchased) makeAdFreeVersion();
				  
				  Log.d(logTag, "Initial inventory query finished; enabling main UI.");
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		}

		@Override
		public void onError(Operation operation, Response response,String msg) {
			try{
				switch (operation) {
				
					case GET_AVAILABLE_ITEM:
						if(response == Response.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)
						{
							Log.d(logTag, "Success with unaviable Sku");
						}
						else {
							Log.d(logTag, "failed");
						}  
						break;
						
					case PURCHASE:
							if(response == Response.INVALID_SKU)
							{
								Log.d(logTag, "invalid sku");
								if(AppConstants.PLATFORM != Platform.AMAZON)
								{
									showAlert("Invalid Item", "Error!");
									msg = "invalid sku";
								}
							}
							else
							{
								Log.d(logTag, "failed");
								if(AppConstants.PLATFORM != Platform.AMAZON)
								showAlert(getResources().getString(R.string.iap_failure_message, msg), getResources().getString(R.string.iap_failure_title));
							}
							
							String iapDetail = iapManager.getRequestedSKU();
							if (AppConstants.IAP_COMMON.equals(iapDetail)) AppManager.trackEvent("IAP/Error","ErrorCode",msg);
							break;
						
					case GET_PURCHASED_ITEM:
							Log.d(logTag,"failed ");
							break;
			
					default:
							break;
				}
			}catch(Exception e){
				Logger.print(e);
			}
			
		}
	}
	
	/**
	 * Posted through runOnUiThread so store callbacks on any thread can show it. The builder theme
	 * follows the same OS-level choice as closeApp, an empty title is left off, and a single OK
	 * button dismisses it.
	 */
	private void showAlert(final String message,final String title) {
	      try {
	          runOnUiThread(new Runnable() {
	             @TargetApi(14)
				@Override
	             public void run() {
	            	 AlertDialog.Builder bld	= new AlertDialog.Builder(MainActivity.this);
	            	 
	            	 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	            	{
	            		 bld	= new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	            	}else if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
	            		bld		= new AlertDialog.Builder(MainActivity.this,R.style.lightThemeDialog);
	            	}

					 if(title.length()>0) bld.setTitle(title);
					 bld.setMessage(message);
					 bld.setNeutralButton("OK", null);
	                 Log.d(logTag, "Showing alert dialog: " + message);
	                 bld.create().show();
	             }
	         });           
	     }catch(Exception e){
	    	 Logger.print(e);
	     }
	}
	
	/**
	 * Does nothing unless the purchased flag is set. It hides the ad container, saves
	 * APP_PURCHASED for onCreate to reload on the next process start, and calls
	 * AdManager.onDestroy.
	 */
	private void makeAdFreeVersion(){
		if(AppConstants.isPurchased){
			hideAdContainer();
			SharedPreferences sp = getSharedPreferences("SETTINGS_PREF",0);
			SharedPreferences.Editor editor	 = sp.edit();
			editor.putBoolean("APP_PURCHASED", true);
			editor.apply();
			AdManager.onDestroy();
		}
	}
}
