/*
 * Each test gets a temporary directory of generated images and index files, and a viewer subclass
 * hosted in a real AWT frame. The frame's stub hands over parameters and prints document and
 * status requests. A static hook on System.out records printed lines so tests can check status,
 * script and error output, and the subclass keeps a copy of each frame delivered to the screen.
 * Helpers build mouse events and poll with a timeout until the viewer reaches a state.
 */
package telmenix;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import com.sun.net.httpserver.HttpServer;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertTrue;

// Hosts the applet as a browser page would: its own stub, a window, and the lines it prints.
abstract class ViewerFixture {
    /**
     * The view is 160 by 120 pixels; the generated images and the applet share this size.
     */
    static final int W = 160, H = 120;
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, GREY = 0x808080;
    // region labels made with ../shared/tools/RegionLabel.java KEY SEED X Y W H ANGLE:
    // the whole view, A (10 10 60 45 0), B (80 60 60 45 30) on page 0, C (80 60 40 30 0) on A,
    // E (120 90 80 60 0) on page 0, partly outside the view
    static final String[] KEY13 = {"QHKFOOONAAPICFAHMGPDLKHHLJGLECL", "KHKIOCKFEANFOOAOPPELKGDNJDPKJLE",
            "MHKJLCLHNKIOBKCICMIAGGAGDIMDANC", "PHKIELEAFCICMODDICMODCICMODPICM", "EHLLOHIJIKLLNEKPMONPDHHNJICCMGJ"};
    static final String[] KEY19 = {"QJFDCMBNLIGLHCMKCOKCJGIEEPMIHDN", "KJFGDINJIMFCKILOIFCPDOMHMIEDIEA",
            "MJFHMENMACPADELCDPJNFCLHEJBAIHL", "PJFGGDECMLPBHFNBGKPKONNBGFPOGEN", "EJGJIGKGDLKGBHIMMPGMNIOHNNKNNCE"};

    /**
     * Written from the viewer's threads too, so the list is synchronized; it holds every line
     * printed with println(String) since the last clear.
     */
    static final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    static {
        // Wraps the real output with autoflush on; only println(String) is recorded, and other
        // print calls pass straight through.
        System.setOut(new PrintStream(System.out, true) {
            public void println(String line) {
                lines.add(line);
                super.println(line);
            }
        });
    }

    File dir;
    Viewer viewer;
    Frame frame;
    HttpServer server;

    // the applet, keeping each frame that it delivers to the screen
    static class Viewer extends TelmeNix {
        /**
         * Written on the viewer's thread and read by tests, hence volatile; it holds the last
         * frame delivered.
         */
        volatile int[] shown;
        final List<int[]> frames = Collections.synchronizedList(new ArrayList<>());

        /**
         * Clones each array so a kept frame stays as it was delivered even if the same array is
         * written later; null deliveries are passed on but not kept.
         */
        public synchronized void deliverPixels(Object pixels) {
            if (pixels != null)
                frames.add(shown = ((int[]) pixels).clone());
            super.deliverPixels(pixels);
        }
    }

    @Before
    public void makeDir() throws Exception {
        // A fresh directory per test keeps one test's files from feeding another.
        dir = Files.createTempDirectory("telmenix").toFile();
        lines.clear();
        // Resets the script hook so one test's handler does not run in the next test.
        netscape.javascript.JSObject.page = script -> {};
    }

    @After
    public void shut() {
        // Stops the viewer and frame, then the HTTP server if the test started one.
        close();
        if (server != null)
            server.stop(0);
    }

    void close() {
        // open calls this too, so a test can open a second viewer over the first.
        if (viewer != null)
            viewer.stop();
        if (frame != null)
            frame.dispose();
    }

    void png(String name, int rgb) throws Exception {
        // Writes a solid-colour image of the view's size.
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", new File(dir, name));
    }

