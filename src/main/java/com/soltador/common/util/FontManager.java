/*
 * Typefaces as static constants, each built by CommonUtil.getTypeFace from a font path under
 * fonts/. All nine are created together when the class is first initialized, and every caller then
 * shares those same instances instead of loading fonts again.
 */
package com.soltador.common.util;

import android.graphics.Typeface;

/**
 * If any getTypeFace call throws during static initialization, the class fails to initialize and
 * none of these fields can be used.
 */
public class FontManager {
	public static final Typeface MYRAIDPRO_BOLD = CommonUtil
			.getTypeFace("fonts/MyriadPro-Bold.otf");
	public static final Typeface MYRAIDPRO = CommonUtil
			.getTypeFace("fonts/MyriadPro-Regular.otf");
	public static final Typeface HELVETICA_THIN_COND = CommonUtil
			.getTypeFace("fonts/HelveticaNeueThinCond.otf");
	public static final Typeface HELVETICA_NEUE = CommonUtil
			.getTypeFace("fonts/HelveticaNeue-Regular.ttf");
	public static final Typeface HELVETICA_NEUE_BOLD = CommonUtil
			.getTypeFace("fonts/HelveticaNeue-Bold.otf");
	public static final Typeface HELVETICA = CommonUtil
			.getTypeFace("fonts/HelveticaLTStd-Roman.otf");
	public static final Typeface HELVETICA_BOLD = CommonUtil
			.getTypeFace("fonts/HelveticaLTStd-Bold.otf");
	public static final Typeface HELVETICA_NEUE_CONDENSED = CommonUtil
			.getTypeFace("fonts/HelveticaNeue-Condensed.otf");
	public static final Typeface HELVETICA_NEUE_CONDENSED_BOLD = CommonUtil
			.getTypeFace("fonts/HelveticaNeue-Condensed-Bold.ttf");

}
