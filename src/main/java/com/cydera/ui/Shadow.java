/*
 * Frame layout that paints its own background: a filled rounded rectangle or oval with a paint
 * shadow, configured from styled attributes. The constructor builds a ShadowShape, wraps it in a
 * ShapeDrawable and pads the layout so children sit inside the shape rather than over the shadow.
 * shadowLayer picks the rendering path. 0 draws the shape in a software layer. 1 uses a hardware
 * layer and, on each size change, swaps the background for a bitmap of the shape drawn at the new
 * size.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydera.ui.util.BackgroundHelper;

public class Shadow extends FrameLayout {

    private ShadowShape shape;
    private ShapeDrawable shapeDrawable;
    private int shadowLayer;

    public Shadow(Context context) {
        this(context, null);
    }

    public Shadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);
        shadowLayer = a.getInt(R.styleable.com_cydera_ui_shadowLayer, 0);
        int type = a.getInt(R.styleable.com_cydera_ui_shadowType, 0);
        int color = a.getColor(R.styleable.com_cydera_ui_coloringPrimary, 0);
        int shadowColor = a.getColor(R.styleable.com_cydera_ui_shadowColor, 0);
        int shadowRadius = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowRadius, 0);
        int shadowDx = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowDx, 0);
        int shadowDy = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowDy, 0);
        int shadowCorner = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowCorners, 0);
        a.recycle();

        shape = new ShadowShape();
        shape.setShapeType(type);
        shape.setShapeColor(color);
        shape.setCornerRadius(shadowCorner);
        shape.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);

        shapeDrawable = new ShapeDrawable(shape);

        // Values other than 0 or 1 leave the layer type as it is.
        if(shadowLayer == 0)
            setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

        if(shadowLayer == 1)
            setLayerType(View.LAYER_TYPE_HARDWARE, shapeDrawable.getPaint());

        // Reserves the shadow blur on every side, plus the offset on right and bottom. For
        // example, radius 8, dx 2 and dy 4 give padding 8, 8, 10, 12.
        setPadding(shadowRadius, shadowRadius, shadowRadius + shadowDx, shadowRadius + shadowDy);

        // For type 1 the top padding shrinks by dy. With the same numbers it becomes 8 - 4 = 4.
        if(type == 1)
            setPadding(shadowRadius, shadowRadius - shadowDy, shadowRadius + shadowDx, shadowRadius + shadowDy);

        BackgroundHelper.setBackground(Shadow.this, shapeDrawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(shadowLayer == 1){

            try {
                // createBitmap throws for a zero width or height. The catch then clears the
                // background instead.
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if(shapeDrawable != null){
                    // ShadowShape sizes itself from the canvas, so drawing into a w-by-h bitmap
                    // yields the full-size shape.
                    shapeDrawable.draw(new Canvas(bitmap));
                    BackgroundHelper.setBackground(Shadow.this, new BitmapDrawable(getResources(), bitmap));
                }
            } catch (Exception e) {
                BackgroundHelper.setBackground(Shadow.this, null);
            }

        }
    }

    public static class ShadowShape extends Shape {

        private int shapeType;
        private int cornerRadius;
        private int shadowRadius;
        private int shadowDx;
        private int shadowDy;

        private Paint paint;
        private RectF bounds;

        public ShadowShape() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            bounds = new RectF();
        }

        public void setShapeType(int type) {
            shapeType = type;
        }

        public void setShapeColor(int color) {
            paint.setColor(color);
        }

        public void setShadow(int radius, int dx, int dy, int color) {
            shadowRadius = radius;
            shadowDx = dx;
            shadowDy = dy;
            paint.setShadowLayer(radius, dx, dy, color);
        }

        public void setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Draws with its own paint, which holds the colour and shadow. Insets are radius + 1
            // on the left and top, and 1 + radius + dx or dy on the right and bottom. For example,
            // a 100×60 canvas with radius 8, dx 2 and dy 4 gives 9, 9, 89, 47.
            bounds.set(shadowRadius + 1, shadowRadius + 1, canvas.getWidth() - 1 - shadowRadius - shadowDx, canvas.getHeight() - 1 - shadowRadius - shadowDy);
            // Type 0 draws a rounded rectangle with cornerRadius; any other value draws an oval.
            if(shapeType == 0)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.paint);
            else
                canvas.drawOval(bounds, this.paint);
        }
    }

}
