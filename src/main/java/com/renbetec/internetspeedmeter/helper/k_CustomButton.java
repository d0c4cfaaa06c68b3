/*
 * Gives a Button the typeface from the asset fonts/exo.ttf, looked up through
 * k_FontCache.getTypeface. Each of the four constructors passes its arguments to the matching
 * Button constructor and then calls applyCustomFont.
 */
package com.renbetec.internetspeedmeter.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class k_CustomButton extends Button {
    public k_CustomButton(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public k_CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public k_CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }


    public k_CustomButton(Context context, AttributeSet attrs, int defstyleattr, int defstyleres) {
        super(context, attrs, defstyleattr, defstyleres);
        applyCustomFont(context);
    }
    /**
     * Runs after the Button constructor has applied its attributes, so this font replaces any
     * typeface they or the style set.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = k_FontCache.getTypeface("fonts/exo.ttf",context);
        setTypeface(customFont);
    }
}
