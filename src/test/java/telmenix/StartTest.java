/*
 * Opens a one-level index and checks that page 0's red image is both loaded and shown, and that
 * the start banner, the document base and the level's script call are printed.
 */
package telmenix;

import java.io.File;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ViewerFixture {
    @Test
    public void loadsTheIndexAndShowsPageZero() throws Exception {
        level("main", KEY19);
        open("index", "main.txt");
        assertEquals(RED, viewer.getRenderer().getOriginal()[W * H / 2] & 0xffffff);
        assertEquals(RED, shown(W / 2, H / 2));
        assertTrue(printed("TelmeNix zoom viewer 1.0"));
        assertTrue(printed("Document base: " + new File(dir, "index.html").toURI().toURL()));
        assertTrue(printed("eval: level()"));
    }
}
