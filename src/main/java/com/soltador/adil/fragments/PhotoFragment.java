/*
 * Shows the journals returned by JournalDAO.getDataForPhoto as a grid of photo tiles. onCreateView
 * returns an empty GridView and starts GetPhotos, which loads the journals off the UI thread. If
 * the fragment is still attached, GetPhotos passes them to prepareData, which splits them into
 * rows of two or three tiles. Each row gets a randomly chosen layout, and tile sizes come from the
 * screen width. A PhotoAdapter then shows the rows. Selecting a photo makes its journal current in
 * AppManager and opens AddEditActivity in view mode for request code 5000.
 */
package com.soltador.adil.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.adil.AddEditActivity;
import com.soltador.adil.AppManager;
import com.soltador.adil.adapter.PhotoAdapter;
import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.views.FlowLayout;
import com.soltador.adil.vo.JournalVO;
import com.soltador.adil.vo.PhotoVO;
import com.soltador.common.util.FontManager;
import com.soltador.journal.diary.adilfree.R;

import java.util.ArrayList;
import java.util.Random;

public class PhotoFragment extends BaseFragment implements PhotoAdapter.OnPhotoListener {

	public static final String TAG = "PhotoFragment";

	/**
	 * count is the number of tiles in a row: THREE has three equal squares, TWO two halves,
	 * TWO_LEFT a wide tile then a square, TWO_RIGHT a square then a wide tile.
	 */
	public static enum PhotoType {
		THREE(3), TWO(2), TWO_LEFT(2), TWO_RIGHT(2);

		public int count;

		PhotoType(int count) {
			this.count = count;
		}
	}

	private FrameLayout frameLayout;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gridView = new GridView(getActivity());
		gridView.setFastScrollEnabled(true);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		new GetPhotos().execute();