    // writes an index file from "key", "value" pairs
    File index(String name, String... pairs) throws Exception {
        // Each pair becomes a line key = "value", the form ConfigParser reads.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            text.append(pairs[i]).append(" = \"").append(pairs[i + 1]).append("\"\n");
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    // a level: page 0 (NAME.png, red) with regions A (page 1, green), B (page 2, blue) and E (page 4, green); C (page 3, red) on A
    void level(String name, String[] labels, String... header) throws Exception {
        // red.png, green.png and blue.png are rewritten on each call, so a test that overwrites
        // one must do it after calling level.
        png(name + ".png", RED);
        png("red.png", RED);
        png("green.png", GREEN);
        png("blue.png", BLUE);
        String[] pages = {"label", "level()", "tooltip", name + " level",
                "page0.image", name + ".png", "page0.title", name + "0", "page0.label", labels[0],
                "page0.fillcolor", "ffff00", "page0.strokecolor", "ffffff",
                "page1.image", "green.png", "page1.title", name + "1", "page1.label", labels[1], "page1.parent", "0",
                "page1.url", "one.html", "page1.target", "info", "page1.status", "Region one",
                "page1.onhover", "hoverOne()", "page1.onshow", "showOne()",
                "page2.image", "blue.png", "page2.title", name + "2", "page2.label", labels[2], "page2.parent", "0",
                "page2.url", "two.html", "page2.status", "Region two",
                "page3.image", "red.png", "page3.title", name + "3", "page3.label", labels[3], "page3.parent", "1",
                "page4.image", "green.png", "page4.title", name + "4", "page4.label", labels[4], "page4.parent", "0"};
        // Header pairs come first, ahead of the level's label key and the page sections.
        String[] all = new String[header.length + pages.length];
        System.arraycopy(header, 0, all, 0, header.length);
        System.arraycopy(pages, 0, all, header.length, pages.length);
        index(name + ".txt", all);
    }

    // hosts the applet on a page in dir (or at the given address) with "name", "value" parameters
    Viewer open(URL page, String... params) throws Exception {
        close();
        viewer = new Viewer();
        Host host = new Host(page);
        for (int i = 0; i < params.length; i += 2)
            host.params.put(params[i], params[i + 1]);
        // The stub is set before init so getParameter sees the test's parameters.
        viewer.setStub(host);
        viewer.setSize(W, H);
        frame = new Frame();
        // A null layout lets the viewer keep exactly W by H pixels inside the frame's insets.
        frame.setLayout(null);
        frame.add(viewer);
        frame.setSize(W + 40, H + 60);
        frame.setVisible(true);
        // Insets are known only once the frame is visible, so the bounds are set afterwards.
        viewer.setBounds(frame.getInsets().left, frame.getInsets().top, W, H);
        // init and start are called by hand, as a browser would call them.
        viewer.init();
        viewer.start();
        return viewer;
    }

    // serves dir on this machine; files named slow* after three seconds
    URL serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the page URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            // Files whose names begin with slow delay the reply by three seconds, so loading can
            // be watched.
            if (file.getName().startsWith("slow"))
                ViewerUtil.sleep(3000);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gives 404; -1 as the length tells HttpServer there is no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.html");
    }

    Viewer open(String... params) throws Exception {
        open(new File(dir, "index.html").toURI().toURL(), params);
        // Opens from a file URL, then waits until the viewer reports it has loaded.
        waitFor(viewer::isLoaded);
        return viewer;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and fails with "timed out" after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ViewerUtil.sleep(20);
        }
    }

    // waits until the viewer thread waits for the next command
    void idle() {
        // The short sleep gives a just-queued command time to make the renderer active before
        // polling for it to stop.
        ViewerUtil.sleep(100);
        waitFor(() -> !viewer.getRenderer().isActive());
    }

    Event event(int id, int modifiers) {
        // Coordinates are passed separately to the mouse methods, so the event's own x and y stay
        // 0.
        return new Event(viewer, System.currentTimeMillis(), id, 0, 0, 0, modifiers);
    }

    void move(int x, int y) {
        viewer.mouseMove(event(Event.MOUSE_MOVE, 0), x, y);
    }

    void click(int x, int y) {
        // The press follows a move to the same point, as a real mouse would.
        move(x, y);
        viewer.mouseDown(event(Event.MOUSE_DOWN, 0), x, y);
        viewer.mouseUp(event(Event.MOUSE_UP, 0), x, y);
    }

    // clicks and waits until the page on screen is the given one
    void clickTo(int x, int y, String title) {
        click(x, y);
        waitFor(() -> title.equals(page().getTitle()));
        idle();
    }

    Page page() {
        // The root level's default page is the page the viewer is showing.
        return viewer.getScene().getRootLevel().getDefaultPage();
    }

    int shown(int x, int y) {
        // Alpha is dropped so values compare with the plain RGB constants.
        return viewer.shown[x + y * W] & 0xffffff;
    }

    boolean printed(String line) {
        // Exact whole-line match against everything printed since the last clear.
        return lines.contains(line);
    }

    /**
     * Acts as both stub and context: the page URL is the document and code base, and image, audio
     * and stream lookups return null.
     */
    static class Host implements AppletStub, AppletContext {
        final URL page;
        final Map<String, String> params = new HashMap<>();

        Host(URL page) {
            this.page = page;
        }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return page; }
        public URL getCodeBase() { return page; }
        public String getParameter(String name) { return params.get(name); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) {}
        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return null; }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return null; }
        public void showDocument(URL url) { showDocument(url, "_self"); }
        /**
         * Document and status requests are printed, so printed can find them.
         */
        public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
        public void showStatus(String status) { System.out.println("status: " + status); }
        public void setStream(String key, InputStream stream) {}
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return null; }
    }
}
