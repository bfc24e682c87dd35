package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;

public class WeatherTime extends CanvasWatchFaceService {
    private class Engine extends CanvasWatchFaceService.Engine {
        Paint mNotificationPaint1;
        Paint mNotificationPaint2;
        Paint mNotificationPaint3;
        Paint mNotificationPaint4;
        Paint mNotificationAmbientPaint1;
        Paint mNotificationAmbientPaint2;
        Paint mNotificationAmbientPaint3;
        Paint mNotificationAmbientPaint4;

        float mDateBottom;

        float mWeatherSectionBottom;

        int mnWeatherAmbientForeColor;
        int mnWeatherForeColor;

        /**
         * Draws up to four notification lines centred as a block between the date and the bottom
         * of the weather section. Lines must hold at least one element, because the first line is
         * measured before the loop.
         */
        private void drawNotification(String[] lines, Canvas canvas, float width) {
            // set up the paints with the correct size so they can be used. There is one paint
            // (and one ambient paint) for each of up to 4 lines
            mNotificationPaint1 = createTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherForeColor);
            mNotificationAmbientPaint1 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint2 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint2 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint3 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint3 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint4 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint4 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            Rect lineBounds;
            // the height of the area between the bottom of the date and the bottom of the
            // weather section
            float weatherSectionHeight = mWeatherSectionBottom - mDateBottom;
            // get the size of each line, and then multiply it by the number of lines and add
            // the gaps between the lines multiplied by 5 (the offset between the lines), and
            // that's the total height we need

            // assuming that all of the text sizes will be the same, just get the
            // height of the first line
            lineBounds = new Rect();
            // Only the first line's height is measured, and it is used as the spacing for every
            // line. Lines with taller glyphs can therefore overlap their neighbours.
            mNotificationPaint1.getTextBounds(lines[0], 0, lines[0].length(), lineBounds);
            float lineHeight = lineBounds.height();
            float textHeight = lineHeight * lines.length + (lines.length - 1) * 5;
            // the baseline of the first line, so that the block of lines is centred vertically
            // in that area. Subsequent lines are placed below using the
            // next line = current line + line height + 5 formula
            float nextLine = (weatherSectionHeight - textHeight) / 2 + mDateBottom + lineHeight;
            // declare the offset
            float yOffset;
            // make a new paint in which the line will be draw
            Paint paint;
            for (int index = 0; index < lines.length; index++) {
                // get the correct paint for the current line
                switch (index) {
                    case 0:
                        paint = (!isInAmbientMode()) ? mNotificationPaint1 :
                                mNotificationAmbientPaint1;
                        break;
                    case 1:
                        paint = (!isInAmbientMode()) ? mNotificationPaint2 :
                                mNotificationAmbientPaint2;
                        break;
                    case 2:
                        paint = (!isInAmbientMode()) ? mNotificationPaint3 :
                                mNotificationAmbientPaint3;
                        break;
                    case 3:
                        paint = (!isInAmbientMode()) ? mNotificationPaint4 :
                                mNotificationAmbientPaint4;
                        break;
                    // A fifth or later line reuses the first line's paint.
                    default:
                        paint = (!isInAmbientMode()) ? mNotificationPaint1 :
                                mNotificationAmbientPaint1;
                        break;
                }
                // get the size of this line
                lineBounds = new Rect();
                paint.getTextBounds(lines[index], 0, lines[index].length(), lineBounds);
                // This gives a step of lineHeight + 5 per line, so a 20-high line steps 25 below
                // the one before.
                yOffset = nextLine + (index * lineHeight) + (index * 5);
                // This centres each line horizontally by its own measured width.
                float xOffset = (width - lineBounds.width()) / 2;
                canvasDrawText(canvas, lines[index], xOffset, yOffset, paint);
            }
        }

        /**
         * Rotates the second-hand bitmap about the screen centre.
         */
        private void drawSecondHand(float mSecondRotation, float mScreenWidth, Canvas canvas) {
            // The rotation is undone by restore, so drawing after this is not rotated.
            canvas.save();
            canvas.rotate(mSecondRotation, mScreenWidth / 2, mScreenHeight / 2.0F);
            // Both branches put the bitmap's centre on the screen centre. A 400-high bitmap on a
            // 320-high screen starts at -40.
            if (mSecondHandBmp.getHeight() > mScreenHeight) {
                canvasDrawBitmap(canvas, mSecondHandBmp, (mScreenWidth - mSecondHandBmp
                        .getWidth()) / 2, 0 - ((float) mSecondHandBmp.getHeight() - mScreenHeight) / 2,
                        mSecondHandPaint);
            } else {
                canvasDrawBitmap(canvas, mSecondHandBmp, (mScreenWidth - mSecondHandBmp
                        .getWidth()) / 2, ((float) mScreenHeight - mSecondHandBmp.getHeight()) / 2,
                        mSecondHandPaint);
            }
            canvas.restore();
        }

        private Bitmap mSecondHandBmp;
        private Paint mSecondHandPaint;
        private int mScreenHeight;
    }
}
