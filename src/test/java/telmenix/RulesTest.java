/*
 * Calls the parsing and geometry classes directly, without the viewer's threads: the index reader
 * line by line, the colour setters, and four pages read from a generated index and laid out with
 * the standard-edition key. Inheritance, corner positions and hit testing are then checked on
 * those pages.
 */
package telmenix;

import java.io.File;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The rules that the viewer's jobs rest on: index lines, colours, page attributes and regions
public class RulesTest extends ViewerFixture {
    ConfigParser parser(File file) throws Exception {
        // The parser takes the index as a URL string; open must succeed before any readNext.
        ConfigParser parser = new ConfigParser(file.toURI().toURL().toString());
        assertTrue(parser.open());
        return parser;
    }

    @Test
    public void indexLinesAreReadOneKeyAndValueAtATime() throws Exception {
        File file = new File(dir, "lines.txt");
        // A quoted value, a blank line, a whitespace-only line, a line without an equals sign, a
        // value with a space, and a last line.
        java.nio.file.Files.writeString(file.toPath(), "title = \"one\"\n\n   \nbad line here\npage0.url = \"a b\"\nlast = \"x\"\n");
        ConfigParser parser = parser(file);
        assertTrue(parser.readNext());
        assertEquals("title", parser.getKey());
        assertEquals("one", parser.getValue());
        // blank lines are skipped; a malformed line hands back its first word and no value
        assertTrue(parser.readNext());
        assertEquals("bad", parser.getKey());
        assertNull(parser.getValue());
        assertTrue(parser.readNext());
        assertEquals("page0.url", parser.getKey());
        assertEquals("a b", parser.getValue());
        // a pushed-back line is read again
        parser.pushBack();
        assertTrue(parser.readNext());
        assertEquals("page0.url", parser.getKey());
        assertTrue(parser.readNext());
        assertEquals("last", parser.getKey());
        // readNext returns false at the end of the file.
        assertFalse(parser.readNext());
    }

    @Test
    public void anIndexWithoutPageSectionsGivesNoLevel() throws Exception {
        // A loaded viewer supplies the scene that the new Level is built against.
        level("main", KEY19);
        open("index", "main.txt");
        index("nopages.txt", "label", "level()", "tooltip", "no pages");
        // The index has level keys but no pageN keys, so load fails.
        assertFalse(new Level(viewer, viewer.getScene()).load("nopages.txt"));
    }

    @Test
    public void coloursNeedSixHexDigitsWithAnOptionalHash() {
        Level level = new Level(null, null);
        // A bare level starts with shadow colour 0x7f7f11.
        assertEquals(0x7f7f11, level.getShadowColor());
        level.setColor("#00ff80");
        assertEquals(0x00ff80, level.getColor());
        // Too short and non-hex colours only print an error and leave both colours unchanged.
        level.setColor("ff00");
        assertTrue(printed("Colour needs six hex digits"));
        level.setShadowColor("gg0000");
        assertTrue(printed("Colour is not hexadecimal"));
        assertEquals(0x00ff80, level.getColor());
        // The shadow follows the last accepted main colour at half brightness: 0x00ff80 halved per
        // channel is 0x007f40.
        assertEquals(0x007f40, level.getShadowColor());
        level.setShadowColor("102030");
        assertEquals(0x102030, level.getShadowColor());
    }

    // pages 0, 1, 10001 and 10002 read from an index; 1 and 1000x are regions of page 0
    Page[] pages() throws Exception {
        // Page 0 sets a fill colour and hides itself, page 1 sets a stroke colour and disables
        // itself, pages 10001 and 10002 set only labels.
        ConfigParser parser = parser(index("pages.txt",
                "page0.label", KEY19[0], "page0.fillcolor", "112233", "page0.visible", "0",
                "page1.label", KEY19[1], "page1.strokecolor", "445566", "page1.enabled", "0",
                "page10001.label", KEY19[2], "page10002.label", KEY19[4]));
        int[] numbers = {0, 1, 10001, 10002};
        Page[] pages = new Page[4];
        for (int i = 0; i < 4; i++) {
            pages[i] = new Page(null, null, numbers[i]);
            // Reads the page's first line before parseAttributes takes the keys carrying that
            // page's prefix.
            assertTrue(parser.readNext());
            pages[i].parseAttributes(parser, "page" + numbers[i] + ".", null);
            if (i > 0) {
                pages[0].addChild(pages[i]);
                pages[i].setParent(pages[0]);
            }
        }
        Outcome outcome = new Outcome();
        // Layout with key 19 decodes each label into corner positions; outcome.result reports
        // success.
        pages[0].layout(19, outcome);
        assertTrue(outcome.result);
        return pages;
    }

    @Test
    public void unsetStylesAreInheritedFromTheNearestAncestor() throws Exception {
        Page[] pages = pages();
        Page grandchild = new Page(null, null, 5);
        grandchild.setParent(pages[1]);
        // Fill comes from page 0 and stroke from page 1, the nearest ancestor setting each; page
        // 10001 has none set along its chain and gets 0xff4400.
        assertEquals(0x112233, grandchild.getFillColor());
        assertEquals(0x445566, grandchild.getStrokeColor());
        assertEquals(0xff4400, pages[2].getStrokeColor());
        // Hidden through page 0 and disabled through page 1; page 10001 stays enabled since only
        // page 1 disabled itself.
        assertFalse(grandchild.isVisible());
        assertFalse(grandchild.isEnabled());
        assertTrue(pages[2].isEnabled());
    }

    @Test
    public void aLabelDecodesIntoTheRegionsCorners() throws Exception {
        Page[] pages = pages();
        Page a = pages[1], b = pages[2];
        // A (10 10 60 45 0): corner B's x is 10 + 60 = 70, corner C's y is 10 + 45 = 55.
        assertEquals(10, a.cornerAx, 0);
        assertEquals(70, a.cornerBx, 0);
        assertEquals(55, a.cornerCy, 0);
        assertEquals(30, b.getAngle(), 0.001);
        // B, turned by 30 degrees: corner B up and right of A, D down and right
        assertEquals(132, b.cornerBx, 0);
        // Corner B's y is 60 − 60 × sin 30° = 30, and its x is 80 + 60 × cos 30°, about 132.
        assertEquals(30, b.cornerBy, 0);
        assertEquals(102, b.cornerDx, 0);
        assertEquals(99, b.cornerDy, 0);
        // a standard-edition label does not decode with the full edition's key
        Outcome outcome = new Outcome();
        // With key 13 the same labels fail to decode.
        pages[0].layout(13, outcome);
        assertFalse(outcome.result);
    }

    @Test
    public void findChildAtTestsRegionsThenTheNearestNumberedFrom10000() throws Exception {
        Page[] pages = pages();
        // (40, 30) lies in A, (100, 65) in the turned B, and (150, 115) in E, page 10002.
        assertSame(pages[1], pages[0].findChildAt(40, 30));
        assertSame(pages[2], pages[0].findChildAt(100, 65));
        assertSame(pages[3], pages[0].findChildAt(150, 115));
        // Page 1 has no children here, so the search hands back page 1 itself.
        assertSame(pages[1], pages[1].findChildAt(0, 0));
    }
}
