/*
 * Hosts the viewer on a three-level set built with the full-edition labels and drives it through
 * mouse events and its page-script methods. Each check first waits for the page title or for an
 * idle renderer, then looks at pixels, printed lines or scene state. The later tests call the
 * scene, transition and mask rules directly. One test repeats the jobs with standard-edition
 * labels to check that they have no effect.
 */
package telmenix;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Full-edition (key 13) jobs: level arrows, the page-script API and masks; and the edition check
public class EditionTest extends ViewerFixture {
    // level a leads right to b and down to c; b leads left to a and down to c
    void levels(String[] labels, String... params) throws Exception {
        // Level a also sets green arrows of size 2 and style 2; c has no arrow keys, so nothing
        // leads out of it.
        level("a", labels, "right", "b.txt", "down", "c.txt", "arrowcolor", "00ff00", "arrowsize", "2", "arrowstyle", "2");
        level("b", labels, "left", "a.txt", "down", "c.txt");
        level("c", labels);
        // Overwrites the red b.png that level wrote, so b's page 0 is blue and stands apart from
        // a's red.
        png("b.png", BLUE);
        // copyOf pads the base parameters with nulls to make room, then arraycopy fills the tail
        // with the extra name, value pairs.
        String[] all = Arrays.copyOf(new String[] {"index", "a.txt", "zoomtime", "200"}, 4 + params.length);
        System.arraycopy(params, 0, all, 4, params.length);
        open(all);
    }

    void waitForPage(String title) {
        // Waits for the title, then for the renderer to go idle so the last frame is on screen.
        waitFor(() -> title.equals(page().getTitle()));
        idle();
    }

    int green(int x, int y) {
        // Green channel of the shown pixel, bits 8 to 15.
        return shown(x, y) >> 8 & 0xff;
    }

    @Test
    public void arrowsLeadToTheNeighbouringLevelsAndBack() throws Exception {
        levels(KEY13);
        viewer.mouseEnter(event(java.awt.Event.MOUSE_ENTER, 0), 100, 10);
        // Before hovering, the arrow's green at this point must be present but dimmer than while
        // the mouse is over the arrow.
        int shadow = green(154, 60);
        move(151, 60);
        assertTrue(0 < shadow && shadow < green(154, 60));
        click(151, 60);
        waitForPage("b0");
        // The status shows the tooltip that level b's index sets.
        assertTrue(printed("status: b level"));
        // stretched to the right: a on the left, b on the right
        assertTrue(viewer.frames.stream().anyMatch(f -> (f[H / 2 * W] & 0xffffff) == RED && (f[H / 2 * W + W - 1] & 0xffffff) == BLUE));
        // Back through b's left arrow, then down from a to c.
        clickTo(8, 60, "a0");
        clickTo(80, 110, "c0");
    }

    @Test
    public void zoomToTagGoesOutToTheCommonAncestorThenIn() throws Exception {
        levels(KEY13);
        viewer.zoomToTag("a3");
        waitForPage("a3");
        viewer.zoomToTag("a2");
        waitForPage("a2");
        // a2's image, blue.png, is now the renderer's original.
        assertEquals(BLUE, viewer.getRenderer().getOriginal()[0] & 0xffffff);
        // another level: out to the root page, through the arrow, then in
        viewer.zoomToTag("b1");
        waitForPage("b1");
        // An unknown tag finds no page, so the command returns and the page stays b1.
        viewer.zoomToTag("nothing");
        ViewerUtil.sleep(300);
        assertEquals("b1", page().getTitle());
    }

    @Test
    public void fadeNavigateForwardAndLoadParametersChangeThePage() throws Exception {
        levels(KEY13);
        viewer.fadeToTag("a2");
        waitForPage("a2");
        // Some frame mixes a0's red and a2's blue at the corner, so the change was a blend and not
        // a cut.
        assertTrue(viewer.frames.stream().anyMatch(f -> (f[0] & 0xff0000) > 0x400000 && (f[0] & 0xff) > 0x40));
        viewer.navigateForward();
        waitForPage("a0");
        // Loading another index by name replaces the root level; b then reports its own tooltip.
        viewer.loadParameters("c.txt", 1);
        waitForPage("c0");
        viewer.loadParameters("b.txt", 3, 1);
        waitForPage("b0");
        assertEquals("b level", viewer.getScene().getRootLevel().getTooltip());
    }

