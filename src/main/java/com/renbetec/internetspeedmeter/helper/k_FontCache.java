package com.renbetec.internetspeedmeter.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * This helper class acts as a Singleton Cache for font, it caches font when it's loaded and
 * return the cached font when the same font is needed again in the app.
 */
public class k_FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
