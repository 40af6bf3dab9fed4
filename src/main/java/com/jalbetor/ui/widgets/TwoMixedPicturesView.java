/*
 * Draws two fixed drawables on a blue background, split by the diagonal from the top-right to the
 * bottom-left corner. The first picture fills the view, then a clip keeps only the lower-right
 * triangle, where a grey fill and the second picture are drawn over it in the same place. Both
 * bitmaps are decoded once in init and shrunk together when the first is wider than 80% of the
 * screen width. A half-transparent white 10-pixel line marks the seam.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalbetor.R;

public class TwoMixedPicturesView extends View {

    /**
     * Lowest top offset in pixels, so a picture taller than the view is pushed down by 10 rather
     * than up off the top.
     */
    private static final int MIN_TOP_MARGIN = 10;
    private Paint       linePaint;
    private Paint       antialiasingPaint;
    private Path        clipingPath;
    private Bitmap      firstMixingBitmap;
    private Bitmap      secondMixingBitmap;

    public TwoMixedPicturesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TwoMixedPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TwoMixedPicturesView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        clipingPath = new Path();
        linePaint = new Paint();
        // Alpha 128 of 255 makes the seam line half-transparent white.
        linePaint.setARGB(128, 255, 255, 255);
        linePaint.setStrokeWidth(10);
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setDither(true);

        antialiasingPaint = new Paint();
        antialiasingPaint.setAntiAlias(true);
        antialiasingPaint.setFilterBitmap(true);
        antialiasingPaint.setDither(true);

        firstMixingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_mixing_picture);
        secondMixingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.second_mixing_picture);
        
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The scale comes only from the first bitmap's width, e.g. a 1080-pixel screen gives a
        // maximum of 864; a 1000 × 600 picture gets scale 0.864 and becomes 864 × 518.
        final int maxPictureWidth = (int) (dm.widthPixels * 0.8f);
        float scale = 1.0f;
        if (maxPictureWidth < firstMixingBitmap.getWidth()) {
        	scale = ((float) maxPictureWidth) / firstMixingBitmap.getWidth();
        }
        final int firstMixingBitmapWidth = firstMixingBitmap.getWidth();
        final int firstMixingBitmapHeight = firstMixingBitmap.getHeight();
        // Scale stays exactly 1.0f when no shrinking is needed, so this compare skips the resize.
        // The second bitmap is forced to the first one's size so both line up on the same margins.
        if (scale != 1.0f) {
        	final int newWidth = (int) (firstMixingBitmapWidth * scale);
        	final int newHeight = (int) (firstMixingBitmapHeight * scale);
        
        	firstMixingBitmap = Bitmap.createScaledBitmap(firstMixingBitmap, newWidth, newHeight, true);
        	secondMixingBitmap = Bitmap.createScaledBitmap(secondMixingBitmap, newWidth, newHeight, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.drawColor(getContext().getResources().getColor(R.color.caller_id_blue_background));
        
        int width = getWidth();
        int height = getHeight();
        // Bottom-aligns the picture: a 400-pixel-tall view and a 300-pixel-tall bitmap give a top
        // margin of 100. getScaledHeight converts to the canvas density first.
        int topMargin = height - firstMixingBitmap.getScaledHeight(canvas);
        // Centres horizontally; with a bitmap wider than the view this goes negative and crops
        // both sides evenly.
        int leftMargin = (width - firstMixingBitmap.getScaledWidth(canvas)) / 2;
        if (topMargin < MIN_TOP_MARGIN) {
        	topMargin = MIN_TOP_MARGIN;
        }

        // Draw first image
        canvas.drawBitmap(firstMixingBitmap, leftMargin, topMargin, antialiasingPaint);

        // Prepare canvas to draw on second image
        canvas.save();

        // Clip what we draw
        clipingPath.reset();
        // The triangle's corners are top-right, bottom-left and bottom-right, so only the area
        // below the diagonal stays drawable.
        clipingPath.moveTo(getWidth(), 0);
        clipingPath.lineTo(0, getHeight());
        clipingPath.lineTo(getWidth(), getHeight());
        clipingPath.close();
        canvas.clipPath(clipingPath);

        // Draw second layer
        canvas.drawColor(getContext().getResources().getColor(R.color.caller_id_gray_background));
        // Uses the same margins as the first picture, so the two images line up and only the
        // triangle changes.
        canvas.drawBitmap(secondMixingBitmap, leftMargin, topMargin, antialiasingPaint);

        // Draw the "edge line" for both pictures
        canvas.drawLine(getWidth(), 0, 0, getHeight(), linePaint);
        // Pairs with the save above, removing the clip so later drawing on this canvas is not
        // limited to the triangle.
        canvas.restore();
    }
}