    @Test
    public void settingsChangeArrowsZoomAndTime() throws Exception {
        levels(KEY13);
        viewer.setArrowColor("0000ff");
        viewer.setArrowThinColor("123456");
        viewer.setArrowSize(1);
        viewer.setArrowStyle(3);
        viewer.setZoomMode(1);
        viewer.setZoomTime(0);
        idle();
        Level level = viewer.getScene().getLevel("b.txt");
        assertEquals(0x0000ff, level.getColor());
        assertEquals(0x123456, level.getShadowColor());
        assertEquals(1, level.getArrowSize());
        assertEquals(3, level.getArrowStyle());
        assertEquals(1, viewer.getAnimator().getState());
        // A zoom time of 0 is read back as an update interval of 1.
        assertEquals(1, viewer.getScene().getUpdateInterval());
        // isDone stays 0 during the 500 ms wait and turns 1 once it has passed.
        viewer.wait(500);
        ViewerUtil.sleep(200);
        assertEquals(0, viewer.isDone());
        ViewerUtil.sleep(500);
        assertEquals(1, viewer.isDone());
    }

    @Test
    public void setStartViewWhileLoadingShowsThatPageFirst() throws Exception {
        // The hook runs on the first script call the viewer makes while loading, so the viewer
        // starts on a2.
        netscape.javascript.JSObject.page = script -> viewer.setStartView("a2");
        levels(KEY13);
        assertEquals("a2", page().getTitle());
        assertEquals(BLUE, viewer.getRenderer().getOriginal()[0] & 0xffffff);
    }

    @Test
    public void masksBlendTheMaskImageWhereTheAlphaImageIsDark() throws Exception {
        png("black.png", 0);
        png("white.png", 0xffffff);
        // Black alpha everywhere: the blue mask image covers the red view fully.
        levels(KEY13, "maskimage", "blue.png", "maskalpha", "black.png");
        assertEquals(BLUE, shown(W / 2, H / 2));
        viewer.disableMasks();
        idle();
        // With masks off, the red view shows again.
        assertEquals(RED, shown(W / 2, H / 2));
        viewer.enableMasks();
        viewer.setMaskImage("green.png");
        idle();
        // A new mask image takes over as soon as masks are back on.
        assertEquals(GREEN, shown(W / 2, H / 2));
        viewer.setMaskAlpha("white.png");
        idle();
        // A white alpha leaves nearly the whole red view; only the red byte is checked, at 0xfd.
        assertEquals(0xfd0000, shown(W / 2, H / 2) & 0xff0000);
    }

    @Test
    public void callsInARowAllRunInOrder() throws Exception {
        levels(KEY13);
        // page one's onhover script calls the applet while the viewer thread ends its turn
        netscape.javascript.JSObject.page = script -> {
            if (script.equals("hoverOne()"))
                viewer.setArrowSize(1);
        };
        // The two zooms and the script's setArrowSize call, made while the viewer thread is busy,
        // must all run: arrow size 1 and page a1.
        viewer.setZoomTime(50);
        viewer.zoomToTag("a3");
        viewer.zoomToTag("a1");
        waitFor(() -> viewer.getScene().getRootLevel().getArrowSize() == 1);
        assertEquals("a1", page().getTitle());
    }

    @Test
    public void standardEditionContentKeepsTheApiArrowsAndMasksOff() throws Exception {
        // Standard-edition labels: the API calls, arrows and mask parameters have no effect.
        levels(KEY19, "maskimage", "blue.png", "maskalpha", "red.png");
        viewer.zoomToTag("a1");
        viewer.setArrowSize(1);
        viewer.loadParameters("b.txt", 1);
        // isDone reads 1 straight away.
        assertEquals(1, viewer.isDone());
        ViewerUtil.sleep(500);
        assertEquals("a0", page().getTitle());
        assertEquals(2, viewer.getScene().getRootLevel().getArrowSize());
        // Level a's right arrow URL is not kept, so a click where the arrow would be leaves red
        // and page a0.
        assertNull(viewer.getScene().getRootLevel().getUrl(2));
        move(151, 60);
        click(151, 60);
        ViewerUtil.sleep(800);
        assertEquals(RED, shown(154, 60));
        assertEquals("a0", page().getTitle());
    }

