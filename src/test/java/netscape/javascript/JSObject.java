// The tests' own page script window: prints each script, as stubs/ does, and hands it
// to the test's own script.
package netscape.javascript;

public class JSObject {
    /**
     * Tests replace this hook to react to page scripts; by default they are ignored.
     */
    public static java.util.function.Consumer<String> page = script -> {};

    /**
     * Each call returns a new window, and all of them share the static hook.
     */
    public static JSObject getWindow(java.applet.Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        page.accept(script);
        return null;
    }
}
