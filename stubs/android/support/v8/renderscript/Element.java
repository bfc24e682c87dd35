// Stand-in for the RenderScript support library's Element: only the members this project calls.
package android.support.v8.renderscript;

/**
 * The kind of one cell of an Allocation. Only U8_4 (four bytes, one ARGB pixel) is used.
 */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
