package com.dalnoria.funpet.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable text span drawn in the link colour but without the underline.
 */
public abstract class NoLineClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline, and the underline is then switched off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
