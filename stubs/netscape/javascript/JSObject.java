// Stand-in for the browser's script bridge (netscape.javascript.JSObject), part of
// stubs/Browser.java: no browser runs here, so the page's script window prints each
// script it is given and runs only the scripts that call the applet back,
// `document.applets[0].method(arg, ...)`.
package netscape.javascript;

import java.applet.Applet;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {
    private final Applet applet;

    private JSObject(Applet applet) {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet);
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        Matcher call = Pattern.compile("\\s*document\\.applets\\[0\\]\\.(\\w+)\\((.*)\\)\\s*;?\\s*").matcher(script);
        if (!call.matches())
            return null;
        String args = call.group(2).trim();
        String words = call.group(1) + (args.isEmpty() ? "" : " " + args.replaceAll("\\s*,\\s*", " ").replaceAll("[\"']", ""));
        return call(applet, words.split(" "));
    }

    // calls the applet's public method of that name and number of arguments
    public static Object call(Applet applet, String[] words) {
        for (Method method : applet.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1)
                continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++)
                args[i] = types[i] == int.class ? (Object) Integer.valueOf(words[i + 1]) : words[i + 1];
            try {
                Object result = method.invoke(applet, args);
                if (method.getReturnType() != void.class)
                    System.out.println(result);
                return result;
            } catch (Exception e) {
                System.out.println("error: " + e);
                return null;
            }
        }
        System.out.println("error: no method " + words[0] + " with " + (words.length - 1) + " arguments");
        return null;
    }
}
