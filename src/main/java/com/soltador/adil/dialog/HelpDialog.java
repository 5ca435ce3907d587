/*
 * Shows one of two help images in a full-screen dialog with no frame, and tapping the image
 * dismisses it. setType picks the image before the view is created.
 */
package com.soltador.adil.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.soltador.journal.diary.adilfree.R;

public class HelpDialog extends DialogFragment implements OnClickListener {
    public static final String TAG = "HelpDialog";

    /**
     * Static, so every instance shares the chosen page, and a fragment recreated in the same
     * process still finds the last setType value.
     */
    private static int help;
    public static final int HELP1 = 0;
    public static final int HELP2 = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(DialogFragment.STYLE_NO_FRAME,
		android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	ImageView imageView = new ImageView(getActivity());
	imageView.setScaleType(ScaleType.CENTER_INSIDE);
        // Only HELP1 selects the first image; HELP2 or any other value shows the second.
        imageView.setImageResource(help == HELP1 ? R.drawable.help_01 : R.drawable.help_02);
        imageView.setOnClickListener(this);
        
        return imageView;
    }

    public void setType(int type) {
	help = type;
    }

    @Override
    public void onClick(View v) {
	dismiss();
    }
}
