/*
 * Shows a month as a grid of six weeks under a weekday header row, with each day cell carrying its
 * journal entry count and photo. Year and month buttons, horizontal flings, and taps on days
 * outside the shown month all change the shared calendar field and call updateCurrentMonth. That
 * method shows a progress view and starts a GetCalendarData task, which reads the month's rows
 * through JournalDAO off the main thread, merges them into 49 cells, then fills the adapter and
 * sets the month title. A tapped day is kept in calendarVO, and the go button or a double tap
 * calls requestCalendarNotes for it when it has entries.
 */
package com.soltador.adil.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.adil.AppManager;
import com.soltador.adil.adapter.CalendarAdapter;
import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.vo.CalendarVO;
import com.soltador.common.util.FontManager;
import com.soltador.journal.diary.adilfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds 42 date cells, six rows of seven, enough for any month even when a 31-day month starts
	 * on a Saturday.
	 */
	private int CALENDAR_GRID_CELLS = 7 * 6;
	private Calendar calendar;
	private GridView calendarGrid;

	private CalendarAdapter adapter;
	private CalendarVO calendarVO;
	private Button goButton;
	private TextView monthTextView;

	public static final String TAG = "CalendarFragment";
	/**
	 * Day-of-month text of a tapped out-of-month day, kept so the cell can be selected once its
	 * month loads; null when nothing is pending.
	 */
	private String selDate;
	private ViewGroup progressView;
	/**
	 * Static, so it holds the value from the latest onCreateView for every instance.
	 */
	public static int CALENDAR_CELL_SIZE = 48;
	/**
	 * Adapter position selected after a load, or -1 when there is none.
	 */
	private int selIndex = -1;

	public CalendarFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_layout, container, false);

		int with = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Uses the shorter screen side so seven columns fit in either orientation, e.g. 1080x1920
		// gives size 1080 and cells of 154 px.
		int size = Math.min(with, height);
		CALENDAR_CELL_SIZE = size / 7;
		view.findViewById(R.id.calNextMonth).setOnClickListener(this);
		view.findViewById(R.id.calPrevMonth).setOnClickListener(this);
		view.findViewById(R.id.calNextYear).setOnClickListener(this);
		view.findViewById(R.id.calPrevYear).setOnClickListener(this);
		goButton = (Button) view.findViewById(R.id.cal_go_btn);
		goButton.setTypeface(FontManager.HELVETICA_BOLD);
		goButton.setOnClickListener(this);

		monthTextView = (TextView) view.findViewById(R.id.calMonthText);
		monthTextView.setTypeface(FontManager.HELVETICA_NEUE_BOLD);

		calendarGrid = (GridView) view.findViewById(R.id.cal_grid_view);
		calendarGrid.setColumnWidth(CALENDAR_CELL_SIZE);
		calendarGrid.setOnItemClickListener(this);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarGrid.getLayoutParams();
		layoutParams.width = size;

		progressView = (ViewGroup) view.findViewById(R.id.calendar_progress_cntainer);
		progressView.setVisibility(View.GONE);

		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeGesture(getActivity()));

		calendarGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets the grid handle events the detector leaves
				// unconsumed, so item clicks still arrive.
				return gestureDetector.onTouchEvent(event);
			}
		});

		calendar = Calendar.getInstance();
		updateCurrentMonth(calendar);

		Configuration config = getResources().getConfiguration();
		// In landscape the cell size shrinks by 6 dp plus 1 px, e.g. at density 3 it goes from 154
		// to 154 - 18 - 1 = 135. The header go button is swapped for the action one, and goButton
		// then refers to the action button, so onItemClick enables that one.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			CALENDAR_CELL_SIZE -= (6 * (int) TypedValue.applyDimension(
			// 6 dp
					TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
			CALENDAR_CELL_SIZE--;// 1 Px

			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.calendar_header);

			int pad = (int) TypedValue.applyDimension(
			// 4 dp
					TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			linearLayout.setPadding(pad, pad, pad, pad);
			goButton.setVisibility(View.GONE);
			goButton = (Button) view.findViewById(R.id.calender_go_action_btn);
			goButton.setTypeface(FontManager.HELVETICA_BOLD);
			goButton.setOnClickListener(this);

			goButton.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void updateCurrentMonth(Date date) {
		// Builds a fresh Calendar so jumping to a tapped date leaves the previous instance
		// untouched.
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		updateCurrentMonth(calendar);
	}

	private void updateCurrentMonth(Calendar calendar) {
		this.calendar = calendar;
		showProgressBar();
		new GetCalendarData().execute(calendar.getTimeInMillis());
	}

	@Override
	public void onClick(View v) {
		// Calendar.add keeps the day of month where it can and clamps otherwise, e.g. Jan 31 plus
		// one month gives the last day of February.
		switch (v.getId()) {
		case R.id.calNextYear:
			calendar.add(Calendar.YEAR, 1);
			updateCurrentMonth(calendar);
			break;
		case R.id.calPrevYear:
			calendar.add(Calendar.YEAR, -1);
			updateCurrentMonth(calendar);
			break;
		case R.id.calPrevMonth:
			showPreviousMonth();
			break;
		case R.id.calNextMonth:
			showNextMonth();
			break;
		case R.id.cal_go_btn:
		case R.id.calender_go_action_btn:
			if (calendarVO != null && calendarVO.count > 0) {
				requestCalendarNotes(calendarVO.date);
			}
			break;
		default:
			break;
		}
	}

	protected final void showNextMonth() {
		calendar.add(Calendar.MONTH, 1);
		updateCurrentMonth(calendar);
	}

	protected final void showPreviousMonth() {
		calendar.add(Calendar.MONTH, -1);
		updateCurrentMonth(calendar);
	}

	private void showProgressBar() {
		progressView.setVisibility(View.VISIBLE);
	}

	private class GetCalendarData extends AsyncTask<Long, Void, ArrayList<CalendarVO>> {

		/**
		 * The returned list always holds 7 weekday header cells followed by 42 date cells.
		 */
		protected ArrayList<CalendarVO> buildCalendarData(Long... params) {
			long dateInMilli = params[0];
			JournalDAO entryDAO = new JournalDAO(AppManager.getInstance());
			ArrayList<CalendarVO> dbData = entryDAO.getCalendarData(dateInMilli);
			ArrayList<CalendarVO> dataList = new ArrayList<CalendarVO>();

			Calendar calendar = Calendar.getInstance();
			// Setting DAY_OF_WEEK to 1 through 7 walks Sunday to Saturday, and "EEE" formats each
			// as an abbreviated name.
			for (int i = 0; i < 7; i++) {
				calendar.set(Calendar.DAY_OF_WEEK, i + 1);
				CalendarVO headerVO = new CalendarVO();
				headerVO.isDate = false;
				headerVO.dateText = (String) DateFormat.format("EEE", calendar.getTime());
				dataList.add(headerVO);
			}

			calendar.setTimeInMillis(dateInMilli);
			// The shown month is read before the calendar moves back to the grid's first Sunday.
			int shownMonth = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.DATE, 1);
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);

			int day = calendar.get(Calendar.DAY_OF_WEEK);
			// Moves back to the Sunday on or before the 1st, e.g. a 1st on Wednesday (4) gives
			// diff 1 - 4 = -3.
			int diff = calendar.getFirstDayOfWeek() - day;
			diff = diff > 0 ? diff - 7 : diff;
			calendar.add(Calendar.DAY_OF_MONTH, diff);

			CalendarVO dateVo = null;

			// Rows are consumed from the front, one match at a time against in-month cells. A row
			// only matches if rows arrive in ascending day order with dateText as the plain day
			// number.
			if (dbData != null && dbData.size() > 0) {
				dateVo = dbData.remove(0);
			}

			for (int i = 0; i < CALENDAR_GRID_CELLS; i++) {
				boolean isCurrentMonth = calendar.get(Calendar.MONTH) == shownMonth;
				// Unpadded day number, compared with both the row dateText and selDate.
				String date = "" + calendar.get(Calendar.DAY_OF_MONTH);

				CalendarVO vo = new CalendarVO(calendar.getTime());

				if (dateVo != null && isCurrentMonth && date.equals(dateVo.dateText)) {
					vo.count = dateVo.count;
					vo.photo = dateVo.photo;
					if (dbData.size() > 0) {
						dateVo = dbData.remove(0);
					} else {
						dateVo = null;
					}
				}
				vo.isCurrentMonth = isCurrentMonth;
				vo.isSunday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
				vo.dateText = date;
				// Leading and trailing days of other months are never marked as today.
				vo.isToday = isCurrentMonth && DateUtils.isToday(calendar.getTimeInMillis());

				dataList.add(vo);

				// i counts only date cells. The seven weekday header cells come before them in
				// dataList, so the adapter position is i + 7.
				if (isCurrentMonth && selDate != null && selDate.equals(date)) {
					selIndex = i + 7;
				}
				calendar.add(Calendar.DATE, 1);
			}
			// Clears a stale index when no out-of-month day is pending.
			if (selDate == null) {
				selIndex = -1;
			}

			return dataList;
		}

		protected void showCalendarData(ArrayList<CalendarVO> data) {
			// The first load creates the adapter; later loads reuse it and swap its contents.
			if (adapter == null) {
				adapter = new CalendarAdapter(getActivity(), data);
				calendarGrid.setAdapter(adapter);
			} else {

				calendarGrid.setAdapter(adapter);

				adapter.clear();
				adapter.addAll(data);
				adapter.notifyDataSetChanged();

			}
			progressView.setVisibility(View.GONE);
			monthTextView.setText(DateFormat.format("MMMM yyyy", calendar.getTime()));
			calendarGrid.setSelection(selIndex);
		}

		@Override
		protected void onPostExecute(ArrayList<CalendarVO> data) {
			// The screen may have been left while the month loaded.
			if (getActivity() != null) {
				showCalendarData(data);
			}
		}

		@Override
		protected ArrayList<CalendarVO> doInBackground(Long... params) {
			// The DAO read runs here off the main thread, while all view updates wait for
			// onPostExecute.
			return buildCalendarData(params);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// A header cell disables go. An in-month day enables go when it has entries. An
		// out-of-month day loads its month, selects that day, and clears calendarVO so go and a
		// double tap do nothing until the next tap.
		calendarVO = adapter.getItem(position);
		if (!calendarVO.isDate) {
			goButton.setEnabled(false);
		} else if (calendarVO.isCurrentMonth) {
			selDate = null;
			goButton.setEnabled(adapter != null && calendarVO.count > 0);
		} else {
			selDate = calendarVO.dateText;
			updateCurrentMonth(calendarVO.date);
			calendarVO = null;
		}
	}

	private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {
		private final int swipeMinDistance;
		private final int swipeThresholdVelocity;

		public SwipeGesture(Context context) {
			// Both thresholds come from the system touch slop and minimum fling velocity, scaled
			// to the screen density.
			final ViewConfiguration vc = ViewConfiguration.get(context);
			swipeMinDistance = vc.getScaledTouchSlop();
			swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A leftward fling (positive distanceX) shows the next month and a rightward one the
			// previous month. Returning false leaves the event unconsumed.
			final float distanceX = e1.getX() - e2.getX();
			final float reverseDistanceX = e2.getX() - e1.getX();
			if (distanceX > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
				showNextMonth();
			} else if (reverseDistanceX > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
				showPreviousMonth();
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Opens the notes of the last tapped day only if that day has entries.
			if (calendarVO != null && calendarVO.count > 0) {
				requestCalendarNotes(calendarVO.date);
				return true;
			}
			return super.onDoubleTap(e);
		}
	}

}
