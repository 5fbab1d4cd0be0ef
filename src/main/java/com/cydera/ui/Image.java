/*
 * An image view that can either draw normally or paint its content itself through a bitmap shader,
 * as a circle or a rounded rectangle, with optional border and background colors. It can also
 * force its measured size into squares or fixed ratios. applyAttributes pushes the styled
 * attributes through the public setters. With drawType 0 all drawing is left to ImageView. Any
 * other drawType makes each image or style change call updateShader, which turns the drawable into
 * a padded bitmap, resets the paints and calls updateMatrix to centre-crop the bitmap into the
 * view. The initialized and pendingUpdate flags defer shader work that is requested while
 * attributes are still being applied.
 */
package com.cydera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Image extends ImageView {

    /**
     * Maps bitmap pixels into view coordinates for the shader. updateMatrix rebuilds it on every
     * shader update.
     */
    protected Matrix matrix;
    protected Paint fillPaint, borderPaint, backgroundPaint;
    protected BitmapShader shader;
    /**
     * The area the custom drawing fills. updateShader sets it from the current view size, and the
     * rounded-rectangle type draws into it.
     */
    protected RectF viewRect;

    /**
     * For the primary and border colors, zero means none: their setters ignore zero, and onDraw
     * skips a zero border or background color.
     */
    protected int primaryColor = 0, borderColor = 0, backgroundColor = 0;
    /**
     * drawType 0 uses plain ImageView drawing, 1 draws a circle and 2 a rounded rectangle.
     * measureType picks a case in onMeasure. backgroundType 1 and 2 pick a square or a circle
     * background resource.
     */
    protected int drawType = 0, measureType = 0, backgroundType = 0;
    /**
     * radius and border are pixel sizes. bitmapWidth and bitmapHeight belong to the bitmap last
     * given to the shader, padding included.
     */
    protected int radius, border, bitmapWidth, bitmapHeight;
    /**
     * initialized becomes true only at the end of applyAttributes. pendingUpdate records that
     * updateShader was asked for before then.
     */
    protected boolean initialized, pendingUpdate;

    public Image(Context context) {
        super(context);
        matrix = new Matrix();
        viewRect = new RectF();
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();
        // Every constructor creates the same matrix, rectangle and paints before applyAttributes,
        // so the setters and drawing code find them in place on any construction path.
        applyAttributes(null, 0);
    }

    public Image(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        viewRect = new RectF();
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();
        applyAttributes(attrs, 0);
    }

    public Image(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
        viewRect = new RectF();
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();
        applyAttributes(attrs, defStyle);
    }

    /**
     * ImageView's four-argument constructor exists only from API 21 on.
     */
    @TargetApi(21)
    public Image(Context context, AttributeSet attrs, int defStyle, int extra) {
        super(context, attrs, defStyle, extra);
        matrix = new Matrix();
        viewRect = new RectF();
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();
        applyAttributes(attrs, defStyle);
    }

    /**
     * The order matters: drawType is set first so that setBackgroundType can test it, and colors
     * and sizes follow. Because initialized is still false, every updateShader call made by these
     * setters only marks the update as pending. One real update then runs at the end.
     */
    public void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyle, 0);
        setDrawType(a.getInt(AppResources.StyleableIds.com_cydera_ui_drawType, 0));
        setMeasureType(a.getInt(AppResources.StyleableIds.com_cydera_ui_measureType, 0));
        setBackgroundType(a.getInt(AppResources.StyleableIds.com_cydera_ui_backgroundType, 0));
        setColoringPrimary(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringPrimary, 0));
        setColoringBorder(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringBorder, 0));
        setColoringBackground(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringBackground, 0));
        setRadius(a.getDimensionPixelSize(AppResources.StyleableIds.com_cydera_ui_radius, 0));
        setBorder(a.getDimensionPixelSize(AppResources.StyleableIds.com_cydera_ui_border, 0));
        a.recycle();

        initialized = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * Does nothing while the view has no size, since viewRect would be empty. When drawType is not
     * 0, onSizeChanged calls this again once a size exists.
     */
    public void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Bitmap bitmap = getBitmap();
        // Without a bitmap the fill is cleared and made transparent, so no earlier image stays.
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // All three paints are fully reset here. This includes fillPaint's alpha, which the
            // no-bitmap branch below sets to 0.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAlpha(255);
            fillPaint.setAntiAlias(true);
            fillPaint.setFilterBitmap(true);
            fillPaint.setShader(shader);

            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setAntiAlias(true);
            borderPaint.setFilterBitmap(true);
            borderPaint.setColor(borderColor);

            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setFilterBitmap(true);
            backgroundPaint.setColor(backgroundColor);

            viewRect.set(0, 0, getWidth(), getHeight());

            updateMatrix();

            invalidate();
        } else {
            fillPaint.setShader(null);
            fillPaint.setAlpha(0);
            invalidate();
        }
    }

    /**
     * Centre-crop: scales the bitmap uniformly until it covers viewRect, then centers the
     * overflow. The cross-multiplied test checks whether the bitmap is relatively wider than the
     * view. For a 400x200 bitmap in a 100x100 view, 40000 > 20000, so scale = 100/200 = 0.5, the
     * scaled width is 200, and dx = (100 - 200) * 0.5 = -50, which trims 50 px off each side. It
     * is called only from updateShader after a shader has been created.
     */
    public void updateMatrix() {
        float scale;
        final float dx;
        final float dy;
        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            scale = viewRect.height() / (float) bitmapHeight;
            dx = (viewRect.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = viewRect.width() / (float) bitmapWidth;
            dx = 0;
            dy = (viewRect.height() - bitmapHeight * scale) * 0.5f;
        }
        matrix.set(null);
        matrix.setScale(scale, scale);
        // Adding 0.5 and truncating rounds a positive offset to the nearest whole pixel, so 12.6
        // becomes 13. The result is then shifted by viewRect's origin.
        matrix.postTranslate((int) (dx + 0.5f) + viewRect.left, (int) (dy + 0.5f) + viewRect.top);
        shader.setLocalMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The size is now known, so a custom draw type can build a shader that was skipped while
        // the view was zero-sized.
        if (drawType != 0) {
            updateShader();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ImageView measures first, and its result is then overridden. Case 1 makes a square of
        // the smaller side, 2 a square of the width and 3 a square of the height. Case 4 uses the
        // drawable's aspect ratio at the measured width. Case 5 gives a height of 9/16 of the
        // width, so a width of 320 gives a height of 180. Case 6 gives 10/16 of the width. Any
        // other value keeps ImageView's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        switch (measureType) {
            case 1:
                int minDimen = Math.min(getMeasuredWidth(), getMeasuredHeight());
                setMeasuredDimension(minDimen, minDimen);
                break;
            case 2:
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
                break;
            case 3:
                setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
                break;
            case 4:
                if (getDrawable() != null) {
                    float intrinsicWidth = getDrawable().getIntrinsicWidth();
                    float intrinsicHeight = getDrawable().getIntrinsicHeight();
                    // For example, a 200x100 drawable at a measured width of 300 gives a ratio of
                    // 0.5 and a height of 150.
                    float ratio = intrinsicHeight / intrinsicWidth;
                    setMeasuredDimension(getMeasuredWidth(), (int) (ratio * getMeasuredWidth()));
                }
                break;
            case 5:
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 0.5625f));
                break;
            case 6:
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 0.625f));
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (drawType) {
            // The outer radius is half the shorter side. The border disc fills that radius, and
            // the background and image circles are drawn over it, inset by twice the border width.
            // For a 100x80 view with a border of 4, the radius is 40 and the inner circles have
            // radius 32.
            case 1: {
                float centerX = getWidth() / 2F;
                float centerY = getHeight() / 2F;
                float radius = Math.min(centerX, centerY);
                if (borderColor != 0 && border > 0) {
                    canvas.drawCircle(centerX, centerY, radius, borderPaint);
                }
                if (backgroundColor != 0) {
                    canvas.drawCircle(centerX, centerY, radius - border * 2, backgroundPaint);
                }
                canvas.drawCircle(centerX, centerY, radius - border * 2, fillPaint);
                break;
            }
            // Uses the viewRect from the last updateShader and the stored corner radius. No border
            // is drawn for this type.
            case 2:
                canvas.drawRoundRect(viewRect, radius, radius, backgroundPaint);
                canvas.drawRoundRect(viewRect, radius, radius, fillPaint);
                break;
            // Plain ImageView drawing, skipped when a bitmap drawable has no bitmap or a recycled
            // one. Any exception thrown while drawing is swallowed.
            default:
                try {
                    if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getDrawable());
                        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null || bitmapDrawable.getBitmap().isRecycled()) {
                            break;
                        }
                    }
                    super.onDraw(canvas);
                } catch (Exception ignored) {

                }
                break;
        }
    }

    /**
     * Each image setter reapplies the stored primary tint to the new drawable. For custom draw
     * types, it also rebuilds the shader from that drawable.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        setColoringPrimary(primaryColor);
        if (drawType != 0) {
            updateShader();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setColoringPrimary(primaryColor);
        if (drawType != 0) {
            updateShader();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setColoringPrimary(primaryColor);
        if (drawType != 0) {
            updateShader();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setColoringPrimary(primaryColor);
        if (drawType != 0) {
            updateShader();
        }
    }

    /**
     * Turns the current drawable into a bitmap for the shader. A bitmap drawable supplies its own
     * bitmap. Any other drawable is rendered into a new ARGB bitmap at its intrinsic size.
     * Rendering errors are logged and give null, which updateShader treats as having no image.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Drawables with no intrinsic size yield null, except a plain color.
        if (getDrawable() != null && (getDrawable() instanceof ColorDrawable || getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0)) {
            if (getDrawable() instanceof BitmapDrawable) {
                bitmap = padBitmap(((BitmapDrawable) getDrawable()).getBitmap());
            } else {
                try {
                    if (getDrawable() instanceof ColorDrawable) {
                        // A color has no intrinsic size, so a 2x2 bitmap is enough for the shader
                        // to scale across the view.
                        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    getDrawable().setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    getDrawable().draw(canvas);
                    // The padding goes around the drawn bitmap, as for bitmap drawables.
                    bitmap = padBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Zero is ignored, so the last nonzero color is kept, and the image setters reapply it to each
     * new drawable.
     */
    public void setColoringPrimary(int primaryColor) {
        if (primaryColor != 0) {
            this.primaryColor = primaryColor;
            if (getDrawable() != null) {
                getDrawable().mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
            }
            if (drawType != 0) {
                updateShader();
            }
            invalidate();
        }
    }

    public void setColoringBorder(int borderColor) {
        if (borderColor != 0) {
            this.borderColor = borderColor;
            if (drawType != 0) {
                updateShader();
            }
            invalidate();
        }
    }

    /**
     * Unlike the other color setters, this one accepts zero. With drawType 0 the color tints the
     * view background directly. Otherwise it reaches backgroundPaint through updateShader.
     */
    public void setColoringBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (drawType != 0) {
            updateShader();
        } else if (getBackground() != null) {
            getBackground().mutate().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        }
        invalidate();
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
        if (drawType != 0) {
            updateShader();
        }
        invalidate();
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
        requestLayout();
        invalidate();
    }

    /**
     * Takes effect only when drawType is 0, because the custom draw types paint their own
     * background. Values other than 1 and 2 keep the current background.
     */
    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
        if (drawType == 0) {
            switch (backgroundType) {
                case 1:
                    setBackgroundResource(AppResources.Drawables.shape_square);
                    break;
                case 2:
                    setBackgroundResource(AppResources.Drawables.shape_circle);
                    break;
            }
            invalidate();
        }
    }

    /**
     * Only positive sizes are stored, so a zero attribute leaves the default of 0 in place.
     */
    public void setRadius(int radius) {
        if (radius > 0) {
            this.radius = radius;
            if (drawType != 0) {
                updateShader();
            }
            invalidate();
        }
    }

    public void setBorder(int border) {
        if (border > 0) {
            this.border = border;
            if (drawType != 0) {
                updateShader();
            }
            invalidate();
        }
    }

    /**
     * Copies the bitmap into a larger transparent bitmap, with the view's padding as empty
     * margins, so the shader keeps that space inside the shape. For example, 100x100 with 10 px on
     * every side becomes 120x120, drawn at (10,10). Without padding, the same bitmap object is
     * returned.
     */
    public Bitmap padBitmap(Bitmap bitmap) {
        if (getPaddingLeft() != 0 || getPaddingRight() != 0 || getPaddingTop() != 0 || getPaddingBottom() != 0) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth() + getPaddingLeft() + getPaddingRight(), bitmap.getHeight() + getPaddingTop() + getPaddingBottom(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), null);
            return newBitmap;
        }
        return bitmap;
    }
}
