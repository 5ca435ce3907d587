/*
 * A message dialog with up to two buttons and an optional progress bar. A setter called before the
 * view exists stores its text, listener or progress in fields, and onCreateView applies them; once
 * the views exist, the same setters change them directly. onCreateView hides each button whose
 * text is empty, widens the positive button when it is alone, and hides the button row when
 * neither button shows. When progress is not -1 it shows the progress bar and hides both buttons.
 * Progress survives recreation through the saved bundle under "progress".
 */
package com.soltador.adil.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class CommonDialog extends DialogFragment {
	public static final String TAG = ConformationPopup.class.getSimpleName();

	private Button redBtn, greyBtn;

	/**
	 * Pending texts and listeners of this dialog, held until onCreateView applies them.
	 */
	private String positiveText, message, negativeText;
	private OnClickListener positiveListener, negativeListener;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Percentage from setProgress, or -1, which means no progress bar is shown.
	 */
	private int progress = -1;

	public void show(FragmentManager manager) {
		show(manager, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SlidingDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dailog = getDialog();
		dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dailog.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		dailog.setCanceledOnTouchOutside(true);

		View view = inflater.inflate(R.layout.common_dialog_layout, container,
				false);

		textView = (TextView) view.findViewById(R.id.dialog_desc_text);
		textView.setText(message);

		redBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);
		redBtn.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);

		if (TextUtils.isEmpty(negativeText)) {
			redBtn.setVisibility(View.GONE);
		} else {
			redBtn.setVisibility(View.VISIBLE);
			redBtn.setText(negativeText);
			redBtn.setOnClickListener(negativeListener);
		}

		greyBtn = (Button) view.findViewById(R.id.dialog_btn_continue);
		greyBtn.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
		greyBtn.setVisibility(View.GONE);

		if (TextUtils.isEmpty(positiveText)) {
			greyBtn.setVisibility(View.GONE);
		} else {
			greyBtn.setVisibility(View.VISIBLE);

			greyBtn.setText(positiveText);
			greyBtn.setOnClickListener(positiveListener);

			// Weight 1 is set only when the negative button is hidden, so the positive button
			// takes the whole row only when it stands alone.
			if (redBtn.getVisibility() != View.VISIBLE) {
				// MAKE THIS VIEW FILL PARENT
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) greyBtn
						.getLayoutParams();
				params.weight = 1.0f;
			}
		}

		if (greyBtn.getVisibility() != View.VISIBLE
				&& redBtn.getVisibility() != View.VISIBLE) {
			// NO BUTTNONS TO BE SHOWN
			((ViewGroup) greyBtn.getParent()).setVisibility(View.GONE);
		}

		// A saved value replaces whatever setProgress stored, so a dialog recreated in the middle
		// of a task keeps its bar.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("progress")) {
			progress = savedInstanceState.getInt("progress");
		}

		progressBar = (ProgressBar) view.findViewById(R.id.dialog_progressbar);
		progressBar.setMax(100);

		// Progress mode hides both buttons even when texts were set. The bar is three quarters of
		// the screen width, so a display 1080 px wide gives 810 px.
		if (progress == -1) {
			progressBar.setVisibility(View.GONE);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar
					.getLayoutParams();

			params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75d);

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);

			greyBtn.setVisibility(View.GONE);
			redBtn.setVisibility(View.GONE);
		}

		// Smart phones get a medium, bold, dark grey message style in place of the layout's own
		// style.
		if (GALog.IS_SMART_PHONE) {
			textView.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			textView.setTextColor(0xff323232);
			textView.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
		}

		return view;
	}

	/**
	 * Before onCreateView the message is stored for it; afterwards it goes straight to the
	 * TextView.
	 */
	public void setMessage(String msg) {
		if (textView != null) {
			textView.setText(msg);
		} else {
			message = msg;
		}
	}

	/**
	 * After the view exists, this also shows the button row again, which onCreateView hides when
	 * no button text was set.
	 */
	public void setPositiveButton(final String text,
			final OnClickListener listener) {
		if (greyBtn != null) {
			greyBtn.setVisibility(View.VISIBLE);
			((ViewGroup) greyBtn.getParent()).setVisibility(View.VISIBLE);

			greyBtn.setText(text);
			greyBtn.setOnClickListener(listener);
		} else {
			positiveText = text;
			positiveListener = listener;
		}
	}

	public void setNegativeButton(final String text,
			final OnClickListener listener) {
		if (redBtn != null) {
			redBtn.setVisibility(View.VISIBLE);
			((ViewGroup) greyBtn.getParent()).setVisibility(View.VISIBLE);

			redBtn.setText(text);
			redBtn.setOnClickListener(listener);
		} else {
			negativeText = text;
			negativeListener = listener;
		}
	}

	/**
	 * Takes a fraction, so 0.42 becomes 42 on the bar's 0–100 scale. Before the view exists only
	 * the value is stored; onCreateView then shows the bar and hides the buttons.
	 */
	public void setProgress(float p) {
		if (progressBar != null) {
			this.progress = Math.round(p * 100f);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(Math.round(p * 100f));
		} else {
			this.progress = Math.round(p * 100f);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written on every save, including -1, so onCreateView always finds the key after
		// recreation.
		outState.putInt("progress", progress);
		super.onSaveInstanceState(outState);
	}
}
