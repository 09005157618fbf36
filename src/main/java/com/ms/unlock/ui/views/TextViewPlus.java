/*
 * TextView that applies an asset font from the font_name attribute the same way ButtonPlus does,
 * and can draw a small white triangle centred on its bottom edge. setIndicator takes a snapshot of
 * the current size and creates the paint. A non-null paint is the switch that onDraw and
 * onWindowFocusChanged read, and unIndicator clears it. Because the size is read only when
 * setIndicator runs, the triangle is placed correctly only if it runs after layout.
 */
package com.ms.unlock.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ms.unlock.R;
import com.ms.unlock.util.FontCache;
import com.ms.unlock.util.LayoutUtil;

public class TextViewPlus extends TextView {
    private Paint mPaintFooterIndicator;
    private Path mPath = new Path();
    int height = 0;
    int halfWidth = 0;
    final float defaultFooterIndicatorHeight = LayoutUtil.convertDpToPixel(5);
    float heightMinusLine = 0;

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontPlus);
        if (array != null) {

            String font_name = array.getString(R.styleable.FontPlus_font_name);

            if (font_name != null) {
                Typeface myTypeface = FontCache.get(font_name, context);
                if (myTypeface != null) {
                    setTypeface(myTypeface);
                }
            } else {
                Typeface myTypeface = FontCache.get(FontCache.DEFAULT_ROBOTO_REGULAR, context);
                if (myTypeface != null) {
                    setTypeface(myTypeface);
                }
            }

            array.recycle();
        } else {
            Typeface myTypeface = FontCache.get(FontCache.DEFAULT_ROBOTO_REGULAR, context);
            if (myTypeface != null) {
                setTypeface(myTypeface);
            }
        }
    }

    /**
     * Before layout, getWidth and getHeight return 0, so halfWidth is 0 and the triangle would be
     * drawn at the left edge rather than centred.
     */
    public void setIndicator() {

        mPaintFooterIndicator = new Paint();
        mPaintFooterIndicator.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterIndicator.setColor(Color.WHITE);
        height = getHeight();
        halfWidth = getWidth() / 2;
        heightMinusLine = height - LayoutUtil.convertDpToPixel(0);
        invalidate();
    }

    public void unIndicator(){
        mPaintFooterIndicator = null;
        invalidate();
    }



    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On regaining focus, an indicator that is showing is rebuilt so its position follows any
        // size change since it was set. A hidden indicator stays hidden.
        if (hasWindowFocus && mPaintFooterIndicator != null) {
            mPaintFooterIndicator=null;
            setIndicator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaintFooterIndicator != null) {
            // mPath is reused on every draw, so without this reset each frame would add another
            // triangle to the same path.
            mPath.reset();
            // The triangle points up: its tip sits defaultFooterIndicatorHeight (5dp) above
            // heightMinusLine, and its base is 10dp wide. For a view 200px wide, halfWidth is 100,
            // so the base runs from 100 minus 5dp to 100 plus 5dp.
            mPath.moveTo(halfWidth, heightMinusLine - defaultFooterIndicatorHeight);
            mPath.lineTo(halfWidth + LayoutUtil.convertDpToPixel(5), heightMinusLine);
            mPath.lineTo(halfWidth - LayoutUtil.convertDpToPixel(5), heightMinusLine);
            mPath.close();
            canvas.drawPath(mPath, mPaintFooterIndicator);
        }
    }

}
