/*
 * Holds the data for one twinkling image: a bitmap with its Paint, a resource id, a scaled size,
 * an x and y position, and three timing values, namely the animation speed, the start delay and
 * the twinkle interval. Values are only stored and read here. No timing is computed in this class,
 * so callers decide how the three timings combine.
 */
package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Paint;

// This class is used for animated twinkle data
public class TwinkleAnimation {
	
	private int mAnimationSpeed;
	/**
	 * Starts at 0, so by default there is no delay before the animation begins.
	 */
	private int mAnimationStart;
	private Bitmap mImg;
	private Paint mPaint;
	private int mRscId;
	/**
	 * The constructor leaves the scaled width and height unset, so they stay 0 until a caller sets
	 * them.
	 */
	private float mScaledHeight;
	private float mScaledWidth;
	private int mTwinkleSpeed;
	private float mX;
	private float mY;
	
	public TwinkleAnimation() {
		setImg(null);
    	// The Paint is created before its flags are set through getPaint, which would otherwise
    	// return null and throw.
    	setPaint(new Paint());
    	getPaint().setAntiAlias(true);
    	getPaint().setFilterBitmap(true);
    	setRscId(-1);
    	setAnimationSpeed(1500);	// 1.5 seconds
    	setAnimationStart(0);		// delay the start of animation
    	setTwinkleSpeed(1000);		// length of time between twinkles
    	setX(0);
    	setY(0);
	}

	/*--------------------------------------------------------------------------
	 * Accessors
	 *------------------------------------------------------------------------*/
	
	public int getAnimationSpeed() {
		return mAnimationSpeed;
	}
	
	public int getAnimationStart() {
		return mAnimationStart;
	}

	public Bitmap getImg() {
		return mImg;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public int getRscId() {
		return mRscId;
	}

	public float getScaledHeight() {
		return mScaledHeight;
	}

	public float getScaledWidth() {
		return mScaledWidth;
	}
	
	public int getTwinkleSpeed() {
		return mTwinkleSpeed;
	}

	public float getX() {
		return mX;
	}
	
	public float getY() {
		return mY;
	}
	
	/*--------------------------------------------------------------------------
	 * Mutators
	 *------------------------------------------------------------------------*/
	
	public void setAnimationSpeed(int speed) {
		mAnimationSpeed = speed;
	}
	
	public void setAnimationStart(int start) {
		mAnimationStart = start;
	}

	public void setImg(Bitmap img) {
		mImg = img;
	}

	/**
	 * A Paint passed in replaces the configured one and brings only its own settings, not the
	 * anti-aliasing and filtering the constructor applied.
	 */
	public void setPaint(Paint paint) {
		mPaint = paint;
	}

	public void setRscId(int rscId) {
		mRscId = rscId;
	}

	public void setScaledHeight(float scaledHeight) {
		mScaledHeight = scaledHeight;
	}

	public void setScaledWidth(float scaledWidth) {
		mScaledWidth = scaledWidth;
	}
	
	public void setTwinkleSpeed(int speed) {
		mTwinkleSpeed = speed;
	}

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}
}
