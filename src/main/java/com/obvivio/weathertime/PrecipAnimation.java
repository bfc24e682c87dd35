/*
 * Holds the state for a precipitation background animation: two bitmaps, each paired with its own
 * anti-aliased, bitmap-filtering Paint, plus two resource ids, a scaled width and height, a
 * direction, a speed, and timing values for the start, the elapsed time and an edge position. The
 * class has no drawing or timing logic of its own. Callers store and read every value through
 * plain getters and setters, so what the numbers mean is decided by those callers. Getters return
 * the stored objects themselves, so a change made to a returned Paint or Bitmap affects this
 * instance.
 */
package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Paint;

// A class used to hold precipitation background animation data.
public class PrecipAnimation {
	
	// Different animation directions
	public enum AnimateDirection { VERTICAL, HORIZONTAL }
	
	/**
	 * The constructor sets no direction, so this stays null until setAnimateDirection is called.
	 */
	private AnimateDirection mAnimateDirection;
	private int mAnimationSpeed;
	private int mBgPrecipRscId;
    private int mBgRscId;
    /**
     * The constructor leaves this and the other timing and size fields unset, so they start at 0.
     */
    private float mPrecipAnimEdge;
    private long mPrecipAnimStartMs;
    private Bitmap mPrecipBgImg1;
    private Bitmap mPrecipBgImg2;
	private Paint mPrecipBgPaint1;  
	private Paint mPrecipBgPaint2;
	private long mPrecipElapsedTime;
	private float mScaledHeight;
	private float mScaledWidth;
	
	// Constructor
    public PrecipAnimation() {
    	// Each paint must be created through its setter before its flags are set through the
    	// getter; otherwise the getter would return null and the flag call would throw.
    	setPrecipBgImg1(null);
    	setPrecipBgPaint1(new Paint());
    	getPrecipBgPaint1().setAntiAlias(true);
    	getPrecipBgPaint1().setFilterBitmap(true);
    	setPrecipBgImg2(null);
    	setPrecipBgPaint2(new Paint());
    	getPrecipBgPaint2().setAntiAlias(true);
    	getPrecipBgPaint2().setFilterBitmap(true);
    	
    	// Both resource ids start at -1 until a caller sets them.
    	setBgRscId(-1);
    	setBgPrecipRscId(-1);
    	setAnimationSpeed(1500);  // Default animation of 1.5 seconds
    }

	/*--------------------------------------------------------------------------
	 * Accessors
	 *------------------------------------------------------------------------*/
	
	public AnimateDirection getAnimateDirection() {
		return mAnimateDirection;
	}

	public int getAnimationSpeed() {
		return mAnimationSpeed;
	}

	public int getBgPrecipRscId() {
		return mBgPrecipRscId;
	}

	public int getBgRscId() {
		return mBgRscId;
	}

	public float getPrecipAnimEdge() {
		return mPrecipAnimEdge;
	}

	public long getPrecipAnimStartMs() {
		return mPrecipAnimStartMs;
	}

	public Bitmap getPrecipBgImg1() {
		return mPrecipBgImg1;
	}

	public Bitmap getPrecipBgImg2() {
		return mPrecipBgImg2;
	}

	/**
	 * Returns the stored Paint itself, so setting flags on the result changes how this instance's
	 * first image is drawn.
	 */
	public Paint getPrecipBgPaint1() {
		return mPrecipBgPaint1;
	}
	
	public Paint getPrecipBgPaint2() {
		return mPrecipBgPaint2;
	}
	
	public long getPrecipElapsedTime() {
		return mPrecipElapsedTime;
	}

	public float getScaledHeight() {
		return mScaledHeight;
	}

	public float getScaledWidth() {
		return mScaledWidth;
	}

	/*--------------------------------------------------------------------------
	 * Mutators
	 *------------------------------------------------------------------------*/
	
	public void setAnimateDirection(AnimateDirection animateDirection) {
		mAnimateDirection = animateDirection;
	}
	
	public void setAnimationSpeed(int speed) {
		mAnimationSpeed = speed;
	}

	public void setBgPrecipRscId(int bgPrecipRscId) {
		mBgPrecipRscId = bgPrecipRscId;
	}

	public void setBgRscId(int bgRscId) {
		mBgRscId = bgRscId;
	}

	public void setPrecipAnimEdge(float precipAnimEdge) {
		mPrecipAnimEdge = precipAnimEdge;
	}

	public void setPrecipAnimStartMs(long precipAnimStartMs) {
		mPrecipAnimStartMs = precipAnimStartMs;
	}

	public void setPrecipBgImg1(Bitmap precipBgImg1) {
		mPrecipBgImg1 = precipBgImg1;
	}

	public void setPrecipBgImg2(Bitmap precipBgImg2) {
		mPrecipBgImg2 = precipBgImg2;
	}

	/**
	 * Replaces the Paint the constructor configured; the new Paint keeps only its own flags,
	 * because anti-aliasing and filtering are not reapplied here.
	 */
	public void setPrecipBgPaint1(Paint precipBgPaint1) {
		mPrecipBgPaint1 = precipBgPaint1;
	}
	
	public void setPrecipBgPaint2(Paint precipBgPaint2) {
		mPrecipBgPaint2 = precipBgPaint2;
	}
	
	public void setPrecipElapsedTime(long precipElapsedTime) {
		mPrecipElapsedTime = precipElapsedTime;
	}

	public void setScaledHeight(float scaledHeight) {
		mScaledHeight = scaledHeight;
	}

	public void setScaledWidth(float scaledWidth) {
		mScaledWidth = scaledWidth;
	}
}
