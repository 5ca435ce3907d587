/*
 * Shows one journal entry read-only, taking it from AppManager, where the timeline stored it
 * before starting AddEditActivity. onCreateView sizes the photo area and weather header, then
 * populateView fills in the photo, place, map, time, weather and note. The map preview is fetched
 * as an image from a static map URL on a background LoadMapImage task and set on the view when
 * that task finishes. Tapping the photo opens it in an ImageViewDialog, and tapping the map sends
 * a geo: URI in an ACTION_VIEW intent to whichever app handles it.
 */
package com.soltador.adil.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.adil.AppConstants;
import com.soltador.adil.AppManager;
import com.soltador.adil.dialog.ImageViewDialog;
import com.soltador.adil.util.CommonUtil;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ViewFragment extends AddEditBase {
	public final static String TAG = "ViewFragment";
	private ImageView photoView, mapImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.addedit_view_layout, container,
				false);

		journal = AppManager.getJournal();

		LinearLayout.LayoutParams addEditImageLayoutParams = (LinearLayout.LayoutParams) v
				.findViewById(R.id.addEditImage).getLayoutParams();

		// The photo area is 45% of the screen height; on a 1920-pixel-tall display that is 864
		// pixels, and the cast drops any fraction.
		addEditImageLayoutParams.height = (int) (0.45 * getResources()
				.getDisplayMetrics().heightPixels);

		ViewGroup addEditWeatherContainer = ((ViewGroup) v
				.findViewById(R.id.addEditWeatherContainer));

		// The weather block shows only when the global switch and the entry's own showW flag are
		// both on.
		addEditWeatherContainer
				.setVisibility(AppConstants.SHOW_WEATHER && journal.showW ? View.VISIBLE
						: View.GONE);

		TextView txtViewTempUnity = (TextView) v
				.findViewById(R.id.addEditTempUnit);

		txtViewTempUnity.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);

		txtViewTempUnity.setText(AppConstants.WEATHER_UNIT.text);

		((TextView) v.findViewById(R.id.addEditDegree))
				.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);

		populateView(journal, v);

		return v;
	}

	@Override
	protected void populateView(JournalVO journal, View v) {
		// Kept in a field because onImageTouched reads the drawable it currently shows.
		photoView = ((ImageView) v.findViewById(R.id.addEditImage));

		if (journal != null && journal.hasPhoto()) {

			File file = CommonUtil.getSourceImageFile(getActivity(),
					journal.photo);

			photoView.setImageURI(Uri.fromFile(file));
			photoView.setVisibility(View.VISIBLE);

			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onImageTouched();
				}
			});

		} else
			photoView.setVisibility(View.GONE);

		TextView locationText = ((TextView) v
				.findViewById(R.id.addEditLocation));
		locationText.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);

		// INVISIBLE rather than GONE keeps the location line's space in the layout when the place
		// is hidden.
		locationText.setVisibility(AppConstants.SHOW_PLACE && journal.showP ? View.VISIBLE
				: View.INVISIBLE);

		locationText.setText(journal.place);

		mapImageView = (ImageView) v.findViewById(R.id.view_map_image);
		mapImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOnGoogleMap();
			}
		});
		// The map appears only when places are enabled globally and for this entry and coordinates
		// exist; otherwise it is hidden and nothing is fetched.
		if (AppConstants.SHOW_PLACE && journal.showP
				&& !TextUtils.isEmpty(journal.latLng)) {

			mapImageView.setVisibility(View.VISIBLE);

			int minusWith;

			// The width starts at the screen width and loses the binder padding and the date
			// ribbon's width, so 1080 pixels with 40 of padding and a 100-pixel ribbon gives 940.
			int mapWidth = getResources().getDisplayMetrics().widthPixels;
			int mapHeight = GALog.IS_SMART_PHONE ? 120 : 152;

			// If either lookup throws, the subtractions already made are kept and the remaining
			// one is skipped.
			try {
				minusWith = getResources().getDimensionPixelSize(
						R.dimen.paddingForBinder);

				mapWidth -= minusWith;

				minusWith = BitmapFactory.decodeResource(getResources(),
						R.drawable.ribbon_entry_date_time).getWidth();

				mapWidth -= minusWith;

			} catch (Exception e) {
			}

			// With scale 1 the requested size equals the pixel size computed above.
			int scale = 1;

			// Zoom, map type, marker position and center all come from the entry, and latLng is
			// inserted exactly as stored.
			String url = "https://maps.googleapis.com/maps/api/staticmap?zoom="
					+ journal.mapZoom + "&scale=" + scale + "&size="
					+ (mapWidth / scale) + "x" + (mapHeight / scale)
					+ "&maptype=" + journal.mapType + "&sensor=false"
					+ "&markers=color:red|label:O|" + journal.latLng
					+ "&center=" + journal.latLng;

			new LoadMapImage().execute(url);

		} else {
			mapImageView.setVisibility(View.GONE);
		}

		TextView timeText = (TextView) v.findViewById(R.id.view_time_text);
		timeText.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);

		// h:mm a gives a time such as 3:05 PM, dd a two-digit day such as 07, and EEE a short
		// weekday such as Tue.
		timeText.setText(DateFormat.format("h:mm a", journal.date));

		TextView txtDate = (TextView) v.findViewById(R.id.view_date_text);
		txtDate.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
		txtDate.setText(DateFormat.format("dd", journal.date));

		TextView selDateTextView = (TextView) v
				.findViewById(R.id.view_month_text);
		selDateTextView.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
		selDateTextView.setText(DateFormat.format("EEE", journal.date));

		((ImageView) v.findViewById(R.id.addEditWeatherIcon))
				.setImageResource(journal.getWeatherEnum().icon);

		TextView txtViewTemp = ((TextView) v.findViewById(R.id.addEditTemp));
		txtViewTemp.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		txtViewTemp.setText(journal.tempString());

		TextView noteText = (TextView) v.findViewById(R.id.view_text_view);
		noteText.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED);
		noteText.setText(journal.note);

	}

	private class LoadMapImage extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return fetchMapImage(params);
		}

		protected Drawable fetchMapImage(String... params) {

			try {
				URL url = new URL(params[0]);
				// On a malformed URL or a read failure the exception is printed and null is
				// returned, and onPostExecute then sets null, leaving the map view empty.
				InputStream is = (InputStream) url.getContent();
				Drawable d = Drawable.createFromStream(is, null);
				is.close();
				return d;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			showMapImage(result);
		}

		protected void showMapImage(Drawable drawable) {

			mapImageView.setImageDrawable(drawable);
		}
	}

	private void onImageTouched() {

		ImageViewDialog dialog = new ImageViewDialog();
		// The dialog receives the drawable already on screen, so the photo is not reloaded from
		// its file.
		dialog.setDrawable(photoView.getDrawable());
		dialog.show(getActivity().getSupportFragmentManager(),
				ImageViewDialog.TAG);
	}

	private void showOnGoogleMap() {
		// Any failure, such as ActivityNotFoundException when no app handles geo: URIs, is caught
		// and printed.
		try {	
			
			// Coordinates take priority over the place name, and if both are empty no intent is
			// sent.
			if(!TextUtils.isEmpty(journal.latLng)){
				String uri =null;
				// For latLng 12.9,77.6 and place Park the else branch builds geo:0,0?q=12.9,77.6
				// (Park), while an empty place leaves just the coordinates.
				if(TextUtils.isEmpty(journal.place)){
					uri = "geo:0,0?q="+journal.latLng;
				}else{
					// coordinates followed by the place name as label
					uri = "geo:0,0?q="+journal.latLng+" (" + journal.place + ")";
				}
				
				Logger.print(uri);
				startActivity(new Intent(
						Intent.ACTION_VIEW,Uri.parse(uri)));
				
				
			}else if(!TextUtils.isEmpty(journal.place)){
				String uri = "geo:0,0?q="+journal.place;
				Logger.print(uri);
				startActivity(new Intent(
						Intent.ACTION_VIEW,Uri.parse(uri)));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getTagName() {
		return TAG;
	}

}
