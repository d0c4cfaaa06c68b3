/*
 * Gives a TextView the typeface from the asset fonts/exo.ttf, looked up through
 * k_FontCache.getTypeface. Each of the four constructors passes its arguments to the matching
 * TextView constructor and then calls applyCustomFont.
 */
package com.renbetec.internetspeedmeter.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class d_CustomTextview extends TextView {
    public d_CustomTextview(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public d_CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public d_CustomTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    public d_CustomTextview(Context context, AttributeSet attrs, int defstyleattr, int defstyleres) {
        super(context, attrs, defstyleattr, defstyleres);
        applyCustomFont(context);
    }



    /**
     * Called after super returns, so the font set here replaces any typeface the XML attributes or
     * style applied.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = k_FontCache.getTypeface("fonts/exo.ttf",context);
        setTypeface(customFont);
    }
}
