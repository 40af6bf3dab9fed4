package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.R;

/**
 * Custom RatingBar implementation, that can accept 1-n number of stars. Supports half star ratings. User can provide the filled,
 * empty and half star resource ids. As in the AOSP, rating can be float valued.
 */
public class CoreRatingBar extends View {
    /**
     * Read from attribute index 0. onMeasure divides by it, so the layout must set it above zero.
     */
    private int numberOfStars = 0;
    private float			mRating;
    private Bitmap emptyStarBitmap;
    private Bitmap halfStarBitmap;
    private Bitmap starBitmap;
    private int				measuredWidth;
    private int				measuredHeight;
    private Rect destinationRect;
    private Rect sourceRect;
    private int starSize;

    public CoreRatingBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Updates the rating with a float value and redraw the view
     */
    public void setRating(float rating) {
        this.mRating = rating;
        invalidate();
    }

    public CoreRatingBar(Context context) {
        this(context, null);
    }

    public CoreRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read the attributes form the layout resource and creates the required objects and stores the required variables.
     * @param context Context object for decoding resources.
     * @param attrs Attribute set to extract the resource ids.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RatingBar, 0, 0);
        int emptyStarResId;
        int halfStarResId;
        int starResId;
        try {
            // Styleable indices are positional: 0 star count, 1 empty, 2 half, 3 filled star
            // resource.
            emptyStarResId = a.getResourceId(1, 0);
            halfStarResId = a.getResourceId(2, 0);
            starResId = a.getResourceId(3, 0);
            numberOfStars = a.getInteger(0, 0);
            emptyStarBitmap = BitmapFactory.decodeResource(getResources(), emptyStarResId);
            halfStarBitmap = BitmapFactory.decodeResource(getResources(), halfStarResId);
            starBitmap = BitmapFactory.decodeResource(getResources(), starResId);
            // The filled star's width sets the intrinsic size of each star cell, used for both
            // width and height.
            starSize = starBitmap.getWidth();
        } finally {
            // In finally so the TypedArray is recycled even if decoding throws.
            a.recycle();
        }
        measuredWidth = starSize * numberOfStars;
        measuredHeight = starSize;
        destinationRect = new Rect(0, 0, starSize, starSize);
        sourceRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmapToDraw;
        destinationRect.set(0, 0, starSize, starSize);
        for (int position = 0; position < numberOfStars; position++) {
            // Example with rating 2.6 and 5 stars: positions 0 and 1 are full, position 2 gives
            // (0.6)*2=1.2, so half, and 3 and 4 are empty. At 2.4 position 2 gives 0.8 and is
            // empty.
            if ((int)mRating > position) {
                bitmapToDraw = starBitmap;
            }  else if ((mRating - position) * 2 >= 1) {
                bitmapToDraw = halfStarBitmap;
            } else {
                bitmapToDraw = emptyStarBitmap;
            }
            // The source covers the whole bitmap, so any bitmap size is scaled into the starSize
            // square.
            sourceRect.set(0, 0, bitmapToDraw.getWidth(), bitmapToDraw.getHeight());
            destinationRect.offsetTo(starSize * position,0);
            canvas.drawBitmap(bitmapToDraw, sourceRect, destinationRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, measuredWidth);
        // Stars stay square: e.g. exact width 200 with 5 stars gives 40 per star, and AT_MOST 100
        // height with 48 desired gives 48, so starSize is 40 and the view is 200x40. The fields
        // keep the intrinsic size, so later passes start from it as the desired size.
        int desiredStarWidth = width / numberOfStars;
        int desiredStarHeight = measureSize(heightMeasureSpec, measuredHeight);
        starSize = Math.min(desiredStarWidth, desiredStarHeight);
        setMeasuredDimension(starSize * numberOfStars, starSize);
    }

    private int measureSize(int measureSpec, int desiredSize) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Use the smaller of the desired size or the given size
            result = Math.min(desiredSize, specSize);
        } else {
            // We are free to be as big as we want. Use the desired size
            result = desiredSize;
        }
        return result;
    }

}