    // the rules under these jobs

    @Test
    public void pathsBetweenLevelsAreTheShortestArrowIndices() throws Exception {
        levels(KEY13);
        TileManager scene = viewer.getScene();
        Level a = scene.getRootLevel(), b = scene.getLevel("b.txt"), c = scene.getLevel("c.txt");
        // A path lists 45 first, then one arrow index per step: 2 for right, 3 for down.
        assertEquals(Arrays.asList(45), scene.findPathsBetween(a, a));
        assertEquals(Arrays.asList(45, 2), scene.findPathsBetween(a, b));
        // a to c: right then down, or straight down
        assertEquals(Arrays.asList(45, 3), scene.findPathsBetween(a, c));
        // c has no arrows, so no path leads back to a.
        assertTrue(scene.findPathsBetween(c, a).isEmpty());
    }

    @Test
    public void splitAtCommonAncestorKeepsThePagesBelowIt() throws Exception {
        levels(KEY13);
        TileManager scene = viewer.getScene();
        Page a1 = scene.findTile("a1"), a2 = scene.findTile("a2"), a3 = scene.findTile("a3");
        // From a3 to a2 the common ancestor is page 0: a1 and a3 are the pages to leave, a2 the
        // one to enter.
        Vector[] split = scene.splitAtCommonAncestor(a3, a2);
        assertEquals(Arrays.asList(a1, a3), split[0]);
        assertEquals(Arrays.asList(a2), split[1]);
        // A page split against itself gives two empty lists.
        split = scene.splitAtCommonAncestor(a2, a2);
        assertTrue(split[0].isEmpty() && split[1].isEmpty());
    }

    @Test
    public void resampleFadesStretchesAndSlides() throws Exception {
        levels(KEY13);
        LevelTransition transition = viewer.getTransition();
        // old is all red; next holds each pixel's row number, so an output pixel shows which
        // source row it came from.
        int[] old = new int[W * H], next = new int[W * H], out = new int[W * H];
        for (int i = 0; i < W * H; i++) {
            old[i] = RED;
            next[i] = i / W;
        }
        // Reflection puts the three arrays into the transition's private buffers.
        for (String[] field : new String[][] {{"oldPixels"}, {"newPixels"}, {"outPixels"}}) {
            java.lang.reflect.Field f = LevelTransition.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(transition, field[0].equals("oldPixels") ? old : field[0].equals("newPixels") ? next : out);
        }
        transition.resample(512, 1, 0);
        // Half-way fade at row 30: half of red's 0xff is 0x7f, and half of row number 30 is 15.
        assertEquals(0x7f0000 + 30 / 2, out[30 * W]);
        // half way down: the new image squeezed into the top half, or pushed in from above
        transition.resample(512, 2, 0);
        // Stretch: row 30 samples new row 30 × 120 / 61 = 59, while row 90, below the squeezed
        // image, still shows old red.
        assertEquals(30 * H / 61, out[30 * W]);
        assertEquals(RED, out[90 * W]);
        transition.resample(512, 3, 0);
        // Slide: the new image comes in from above, so row 30 shows its row 90, 60 rows on.
        assertEquals(90, out[30 * W]);
    }

    @Test
    public void theMaskBlendUsesTheBackgroundWithoutAMaskImage() throws Exception {
        png("grey.png", GREY);
        levels(KEY13, "maskimage", "blue.png", "maskalpha", "grey.png");
        // Grey alpha 0x80 mixes about half blue mask with half red view.
        assertEquals(0x7f007f, shown(W / 2, H / 2));
        // half the (red) view, and half the (white) background
        levels(KEY13, "maskalpha", "grey.png");
        assertEquals(0xff7f7f, shown(W / 2, H / 2));
    }
}
