/*
 * A WebView that lets the normal WebView measurement run, then forces its measured height to equal
 * its measured width, so it lays out as a square sized by its width.
 */
package com.lorrivia.mobile.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SquareWebView extends WebView {

    public SquareWebView(Context context)
    {
        this(context, null);
    }

    public SquareWebView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SquareWebView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //OVERRIDE THE onMeasure() METHOD
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is only valid after super.onMeasure has run. A measured width of 720
        // becomes 720 by 720.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
