// The tests' own page script window: prints each script, as stubs/ does.
package netscape.javascript;

public class JSObject {
    public static JSObject getWindow(java.applet.Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        return null;
    }
}
