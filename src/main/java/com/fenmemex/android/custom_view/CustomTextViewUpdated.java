/*
 * Text view like CustomTextView that reads the same CustomTextView attributes but sizes text
 * differently. A nonzero textScalePercent sets the size in dip, and otherwise the XML pixel size
 * is enlarged on tablets. Sizing runs once in the constructor when the view is inflated from XML,
 * and every setText call replaces Arabic-Indic digits.
 */
package com.fenmemex.android.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenmemex.android.R;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;

@SuppressLint({"AppCompatCustomView", "Recycle"})
public class CustomTextViewUpdated extends AppCompatTextView {

    public CustomTextViewUpdated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextViewUpdated(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextViewUpdated(Context context) {
        super(context);
        init(null);
    }

    public int convertSpToPixels(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /*
      Divides a pixel value by the system display density.
     */
    public static int pxToSp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String typefaceAssetPath = ta.getString(R.styleable.CustomTextView_typefaceAsset);

            if (typefaceAssetPath != null && App.Companion.getAppLocalization().equals(Language.ARABIC)) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts_ar/" + typefaceAssetPath);
                setTypeface(myTypeface);
            } else if (typefaceAssetPath != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(myTypeface);
            }

            // textScale is read here only so it can be logged, and it does not affect sizing.
            Boolean textSizeFlag = ta.getBoolean(R.styleable.CustomTextView_textScale, false);
            Boolean logEnabled = ta.getBoolean(R.styleable.CustomTextView_textScaleLog, false);
            Float sizePercent = ta.getFloat(R.styleable.CustomTextView_textScalePercent, 0);

            // textScaleLog enables printing of the size inputs.
            if (logEnabled) {
                System.out.println("CustomTextView.init the text size : " + this.getTextSize());

                System.out.println("CustomTextView.init the text size match : " + textSizeFlag);

                System.out.println("CustomTextView.init the text size percent : " + sizePercent);
            }

            Float textSize = this.getTextSize();
            // && binds before ||, so this reads as (percent present and nonzero) or no text size.
            if (sizePercent != null && sizePercent != 0 || textSize == null) {
                // A negative percent leaves the size unchanged.
                if (sizePercent > 0) {
                    if (!App.Companion.isTablet()) {
                        if (App.Companion.getAppLocalization() == Language.ARABIC) {
                            // Example: 0.035 × 400 gives 14 dip, and Arabic uses the same value as
                            // other languages.
                            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePercent * 400);
                        } else {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePercent * 400);
                        }
                    } else {
                        if (App.Companion.getAppLocalization() == Language.ARABIC) {
                            // Tablets multiply by 1.69: 0.035 gives 14 × 1.69 = 23.66 dip.
                            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (sizePercent * 400) * 1.69f);
                        } else {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (sizePercent * 400) * 1.69f);
                        }
                    }
                }
            } else {
                if (App.Companion.getAppLocalization() == Language.ARABIC) {
                    // Multiplying by 1 keeps the Arabic size as it is.
                    textSize = 1f * textSize;
                }
                if (!ta.getBoolean(R.styleable.CustomTextView_textScaleForced, false)) {
                    // Example: 42 px becomes 54.6 px on tablets up to 7 inches and 71.4 px on
                    // larger ones. Phones, and views with the force flag, keep 42 px.
                    if (App.Companion.isTablet()) {
                        if (!App.Companion.isTabletGreaterThan7Inche()) {
                            textSize = 1.3f * textSize;
                        } else {
                            textSize = 1.7f * textSize;
                        }
                    }
                }

                // Applied in pixels, because textSize came from getTextSize.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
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
        // The text passes through toString, so styled text loses its spans.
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
    }
}
