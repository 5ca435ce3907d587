/*
 * A confirmation dialog for a cloud backup, a restore or a PDF export, chosen by a Type that sets
 * the message text and the logo. The caller sets the type, and optionally an OnProceedListener,
 * before showing. Continue dismisses the dialog and then reports the type to the listener; Cancel
 * only dismisses. The type's integer code is saved in the bundle and mapped back through
 * Type.getType in onCreate, while the listener is not saved.
 */
package com.soltador.adil.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.common.util.FontManager;
import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class ConformationPopup extends DialogFragment {
	public static final String TAG = "ConformationPopup";

	/**
	 * Each constant carries a fixed integer code so the type can be saved as an int. getType is
	 * the reverse mapping and returns null for any code outside 0–4, such as 7.
	 */
	public static enum Type {
		DROPBOX_BACKUP(0), DROPBOX_RESTORE(1), BOX_BACKUP(2), BOX_RESTORE(
				3), EXPORT_PDF(4);
		private int code = -1;

		Type(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public static Type getType(int code) {
			switch (code) {
			case 0:
				return DROPBOX_BACKUP;
			case 1:
				return DROPBOX_RESTORE;
			case 2:
				return BOX_BACKUP;
			case 3:
				return BOX_RESTORE;
			case 4:
				return EXPORT_PDF;
			}

			return null;
		}
	}

	/**
	 * Must be set before onCreateView and onSaveInstanceState, since both read it directly.
	 */
	private Type type;

	public static interface OnProceedListener {
		public void onProceed(Type type);
	}

	private OnProceedListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SlidingDialog);

		if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
			type = Type.getType(savedInstanceState.getInt("type"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dailog = getDialog();
		dailog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dailog.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		dailog.setCanceledOnTouchOutside(true);
		dailog.requestWindowFeature(Window.FEATURE_PROGRESS);

		View view = inflater.inflate(R.layout.conformation_dialog_layout,
				container, false);

		TextView textView = (TextView) view.findViewById(R.id.conf_desc_text);
		ImageView logoView = (ImageView) view.findViewById(R.id.conf_logo);

		// Backup and restore for the same service share one logo, and smart phones get the small
		// drawable. PDF export hides the logo's parent container instead of showing a logo.
		switch (type) {
		case DROPBOX_BACKUP:
			textView.setText(R.string.conformation_dropbox_backup);
			logoView
					.setImageResource(GALog.IS_SMART_PHONE ? R.drawable.dropbox_icon_small
							: R.drawable.dropbox_icon);
			break;
		case DROPBOX_RESTORE:
			textView.setText(R.string.conformation_dropbox_restore);
			logoView
					.setImageResource(GALog.IS_SMART_PHONE ? R.drawable.dropbox_icon_small
							: R.drawable.dropbox_icon);
			break;
		case BOX_BACKUP:
			textView.setText(R.string.conformation_box_backup);
			logoView
					.setImageResource(GALog.IS_SMART_PHONE ? R.drawable.box_icon_small
							: R.drawable.box_icon);
			break;
		case BOX_RESTORE:
			textView.setText(R.string.conformation_box_restore);
			logoView
					.setImageResource(GALog.IS_SMART_PHONE ? R.drawable.box_icon_small
							: R.drawable.box_icon);
			break;
		case EXPORT_PDF:
			textView.setText(R.string.conformation_pdf);
			((ViewGroup) logoView.getParent()).setVisibility(View.GONE);
			break;
		}

		Button cont = (Button) view.findViewById(R.id.conf_btn_continue);
		cont.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);

		cont.setOnClickListener(new OnClickListener() {

			// Dismisses first and then notifies, so the listener runs after the dismissal has been
			// requested.
			@Override
			public void onClick(View v) {
				dismiss();

				if (listener != null) {
					listener.onProceed(type);
				}
			}
		});

		Button cancel = (Button) view.findViewById(R.id.conf_btn_cancel);
		cancel.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setOnProceedListener(OnProceedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the code, not the enum, so onCreate can rebuild the type with getType.
		outState.putInt("type", type.getCode());
		super.onSaveInstanceState(outState);
	}
}
