/*
 * A TextView that applies the condensed bold typeface from FontManager in each constructor, so it
 * takes effect whether the view is inflated from XML, with or without a style, or built in code.
 */
package com.soltador.adil.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soltador.common.util.FontManager;

public class TextViewHelvetica extends TextView {

	public TextViewHelvetica(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
	}

	public TextViewHelvetica(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
	}

	public TextViewHelvetica(Context context) {
		super(context);
		this.setTypeface(FontManager.HELVETICA_NEUE_CONDENSED_BOLD);
	}

}
