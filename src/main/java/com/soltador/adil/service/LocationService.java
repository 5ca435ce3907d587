/*
 * Tracks the device position through the platform location manager, keeps it in the
 * "adil.location" preferences, and wraps geocoding and place lookups behind callbacks. init()
 * loads the saved coordinates and name, then getLocation() registers for provider updates and
 * reads the last known fix. When a fix is read, a background download of a reverse-geocode reply
 * goes to parseAndSave(), which builds placeName and saves lat, lng and placeName, moving the
 * previous pair to lastLat/lastLng. The other lookups each start a new LoadStringFromURL task
 * whose result reaches a LocationServiceListener on the main thread. The shared instance from
 * getInstance() needs init() before any method that reads mContext.
 */
package com.soltador.adil.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltador.adil.vo.AutoCompleteVO;
import com.soltador.adil.vo.ILocationVO;
import com.soltador.adil.vo.LocationVO;
import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the location manager as its listener, so the four callbacks below run when
 * providers report; stopService() unregisters it.
 */
public class LocationService implements LocationListener {

    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L; // 10 meters
    /**
     * 1000 * 60 * 1 is 60000 ms, computed as int and widened to long; with the 10 m distance it
     * limits how often the providers requested in getLocation() call back.
     */
    private final static long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    private Context mContext;
    /**
     * Set only by getLocation() from a provider's last known fix, so it stays null until one is
     * found; onLocationChanged() does not replace it.
     */
    public Location location;
    /**
     * lat and lng come from preferences at init() and are replaced only when getLocation() reads a
     * fix; both are 0 when nothing has been saved yet.
     */
    public double lat; // latitude
    public double lng; // longitude
    /**
     * City and country text built by parseAndSave(); null until preferences or a geocode reply set
     * it.
     */
    public String placeName;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set true whenever an enabled provider is found, even without a fix; getLocation() also has a
     * local of the same name, and that local decides whether a name lookup starts.
     */
    boolean locationAvailable = false;

    private LocationManager locationManager;

    /**
     * Callbacks for the network lookups; each lookup calls one of these on the main thread, with
     * null, or an empty string for the short address, when the download fails or returns nothing.
     */
    public interface LocationServiceListener {

        void onLocationFound(ArrayList<ILocationVO> locations);

        void onLatLngFound(LocationVO location);

        void onReverseGeoCoding(ArrayList<ILocationVO> addresses);

        void onShortAddressFound(String address);
    }

    /**
     * Receiver for autocomplete results; set by getLocation(String, ...) but read later in
     * parseLocation(), so a newer call takes over a reply that is still pending.
     */
    private LocationServiceListener locationListener;

    /**
     * Keeps the application context so the long-lived shared instance holds no screen; saved
     * values load first so lat, lng and placeName have a value even when getLocation() finds no
     * fix.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        fetchFromLocal();
        getLocation();
    }

    /**
     * Coordinates are stored as floats, so values read back carry float precision; when "lat" is
     * absent, placeName is left as it was.
     */
    private void fetchFromLocal() {
        SharedPreferences local = mContext.getSharedPreferences("adil.location", Context.MODE_PRIVATE);
        if (local.contains("lat")) {
            lat = local.getFloat("lat", 0);
            lng = local.getFloat("lng", 0);
            placeName = local.getString("placeName", "");
        } else {
            lat = lng = 0;
        }
    }

