package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {

        Bitmap mBackgroundImg;
        Paint mBackgroundPaint;
        Paint mWeatherIconPaint;
        Paint mWeatherIconAmbientPaint;
        Paint mWeatherIconPaintShadow;
        float mDrawBackScrollPxPerSec;
        float mDrawBackScrollPxPerMSec;
        float mDrawBackScrollCycleTimeMSec;
        float mDrawBackScrollCycleTimePercCompl;
        float mDrawBackScrollCyclePx;
        float mDrawBackScrollLeft;

        AnimationSet mAnimations;
        private float mAnimationAngle;
        private Matrix matrix;
        private long mScreenOnMs;
        private float mAnimatePercCompl;

        private long mScrollStartMs;
        private long mScrollCurrMs;
        private long mScrollStoppedMs;
        private long mCurrMs;
        private int mScrollingBgDir;
        float mnDrawBWShadowOffset;
        float mnDrawBWShadowRadius;
        int mnShadowOffset;
        int mnShadowRadius;
        private Bitmap mBWShadowIcon;

        private Bitmap mBWIcon;
        private Bitmap mBWIconAmb;
        private float mBWtempTextLeft;
        private float mBWtempTextBottom;
        private float mBWIconLeft;
        private float mBWIconTop;
        private Paint mBWTempTxt;
        private Paint mBWTempAmbientTxt;
        private float mfCanvasHeight;
        private float mfCanvasWidth;
        private float mBWMinHeight;
        private float mBWAvailableHeight;
        private float mBWActualHeight;
        private String mBWTemp;
        private WeatherTimePrefs wtp;

        /**
         * Picks one background per frame, first match wins. The ambient settings come first, then
         * a custom colour, then the image-based modes. An exception anywhere is logged and leaves
         * the rest of the background undrawn for this frame.
         */
        private void drawBackground(Canvas canvas, Rect bounds) {
            try {



                // Custom colours are stored as integer strings. A value Integer.parseInt cannot
                // read throws, and the outer catch logs it.
                if (isInAmbientMode() && "customColor".equals(wtp.getAmbientBackground())) {
                    mBackgroundPaint.setColor(Integer.parseInt(wtp.getCustomAmbientBackgroundColor()));
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if (isInAmbientMode() && "black".equals(wtp.getAmbientBackground())) {
                    mBackgroundPaint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if ("customColor".equals(wtp.getBackground())) {
                    mBackgroundPaint.setColor(Integer.parseInt(wtp.getCustomBackgroundColor()));
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if (mBackgroundImg == null) {
                    //no background image yet: fill with black
                    mBackgroundPaint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if ("changeAnimated".equals(wtp.getBackground())) {

                    // With a star animation, the background is drawn after the stars so it covers
                    // them. Otherwise it goes first so sun and precipitation land on top.
                    if(mAnimations.getStarAnimation().getRscId()==-1){ //without a star animation, the background is drawn before the other animations
                        try {
                            canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                        } catch (Exception e) {
                            MyLog.e(e, "error drawing star animation");
                        }
                    }

                    if (mAnimations != null) {

                        // The angle is the position within one period of getAnimationSpeed() ms,
                        // scaled to 360 degrees. With a speed of 60000 and 15000 ms into the
                        // period, the angle is 90 degrees.
                        if(mAnimations.getSunAnimation().getRscId()!=-1){
                            //animation for sun
                            mAnimationAngle = (float) (System.currentTimeMillis() % mAnimations.getSunAnimation().getAnimationSpeed()) / mAnimations.getSunAnimation().getAnimationSpeed() * 360.0f;
                            // Order matters because each post call applies after the previous one.
                            // The image is centred on the origin, rotated about that centre, then
                            // moved to getX/getY.
                            matrix.reset();
                            // translate so that the rotation happens around the middle of the image
                            matrix.postTranslate(-mAnimations.getSunAnimation().getScaledWidth() / 2f, -mAnimations.getSunAnimation().getScaledHeight() / 2f);
                            matrix.postRotate(mAnimationAngle);
                            matrix.postTranslate(mAnimations.getSunAnimation().getX(), mAnimations.getSunAnimation().getY());
                            try {
                                if (mAnimations.getSunAnimation().getImg() != null)
                                    canvasDrawBitmap(canvas, mAnimations.getSunAnimation().getImg(), matrix, null);
                            } catch (Exception e) {
                                MyLog.e(e, "error drawing sun animation");
                            }
                        }

                        if(mAnimations.getStarAnimation().getRscId()!=-1){
                            // Same period-based angle as the sun, using the star animation's own
                            // speed.
                            mAnimationAngle = (float) (System.currentTimeMillis() % mAnimations.getStarAnimation().getAnimationSpeed()) / mAnimations.getStarAnimation().getAnimationSpeed() * 360.0f;
                            matrix.reset();
                            matrix.postTranslate(-mAnimations.getStarAnimation().getScaledWidth() / 2f, -mAnimations.getStarAnimation().getScaledHeight() / 2f);
                            matrix.postRotate(mAnimationAngle);
                            matrix.postTranslate(mAnimations.getStarAnimation().getX(), mAnimations.getStarAnimation().getY());
                            try {
                                if (mAnimations.getStarAnimation().getImg() != null)
                                    canvasDrawBitmap(canvas, mAnimations.getStarAnimation().getImg(), matrix, mAnimations.getStarAnimation().getPaint());
                                // The background is drawn over the rotated stars, so stars only
                                // show where the background image lets them through.
                                if (mBackgroundImg != null)
                                    canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                            } catch (Exception e) {
                                MyLog.e(e, "error drawing star animation");
                            }
                        }


                        if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                            mAnimations.getPrecipAnimation().setPrecipElapsedTime(System.currentTimeMillis() - mAnimations.getPrecipAnimation().getPrecipAnimStartMs());
                            // The edge moves from minus one image size up to 0 over
                            // getAnimationSpeed() ms. With a speed of 4000, a height of 400 and
                            // 1000 ms elapsed, the edge is -300.
                            if(mAnimations.getPrecipAnimation().getAnimateDirection() == PrecipAnimation.AnimateDirection.VERTICAL) {
                                //if we're animating up and down
                                mAnimations.getPrecipAnimation().setPrecipAnimEdge(((float)mAnimations.getPrecipAnimation().getPrecipElapsedTime() / (float)mAnimations.getPrecipAnimation().getAnimationSpeed() * mAnimations.getPrecipAnimation().getScaledHeight()) - mAnimations.getPrecipAnimation().getScaledHeight());
                                // Past 0 the cycle restarts from now with the edge back at minus
                                // one image size, so the motion loops.
                                if (mAnimations.getPrecipAnimation().getPrecipAnimEdge() > 0) {
                                    mAnimations.getPrecipAnimation().setPrecipAnimStartMs(System.currentTimeMillis());
                                    mAnimations.getPrecipAnimation().setPrecipAnimEdge(mAnimations.getPrecipAnimation().getScaledHeight() * -1f);
                                }
                            } else {
                                //if we're animating side to side
                                mAnimations.getPrecipAnimation().setPrecipAnimEdge(((float)mAnimations.getPrecipAnimation().getPrecipElapsedTime() / (float)mAnimations.getPrecipAnimation().getAnimationSpeed() * mAnimations.getPrecipAnimation().getScaledWidth()) - mAnimations.getPrecipAnimation().getScaledWidth());
                                if (mAnimations.getPrecipAnimation().getPrecipAnimEdge() > 0) {
                                    mAnimations.getPrecipAnimation().setPrecipAnimStartMs(System.currentTimeMillis());
                                    mAnimations.getPrecipAnimation().setPrecipAnimEdge(mAnimations.getPrecipAnimation().getScaledWidth() * -1f);
                                }
                            }
                            if(mAnimations.getPrecipAnimation().getAnimateDirection() == PrecipAnimation.AnimateDirection.VERTICAL) {
                                //if we're animating up and down
                                try {
                                    if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                                        // save/restore keeps the 1 degree tilt to the
                                        // precipitation layers only.
                                        canvas.save();
                                        canvas.rotate(1, (float) mfCanvasWidth / 2f, (float) mfCanvasHeight / 2f);
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg1(), 0, mAnimations.getPrecipAnimation().getPrecipAnimEdge(), mAnimations.getPrecipAnimation().getPrecipBgPaint1());
                                        // The second image is placed one image height after the
                                        // first, so the pair tiles while the edge runs from
                                        // -height to 0.
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg2(), 0, mAnimations.getPrecipAnimation().getPrecipAnimEdge() + mAnimations.getPrecipAnimation().getScaledHeight(), mAnimations.getPrecipAnimation().getPrecipBgPaint2());
                                        canvas.restore();
                                    }
                                } catch (Exception e) {
                                    MyLog.e(e, "error drawing precip animation");
                                }
                            } else {
                                //if we're animating side to side
                                try {
                                    if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                                        canvas.save();
                                        canvas.rotate(1, (float)mfCanvasWidth / 2f, (float)mfCanvasHeight / 2f);
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg1(), mAnimations.getPrecipAnimation().getPrecipAnimEdge(), 0, mAnimations.getPrecipAnimation().getPrecipBgPaint1());
                                        // The width is cast to int here while the vertical case
                                        // adds the float height, so the offset can differ by a
                                        // fraction of a pixel.
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg2(), mAnimations.getPrecipAnimation().getPrecipAnimEdge() + (int)mAnimations.getPrecipAnimation().getScaledWidth(), 0, mAnimations.getPrecipAnimation().getPrecipBgPaint2());
                                        canvas.restore();
                                    }
                                } catch (Exception e) {
                                    MyLog.e(e, "error drawing precip animation");
                                }
                            }
                        }

                    }

                } else if ("scrollingClouds".equals(wtp.getBackground()) || "scrollingCloudy".equals(wtp.getBackground())) {
                    mDrawBackScrollLeft = 0;
                    mDrawBackScrollPxPerSec = 15f;
                    mDrawBackScrollPxPerMSec = mDrawBackScrollPxPerSec / 1000f;
                    // Travel distance is the image width minus the canvas width minus a 5 px
                    // margin at each end. A 500 px image on a 320 px canvas travels 170 px, which
                    // at 15 px/s is about 11333 ms per pass.
                    mDrawBackScrollCyclePx = (float)mBackgroundImg.getWidth() - 10f - (float) mfCanvasWidth;
                    mDrawBackScrollCycleTimeMSec = mDrawBackScrollCyclePx / mDrawBackScrollPxPerMSec;
                    long newDrawBackScrollCurrMs;
                    long curMs = System.currentTimeMillis();
                    // Progress comes from mScrollCurrMs as stored on the previous frame, because
                    // it is only updated further down.
                    mDrawBackScrollCycleTimePercCompl = ((float)mScrollCurrMs/mDrawBackScrollCycleTimeMSec);
                    // At the end of a pass the direction flips and timing restarts from now.
                    // mScrollStoppedMs is cleared, so the next elapsed time counts from zero.
                    if(mDrawBackScrollCycleTimePercCompl>=1){
                        //reverse direction
                        if(mScrollingBgDir>0) mScrollingBgDir = -1;
                        else mScrollingBgDir = 1;

                        mScrollStartMs = curMs;
                        mScrollStoppedMs = 0;
                        mDrawBackScrollCycleTimePercCompl = 0;
                    }
                    // A direction below 1, including the starting 0, moves left from -5 to -5
                    // minus the travel distance. The other direction covers the same range in
                    // reverse. With 500 px and 320 px, one way runs from -5 to -175 and the other
                    // from -175 to -5.
                    if(mScrollingBgDir<1) {
                        mDrawBackScrollLeft = -5f - (mDrawBackScrollCyclePx * mDrawBackScrollCycleTimePercCompl);
                    } else {
                        mDrawBackScrollLeft = ((float)mBackgroundImg.getWidth() * -1f) + 5f + (float) mfCanvasWidth + (mDrawBackScrollCycleTimePercCompl * mDrawBackScrollCyclePx);
                    }

                    newDrawBackScrollCurrMs = mScrollStoppedMs + (curMs - mScrollStartMs);
                    mScrollCurrMs = newDrawBackScrollCurrMs;
                    //draw the image with a 5px margin above and below
                    Rect src = new Rect(0, 0, mBackgroundImg.getWidth(), mBackgroundImg.getHeight());
                    // Width matches the source so there is no horizontal scaling. The height is
                    // stretched by 10 px to give the 5 px margins.
                    Rect dst = new Rect((int) mDrawBackScrollLeft, -5, (int) mDrawBackScrollLeft + mBackgroundImg.getWidth(), (int) mBackgroundImg.getHeight() + 5);
                    //rotate by 5 degrees around the canvas center
                    canvas.save();
                    canvas.rotate(5, (float)mfCanvasWidth / 2f, (float)mfCanvasHeight / 2f);
                    canvasDrawBitmap(canvas, mBackgroundImg, src, dst, mBackgroundPaint);
                    // Restores the canvas so the 5 degree rotation does not affect anything drawn
                    // later.
                    canvas.restore();
                } else {
                    canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                }

            } catch (Exception e) {
                MyLog.e(e, "error drawing background");
            }
        }

        /**
         * Draws the weather icon and temperature. Nothing is drawn when the available height is
         * below the minimum. Errors are logged and the frame carries on.
         */
        private void drawBasicWeather(Canvas canvas) {

            try {
                if (mBWAvailableHeight < mBWMinHeight) return;
                // The int shadow settings are copied into float fields every frame before use.
                mnDrawBWShadowOffset = mnShadowOffset;
                mnDrawBWShadowRadius = mnShadowRadius;
                // Ambient mode draws only the ambient icon and text, with no shadow and no
                // slide-in.
                if (isInAmbientMode()) {
                    Rect src = new Rect(0, 0, mBWIconAmb.getWidth(), mBWIconAmb.getHeight());
                    Rect dst = new Rect((int) mBWIconLeft, (int) mBWIconTop, (int) mBWIconLeft + mBWIconAmb.getWidth(), (int) mBWIconTop + mBWIconAmb.getHeight());
                    canvasDrawBitmap(canvas, mBWIconAmb, src, dst, mWeatherIconAmbientPaint);
                    canvasDrawText(canvas, mBWTemp, mBWtempTextLeft, mBWtempTextBottom, mBWTempAmbientTxt);
                } else {
                    //if we're not in ambient mode, see if we should do the weather in animation for 1/4 second
                    if(mCurrMs - mScreenOnMs <= 250 && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        //animate weather icon from left out of view to where it should be
                        float weatherIconLeftAnim = ((mBWIconLeft + mBWActualHeight) * mAnimatePercCompl) - mBWActualHeight;
                        //animate temp text from right out of view to where it should be
                        float bwTempLeftAnim = (float) mfCanvasWidth - (((float) mfCanvasWidth - mBWtempTextLeft) * mAnimatePercCompl);
                        // During the wake animation the icon slides from -mBWActualHeight at 0% to
                        // mBWIconLeft at 100%. The text slides from the canvas width to
                        // mBWtempTextLeft. For example, with an icon left of 40, a height of 60
                        // and 50% progress, the icon left is 20. Progress past 1 would push both
                        // beyond their resting places.
                        if (mnDrawBWShadowRadius > 0f) {
                            Rect src3 = new Rect(0, 0, mBWShadowIcon.getWidth(), mBWShadowIcon.getHeight());
                            // The shadow copy is offset by the same amount on both axes and drawn
                            // before the icon, so the icon sits on top.
                            Rect dst3 = new Rect((int) weatherIconLeftAnim + (int) mnDrawBWShadowOffset, (int) mBWIconTop + (int) mnDrawBWShadowOffset, (int) weatherIconLeftAnim + (int) mnDrawBWShadowOffset + mBWShadowIcon.getWidth(), (int) mBWIconTop + (int) mnDrawBWShadowOffset + mBWShadowIcon.getHeight());
                            canvasDrawBitmap(canvas, mBWShadowIcon, src3, dst3, mWeatherIconPaintShadow);
                        }
                        Rect src2 = new Rect(0, 0, mBWIcon.getWidth(), mBWIcon.getHeight());
                        Rect dst2 = new Rect((int) weatherIconLeftAnim, (int) mBWIconTop, (int) weatherIconLeftAnim + mBWIcon.getWidth(), (int) mBWIconTop + mBWIcon.getHeight());
                        canvasDrawBitmap(canvas, mBWIcon, src2, dst2, mWeatherIconPaint);
                        canvasDrawText(canvas, mBWTemp, bwTempLeftAnim, mBWtempTextBottom, mBWTempTxt);

                    } else {
                        // Outside the animation, the shadow is drawn only if it has a radius and a
                        // shadow bitmap exists.
                        if (mnDrawBWShadowRadius > 0f && mBWShadowIcon != null) {
                            Rect src3 = new Rect(0, 0, mBWShadowIcon.getWidth(), mBWShadowIcon.getHeight());
                            Rect dst3 = new Rect((int) mBWIconLeft + (int) mnDrawBWShadowOffset, (int) mBWIconTop + (int) mnDrawBWShadowOffset, (int) mBWIconLeft + (int) mnDrawBWShadowOffset + mBWShadowIcon.getWidth(), (int) mBWIconTop + (int) mnDrawBWShadowOffset + mBWShadowIcon.getHeight());
                            canvasDrawBitmap(canvas, mBWShadowIcon, src3, dst3, mWeatherIconPaintShadow);
                        }
                        Rect src2 = new Rect(0, 0, mBWIcon.getWidth(), mBWIcon.getHeight());
                        Rect dst2 = new Rect((int) mBWIconLeft, (int) mBWIconTop, (int) mBWIconLeft + mBWIcon.getWidth(), (int) mBWIconTop + mBWIcon.getHeight());
                        canvasDrawBitmap(canvas, mBWIcon, src2, dst2, mWeatherIconPaint);
                        canvasDrawText(canvas, mBWTemp, mBWtempTextLeft, mBWtempTextBottom, mBWTempTxt);
                    }
                } //!isInAmbientMode()
            } catch (Exception e) {
                MyLog.e(e, "Error drawing basic weather");
            }



        }


    }

}
