// Stand-in for a web browser with the Java plug-in, which does not run here: it opens
// an HTML page, hosts the page's first applet in a window of the tag's size, and plays
// the page's scripts from standard input, one call a line: `method arg...`.
// usage: java Browser PAGE   (PAGE is a file path or an http address)
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import netscape.javascript.JSObject;

public class Browser implements AppletStub, AppletContext {
    private final URL page;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private Applet applet;

    Browser(URL page) {
        this.page = page;
    }

    public static void main(String[] args) throws Exception {
        URL page = args[0].matches("[a-z]+:.*") ? new URL(args[0]) : new File(args[0]).getAbsoluteFile().toURI().toURL();
        Browser browser = new Browser(page);
        browser.open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank())
                JSObject.call(browser.applet, line.trim().split("\\s+"));
        }
    }

    private void open() throws Exception {
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes());
        }
        Matcher tag = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + page);
        String code = attribute(tag.group(1), "code").replaceAll("\\.class$", "");
        int width = Integer.parseInt(attribute(tag.group(1), "width"));
        int height = Integer.parseInt(attribute(tag.group(1), "height"));
        Matcher param = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
        while (param.find())
            params.put(attribute(param.group(1), "name").toLowerCase(), attribute(param.group(1), "value"));

        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(width, height));
        applet.setSize(width, height);
        Frame frame = new Frame(page.toString());
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        applet.start();
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(attributes);
        if (!m.find())
            throw new IllegalArgumentException("missing " + name + " in " + attributes);
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    /**
     * Always the page's own directory here; a codebase attribute on the tag is not read, unlike a
     * browser.
     */
    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (Exception e) {
            return page;
        }
    }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    /**
     * Ignored here, so the applet keeps the tag's size, unlike a browser that may resize its area.
     */
    public void appletResize(int width, int height) {}

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Ignores the name and returns the one hosted applet, whereas a browser returns the applet of
     * that name or null.
     */
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * Prints the address and target instead of loading the page into a browser window or frame.
     */
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    /**
     * Status text goes to standard output instead of a browser status line.
     */
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
