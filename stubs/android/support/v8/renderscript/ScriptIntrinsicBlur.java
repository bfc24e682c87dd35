// Stand-in for the RenderScript support library's ScriptIntrinsicBlur: only the members this project calls.
package android.support.v8.renderscript;

/**
 * A Gaussian blur in plain Java. The kernel reaches radius pixels to each side with a standard
 * deviation of radius / 2; pixels beyond the edge repeat the edge pixel. Colours are weighted by
 * their alpha, so transparent pixels do not darken the colours next to them.
 */
public class ScriptIntrinsicBlur {
    private float mRadius;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Accepts a radius above 0 and up to 25; anything else throws IllegalArgumentException.
     */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        }
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void destroy() {
    }

    /**
     * Blurs the input into output, which must have the input's size.
     */
    public void forEach(Allocation output) {
        int width = mInput.getType().mWidth;
        int height = mInput.getType().mHeight;
        int reach = (int) Math.ceil(mRadius);
        float sigma = mRadius / 2;
        float[] kernel = new float[2 * reach + 1];
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
        }

        // One horizontal pass, then one vertical pass over its result.
        int[] rows = new int[width * height];
        blurPass(mInput.mPixels, rows, width, height, kernel, reach, true);
        blurPass(rows, output.mPixels, width, height, kernel, reach, false);
    }

    private static void blurPass(int[] in, int[] out, int width, int height, float[] kernel, int reach, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float weight = 0;
                float alpha = 0;
                float red = 0;
                float green = 0;
                float blue = 0;
                for (int k = -reach; k <= reach; k++) {
                    int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
                    int color = in[sy * width + sx];
                    float w = kernel[k + reach];
                    float a = (color >>> 24) * w;
                    weight += w;
                    alpha += a;
                    red += ((color >> 16) & 0xff) * a;
                    green += ((color >> 8) & 0xff) * a;
                    blue += (color & 0xff) * a;
                }
                if (alpha == 0) {
                    out[y * width + x] = 0;
                } else {
                    out[y * width + x] = (Math.round(alpha / weight) << 24)
                            | (Math.round(red / alpha) << 16)
                            | (Math.round(green / alpha) << 8)
                            | Math.round(blue / alpha);
                }
            }
        }
    }
}
