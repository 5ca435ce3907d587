/*
 * Fetches the current temperature and weather code for a lat,lng pair and caches the reading in
 * the "adil.weather" preferences. init() stores the key and restores the last saved reading.
 * getTemperatue() then either answers from that cache or starts a GetWeather download, whose reply
 * saveResult() parses, saves and reports through OnWeatherChanged on the main thread. The cache
 * check also reads the coordinates that LocationService saves.
 */
package com.soltador.adil.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService {

    private static final String TAG = "WeatherService";
    /**
     * Weather Api Key
     */
    private static String API_KEY;
    /**
     * Hour in milliseconds
     */
    private static final long HOUR = 60 * 60 * 1000l;
    private Context appContext;

    public interface OnWeatherChanged {

        void weatherChanged(WeatherService info);
    }

    /**
     * getTemperatue() adds the query: q is the lat,lng text, with one day, JSON format and fx=no.
     */
    public static final String BASE_URL = "https://api.worldweatheronline.com/free/v1/weather.ashx";
    private static final String SHARED_PREF = "adil.weather";
    public int tempC;
    public int weatherCode;
    /**
     * True once a reading exists, whether restored by init() or parsed by saveResult(); nothing
     * here sets it back to false.
     */
    public Boolean showWeather = false;
    /**
     * Single receiver; each call of the two-argument getTemperatue() replaces it.
     */
    private OnWeatherChanged onWeatherChanged;
    /**
     * Latlng of the latest request; saveResult() stores it with the reading, so when requests
     * overlap the saved latlng is the later request's.
     */
    private String requestedLatLng;

    public void setOnWeatherChanged(OnWeatherChanged changed) {
        onWeatherChanged = changed;
    }

    public String getApiKey() {
        return API_KEY;
    }

    /**
     * Only the application context is kept, so a closed screen is not held here. The key is
     * static and shared by all instances. A saved temperature with no saved code yields
     * code 113.
     */
    public void init(Context context, final String apiKey) {
        API_KEY = apiKey;
        appContext = context.getApplicationContext();
        final SharedPreferences pre = appContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pre.contains("wtemp")) {
            tempC = pre.getInt("wtemp", 0);
            weatherCode = pre.getInt("wcode", 113);
            showWeather = true;
        }
    }

    public void getTemperatue(String latlng, OnWeatherChanged onChanged) {
        onWeatherChanged = onChanged;
        getTemperatue(latlng);
    }

    /**
     * The cached reading is reused when it is under an hour old, was read for the same latlng and
     * getDistance() is below 25 (km). Otherwise a download starts only if the network is
     * available. With no network, no callback fires.
     */
    public void getTemperatue(String latlng) {
        final SharedPreferences pre = appContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        requestedLatLng = latlng;
        // A missing "wlatlng" defaults to the requested value and so passes the match.
        // getDistance() measures between LocationService's last two saved positions, not between
        // this request and the cached one.
        if (pre.contains("wtime") && latlng.equals(pre.getString("wlatlng", latlng)) && getDistance() < 25) {
            final long savedTime = pre.getLong("wtime", new Date().getTime());
            // HOUR is 3,600,000 ms; a reading saved 59 minutes ago is reused, while one saved 61
            // minutes ago is fetched again.
            if (new Date().getTime() - savedTime < HOUR) {
                tempC = pre.getInt("wtemp", 0);
                weatherCode = pre.getInt("wcode", 113);
                if (onWeatherChanged != null) {
                    onWeatherChanged.weatherChanged(this);
                }
                return;
            }
        }
        if (CommonUtil.isNetworkAvailable(appContext)) {
            new GetWeather().execute(BASE_URL + "?q=" + latlng + "&format=json&num_of_days=1&key=" + API_KEY + "&fx=no");
        }
    }

    private class GetWeather extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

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
                byte[] content = new byte[1024];
                int bytesRead;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while ((bytesRead = in.read(content)) > -1) {
                    os.write(content, 0, bytesRead);
                }
                os.close();
                in.close();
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
            saveResult(result);
        }
    }

    /**
     * If parsing fails nothing is written to preferences, though tempC is already replaced when
     * only weatherCode is missing; the callback fires in every case, carrying the current fields.
     */
    private void saveResult(String result) {
        if (result != null) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");
                JSONObject current=data.getJSONArray("current_condition").getJSONObject(0);
                Logger.print(TAG, "error" + current.toString());
                tempC = current.getInt("temp_C");
                weatherCode = current.getInt("weatherCode");
                showWeather = true;
                final SharedPreferences pre = appContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = pre.edit();
                editor.putLong("wtime", new Date().getTime());
                editor.putString("wlatlng", requestedLatLng);
                editor.putInt("wtemp", tempC);
                editor.putInt("wcode", weatherCode);
                // commit() writes synchronously, on the main thread where onPostExecute runs.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (onWeatherChanged != null) {
            onWeatherChanged.weatherChanged(this);
        }
    }

    /**
     * Reads "lastLat"/"lastLng"/"lat"/"lng" from "adil.location", where LocationService keeps them,
     * and returns 0 unless both "lastLat" and "lat" exist.
     */
    private double getDistance() {
        final SharedPreferences pre = appContext.getSharedPreferences("adil.location", Context.MODE_PRIVATE);

        if (pre.contains("lastLat") && pre.contains("lat")) {
            return getDistance(pre.getFloat("lastLat", 0), pre.getFloat("lastLng", 0), pre.getFloat("lat", 0), pre.getFloat("lng", 0));
        }
        return 0;
    }

    /**
     * Haversine great-circle distance in km on a sphere of radius 6378.1. One degree of latitude
     * along a meridian gives c = π/180 ≈ 0.017453, so about 111.3 km.
     */
    public double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = degreesToRadians(lat2 - lat1);
        double dLon = degreesToRadians(lng2 - lng1);

        lat1 = degreesToRadians(lat1);
        lat2 = degreesToRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = 6378.1f * c;
        Logger.print("Distance", distance + "");
        return distance;
    }

    private static WeatherService _instance;

    /**
     * Created lazily on first call; init() must run before getTemperatue(), which reads
     * appContext.
     */
    public static WeatherService getInstance() {
        if (_instance == null)
            _instance = new WeatherService();
        return _instance;
    }

    private double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }
}
