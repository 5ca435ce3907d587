/*
 * Pairs a journal entry with pixel dimensions and derives the photo's file Uri and a formatted
 * date from that entry.
 */
package com.soltador.adil.vo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.soltador.adil.util.CommonUtil;

public class PhotoVO {

    public JournalVO journal;
    public int width;
    public int height;

    public PhotoVO(JournalVO journal, int w, int h) {
        this.journal = journal;
        this.width = w;
        this.height = h;
    }

    /**
     * Returns null when there is no journal or its photo name is empty.
     */
    public Uri getUri(Context c) {
        if (journal != null && !TextUtils.isEmpty(journal.photo)) {
            return Uri.fromFile(CommonUtil.getSourceImageFile(c, journal.photo));
        }
        return null;
    }

    public CharSequence getDateString(String format) {
        // A date of 0 or less yields an empty string.
        if (journal != null && journal.date > 0) {
            return DateFormat.format(format, journal.date);
        }
        return "";
    }

}
