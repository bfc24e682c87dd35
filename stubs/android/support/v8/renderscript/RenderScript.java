// Stand-in for the RenderScript support library's RenderScript: only the members this project calls.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * The context the other classes are created against. This stand-in runs everything in plain Java
 * on the calling thread, so there is nothing to set up or release.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
