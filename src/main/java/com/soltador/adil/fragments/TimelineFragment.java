/*
 * Shows a list of journal entries loaded off the UI thread by one of three queries, chosen by the
 * type set through setType, and handles each row's menu actions. Tapping a row marks it as
 * selected through the adapter's static selectedPosition, and that row's menu buttons then view,
 * edit, favourite or delete the entry. View and edit hand the entry over through AppManager before
 * starting AddEditActivity. On resume, static flags on JournalDAO and AppManager decide whether to
 * reload the list or refresh the selected row's photo.
 */
package com.soltador.adil.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltador.adil.AddEditActivity;
import com.soltador.adil.AppManager;
import com.soltador.adil.adapter.TimelineAdapter;
import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.util.DeleteJournal;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;

import java.util.ArrayList;
import java.util.Date;

public class TimelineFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "TimelineFragment";
	public static final String FAV_TAG = "FavoriteFragment",
			CAL_TAG = "CalenderDetailFragment";
	private TimelineAdapter timeLineAdapter;
	private ListView timelineList;
	public static int stripIndex;

	public static enum Type {
		NORMAL, FAVORITE, CALENDAR
	}

	public interface OnTimelineMenuClicked {
		void onMenuClicked(View v, int index);
	}

	/**
	 * Chooses which query GetJournals runs; it stays the full timeline until setType changes it.
	 */
	private Type type = Type.NORMAL;
	/**
	 * Read only by the CALENDAR query.
	 */
	private Date selDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_layout, container, false);

		// The adapter starts empty, and rows appear once GetJournals finishes and displayJournals
		// fills it.
		ArrayList<JournalVO> journalList = new ArrayList<JournalVO>();

		timeLineAdapter = new TimelineAdapter(getActivity(), journalList);
		timeLineAdapter.setOnTimelineMenuClicked(onTimelineMenuClicked);
		timelineList = (ListView) view.findViewById(R.id.listViewTimeline);
		timelineList.setAdapter(timeLineAdapter);
		timelineList.setOnItemClickListener(this);

		new GetJournals().execute();
		return view;
	}

	private class GetJournals
			extends
				AsyncTask<Void, Void, ArrayList<JournalVO>> {

		@Override
		protected ArrayList<JournalVO> doInBackground(Void... params) {

			// Each enum value maps to one JournalDAO query; CALENDAR passes selDate, so that date
			// must have been set through the two-argument setType.
			switch (type) {
				case NORMAL :
					return new JournalDAO(AppManager.getInstance()).getDataForTimeline();

				case FAVORITE :
					return new JournalDAO(AppManager.getInstance()).getDataForFavorite();

				case CALENDAR :
					return new JournalDAO(AppManager.getInstance()).getDataForDate(selDate);

			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<JournalVO> result) {
			displayJournals(result);
		}

		protected void displayJournals(ArrayList<JournalVO> result) {

			// Clearing before adding replaces the rows instead of appending, so a reload from
			// onResume does not duplicate entries.
			timeLineAdapter.clear();
			timeLineAdapter.add(result);
			timeLineAdapter.notifyDataSetChanged();

		}
	}

	private OnTimelineMenuClicked onTimelineMenuClicked = new OnTimelineMenuClicked() {

		public void onMenuClicked(View v, int index) {

			// The entry is looked up before the switch, so every button acts on the journal at the
			// row index the adapter reported.
			JournalVO journal = timeLineAdapter.getItem(index);

			switch (v.getId()) {
				case R.id.timeline_selection_menu :
					// -1 means no row is selected, and the notify makes the adapter redraw without
					// the selection.
					TimelineAdapter.selectedPosition = -1;
					timeLineAdapter.notifyDataSetChanged();
					break;
				case R.id.timeline_btn_view :
					AppManager.trackEvent("ViewNote");
					startAddeditActivity(journal, "view_mode");
					break;
				case R.id.timeline_btn_fav :

					if (journal.isFav) {
						AppManager.trackEvent("Favorite");
					}

					// The favourite flag is written on a background task; the event above is
					// tracked only when isFav is already true.
					new SaveFavourite().execute(journal);

					break;
				case R.id.timeline_btn_delete :
					deleteJoutnal(journal);
					break;
				case R.id.timeline_btn_edit :
					startAddeditActivity(journal, "edit_mode");
					break;

			}

		}
	};

	/**
	 * Passes the mode and id as extras and keeps the object itself in AppManager, where
	 * ViewFragment reads it back with AppManager.getJournal().
	 */
	private void startAddeditActivity(JournalVO journal, String mode) {
		Intent intent = new Intent(getActivity(), AddEditActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("id", journal.id);
		AppManager.setJournal(journal);
		startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void deleteJoutnal(final JournalVO journal) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.menu_delete);

		// Below Honeycomb the plain builder above stays in use; newer versions replace it with a
		// themed builder and the pressed delete icon.
		final int sdk = Build.VERSION.SDK_INT;

		if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setIcon(R.drawable.menu_delete_pressed);
		} else if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity(), R.style.lightThemeDialog);
			builder.setIcon(R.drawable.menu_delete_pressed);
		}

		builder.setTitle(R.string.time_line_dialog_delete_title)
				.setMessage(R.string.time_line_dialog_delete_desc)
				.setPositiveButton(R.string.common_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {

								// The row is removed and the selection cleared before
								// DeleteJournal removes the stored entry, so the list updates at
								// once.
								timeLineAdapter.remove(journal);
								TimelineAdapter.selectedPosition = -1;
								timeLineAdapter.notifyDataSetChanged();
								new DeleteJournal(getActivity())
										.delete(journal);

							}
						}).setNegativeButton(R.string.common_no, null).create()
				.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// Selecting the row that is already selected is ignored, which skips a redundant redraw.
		if (TimelineAdapter.selectedPosition != position) {

			TimelineAdapter.selectedPosition = position;
			timeLineAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (JournalDAO.dataChanged) {
			// The static flag is reset before reloading, so one change triggers one reload.
			JournalDAO.dataChanged = false;
			new GetJournals().execute();
		}

		if (AppManager.isImageModified) {
			AppManager.isImageModified = false;
			try {
				if (timeLineAdapter != null
						&& TimelineAdapter.selectedPosition > -1) {
					JournalVO journal = timeLineAdapter
							.getItem(TimelineAdapter.selectedPosition);
					// The photo is cleared and then set to the id plus .png, with a notify after
					// each, so the row is redrawn first without a photo and then with the file;
					// for id 7 the name is 7.png.
					journal.photo = null;
					timeLineAdapter.notifyDataSetChanged();
					journal.photo = journal.id + ".png";
					timeLineAdapter.notifyDataSetChanged();
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.print(e);
			} catch (Exception e) {
				Logger.print(e);
			}
		}
	}

	private class SaveFavourite extends AsyncTask<JournalVO, Void, Void> {

		@Override
		protected Void doInBackground(JournalVO... params) {

			// Only the first journal passed to execute is saved.
			new JournalDAO(AppManager.getInstance()).updateFavoutire(params[0]);

			return null;
		}
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * The type and date must be set before the fragment's view is created, because GetJournals
	 * reads them when it runs.
	 */
	public void setType(Type type, Date date) {
		this.type = type;
		this.selDate = date;
	}

}
