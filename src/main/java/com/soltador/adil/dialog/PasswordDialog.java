/*
 * Hosts a PasswordFragment in a full-screen, frameless dialog with a back button that dismisses
 * it. The caller sets the fragment's State and an OnPasswordEntered handler, and onCreateView
 * passes both to the child. The state is saved in the bundle. A handler that is a Fragment is
 * registered as the target fragment, so it can be found again after recreation. On recreation the
 * child PasswordFragment that the child fragment manager restores is reused, so no second copy is
 * added to the container.
 */
package com.soltador.adil.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltador.adil.fragments.PasswordFragment;
import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class PasswordDialog extends DialogFragment {
	public static final String TAG = "PasswordDialog";

	/**
	 * These are read only in onCreateView, so setState and setOnPasswordEntered must be called
	 * before showing. After recreation the state comes back from the saved bundle and the handler
	 * as the target fragment.
	 */
	private PasswordFragment.State state;
	private PasswordFragment.OnPasswordEntered passwordHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (savedInstanceState != null) {
			state = (PasswordFragment.State) savedInstanceState.getSerializable("state");
			// The handler comes back only if setOnPasswordEntered registered it as the target
			// fragment; a handler that is not a Fragment is not recovered here.
			passwordHandler = (PasswordFragment.OnPasswordEntered) getTargetFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_dialog_layput,
				container, false);

		// On smart phones the back button shows no text.
		if (GALog.IS_SMART_PHONE) {
			Button backNav = (Button) view.findViewById(R.id.pass_dialog_back_btn);
			backNav.setText(null);
		}
		
		view.findViewById(R.id.pass_dialog_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		PasswordFragment restored = (PasswordFragment) getChildFragmentManager()
				.findFragmentById(R.id.pass_dialog_password);
		PasswordFragment passwordFragment = restored != null ? restored : new PasswordFragment();
		// Applied to a restored child as well, so the child always gets the dialog's current state
		// and handler.
		passwordFragment.setState(state);
		passwordFragment.setOnPasswordEntered(passwordHandler);

		// A new child PasswordFragment is added only when none was restored with the dialog.
		if (restored == null) {
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.pass_dialog_password,
							passwordFragment)
					.commit();
		}

		return view;
	}
	
	public void setState(PasswordFragment.State s) {
		state = s;
	}
	
	public void setOnPasswordEntered(PasswordFragment.OnPasswordEntered listener) {
		this.passwordHandler = listener;
		// Request code 0 is passed along but is not read anywhere in this class.
		if (listener instanceof Fragment) {
			setTargetFragment((Fragment) listener, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("state", state);
		super.onSaveInstanceState(outState);
	}
}
