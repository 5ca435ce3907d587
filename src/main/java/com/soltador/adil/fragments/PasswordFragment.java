/*
 * Runs a four-digit passcode keypad in one of three modes: ADD asks for a new code twice and saves
 * it in shared preferences, REMOVE checks the stored code and clears it, and SECURITY only checks
 * the stored code. onCreateView builds a keypad whose buttons all go to onClick, which edits the
 * typed string. setPasswordIndicator shows its length on four toggle dots and, at four digits,
 * schedules checkForOperation, which reports the outcome through OnPasswordEntered. setState may
 * be called before or after the view exists. The typed digits and the first ADD entry are kept
 * across recreation through the saved-instance bundle.
 */
package com.soltador.adil.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltador.adil.AppConstants;
import com.soltador.adil.AppManager;
import com.soltador.adil.util.CommonPref;
import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class PasswordFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "PasswordFragment";

	/**
	 * Chooses how a full four-digit entry is judged and which prompt and background are shown; a
	 * new fragment starts in ADD.
	 */
	public static enum State {
		SECURITY, ADD, REMOVE
	}

	public interface OnPasswordEntered {
		/**
		 * passwordProtected is true after a new code is saved, after a correct SECURITY code and
		 * after a wrong REMOVE code; it is false after a successful REMOVE, after a wrong SECURITY
		 * code and on every ADD path that does not save.
		 */
		public void passwordStatus(boolean success, boolean passwordProtected);
	}

	private OnPasswordEntered onPasswordEntered;
	private TextView passErrorText;
	private TextView passText;
	private ToggleButton passIndicator1;
	private ToggleButton passIndicator2;
	private ToggleButton passIndicator3;
	private ToggleButton passIndicator4;
	/**
	 * Digits typed so far, at most four, built from the button labels.
	 */
	private String password = "";
	/**
	 * First ADD entry, held until the re-entry; empty means the next full entry counts as the
	 * first.
	 */
	private String tempPassword = "";
	/**
	 * Code read from "PASS_CODE" when the state is not ADD; it is empty if none was stored.
	 */
	private String storedPassword = "";
	private ImageView bgImage;
	private State state = State.ADD;

	/**
	 * Runs the delayed check on the thread that created the fragment.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores a partly typed code and a pending first ADD entry after recreation.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("tempPassword")) {
				tempPassword = savedInstanceState.getString("tempPassword");
			}
			if (savedInstanceState.containsKey("password")) {
				password = savedInstanceState.getString("password");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_layout, container, false);

		// Assumes the container's parent is a FrameLayout; a 1080-px-wide phone gets a 918-px
		// container (0.85), a 1536-px tablet 1152 px (0.75).
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ViewGroup) view.findViewById(R.id.pass_main_container))
				.getLayoutParams();

		int buttonWidth;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (GALog.IS_SMART_PHONE) {
			params.width = (int) (dm.widthPixels * 0.85);
			buttonWidth = 125;
		} else {
			params.width = (int) (dm.widthPixels * 0.75);
			buttonWidth = 142;
		}

		passIndicator1 = (ToggleButton) view.findViewById(R.id.passIndicator1);
		passIndicator2 = (ToggleButton) view.findViewById(R.id.passIndicator2);
		passIndicator3 = (ToggleButton) view.findViewById(R.id.passIndicator3);
		passIndicator4 = (ToggleButton) view.findViewById(R.id.passIndicator4);
		passText = (TextView) view.findViewById(R.id.passMessage);
		passText.setTypeface(FontManager.HELVETICA_NEUE_BOLD);

		passErrorText = (TextView) view.findViewById(R.id.passErrorMessage);
		passErrorText.setTypeface(FontManager.HELVETICA_NEUE_BOLD);

		if (state == State.ADD) {
			passText.setText(getResources().getString(R.string.passcode_new));
		} else {
			passText.setText(getResources().getString(R.string.passcode_enter));
			storedPassword = CommonPref.getSharedPref(getActivity()).getString("PASS_CODE", "");
		}

		bgImage = (ImageView) view.findViewById(R.id.passSplashScreen);
		// Only SECURITY shows the splash image, chosen by orientation; the other modes show the
		// menu bar image.
		if (state == State.SECURITY) {
			onConfigChanged(getResources().getConfiguration());
		} else {
			bgImage.setImageResource(R.drawable.menu_bar);
		}

		// Shows the restored length; a restored four-digit code schedules the check again here.
		setPasswordIndicator();

		LinearLayout gridView = (LinearLayout) view.findViewById(R.id.passwordGridview);
		LinearLayout rowLayout = null;
		// i is raised inside setText, so the loop header has no update; a row starts whenever i,
		// before the raise, is a multiple of 3, which gives four rows of three keys.
		for (int i = 0; i < 12;) {
			if (i % 3 == 0) {
				rowLayout = new LinearLayout(getActivity());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				gridView.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			Button button = new Button(getActivity());
			button.setText("" + ++i);
			button.setBackgroundResource(R.drawable.btn_grey);

			// Keys 10 to 12 become "C", "0" and a back key with an empty label; onClick tells the
			// keys apart only by these labels.
			if (i == 10)
				button.setText("C");
			else if (i == 11)
				button.setText("0");
			else if (i == 12) {
				button.setText("");
				button.setBackgroundResource(R.drawable.btn_back);
			}
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);
			button.setShadowLayer(1, 1, 1, Color.BLACK);
			button.setTypeface(FontManager.HELVETICA_BOLD);
			button.setOnClickListener(this);
			// Sizes and margins are raw pixels, not density-scaled.
			LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(buttonWidth, 94);
			btnParam.leftMargin = 8;
			btnParam.topMargin = 10;

			rowLayout.addView(button, btnParam);
		}
		return view;
	}

	public void setState(State state) {
		this.state = state;
		// Views exist only after onCreateView; before that only the field is set, and onCreateView
		// applies the state later.
		if (passText != null) {
			if (state == State.ADD) {
				passText.setText(getResources().getString(R.string.passcode_new));
			} else {
				passText.setText(getResources().getString(R.string.passcode_enter));
				// Reloads the stored code so REMOVE and SECURITY compare against the current
				// preference.
				storedPassword = CommonPref.getSharedPref(getActivity()).getString("PASS_CODE", "");
			}
			// A mode change drops any digits typed so far.
			password="";
			setPasswordIndicator();
		}
		if (bgImage != null) {
			if (state == State.SECURITY) {
				onConfigChanged(getResources().getConfiguration());
			} else {
				bgImage.setImageResource(R.drawable.menu_bar);
			}
		}
	}

	public void setOnPasswordEntered(OnPasswordEntered onPasswordEntered) {
		this.onPasswordEntered = onPasswordEntered;
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		String text = button.getText().toString();

		if (text.equals("C")) {
			password = "";

		} else if (text.equals("")) {
			if (password.length() > 0)
				password = password.substring(0, password.length() - 1);
		} else {
			// Digits past the fourth are ignored, so the pending check always sees four.
			if (password.length() < 4) {
				password += text;
			}
		}
		// Any key press hides a shown error and brings back the mode's prompt.
		if (passErrorText.getVisibility() == View.VISIBLE) {
			if (state == State.ADD) {
				passText.setText(getResources().getString(R.string.passcode_new));
			} else {
				passText.setText(getResources().getString(R.string.passcode_enter));
			}
			passText.setVisibility(View.VISIBLE);
			passErrorText.setVisibility(View.GONE);
		}
		setPasswordIndicator();
	}

	private void setPasswordIndicator() {
		switch (password.length()) {
			case 1:
				passIndicator1.setChecked(true);
				passIndicator2.setChecked(false);
				passIndicator3.setChecked(false);
				passIndicator4.setChecked(false);
				break;
			case 2:
				passIndicator1.setChecked(true);
				passIndicator2.setChecked(true);
				passIndicator3.setChecked(false);
				passIndicator4.setChecked(false);
				break;
			case 3:
				passIndicator1.setChecked(true);
				passIndicator2.setChecked(true);
				passIndicator3.setChecked(true);
				passIndicator4.setChecked(false);
				break;
			case 4:
				passIndicator1.setChecked(true);
				passIndicator2.setChecked(true);
				passIndicator3.setChecked(true);
				passIndicator4.setChecked(true);

				// The 150 ms delay lets the fourth dot show as filled before checkForOperation may
				// clear the entry.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkForOperation();
					}
				}, 150);
				break;
			case 0:
				passIndicator1.setChecked(false);
				passIndicator2.setChecked(false);
				passIndicator3.setChecked(false);
				passIndicator4.setChecked(false);
				break;
			default:
				break;
		}
	}

	/**
	 * The listener gets success true only on the success paths; it is false whenever this
	 * fragment shows its own message or waits for re-entry.
	 */
	private void checkForOperation() {
		boolean success = true;
		boolean passwordProtected = false;
		switch (state) {
			case ADD:
				// First ADD entry: it is kept in tempPassword and the dots reset for the re-entry.
				if (tempPassword.length() == 0) {
					success = false;
					tempPassword = password;
					password = "";

					setPasswordIndicator();
					passText.setText(getResources().getString(R.string.passcode_reenter));
					passText.setVisibility(View.VISIBLE);
					passErrorText.setVisibility(View.GONE);

				} else if (tempPassword.equals(password)) {
					passwordProtected = true;
					SharedPreferences.Editor editor = CommonPref.getPrefEditor(getActivity());
					editor.putString("PASS_CODE", password);

					AppConstants.IS_PASSWORD_PROTECTED = true;
					editor.putBoolean("IS_PASSWORD_PROTECTED", true);
					editor.commit();
				} else {
					// Mismatch restarts both entries, so the user must enter the new code twice
					// again.
					tempPassword = "";
					password = "";
					setPasswordIndicator();
					passErrorText.setText(getResources().getString(R.string.passcode_notMatch));
					passText.setVisibility(View.GONE);
					passErrorText.setVisibility(View.VISIBLE);
					success = false;
				}
				break;
			case REMOVE:
				// Correct code in REMOVE clears the stored code and the flag, using the
				// application instance as the context.
				if (storedPassword.equals(password)) {
					// Remove password from shared preference
					AppConstants.IS_PASSWORD_PROTECTED = false;
					CommonPref.getPrefEditor(AppManager.getInstance()).putString("PASS_CODE", "")
							       .putBoolean("IS_PASSWORD_PROTECTED", false).commit();
				} else {
					password = "";
					setPasswordIndicator();
					passErrorText.setText(getResources().getString(R.string.passcode_invalid));
					passText.setVisibility(View.GONE);
					passErrorText.setVisibility(View.VISIBLE);
					// A wrong code in REMOVE keeps passwordProtected true.
					passwordProtected = true;
					success = false;
				}
				break;
			case SECURITY:
				// SECURITY only compares; nothing is written on success.
				if (storedPassword.equals(password)) {
					passwordProtected = true;
				} else {
					password = "";
					setPasswordIndicator();
					passErrorText.setText(getResources().getString(R.string.passcode_invalid));
					passText.setVisibility(View.GONE);
					passErrorText.setVisibility(View.VISIBLE);
					success = false;
				}
				break;
			default:
				success = false;
				break;
		}
		// The listener is optional and is called after every four-digit entry, including the first
		// ADD entry.
		if (onPasswordEntered != null) {
			onPasswordEntered.passwordStatus(success, passwordProtected);
		}
	}

	private void onConfigChanged(Configuration newConfig) {
		// Landscape uses the landscape splash on any device; in other orientations phones and
		// tablets get separate images.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bgImage.setImageResource(R.drawable.splashscreen_landscape);
		} else if (GALog.IS_SMART_PHONE) {
			bgImage.setImageResource(R.drawable.splashscreen_mobile);
		} else {
			bgImage.setImageResource(R.drawable.splashscreen);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The mode is not written here; only the two entry strings are kept.
		outState.putString("password", password);
		outState.putString("tempPassword", tempPassword);
		super.onSaveInstanceState(outState);
	}
}
