/*
 * Edit text that sets its typeface from a font file under assets/fonts, named by an XML attribute.
 * The font is chosen once in the constructor, and the text size and language are not touched.
 */
package com.fenmemex.android.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenmemex.android.R;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomEditText(@NonNull Context context) {
        super(context);
        init(null);

    }

    /**
     * Only typefaceAsset, a font file under assets/fonts, is read. Without attributes, the default
     * typeface stays.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            String typefaceAssetPath = ta.getString(R.styleable.CustomEditText_typefaceAsset);
            if (typefaceAssetPath != null) {
                // The attribute value is a path relative to the fonts folder, so "fonts/" is
                // prefixed before loading it from assets.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(myTypeface);
            }
            // Returns the TypedArray once the single attribute has been read.
            ta.recycle();
        }
    }
}
