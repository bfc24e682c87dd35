// Stand-in for the RenderScript support library's Allocation: only the members this project calls.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A block of ARGB pixels, held as Bitmap colour ints, that a script reads or writes.
 */
public class Allocation {
    private final Type mType;
    final int[] mPixels;

    private Allocation(Type type) {
        mType = type;
        mPixels = new int[type.mWidth * type.mHeight];
    }

    /**
     * A new allocation holding a copy of the bitmap's pixels.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.mPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    /**
     * A new allocation of the given type, all pixels transparent.
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    /**
     * Writes the pixels into bitmap, which must be mutable and at least this allocation's size.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(mPixels, 0, mType.mWidth, 0, 0, mType.mWidth, mType.mHeight);
    }

    public void destroy() {
    }
}