		return gridView;
	}

	@SuppressLint("DefaultLocale")
	private void addImagesToView(ArrayList<PhotoVO> photos) {
		for (PhotoVO photo : photos) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.photo_layout, frameLayout, false);

			TextView time = (TextView) view.findViewById(R.id.photo_time);
			time.setTypeface(FontManager.MYRAIDPRO_BOLD);
			time.setText(photo.getDateString("h:mm A"));

			TextView date = (TextView) view.findViewById(R.id.photo_date);
			date.setTypeface(FontManager.MYRAIDPRO_BOLD);
			date.setText(photo.getDateString("dd"));

			TextView day = (TextView) view.findViewById(R.id.photo_day);
			day.setTypeface(FontManager.MYRAIDPRO_BOLD);
			day.setText(photo.getDateString("MMM").toString().toUpperCase() + "\n" + photo.getDateString("EEE").toString()
					.toUpperCase());

			ImageView imageView = (ImageView) view.findViewById(R.id.photo_image);
			imageView.setImageURI(photo.getUri(getActivity()));
			imageView.setEnabled(false);
			imageView.setClickable(false);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.setJournal(photo.journal);
					Intent intent = new Intent(getActivity(), AddEditActivity.class);
					intent.putExtra("mode", "view_mode");
					intent.putExtra("id", photo.journal.id);
					getActivity().startActivityForResult(intent, 5000);
				}
			});

			gridView.addView(view, new FlowLayout.LayoutParams(photo.width, photo.height));
		}
		gridView.invalidate();
	}

	private ArrayList<ArrayList<PhotoVO>> prepareData(ArrayList<JournalVO> journals) {
		// A null list gives a null grid; an empty list gives an empty grid.
		if (journals == null)
			return null;

		int size = journals.size();
		PhotoType[] photoTypes = PhotoType.values();
		//array of rows
		ArrayList<ArrayList<PhotoVO>> photoGrid = new ArrayList<ArrayList<PhotoVO>>();
		//row
		ArrayList<PhotoVO> photoRow = new ArrayList<PhotoVO>();

		int totalWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		int orientation = getActivity().getResources().getConfiguration().orientation;
		// Landscape leaves out a quarter of the width: 1920 px gives 1440 px, and minImageWidth
		// becomes 479.
		int width = totalWidth - ((orientation == Configuration.ORIENTATION_LANDSCAPE) ?  (int)(totalWidth * 0.25) : 0);

		//subtract 1 for spacing
		int minImageWidth = (width / 3) - 1;
		int itemWidth=0, itemHeight=0;

		PhotoType type=null;
		int itemsLeft = 0;

		// itemsLeft counts down the tiles still to place in the current row, and i advances in the
		// body; when itemsLeft reaches 0 the row is closed and a new layout is chosen.
		for (int i = 0; i < size; --itemsLeft) {
			// start a new row with a random layout that fits the remaining items
			while (itemsLeft == 0) {
				if (photoRow.size() > 0) {
					photoGrid.add(photoRow);
					photoRow = new ArrayList<PhotoVO>();
				}
				// A single leftover journal gets a row of its own as one square tile, and the grid
				// is returned at once.
				if (((size - i) == 1)) {	//only one left
					ArrayList<PhotoVO> lastRow = new ArrayList<PhotoVO>();
					itemWidth = itemHeight = minImageWidth;
					lastRow.add(new PhotoVO(journals.get(i), itemWidth, itemHeight));
					photoGrid.add(lastRow);
					return photoGrid;
				}

				int typeIndex = new Random().nextInt(photoTypes.length);
				type = photoTypes[typeIndex];

				// A layout with more tiles than journals remain is rejected and the while loop
				// draws again; since at least two remain here, a two-tile type always fits. With 4
				// journals, THREE then leaves one, which becomes a lone square row.
				if (type.count + i <= size)
					itemsLeft = type.count;
			}

			switch (type) {
				case TWO:
				// In portrait on 1080 px, TWO gives 539-px tiles; squares are 359 px and wide
				// tiles 719 px (two squares plus the 1-px gap).
				itemWidth = ((width + 1) / 2) - 1;
				itemHeight = itemWidth;
				break;
				case THREE:
				itemWidth = minImageWidth;
				itemHeight = minImageWidth;
				break;
				case TWO_LEFT:
				// itemsLeft is 2 for the row's first tile and 1 for its second, so TWO_LEFT puts
				// the wide tile first and TWO_RIGHT puts it last.
				if (itemsLeft == 2) { //left
					itemWidth = (minImageWidth * 2) + 1;
					itemHeight = minImageWidth;
				} else if (itemsLeft == 1) { //right
					itemWidth = minImageWidth;
					itemHeight = minImageWidth;
				}
				break;
				case TWO_RIGHT:

				if (itemsLeft == 2) {
					itemWidth = minImageWidth;
					itemHeight = minImageWidth;
				} else if (itemsLeft == 1) {
					itemWidth = (minImageWidth * 2) + 1;
					itemHeight = minImageWidth;
				}
				break;
			}
			photoRow.add(new PhotoVO(journals.get(i), itemWidth, itemHeight));
			++i;
		}
		//add the last unfinished row
		if (photoRow.size() > 0) {
			photoGrid.add(photoRow);
			photoRow = new ArrayList<PhotoVO>();
		}
		return photoGrid;
	}

	@Override
	public void onPhotoSelected(PhotoVO photo) {
		try {
			// Exceptions while opening the journal are caught and dropped, so a failed open leaves
			// the grid as it is.
			AppManager.setJournal(photo.journal);
			Intent intent = new Intent(getActivity(), AddEditActivity.class);
			intent.putExtra("mode", "view_mode");
			intent.putExtra("id", photo.journal.id);
			getActivity().startActivityForResult(intent, 5000);
		} catch (Exception e) {
		}
	}

	private class GetPhotos extends AsyncTask<Void, Void, ArrayList<JournalVO>> {

		@Override
		protected ArrayList<JournalVO> doInBackground(Void... params) {
			return fetchJournals(params);
		}

		@Override
		protected void onPostExecute(ArrayList<JournalVO> result) {
			// The screen may have been left while the photos loaded.
			if (getActivity() != null) {
				showPhotos(result);
			}
		}

		protected ArrayList<JournalVO> fetchJournals(Void... params) {
			JournalDAO dao = new JournalDAO(AppManager.getInstance());
			return dao.getDataForPhoto();
		}

		protected void showPhotos(ArrayList<JournalVO> journals) {
			// prepareData runs on the UI thread here, and its random layouts change each time the
			// photos are loaded.
			PhotoAdapter photoAdapter = new PhotoAdapter(getActivity(), prepareData(journals));
			photoAdapter.setOnPhotoSelectionListener(PhotoFragment.this);
			gridView.setAdapter(photoAdapter);
		}
	}
}
