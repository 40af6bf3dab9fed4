/*
 * Draws the current drawable's bitmap as a circle inside an optional border ring with a drop
 * shadow. setupIfNecessary runs at each draw and rebuilds the image shader only when the
 * drawable's bitmap changes. It center-crops the bitmap to a near-square and scales it to the
 * smaller canvas side, stored in canvasSize. onDraw derives both circle radii from canvasSize,
 * borderWidth and a fixed inset, and onMeasure sizes the view from diameter or the measure specs.
 * onPictureLoaded forwards to the optional listener.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.util.Utils;

public class CircularProfileImageView extends JalbetorImageView {

    @SuppressWarnings("unused")
    private int diameter = 0;

    BitmapShader shader;
    private Paint paintImage = new Paint();
    private Paint paintBorder;
    private int canvasSize;
    private int borderWidth;
    /**
     * Subtracted from both circle radii in onDraw.
     */
    private static final int OVERHEAD = 10;

    private Bitmap image;
    private Bitmap croppedImage;

    public CircularProfileImageView(Context context) {
        this(context, null);
    }

    public CircularProfileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularProfileImageViewStyle);
    }

    public CircularProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paintImage.setAntiAlias(true);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);

        // Styled attributes are read by position. Entry 0 turns border width and color on; border
        // color defaults to opaque black. Entry 3 turns the shadow on, and both flags default to
        // true.
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.CircularProfileImageView, defStyle, 0);
        if (attributes.getBoolean(0, true)) {
            setBorderWidth(attributes.getDimensionPixelOffset(1, 0));
            setBorderColor(attributes.getInt(2, 0xFF000000));
        }
        if (attributes.getBoolean(3, true)) {
            addShadow();
        }
        attributes.recycle();
    }

    private onNonDefaultPictureLoaded mListener;


    public void setOnNonDefaultPictureLoaded(onNonDefaultPictureLoaded l) {
        this.mListener = l;
    }

    /**
     * define diameter of image
     */
    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int value) {
        diameter = value;
        this.requestLayout();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (paintBorder != null)
            paintBorder.setColor(borderColor);
        this.invalidate();
    }

    public void addShadow() {
        if (Utils.hasICS()) {
            // Shadow layers on shapes are drawn only in software rendering, so the view's layer
            // type is switched to software before the shadow is set.
            setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
            paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
        }
    }

    private void setupIfNecessary(Canvas canvas) {

        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        // A new bitmap clears croppedImage, which forces the shader to be rebuilt. Assumes the
        // drawable is a BitmapDrawable.
        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().equals(image)) {
            image = bitmapDrawable.getBitmap();
            croppedImage = null;
        }

        if ((croppedImage == null) && (image != null) &&
            (image.getWidth() > 0) && (image.getHeight() > 0)) {

            croppedImage = image;

            float ratio = Math.max((float)image.getWidth() / (float)image.getHeight(), (float)image.getHeight() / (float)image.getWidth());
            // Only images more than 10% off square are cropped. For example, 200x300 has ratio 1.5
            // and becomes the centered 200x200 square starting at y=50, while 200x210 (ratio 1.05)
            // is scaled as is and stretches slightly.
            if (ratio > 1.1) {
                int xStart, yStart, xSize, ySize;

                if (image.getHeight() > image.getWidth()) {
                    xStart = 0;
                    xSize = image.getWidth();
                    yStart = (image.getHeight() - image.getWidth()) / 2;
                    ySize = image.getWidth();
                } else {
                    yStart = 0;
                    ySize = image.getHeight();
                    xStart = (image.getWidth() - image.getHeight()) / 2;
                    xSize = image.getHeight();
                }

                croppedImage = Bitmap.createBitmap(image, xStart, yStart, xSize, ySize);
            }

            // The shader bitmap is a canvasSize square, using the smaller canvas side.
            canvasSize = canvas.getWidth();
            if (canvas.getHeight() < canvasSize) {
                canvasSize = canvas.getHeight();
            }
            Bitmap mutableBitmap = Bitmap.createScaledBitmap(croppedImage, canvasSize, canvasSize, false);
            shader = new BitmapShader(mutableBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paintImage.setShader(shader);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {

        setupIfNecessary(canvas);

        // With canvasSize 100 and borderWidth 4, the center is at 50, the border circle has radius
        // 40, and the image circle has radius 36. The 4-pixel ring shows around the image.
        int circleCenter = (canvasSize - (borderWidth * 2)) / 2;
        canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth,
                ((canvasSize - (borderWidth * 2)) / 2) + borderWidth - OVERHEAD,
                paintBorder);
        canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth,
                ((canvasSize - (borderWidth * 2)) / 2) - OVERHEAD,
                paintImage);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        // A non-zero diameter forces a square of that size. Otherwise the view takes the smaller
        // of the two measured sides, and the height gets 2 more pixels on top of the 2 that
        // measureHeight already adds. For example, EXACTLY 100x100 yields 100 wide by 102 high.
        if (diameter != 0) {
            this.setMeasuredDimension(diameter, diameter);
        } else {
            int d = Math.min(measuredWidth, measuredHeight);
            setMeasuredDimension(d, d + 2);
        }
    }

    private int measureWidth(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            } else {
                // With an UNSPECIFIED spec the size falls back to canvasSize, which stays 0 until
                // a draw with an image has set it.
                result = canvasSize;
            }
        }

        return result;
    }

    private int measureHeight(int measureSpecHeight) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            } else {
                result = canvasSize;
            }
        }

        return result + 2;
    }


    public interface onNonDefaultPictureLoaded {
        void onLoadComplete();
    }

    @Override
    public void onPictureLoaded(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onLoadComplete();
        }
    }
}
