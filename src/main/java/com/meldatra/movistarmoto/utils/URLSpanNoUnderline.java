/*
 * A link span that opens its URL as URLSpan does, but turns the underline off after the parent has
 * applied its link styling.
 */
package com.meldatra.movistarmoto.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
