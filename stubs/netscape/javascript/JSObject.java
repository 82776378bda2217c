// Stand-in for the browser's script bridge (netscape.javascript.JSObject), part of
// stubs/Browser.java: no browser runs here, so the page's script window prints each
// script it is given instead of running it.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        return null;
    }
}
