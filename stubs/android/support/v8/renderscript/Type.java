// Stand-in for the RenderScript support library's Type: only the members this project calls.
package android.support.v8.renderscript;

/**
 * The shape of an Allocation: width and height in pixels.
 */
public class Type {
    final int mWidth;
    final int mHeight;

    Type(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
