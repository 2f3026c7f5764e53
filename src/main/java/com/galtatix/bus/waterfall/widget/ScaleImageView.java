/*
 * Sizes an image view to fit a column. The width comes from the parent's measure spec. Once both
 * thumbnail dimensions are set, the height is scaled to keep their ratio; until then, normal
 * ImageView measuring applies.
 */
package com.galtatix.bus.waterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流中的图片：宽度取所在列的宽度，高度按缩略图的宽高比例算出
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Re-measures only when the value changes, so rebinding the same size in a list does not cause
     * an extra layout pass.
     */
    public void setImageWidth(int w) {
        if (imageWidth != w) {
            imageWidth = w;
            requestLayout();
        }
    }

    public void setImageHeight(int h) {
        if (imageHeight != h) {
            imageHeight = h;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width constraint from the parent, the thumbnail's own width is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = imageWidth;
        }
        // 缩略图的宽高未知时按图片本身测量
        if (imageWidth > 0 && imageHeight > 0 && width > 0) {
            // The long product avoids int overflow. For example, a width of 360 with a 300×400
            // thumbnail gives 360*400/300 = 480.
            int height = (int) ((long) width * imageHeight / imageWidth);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