    /**
     * Copies the stored "lat"/"lng" into "lastLat"/"lastLng" before writing the new pair;
     * WeatherService compares the two pairs to decide whether a cached reading is still near. On a
     * first save with nothing stored, lastLat and lastLng become 0. apply() writes in the
     * background.
     */
    private void saveToLocal() {
        SharedPreferences local = mContext.getSharedPreferences("adil.location", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = local.edit();
        editor.putFloat("lastLat", local.getFloat("lat", 0));
        editor.putFloat("lastLng", local.getFloat("lng", 0));
        editor.putFloat("lat", (float) lat);
        editor.putFloat("lng", (float) lng);
        editor.putString("placeName", placeName);
        editor.apply();
    }

    /**
     * GPS is preferred: the network provider is checked only when GPS is disabled. Returns the
     * location field, which may be null.
     */
    public Location getLocation() {
        // Local flag, separate from the field; it turns true only when a last known fix is read
        // here, and only then is the place name looked up.
        boolean locationAvailable = false;
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnabled) {
                this.locationAvailable = true;
                // With a fix already held, GPS updates are not requested again and no name lookup
                // starts, since the local flag stays false.
                if (location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Logger.print("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null) {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            locationAvailable = true;
                        }
                    }
                }
            } else {
                networkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Unlike the GPS branch, this one requests updates and reads the last known fix
                // even when location is already set.
                if (networkEnabled) {
                    this.locationAvailable = true;
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Logger.print("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            locationAvailable = true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            // A security exception from a missing permission, or any other failure, is printed,
            // and the method goes on with the local flag as it stands.
            e.printStackTrace();
        }

        // The reverse-geocode request uses the coordinates just read; its reply is parsed by
        // parseAndSave() on the main thread.
        if (locationAvailable) {
            new GetLocationName().execute("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + getLatLong()
                    + "&sensor=false");
        }
        return location;
    }

    /**
     * Formats as latitude,longitude for geocode queries, e.g. lat 12.5 and lng 77.25 give
     * "12.5,77.25".
     */
    public String getLatLong() {
        return lat + "," + lng;
    }

    /**
     * Requires getLocation() to have run, since that is where locationManager is set.
     */
    public void stopService() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {

        Logger.print("LocationService", location.toString());
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.print("LocationService", "Provider: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.print("LocationService", "Provider: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extra) {
        Logger.print("LocationService", "Provider: " + provider);
        Logger.print("LocationService", "Status: " + status);
        Logger.print("LocationService", "Extra: " + extra);
    }

    /**
     * Place autocomplete lookup for free text; the reply is parsed by parseLocation() and
     * delivered through onLocationFound().
     */
    public void getLocation(String locationName, LocationServiceListener listener) {
        locationListener = listener;
        final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
        final String TYPE_AUTOCOMPLETE = "/autocomplete";
        final String OUT_JSON = "/json";
        final String API_KEY = "YOUR_PLACES_API_KEY";
        try {
            // Encoding makes spaces and symbols URL-safe, e.g. "a b" becomes "a+b"; if encoding
            // throws, the raw text is used.
            locationName = URLEncoder.encode(locationName, "utf-8");
        } catch (Exception e) {
        }
        String url = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?input=" + locationName + "&types=geocode&sensor=true&key=" + API_KEY;
        new LoadStringFromURL().get(url, new OnCompleteListener() {

            @Override
            public void onSuccess(String result) {
                parseLocation(result);
            }

            @Override
            public void onError(String error) {
                // A failed or empty download reports null, whereas a reply that parses badly
                // reports an empty list.
                if (locationListener != null) locationListener.onLocationFound(null);
            }
        });
    }

    /**
     * A non-OK status yields an empty list; a prediction missing id, description or reference ends
     * the loop, keeping the items added before it.
     */
    private void parseLocation(String result) {
        ArrayList<ILocationVO> response = new ArrayList<ILocationVO>();
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("status");
            if (status.equals("OK")) {
                JSONArray predsJsonArray = new JSONArray(jsonObj.getString("predictions"));

                for (int i = 0; i < predsJsonArray.length(); i++) {
                    JSONObject prediction = predsJsonArray.getJSONObject(i);
                    AutoCompleteVO info = new AutoCompleteVO();
                    info.id = prediction.getString("id");
                    info.description = prediction.getString("description");
                    info.reference = prediction.getString("reference");
                    response.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationListener != null)
            locationListener.onLocationFound(response);
    }

    /**
     * Fetches details for a chosen autocomplete item by its reference; a null item reports null at
     * once, with no request.
     */
    public void getLatLngOfPlace(AutoCompleteVO location, final LocationServiceListener listener) {
        if (location == null) {
            if (listener != null)
                listener.onLatLngFound(null);
            return;
        }
        final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
        final String TYPE_DETAILS = "/details";
        final String OUT_JSON = "/json";
        final String API_KEY = "YOUR_PLACES_API_KEY";
        String url = PLACES_API_BASE + TYPE_DETAILS + OUT_JSON + "?key=" + API_KEY + "&sensor=true" + "&reference=" + location.reference;
        new LoadStringFromURL().get(url, new OnCompleteListener() {

            @Override
            public void onSuccess(String result) {
                // Stays null only if the reply is not JSON or has no status; any other status
                // yields a LocationVO as its constructor made it, and an OK reply without
                // geometry.location keeps only the address.
                LocationVO response = null;
                try {
                    if (result != null) {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        response = new LocationVO();
                        if (status.equals("OK")) {
                            JSONObject placeResult = jsonObj.getJSONObject("result");
                            response.address = placeResult.getString("formatted_address");
                            if (placeResult.has("geometry")) {
                                if (placeResult.getJSONObject("geometry").has("location")) {
                                    response.lat = placeResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                                    response.lng = placeResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onLatLngFound(response);
            }

            @Override
            public void onError(String error) {
                if (listener != null) listener.onLatLngFound(null);
            }
        });

    }

    /**
     * Reverse geocode that returns candidate address strings: composite forms built from the first
     * result plus every result's formatted_address, ordered by comma count and delivered through
     * onReverseGeoCoding().
     */
    public void getAddress(String latlng, final LocationServiceListener listener) {
        final String GEOCODE_API_BASE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
        String url = GEOCODE_API_BASE + latlng + "&sensor=true";
        new LoadStringFromURL().get(url, new OnCompleteListener() {

            @Override
            public void onSuccess(String result) {
                // Stays null if the reply is not JSON or lacks status; a non-OK status gives an
                // empty list.
                ArrayList<ILocationVO> response = null;
                try {
                    if (result != null) {
                        JSONObject jsonObj = new JSONObject(result);
                        final ArrayList<String> array = new ArrayList<String>();
                        String status = jsonObj.getString("status");
                        if (status.equals("OK")) {
                            JSONArray results = jsonObj.getJSONArray("results");
                            for (int n = 0; n < results.length(); n++) {
                                // Composite forms are built once, from the first result's
                                // components only.
                                if (n == 0) {
                                    final HashMap<String, String> adressMap = new HashMap<String, String>();
                                    final JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
                                    int len = components.length();
                                    for (int p = 0; p < len; p++) {
                                        JSONObject component = components.getJSONObject(p);
                                        String value = component.getString("long_name");
                                        String type = component.getString("types");
                                        // types is read as the array's JSON text and cut down to a
                                        // key: ["locality","political"] loses its closing bracket
                                        // and quote, then the ","political part, then the opening
                                        // bracket and quote, leaving locality. A later component
                                        // with the same key replaces the earlier value.
                                        adressMap.put(type.replace("\"]", "").replace("\",\"political", "").replace("[\"", ""), value);
                                    }
                                    // Each add(0, ...) prepends, so the final order is suburb
                                    // form, city-country, city-state-country, state-country,
                                    // country, each present only when its parts exist.
                                    if (adressMap.size() > 0) {
                                        // country
                                        if (adressMap.containsKey("country"))
                                            array.add(0, adressMap.get("country")); // 0
                                        // state,country
                                        if (adressMap.containsKey("administrative_area_level_1")
                                                && adressMap.containsKey("country"))
                                            array.add(0, adressMap.get("administrative_area_level_1") + ", "
                                                    + adressMap.get("country")); // 1
                                        // city,state,country
                                        if (adressMap.containsKey("locality")
                                                && adressMap.containsKey("administrative_area_level_1")
                                                && adressMap.containsKey("country"))
                                            array.add(0, adressMap.get("locality") + ", "
                                                    + adressMap.get("administrative_area_level_1") + ", "
                                                    + adressMap.get("country")); // 2

                                        // city,country
                                        if (adressMap.containsKey("locality") && adressMap.containsKey("country"))
                                            array.add(0, adressMap.get("locality") + ", "
                                                    + adressMap.get("country")); // 3
                                        // suburb,city,country
                                        if (adressMap.containsKey("sublocality") && adressMap.containsKey("locality")
                                                && adressMap.containsKey("country"))
                                            array.add(0, adressMap.get("sublocality") + ", "
                                                    + adressMap.get("locality") + ", " + adressMap.get("country"));// 4
                                    }
                                }
                                // Every result, the first included, adds its formatted_address
                                // after the composite forms.
                                JSONObject resultItem = results.getJSONObject(n);

                                Logger.print("Add", resultItem.getString("formatted_address"));
                                array.add(resultItem.getString("formatted_address"));
                            }
                        }
                        // For each position j, removes later entries equal to the current base and
                        // swaps in any later entry with more commas. E.g. ["A, B", "A", "A, B,
                        // C"]: at j=0, "A, B, C" (2 commas) swaps to the front; at j=1, "A, B"
                        // outweighs "A" and they swap, giving ["A, B, C", "A, B", "A"].
                        try {
                            for (int j = 0; j < array.size(); j++) {
                                String base = array.get(j).trim();
                                int weight = getWeight(base);
                                for (int k = j + 1; k < array.size(); k++) {
                                    String next = array.get(k).trim();
                                    if (base.equals(next)) {
                                        // k-- keeps the index on the entry that slid into the
                                        // removed slot.
                                        array.remove(k--);
                                    } else {
                                        int nextWeight = getWeight(next);
                                        if (nextWeight > weight) {
                                            array.set(k, base);
                                            array.set(j, next);
                                            base = next;
                                            weight = nextWeight;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.print(e);
                        }
                        response = new ArrayList<ILocationVO>();
                        for (String address : array) {
                            response.add(new LocationVO(address));
                        }
                    }
                } catch (Exception e) {
                    Logger.print(e);
                }
                if (listener != null)
                    listener.onReverseGeoCoding(response);
            }

            // Counts commas by comparing lengths before and after removing them, e.g. "A, B, C"
            // has 7 chars and "A B C" has 5, so the weight is 2.
            private int getWeight(String base) {
                return base.length() - base.replaceAll(",", "").length();
            }

            @Override
            public void onError(String error) {
                if (listener != null) listener.onReverseGeoCoding(null);
            }
        });

    }

    /**
     * Reverse geocode that reports the first non-empty formatted_address, or an empty string when
     * none is found, the reply fails to parse, or the download fails.
     */
    public void getShortAddress(String latlng, final LocationServiceListener listener) {
        final String GEOCODE_API_BASE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
        String url = GEOCODE_API_BASE + latlng + "&sensor=true";
        new LoadStringFromURL().get(url, new OnCompleteListener() {

            @Override
            public void onSuccess(String result) {
                String shortAddress = "";
                try {
                    if (result != null) {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        if (status.equals("OK")) {
                            JSONArray results = jsonObj.getJSONArray("results");
                            for (int n = 0; n < results.length(); n++) {
                                JSONObject resultItem = results.getJSONObject(n);
                                Logger.print("Add", resultItem.getString("formatted_address"));
                                shortAddress = resultItem.getString("formatted_address");
                                if (!TextUtils.isEmpty(shortAddress))
                                    break;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onShortAddressFound(shortAddress);
            }

            @Override
            public void onError(String error) {
                if (listener != null) listener.onShortAddressFound("");
            }
        });
    }

    private static LocationService instance;

    /**
     * Created on first call and shared afterwards; init() must still be called on it before use.
     */
    public static LocationService getInstance() {
        if (instance == null)
            instance = new LocationService();
        return instance;
    }

    public interface OnCompleteListener {

        void onSuccess(String result);

        void onError(String error);
    }

    /**
     * Loads the URL through CommonUtil.loadStringFromURL on a worker thread; an AsyncTask runs
     * only once, so each request creates a new instance.
     */
    class LoadStringFromURL extends AsyncTask<Void, Void, String> {

        String url;

        OnCompleteListener listener;

        public void get(String url, OnCompleteListener complete) {
            this.url = url;
            this.listener = complete;
            execute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return CommonUtil.loadStringFromURL(url);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        /**
         * A null or empty body counts as failure and goes to onError; anything else, even a
         * non-JSON body, goes to onSuccess.
         */
        protected void deliverResult(String result) {
            if (TextUtils.isEmpty(result))
                listener.onError("Error");
            else
                listener.onSuccess(result);
        }
    }

    /**
     * Downloads the reverse-geocode reply started by getLocation() and hands it to parseAndSave()
     * on the main thread.
     */
    private class GetLocationName extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return download(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Uses only the first URL. Connect timeout is 5 s and read timeout 30 s; any failure,
         * including an HTTP error status that makes getInputStream() throw, is logged and yields
         * null.
         */
        protected String download(String... urls) {
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream in = null;
            try {
                URL url = new URL(urls[0]);

                urlConnection = (HttpURLConnection) url
                        .openConnection();

                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setInstanceFollowRedirects(true);

                in = new BufferedInputStream(
                        urlConnection.getInputStream());
                // The body is copied in 1024-byte chunks until read() returns -1 at end of stream.
                byte[] content = new byte[1024];
                int bytesRead;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while ((bytesRead = in.read(content)) > -1) {
                    os.write(content, 0, bytesRead);
                }
                os.close();
                in.close();
                // toString() decodes the bytes with the platform default charset.
                result = os.toString();
                Logger.print("Result", result);
            } catch (Exception e) {
                Logger.print(e);
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception e) {
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        protected void handleResult(String result) {
            parseAndSave(result);
        }
    }

    @SuppressLint("DefaultLocale")
    private void parseAndSave(String result) {
        if (result != null) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                // Lowercased so the status check ignores case.
                String statusOfGeoCoding = json.getString("status").toLowerCase();
                if (statusOfGeoCoding.equals("ok")) {
                    JSONArray results = json.getJSONArray("results");
                    // An empty results array gives null here, so the next call throws and the
                    // generic catch leaves placeName unchanged.
                    JSONObject parsedObj = results.optJSONObject(0);
                    JSONArray parsedArray = parsedObj.getJSONArray("address_components");
                    int length = parsedArray.length();
                    String city = "";
                    String country = "";
                    for (int i = 0; i < length; i++) {
                        JSONObject data = parsedArray.getJSONObject(i);
                        JSONArray types = data.getJSONArray("types");
                        // A component can carry several types, and each one is checked; a later
                        // matching component overwrites an earlier one.
                        for (int j = 0; j < types.length(); j++) {
                            Object type = types.get(j);
                            Logger.print("LocationService", type.toString());
                            if (type.equals("locality")) {
                                city = data.getString("long_name");
                            } else if (type.equals("country")) {
                                country = data.getString("long_name");
                            }
                        }
                    }
                    // With both parts the result is "City, Country". With only a city it is
                    // "City". With only a country it is "Country". With neither, placeName keeps
                    // its value.
                    if (city.length() > 0)
                        placeName = city;
                    if (country.length() > 0) {
                        placeName = "";
                        if (city.length() > 0)
                            placeName = city + ", ";
                        placeName = placeName + country;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        // Runs for every reply, so each fix moves the saved pair into lastLat/lastLng even when
        // the name lookup failed.
        saveToLocal();
    }
}
