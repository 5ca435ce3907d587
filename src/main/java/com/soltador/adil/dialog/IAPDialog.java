/*
 * An in-app purchase offer with a buy button and a close button, each calling the matching
 * OnIAPListener method before dismissing. The buy button's label comes from AppConstants.IAP_PRICE
 * when it is set. Otherwise it comes from a price string cached in the "SETTINGS_PREF" preferences
 * under the SKU of AppConstants.IAP_COMMON. setPriceString lets the caller push the price once it
 * is known. Smart phones get compact icons and text styles, other devices size the panel from the
 * screen, and each time the view is created a tracking event is sent.
 */
package com.soltador.adil.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltador.adil.AppConstants;
import com.soltador.adil.AppManager;
import com.soltador.common.util.GALog;
import com.soltador.journal.diary.adilfree.R;

public class IAPDialog extends DialogFragment {
	public static final String TAG = "IAPDialog";

	public static interface OnIAPListener {
		public void onPurchaseClicked();

		public void onCanceled();
	}

	private OnIAPListener listener;
	private Button buyBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		// A fully transparent window background, so only the layout's own panel is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		View view = inflater
				.inflate(R.layout.iap_dialog_layout, container, false);

		TextView textView = (TextView) view.findViewById(R.id.iap_title);
		textView.setTypeface(null, Typeface.NORMAL);
		view.findViewById(R.id.iap_cloase_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCanceled();
				}

				dismiss();
			}
		});

		buyBtn = (Button) view.findViewById(R.id.iap_buy_btn);

		// If neither source has a price, the button keeps the text from the layout.
		if (!TextUtils.isEmpty(AppConstants.IAP_PRICE)) {
			buyBtn.setText(AppConstants.IAP_PRICE);
		} else {
			SharedPreferences sp = getActivity().getSharedPreferences(
					"SETTINGS_PREF", Context.MODE_PRIVATE);
			String msg = sp.getString(AppConstants.IAP_COMMON.getSku(), null);
			if (!TextUtils.isEmpty(msg)) {
				buyBtn.setText(msg);
			}
		}

		buyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPurchaseClicked();
				}

				dismiss();
			}
		});

		if (GALog.IS_SMART_PHONE) {
			textView.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			textView.setTextColor(0xFFFFFFFF);
			
			TextView cloud = (TextView) view.findViewById(R.id.iap_cloud);
			
			cloud.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cloud_small, 0, 0, 0);
			cloud.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
			cloud.setTextColor(0xFF32A5D5);
			
			TextView pdf = (TextView) view.findViewById(R.id.iap_pdf);
			pdf.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_export_pdf_small, 0, 0, 0);
			pdf.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
			pdf.setTextColor(0xFFFFA800);
			
			TextView ad = (TextView) view.findViewById(R.id.iap_ad);
			ad.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ad_free_small, 0, 0, 0);
			ad.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
			ad.setTextColor(0xFFF35768);
			
			buyBtn.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			textView.setTextColor(0xffffffff);
		}else {
			View parent = view.findViewById(R.id.iap_parent);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics(); 
			// The panel is 75% of the shorter screen side, so it fits in either orientation; a
			// 1200×1920 screen gives 900 px.
			params.width =  (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.75);
		}

		AppManager.trackEvent("IAP/Visited");
		return view;
	}

	public void setIAPListener(OnIAPListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing before onCreateView has made the button; a price known earlier is read from
	 * IAP_PRICE there.
	 */
	public void setPriceString() {
		if (buyBtn != null) {
			buyBtn.setText(AppConstants.IAP_PRICE);
		}
	}
}
