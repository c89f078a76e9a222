/*
 * Button that sets a font from assets and can rescale its text from the device width. Sizing is
 * read once from XML attributes in the constructor, so buttons built in code, without attributes,
 * keep the default font and size.
 */
package com.fenmemex.android.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.fenmemex.android.R;
import com.fenmemex.android.base_compounds.App;

public class CustomButton extends AppCompatButton {
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomButton(Context context) {
        super(context);
        init(null);
    }

    /**
     * Attributes: font file under assets/fonts, scale flag, force flag, log flag, fraction of device
     * width.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            String typefaceAssetPath = ta.getString(R.styleable.CustomButton_buttonTypeface);
            if (typefaceAssetPath != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(myTypeface);
            }

            // textScale rescales the XML size. Example: width 1080, 42 px at scaledDensity 3 gives
            // 14 sp, and 1080 × 14 × 0.0024375 ≈ 36.86 px.
            Boolean textSizeFlag = ta.getBoolean(R.styleable.CustomButton_textScale, false);
            Boolean logEnabled = ta.getBoolean(R.styleable.CustomButton_textScaleLog, false);
            Float textSize = this.getTextSize();
            if (textSizeFlag && textSize != null) {
                // The force flag applies the formula on tablets as well. On tablets without it the
                // XML size is kept.
                if(ta.getBoolean(R.styleable.CustomButton_textScaleForced, false))
                {
                    float scaledTextSize = (float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0024375);
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledTextSize);
                }else if (App.Companion.isTablet())
                {

                }else
                {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (App.Companion.getDeviceWidth() * (getTextSize() / getResources().getDisplayMetrics().scaledDensity) * 0.0024375));
                }
            } else {
                // Read only when textScale is off. The size becomes a fraction of the width: 0.04
                // at width 1080 gives 43.2 px, and zero or negative values keep the XML size.
                Float sizePercent = ta.getFloat(R.styleable.CustomButton_textScalePercent, 0);
                if (sizePercent > 0) {
                    if(ta.getBoolean(R.styleable.CustomButton_textScaleForced, false))
                    {
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth()*sizePercent));
                    }
                    else if (App.Companion.isTablet())
                    {

                    }else
                    {
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.Companion.getDeviceWidth()*sizePercent));
                    }

                }
            }
            // Returns the TypedArray to the system once every attribute has been read.
            ta.recycle();
        }
    }
}
