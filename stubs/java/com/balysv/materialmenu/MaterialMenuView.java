// Stand-in for MaterialMenu's MaterialMenuView (com.balysv.materialmenu): a view that draws the menu
// icon as a burger (three bars) or a back arrow, in the theme's colorControlNormal. animateIconState
// switches the shape; with RTL enabled the arrow points right. Sized by the layout (48dp when
// wrap_content); takes no XML attributes of its own.
package com.balysv.materialmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        paint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(dp(2));
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidate();
    }

    public void animateIconState(MaterialMenuDrawable.IconState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = dp(8);
        if (state == MaterialMenuDrawable.IconState.BURGER) {
            float gap = dp(5);
            canvas.drawLine(cx - half, cy - gap, cx + half, cy - gap, paint);
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx - half, cy + gap, cx + half, cy + gap, paint);
        } else {
            float dir = rtlEnabled ? -1f : 1f;   // the tip is on the left, or on the right with RTL
            float tip = cx - dir * half;
            float head = dp(6);
            canvas.drawLine(tip, cy, cx + dir * half, cy, paint);
            canvas.drawLine(tip, cy, tip + dir * head, cy - head, paint);
            canvas.drawLine(tip, cy, tip + dir * head, cy + head, paint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
