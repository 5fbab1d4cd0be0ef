/*
 * Draws a bitmap stretched over the whole view by filling a view-sized rectangle with a bitmap
 * shader. The shader's local matrix maps the bitmap bounds onto the view bounds. setBitmap records
 * the source rectangle and onLayout records the destination one. Both call updateMatrix, so the
 * mapping is refreshed whichever of the two happens later.
 */
package com.cydera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class Bitmage extends View {

    private BitmapShader shader;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private RectF srcRect = new RectF(), dstRect = new RectF(), viewRect = new RectF();

    public Bitmage(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public Bitmage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public Bitmage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a changed layout resets the destination rectangle. Until the first layout, dstRect
        // is empty.
        if (changed) {
            dstRect.set(0, 0, getWidth(), getHeight());
            updateMatrix();
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onDraw(Canvas canvas) {
        viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(viewRect, paint);
    }

    @SuppressWarnings("unused")
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            updateMatrix();
        } else {
            // Without a bitmap the shader is dropped, and updateMatrix then does nothing until a
            // new bitmap arrives.
            shader = null;
            paint.setShader(null);
        }
        invalidate();
    }

    @SuppressWarnings("unused")
    public void updateMatrix() {
        if (shader != null) {
            // FILL scales each axis on its own, so the aspect ratio is not kept. For example, a
            // 100x50 bitmap in a 200x200 view is scaled 2 times horizontally and 4 times
            // vertically.
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }
    }
}
