/*
 * Shows a drawable in a touch-enabled image view that fills a transparent, full-screen dialog. The
 * drawable is held in a static field, so it outlives any one dialog and is applied again whenever
 * the view is recreated. setDrawable updates the field and, if the view already exists, the image
 * at once.
 */
package com.soltador.adil.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.soltador.adil.views.TouchImageView;

public class ImageViewDialog extends DialogFragment {
	public static final String TAG = "ImageViewDialog";

	/**
	 * Static and public, so every instance shows the same drawable, and it stays set after the
	 * dialog is dismissed.
	 */
	public static Drawable drawable;

	private TouchImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCancelable(true);

		FrameLayout view = new FrameLayout(getActivity());

		imageView = new TouchImageView(getActivity());
		imageView.setImageDrawable(drawable);

		view.addView(imageView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	public void setDrawable(Drawable d) {
		drawable = d;

		if (imageView != null) {
			imageView.setImageDrawable(d);
		}
	}
}
