// Stand-in for AVLoadingIndicatorView (com.wang.avi): a view that shows it is loading - a row of
// three dots, fading from full to faint, in the theme's colorAccent. Shown and hidden with
// setVisibility. Sized by the layout (40dp when wrap_content); takes no XML attributes of its own.
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int[] DOT_ALPHAS = {255, 160, 80};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float pitch = width / DOT_ALPHAS.length;
        float radius = Math.min(pitch / 3f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        int color = paint.getColor();
        for (int i = 0; i < DOT_ALPHAS.length; i++) {
            paint.setColor(color);
            paint.setAlpha(Color.alpha(color) * DOT_ALPHAS[i] / 255);
            canvas.drawCircle(getPaddingLeft() + pitch * (i + 0.5f), cy, radius, paint);
        }
        paint.setColor(color);
    }
}
