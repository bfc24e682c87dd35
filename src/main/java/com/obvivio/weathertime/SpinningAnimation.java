/*
 * Holds the data for one spinning image: a bitmap, the Paint used to draw it, its resource id, its
 * scaled size, its x and y position and an animation speed. The constructor gives a null bitmap,
 * an anti-aliased, bitmap-filtering Paint, a resource id of -1, a speed of 1500 and a position of
 * 0,0. The scaled width and height stay 0 until they are set.
 */
package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Paint;

// This class is used for spinning animation data.
public class SpinningAnimation {
	
	private int mAnimationSpeed;
	private Bitmap mImg;
	private Paint mPaint;
	private int mRscId;
	private float mScaledHeight;
	private float mScaledWidth;
	private float mX;
	private float mY;
	
	public SpinningAnimation() {
		setImg(null);
    	// The Paint is stored before its flags are set through getPaint, which would otherwise
    	// return null.
    	setPaint(new Paint());
    	getPaint().setAntiAlias(true);
    	getPaint().setFilterBitmap(true);
    	setRscId(-1);
    	setAnimationSpeed(1500);
    	setX(0);
    	setY(0);
	}

	/*--------------------------------------------------------------------------
	 * Accessors
	 *------------------------------------------------------------------------*/
	
	public int getAnimationSpeed() {
		return mAnimationSpeed;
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

	public void setImg(Bitmap img) {
		mImg = img;
	}

	/**
	 * Replacing the Paint drops the anti-aliasing and filtering the constructor set, unless the
	 * new Paint has them.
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

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}
}
