/*
 * Text view that loads its font from fonts_ar when the app language is Arabic and from fonts
 * otherwise, enlarging the text for Arabic. The font and size are set once in the constructor from
 * XML attributes, and each setText call rewrites the text only when it contains an Arabic-Indic
 * digit.
 */
package com.fenmemex.android.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenmemex.android.R;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;

public class FenmemexTextView extends AppCompatTextView {

    public FenmemexTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public FenmemexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FenmemexTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are only read when the view is inflated from XML.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FenmemexTextView);
            String typefaceAssetPath = ta.getString(R.styleable.FenmemexTextView_typefaceAsset);

            if (typefaceAssetPath != null && App.Companion.getAppLocalization().equals(Language.ARABIC)) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts_ar/" + typefaceAssetPath);
                // Arabic fonts are drawn larger
                float size = 1.29f;

                // Example: 40 px becomes 51.6 px. The size is scaled once, at construction.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * size);
                setTypeface(myTypeface);
            } else if (typefaceAssetPath != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(myTypeface);
            }
            ta.recycle();
        }
    }

    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        // Null and empty text go to super unchanged.
        if(text == null || text.length() == 0 || text == "null" ) {
            super.setText(text, type);
            return;
        }
        // (?s) lets . match line breaks, so a digit on any line is found. Text without such digits
        // keeps its original CharSequence and any spans it carries.
        if(text.toString().matches("(?s).*[٠١٢٣٤٥٦٧٨٩].*")){
            super.setText(text.toString().replace("١", "1")
                    .replace("٢", "2")
                    .replace("٣", "3")
                    .replace("٤", "4")
                    .replace("٥", "5")
                    .replace("٦", "6")
                    .replace("٧", "7")
                    .replace("٨", "8")
                    .replace("٩", "9")
                    .replace("٠", "0"), type);
        }else{
            super.setText(text, type);
        }

    }
}
