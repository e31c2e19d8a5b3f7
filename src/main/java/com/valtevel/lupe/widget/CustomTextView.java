/*
 * A TextView whose font is chosen by FontUtils, first from the XML attributes at construction and
 * then again on each setTypeface call.
 */
package com.valtevel.lupe.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.helpers.FontUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFontFromAttributes(this, context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Skipped in the layout editor preview, where no font is applied.
        if (!isInEditMode()) {
            // The style maps to a FontUtils code: BOLD and BOLD_ITALIC give 1, ITALIC gives 2, and
            // any other style, such as NORMAL, stays 0.
            int code = 0;
            switch (style) {
                case Typeface.BOLD:
                    code = 1;
                    break;
                case Typeface.ITALIC:
                    code = 2;
                    break;
                case Typeface.BOLD_ITALIC:
                    code = 1;
                    break;
            }

            FontUtils.applyFontByStyle(this, getContext(), code);
        }
    }
}
