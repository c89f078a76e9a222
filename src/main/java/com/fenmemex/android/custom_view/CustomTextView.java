/*
 * Text view that picks a font folder by app language and rescales its XML text size from the
 * device width, with separate factors for Arabic, phones and tablets. Sizing runs once in the
 * constructor from attributes, and views built without attributes are left as they are. Each
 * setText call replaces Arabic-Indic digits before the text is shown.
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

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Example: 14 sp at scaledDensity 3 gives 42 px.
     */
    public int convertSpToPixels(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /*
      Divides a pixel value by the system display density.
     */
    public static int pxToSp(int px) {
        // Example: 48 px at density 3 gives 16. Uses the system metrics, not this view's.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }

    /**
     * Attributes: font file, scale flag, force flag, log flag, fraction of device width.
     * Arabic loads fonts from fonts_ar.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are only read when the view is inflated from XML.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String typefaceAssetPath = ta.getString(R.styleable.CustomTextView_typefaceAsset);

            // Arabic loads the same file name from fonts_ar instead of fonts.
            if (typefaceAssetPath != null && App.Companion.getAppLocalization().equals(Language.ARABIC)) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts_ar/" + typefaceAssetPath);
                setTypeface(myTypeface);
            } else if (typefaceAssetPath != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(myTypeface);
            }

            // Both branches share one structure and differ only in their factors. Arabic uses
            // larger ones and raises textScalePercent by 1.3.
            if (App.Companion.getAppLocalization() == Language.ARABIC){
                Boolean textSizeFlag = ta.getBoolean(R.styleable.CustomTextView_textScale, false);
                Boolean logEnabled = ta.getBoolean(R.styleable.CustomTextView_textScaleLog, false);
                Float textSize = this.getTextSize();
                if (textSizeFlag && textSize != null) {
                    if(ta.getBoolean(R.styleable.CustomTextView_textScaleForced, false)) {
                        // Example: width 1080, 42 px at scaledDensity 3 gives 14 sp, and 1080 × 14
                        // × 0.0032375 ≈ 48.95 px.
                        float scaledTextSize = (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0032375);
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
                    } else if (App.Companion.isTablet()) {
                        // Tablets larger than 7 inches keep the XML size.
                        if(!App.Companion.isTabletGreaterThan7Inche()) {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0019375));
                        }
                    }
                    else {
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0032375));
                    }
                } else {
                    Float sizePercent = ta.getFloat(R.styleable.CustomTextView_textScalePercent, 0);
                    if (sizePercent > 0) {
                        // Example: 0.04 becomes 0.052, so width 1080 gives about 56.16 px on
                        // phones or when forced.
                        sizePercent = 1.3f * sizePercent;
                        if(ta.getBoolean(R.styleable.CustomTextView_textScaleForced, false)) {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth() * sizePercent));
                        } else if (App.Companion.isTablet()) {
                            if(!App.Companion.isTabletGreaterThan7Inche()) {
                                // Small tablets ignore the percent here and scale the current size
                                // by 0.0016375.
                                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0016375));
                            }
                        }
                        else {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth() * sizePercent));
                        }
                    }
                }
                ta.recycle();
            }else{
                // Non-Arabic sizing uses the factor 0.0024375 on phones or when forced, and
                // 0.0014375 on small tablets.
                Boolean textSizeFlag = ta.getBoolean(R.styleable.CustomTextView_textScale, false);
                Boolean logEnabled = ta.getBoolean(R.styleable.CustomTextView_textScaleLog, false);
                Float textSize = this.getTextSize();
                if (textSizeFlag && textSize != null) {
                    if(ta.getBoolean(R.styleable.CustomTextView_textScaleForced, false)) {
                        float scaledTextSize = (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0024375);
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
                    } else if (App.Companion.isTablet()) {
                        if(!App.Companion.isTabletGreaterThan7Inche()) {
                            // Example: width 1200, 42 px at scaledDensity 2 gives 21 sp, and 1200
                            // × 21 × 0.0014375 ≈ 36.23 px.
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0014375));
                        }
                    }
                    else {
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0024375));
                    }
                } else {
                    Float sizePercent = ta.getFloat(R.styleable.CustomTextView_textScalePercent, 0);
                    if (sizePercent > 0) {
                        if(ta.getBoolean(R.styleable.CustomTextView_textScaleForced, false)) {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth() * sizePercent));
                        } else if (App.Companion.isTablet()) {
                            if(!App.Companion.isTabletGreaterThan7Inche()) {
                                // As in the Arabic branch, small tablets scale the current size
                                // rather than using the percent.
                                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0014375));
                            }
                        }
                        else {
                            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth() * sizePercent));
                        }
                    }
                }
                ta.recycle();
            }


        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            // Null and empty text skip the digit replacement.
            if(text == null || text.length() == 0 || text == "null" ) {
                super.setText(text, type);
                return;
            }
            // Arabic-Indic digits are shown as western digits
            text = text.toString().replace("١", "1")
                                .replace("٢", "2")
                                .replace("٣", "3")
                                .replace("٤", "4")
                                .replace("٥", "5")
                                .replace("٦", "6")
                                .replace("٧", "7")
                                .replace("٨", "8")
                                .replace("٩", "9")
                                .replace("٠", "0");
            // The text passes through toString, so styled text loses its spans. Exceptions are
            // printed, not rethrown.
            super.setText(text, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
