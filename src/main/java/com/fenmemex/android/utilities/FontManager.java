/*
 * Offers a static hook for text views and edit texts that obtains the theme's CustomTextView
 * attributes for the given AttributeSet. It hands the TypedArray straight back through recycle().
 */
package com.fenmemex.android.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.android.R;

public class FontManager {

    /**
     * Reads the {@link R.styleable#CustomTextView} attributes; no font is applied.
     */
    public static void initializeFont(Context context, TextView textView, EditText editText, AttributeSet attrs) {
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0).recycle();
    }

}
