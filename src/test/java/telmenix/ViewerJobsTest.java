/*
 * Runs each viewer job on one standard-edition level through built mouse events and the popup
 * menu, hosting from a file URL or from the local HTTP server. Results are read from the shown and
 * original pixels, the page title, and the printed status, script and document lines.
 */
package telmenix;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// The viewer's own jobs on standard-edition (key 19) content
public class ViewerJobsTest extends ViewerFixture {
    /**
     * The file URL form the viewer prints when it opens a page's url.
     */
    String url(String name) throws Exception {
        return new File(dir, name).toURI().toURL().toString();
    }

    int original() {
        // The centre pixel of the renderer's original image.
        return viewer.getRenderer().getOriginal()[W * H / 2] & 0xffffff;
    }

    @Test
    public void hoverOutlinesTheRegionsAndShowsTheStatus() throws Exception {
        level("main", KEY19);
        open("index", "main.txt");
        // the cursor follows the page that the previous move found
        move(40, 30);
        move(41, 30);
        // Hovering A prints its status and runs its onhover script.
        assertTrue(printed("status: Region one"));
        assertTrue(printed("eval: hoverOne()"));
        assertEquals(Cursor.HAND_CURSOR, viewer.getCursor().getType());
        // over red: A's edge in the fill colour (yellow), B's corner in the stroke colour (white)
        assertEquals(0xfe7f00, shown(40, 10));
        assertEquals(0xfebebe, shown(80, 60));
        lines.clear();
        move(150, 20);
        move(151, 20);
        // Leaving all regions clears the status and brings back the default cursor.
        assertTrue(printed("status: "));
        assertEquals(Cursor.DEFAULT_CURSOR, viewer.getCursor().getType());
        // A's top edge is now drawn like B's corner.
        assertEquals(0xfebebe, shown(40, 10));
    }

    @Test
    public void clickOnARegionZoomsIntoItsPage() throws Exception {
        level("main", KEY19);
        open("index", "main.txt", "zoomtime", "200");
        lines.clear();
        // B is page 2: zooming in runs the level's script again and opens two.html in the same
        // frame, since page 2 has no target.
        clickTo(110, 60, "main2");
        assertEquals(BLUE, original());
        assertTrue(printed("eval: level()"));
        assertTrue(printed("showDocument " + url("two.html") + " _self"));
    }

    @Test
    public void clickBesideOrDoubleClickZoomsOut() throws Exception {
        level("main", KEY19);
        open("index", "main.txt", "zoomtime", "200");
        clickTo(40, 30, "main1");
        assertTrue(printed("eval: showOne()"));
        // Page 1 has target info, so its document opens there.
        assertTrue(printed("showDocument " + url("one.html") + " info"));
        // A click beside any region of page 1 zooms out to page 0.
        clickTo(20, 100, "main0");
        assertEquals(RED, original());
        clickTo(40, 30, "main1");
        // Two presses within the Dragger's 300 ms wait count as a double click and zoom out.
        viewer.mouseDown(event(Event.MOUSE_DOWN, 0), 90, 70);
        viewer.mouseDown(event(Event.MOUSE_DOWN, 0), 90, 70);
        waitFor(() -> "main0".equals(page().getTitle()));
    }

    @Test
    public void theMenuOpensTheHomePageAndZoomsOut() throws Exception {
        level("main", KEY19);
        open("index", "main.txt", "zoomtime", "200");
        clickTo(40, 30, "main1");
        ZoomPopupMenu menu = new ZoomPopupMenu(viewer);
        menu.showAt(20, 20);
        // The popup is private; reflection gets it so its items can be fired directly.
        Field field = ZoomPopupMenu.class.getDeclaredField("menu");
        field.setAccessible(true);
        PopupMenu popup = (PopupMenu) field.get(menu);
        MenuItem about = popup.getItem(0), out = popup.getItem(1);
        assertEquals("About TelmeNix", about.getLabel());
        about.dispatchEvent(new ActionEvent(about, ActionEvent.ACTION_PERFORMED, ""));
        // About opens a document in the same frame.
        assertTrue(printed("showDocument http://www.telmenix.com/ _self"));
        assertEquals("Zoom out", out.getLabel());
        out.dispatchEvent(new ActionEvent(out, ActionEvent.ACTION_PERFORMED, ""));
        waitFor(() -> "main0".equals(page().getTitle()));
    }

    @Test
    public void parametersSetBackgroundZoomTimeAndStartView() throws Exception {
        level("main", KEY19);
        // Grey background, 1.5-second zooms, and a start on page main1.
        open("index", "main.txt", "bgcolor", "808080", "zoomtime", "1500", "startview", "main1");
        assertEquals("main1", page().getTitle());
        assertEquals(GREEN, original());
        clickTo(20, 100, "main0");
        viewer.frames.clear();
        long start = System.currentTimeMillis();
        clickTo(140, 110, "main4");
        // A zoom takes at least the zoom time.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        // region E lies partly outside page 0: its last zoom frame shows the background there
        assertTrue(viewer.frames.stream().anyMatch(f -> (f[W * H - 1] & 0xffffff) == GREY));
    }

    @Test
    public void overHttpWithoutAKeyTheViewerDrawsItsX() throws Exception {
        level("main", KEY19);
        open(serve(), "index", "main.txt");
        waitFor(viewer::isLoaded);
        // Served over HTTP with no key, the centre shows the viewer's own mark instead of red; the
        // same index opened from a file shows red.
        assertEquals(0xfe6600, shown(W / 2, H / 2));
        open("index", "main.txt");
        assertEquals(RED, shown(W / 2, H / 2));
    }

    @Test
    public void slowImagesShowTheProgressBarAndUnreadableOnesAreSkipped() throws Exception {
        level("main", KEY19);
        png("slow.png", RED);
        // Rewrites the index: page 0 is slow.png, and page 1 points at an image that does not
        // exist.
        index("main.txt", "page0.image", "slow.png", "page0.label", KEY19[0],
                "page1.image", "missing.png", "page1.title", "main1", "page1.label", KEY19[1], "page1.parent", "0");
        URL page = serve();
        open(page, "index", "main.txt", "zoomtime", "200");
        waitFor(viewer::isLoaded);
        // the progress image (grey) is drawn centred, 40 rows above the bottom edge
        assertTrue(viewer.frames.stream().anyMatch(f -> (f[48 + 80 * W] & 0xffffff) == 0xc0c0c0));
        assertEquals(RED, original());
        clickTo(40, 30, "main1");
        // The missing image is reported with its full URL.
        assertTrue(printed("Cannot load " + new URL(page, "missing.png")));
        // the parent's image, zoomed
        assertEquals(0, original() & 0xffff);
    }
}
