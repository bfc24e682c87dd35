/*
 * Loads an image file and returns it turned upright according to its Exif orientation tag. The
 * file is decoded first, with a half-size retry after running out of memory. The orientation tag
 * is then mapped to 0, 90, 180 or 270 degrees, and a rotated copy is made when the angle is
 * non-zero. Exceptions are logged or swallowed and lead to a null result.
 */
package com.obvivio.weathertime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.obvivio.weathertimelib.MyLog;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap getRotatedBitmap(String path) {
        Bitmap src = null;
        Bitmap rotatedBitmap = null;

        try {
            try {
                src = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError ex) {
                // After an OutOfMemoryError, retries at inSampleSize 2, which halves each side.
                // For example, 4000x3000 decodes as 2000x1500, a quarter of the pixels. If that
                // runs out of memory too, src stays null and null is returned.
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    src = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError initex) {
                    MyLog.e(initex, "Error getting bitmap for rotation " + initex.getMessage());
                }
            }

            File pictureFile = new File(path);
            if (pictureFile != null) {
                try {
                    int rotation = 0;
                    try {
                        ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());
                        // Orientation values other than the three rotations, including mirrored
                        // ones and a missing tag, leave rotation at 0, so the decoded bitmap comes
                        // back unchanged.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch(orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;
                        }
                    } catch (IOException e) {
                        MyLog.e(e, "Error getting Exif data " + e.getMessage());
                        // Without Exif data no bitmap is returned
                        return rotatedBitmap;
                    }

                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        // postRotate turns clockwise, and createBitmap shifts the result into
                        // view, so a 4000x3000 image tagged 90 comes back as 3000x4000.
                        matrix.postRotate(rotation);
                        rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    } else {
                        // With no rotation the decoded bitmap itself is returned, not a copy.
                        rotatedBitmap = src;
                    }

                } catch (Exception ex) {

                }
            }

        } catch (Exception ex) {
        }
        return rotatedBitmap;
    }

}
