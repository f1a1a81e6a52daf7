// Stand-in for the unserved page indicator library (com.rd pageindicatorview): a row of dots, the
// selected one filled, drawn plainly with no animation. Like the library, the pager named by its
// piv_viewPager attribute (declared in res/values/pageindicator.xml) moves the selection.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private int radiusDp = 6;
    private int paddingDp = 8;
    private AnimationType animationType = AnimationType.NONE;
    private final int viewPagerId;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only piv_viewPager is read from XML here; the library also takes the dot count, radius,
        // padding and colours from its own piv_ attributes.
        int[] attr = {getResources().getIdentifier("piv_viewPager", "attr", context.getPackageName())};
        android.content.res.TypedArray values = context.obtainStyledAttributes(attrs, attr);
        viewPagerId = values.getResourceId(0, View.NO_ID);
        values.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View pager = getParent() instanceof View ? ((View) getParent()).findViewById(viewPagerId) : null;
        if (pager instanceof ViewPager) {
            ((ViewPager) pager).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setSelection(position);
                }
            });
        }
    }

    private float px(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public int getCount() { return count; }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getSelection() { return selection; }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    /** Dot radius in dp. */
    public int getRadius() { return radiusDp; }

    public void setRadius(int radiusDp) {
        this.radiusDp = radiusDp;
        requestLayout();
    }

    /** Space between dots in dp. */
    public void setPadding(int paddingDp) {
        this.paddingDp = paddingDp;
        requestLayout();
    }

    public AnimationType getAnimationType() { return animationType; }

    /**
     * The type is kept and returned, but onDraw never reads it, so the filled dot jumps between
     * pages; the library animates the move in the chosen style.
     */
    public void setAnimationType(AnimationType animationType) { this.animationType = animationType; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * px(radiusDp) + Math.max(0, count - 1) * px(paddingDp));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (2 * px(radiusDp)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = px(radiusDp);
        for (int i = 0; i < count; i++) {
            // The colours are fixed here, whereas the library lets them be set through attributes
            // or setters.
            paint.setColor(i == selection ? Color.parseColor("#6C3CE9") : Color.parseColor("#C9C9C9"));
            canvas.drawCircle(r + i * (2 * r + px(paddingDp)), r, r, paint);
        }
    }
}
