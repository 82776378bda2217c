/*
 * Holds one navigation level read from an index file: the level's link and display attributes,
 * plus a table of numbered pages. load parses the index, registers the level with the shared
 * TileManager and lays out page 0 once. After that, initChildren turns each of the four link URLs
 * into a child Level, reusing one from the TileManager when getLevel returns it. The four slots in
 * urls, children and hitAreas share one index, so slot k's URL, child level and clickable triangle
 * belong together. Hit areas depend on the renderer's size and the arrow size, and are rebuilt
 * whenever the arrow size changes.
 */
package telmenix;

import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Level {
    private TelmeNix viewer;
    private TileManager config;

    // Root page and pages list
    private Page rootPage;
    /**
     * Maps Integer page index to Page; getOrCreatePage is the only code that adds entries, so each
     * index maps to one Page instance.
     */
    private Hashtable pages = new Hashtable(20);  // All pages
    
    // Level attributes
    private String label = null;
    /**
     * Four link slots, each null until set; load clears all four when the viewer is not active.
     */
    private String[] urls = new String[4];       // link urls
    /**
     * Parallel to urls: children[k] is filled from urls[k] by createChildren.
     */
    private Level[] children = new Level[4];
    /**
     * Stays null until getHitArea or setArrowSize first needs it; entries stay null when the arrow
     * size is 0.
     */
    private Polygon[] hitAreas;
    private int color = 0xffff22;                // default yellow
    private int arrowStyle = 2;                  // default transition: stretch
    private int arrowSize = 3;                   // default arrow size
    private int shadowColor;                     // shadow color (if set)
    private boolean hasShadowColor;              // whether shadow color is defined
    private String tooltip = null;

    // Arrow under the mouse (-1 for none)
    private int selectedArrow = -1;
    
    // Default page for display (page 0 unless set)
    private Page defaultPage;
    
    // Current page being displayed
    private Page currentPage;
    
    private boolean initialized = false;

    public Level(TelmeNix viewer, TileManager config) {
        this.viewer = viewer;
        this.config = config;
    }

    /** Get the root page */
    public final Page getRootPage() {
        return rootPage;
    }

    public final String getLabel() {
        return label;
    }

    public final String getUrl(int idx) {
        // null if not set
        return urls[idx];
    }

    public final Level getChild(int idx) {
        return children[idx];
    }

    public final int getColor() {
        return color;
    }

    /**
     * Without an explicit shadow, each RGB channel is halved. The mask clears the low bit of every
     * byte first, so the shift cannot carry a bit into the channel below. For example, 0xffff22
     * masks to 0xfefe22 and shifts to 0x7f7f11.
     */
    public final int getShadowColor() {
        if (hasShadowColor)
            return shadowColor;
        // default shadow is 50% darker version of color
        return (color & 0x00fefefe) >> 1;
    }

    public final Polygon getHitArea(int idx) {
        // build hit areas lazily
        if (hitAreas == null)
            buildHitAreas();
        return hitAreas[idx];
    }

    public final int getArrowSize() {
        return arrowSize;
    }

    public final int getArrowStyle() {
        return arrowStyle;
    }

    public final String getTooltip() {
        return tooltip;
    }

    /** Get the currently displayed page */
    public final Page getCurrentPage() {
        return currentPage;
    }

    /** Get the default page */
    public final Page getDefaultPage() {
        return defaultPage;
    }

    public final int getSelectedArrow() {
        return selectedArrow;
    }

    private Enumeration getChildren() {
        Vector res = new Vector(4);
        for (int k = 0; k < children.length; k++) {
            if (children[k] != null) {
                res.addElement(children[k]);
            }
        }
        return res.elements();
    }

    /**
     * Set the default page for this region
     */
    public final void setDefaultPage(Page page) {
        defaultPage = page;
    }

    public final void setSelectedArrow(int i) {
        selectedArrow = i;
    }

    public final void setRootPage(Page p) {
        rootPage = p;
    }

    private final void setLabel(String x) {
        label = x;
    }

    private final void setChild(Level val, int idx) {
        children[idx] = val;
    }

    private void setUrl(String val, int idx) {
        urls[idx] = val;
    }

    /**
     * Set the color from a six digit hex string, optionally with a one character prefix
     */
    public final void setColor(String s) {
        // Only a "#" prefix is stripped, so "#ff8800" and "ff8800" both become 0xff8800. Any other
        // length prints a message and keeps the previous color.
        if (s.length() == 7 && s.startsWith("#")) {
            s = s.substring(1, s.length());
        }
        if (s.length() != 6) {
            System.out.println(decode("]s+jrl<)`bzogvnf</`\177>x.bnjo"));
            return;
        }
        if (!ViewerUtil.isHexDigit(s)) {
            System.out.println(decode("]s+jrl<.v'ps3%o{d&ab}u*dk"));
            return;
        }
        // Reached only with six characters that passed the hex check, so the result fits in 24
        // bits.
        color = Integer.parseInt(s, 16);
    }

    /**
     * Set the shadow color from a six digit hex string, optionally with a one character prefix
     */
    public final void setShadowColor(String s) {
        // This follows the same input rules as setColor. hasShadowColor is set only after a
        // successful parse, so bad input keeps whichever shadow was in effect.
        if (s.length() == 7 && s.startsWith("#")) {
            s = s.substring(1, s.length());
        }
        if (s.length() != 6) {
            System.out.println(decode("]s+jrl<)`bzogvnf</`\177>x.bnjo"));
            return;
        }
        if (!ViewerUtil.isHexDigit(s)) {
            System.out.println(decode("]s+jrl<.v'ps3%o{d&ab}u*dk"));
            return;
        }
        shadowColor = Integer.parseInt(s, 16);
        hasShadowColor = true;
    }

    public final void setArrowSize(int size) {
        // clamp to 0..3
        if (size > 3)
            size = 3;
        if (size < 0)
            size = 0;
        arrowSize = size;
        // The triangles are rebuilt at once because their size comes from the arrow size; they use
        // the renderer's dimensions at the moment of the call.
        buildHitAreas();
    }

    public final void setArrowStyle(int style) {
        arrowStyle = style;
    }

    public final void setCurrentPage(Page page) {
        currentPage = page;
    }

    private void parseLines(BufferedReader br, String line)
    {
        while (line != null) {
            if (line.startsWith(decode("")))
                return;

            int openParen = line.indexOf("") + 1;
            if (openParen > 0) {
                String content = line.substring(openParen, line.indexOf("", openParen));
                if (line.indexOf(decode("")) >= 0) {
                    setLabel(content);
                } else if (line.indexOf(decode("")) >= 0) {
                    setUrl(content, 1);
                } else if (line.indexOf(decode("")) >= 0) {
                    setUrl(content, 2);
                } else if (line.indexOf(decode("")) >= 0) {
                    setUrl(content, 0);
                } else if (line.indexOf(decode("")) >= 0) {
                    setUrl(content, 3);
                } else if (line.indexOf(decode("")) >= 0) {
                    setColor(content);
                } else if (line.indexOf(decode("")) >= 0) {
                    setArrowSize(Integer.parseInt(content, 10));
                } else if (line.indexOf(decode("")) >= 0) {
                    setArrowStyle(Integer.parseInt(content, 10));
                } else if (line.indexOf(decode("")) >= 0) {
                    setTooltip(content);
                }
            }

            try {
                line = br.readLine();
            } catch (Exception e) {
                // ignored; the current line is handled again
            }
        }
    }

    /**
     * Recursive: each new child's initChildren creates that child's own children in turn.
     */
    public boolean initChildren() {
        return createChildren();
    }

    /**
     * Empty hook called at the end of a successful load; a subclass may override it.
     */
    public void onLoaded() {}

    /**
     * Build hit areas for arrow click detection:
     * triangles at the four edges of the renderer, sized by the arrow size.
     */
    private void buildHitAreas() {
        // A fresh array is used on every call, so a size of 0 leaves all four hit areas null.
        hitAreas = new Polygon[4];
        if (getArrowSize() == 0)
            return;
        Renderer renderer = viewer.getRenderer();
        int rendererWidth = renderer.getWidth();
        int rendererHeight = renderer.getHeight();
        int size = getArrowSize();
        // Maps arrow size 0..3 to a triangle half-width of 1, 4, 7 or 10 pixels; size 3 gives 10.
        size = size * 3 + 1;
        // create hit areas list:
        hitAreas[0] = new Polygon(new int[] { (rendererWidth / 2) + 0, (rendererWidth / 2) + 0 + size, (rendererWidth / 2) + 0 - size }, new int[] { 5, 5 + size, 5 + size }, 3);
        hitAreas[3] = new Polygon(new int[] { (rendererWidth / 2) + 0, (rendererWidth / 2) + 0 + size, (rendererWidth / 2) + 0 - size }, new int[] { rendererHeight - 1 - 5, rendererHeight - 1 - 5 - size, rendererHeight - 1 - 5 - size }, 3);
        hitAreas[1] = new Polygon(new int[] { 5, 5 + size, 5 + size }, new int[] { (rendererHeight / 2) + 0, (rendererHeight / 2) + 0 - size, (rendererHeight / 2) + 0 + size }, 3);
        hitAreas[2] = new Polygon(new int[] { rendererWidth - 1 - 5, rendererWidth - 1 - 5 - size, rendererWidth - 1 - 5 - size }, new int[] { (rendererHeight / 2) + 0, (rendererHeight / 2) + 0 - size, (rendererHeight / 2) + 0 + size }, 3);
    }

    private void initFirstPage()  {
        // The flag makes the first-page layout run only once, even if load is called again on the
        // same level.
        if (initialized)
            return;
        initialized = true;
        
        Page firstPage = getOrCreatePage(0);
        Outcome res = new Outcome();
        // The first layout's result is copied into viewer.active. Only when it fails is the second
        // layout attempted, reusing the same Outcome.
        firstPage.layout(13, res);
        viewer.active = res.result;
        if (!res.result) {
            firstPage.layout(19, res);
        }
    }
    
    /**
     * Get or create a page by its index
     */
    public Page getOrCreatePage(int pageIndex)  {
        // Page 0 is also recorded as defaultPage when it is first created; a repeated index
        // returns the stored instance unchanged.
        Integer key = new Integer(pageIndex);
        if (pages.containsKey(key)) {
            return (Page) pages.get(key);
        }
        
        Page page = new Page(viewer, this, pageIndex);
        pages.put(key, page);

        // Set as defaultPage if it's page 0
        if (pageIndex == 0) {
            defaultPage = page;
        }
        
        return page;
    }
    
    /**
     * Find a page by its displayed name (title)
     */
    public Page findPageByName(String pageName)  {
        if (pageName == null) return null;
        
        // Search through all pages for matching title
        Enumeration en = pages.elements();
        while (en.hasMoreElements()) {
            Page page = (Page) en.nextElement();
            if (page.getTitle() != null && page.getTitle().equals(pageName)) {
                return page;
            }
        }
        return null;
    }

    public boolean load(String indexName)  {
        // A failed parse returns before the level is registered or any page is laid out.
        if (!parseIndex(indexName)) {
            return false;
        }
        // The level is registered before children are built. createChildren calls load before
        // initChildren, so this runs before the child's own children are resolved.
        config.putLevel(indexName, this);
        initFirstPage();
        if (!viewer.isViewerActive()) {
            // With the viewer inactive, clearing every URL makes createChildren skip all four
            // slots.
            for (int k = 0; k < 4; k++) setUrl(null, k);
        }
        onLoaded();
        return true;
    }

    /**
     * Parse the index file: region attributes first, then the page sections
     */
    private boolean parseIndex(String indexUrl)  {
        BufferedReader br = null;
        try {
            URL url = ViewerUtil.resolveUrl(viewer, indexUrl);
            ConfigParser cp = new ConfigParser(url.toString());
            if (!cp.open()) {
                return false;
            }
            // Header keys are matched by substring in this fixed order, so a key containing two
            // attribute names goes to the first matching branch. A non-numeric arrow value makes
            // Integer.parseInt throw NumberFormatException, which is not caught here.
            while (cp.readNext()) {
                String key = cp.getKey();
                if (key.startsWith(decode("n} `")))
                    break;
                String val = cp.getValue();
                if (key.indexOf(decode("r}%`k")) >= 0) {
                    setLabel(val);
                } else if (key.indexOf(decode("ry!q")) >= 0) {
                    setUrl(val, 1);
                } else if (key.indexOf(decode("lu ms")) >= 0) {
                    setUrl(val, 2);
                } else if (key.indexOf(decode("kl")) >= 0) {
                    setUrl(val, 0);
                } else if (key.indexOf(decode("zs0k")) >= 0) {
                    setUrl(val, 3);
                } else if (key.indexOf(decode("\177n5jp}s+ju")) >= 0) {
                    setColor(val);
                } else if (key.indexOf(decode("\177n5jpmh>ib")) >= 0) {
                    setArrowStyle(Integer.parseInt(val, 10));
                } else if (key.indexOf(decode("\177n5jpmu=`")) >= 0) {
                    setArrowSize(Integer.parseInt(val, 10));
                } else if (key.indexOf(decode("js(iswl")) >= 0) {
                    setTooltip(val);
                }
            }
            // an index file without page sections gives no level
            if (cp.getKey() == null || !cp.getKey().startsWith(decode("n} `")))
                return false;
            // Each key in this loop is expected to hold a section prefix, a page number and a dot.
            // The number is read from index 4 up to the first dot, so a key of four prefix
            // characters, then 12, then a dot gives page 12. The section name is everything
            // through that dot.
            do
            { 
                String key = cp.getKey();
                int i = key.indexOf(".");
                int pageNum = Integer.parseInt(key.substring(4, i), 10);
                    String sectionName = key.substring(0, i+1);
                    
                    // Create/get the page
                    Page page = getOrCreatePage(pageNum);
                
                    page.parseAttributes(cp, sectionName, this);

                    int parent = page.getParentNumber();
                
                    // If page has a parent, link it
                    if (parent != -1) {
                        // If a parent index has not been seen yet, a placeholder page is created
                        // here and filled in when its own section is read.
                        Page parentPage = getOrCreatePage(parent);
                        parentPage.addChild(page);
                        page.setParent(parentPage);
                    }
            } while (cp.readNext());
            return true;
        } catch (IOException e) {
            // An I/O failure prints a message with the index URL and falls through to return
            // false.
            System.out.println(decode("]})khj<5`fz<")+indexUrl+"");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e2) {
                System.out.println(decode("]})khj<$ihmyglizy?"));
            }
        }
        return false;
    }
    
    private void setTooltip(String val) {
        // Store tooltip
        tooltip = val;
    }

    /**
     * any starts true and is only OR-ed, so the method returns true. The non-short-circuit | makes
     * both load and initChildren run for each new child.
     */
    private boolean createChildren()  {
        boolean any = true;
        for (int i = 0; i < 4; i++) {
            // Slots without a URL, and slots already filled, are left alone, so a second call only
            // fills the gaps.
            if ((getUrl(i) == null) || (getChild(i) != null))
                continue;
            Level r2;
        
            r2 = config.getLevel(getUrl(i));
            if (r2 == null) {
                r2 = new Level(viewer, config);
                any = any | r2.load(getUrl(i)) | r2.initChildren();
                // The new child's page 0 becomes both its root page and its default page, and is
                // created if the index did not define it.
                r2.setRootPage(r2.getOrCreatePage(0));
                // Set defaultPage to page 0
                r2.setDefaultPage(r2.getOrCreatePage(0));
            }
            setChild(r2, i);
        }
        return any;
    }
    
    
    /**
     * XORs each character with one of five fixed values chosen by its position modulo 5. Applying
     * it twice returns the input.
     */
    private static String decode(String s) {
    char[] chars=s.toCharArray();
    int n=chars.length;
    int i1=0;
    do {
    switch (i1%5) {
    case 0:
        chars[i1] = (char) (chars[i1] ^ 30);
        break;
    case 1:
        chars[i1] = (char) (chars[i1] ^ 28);
        break;
    case 2:
        chars[i1] = (char) (chars[i1] ^ 71);
        break;
    case 3:
        chars[i1] = (char) (chars[i1] ^ 5);
        break;
    default:
        chars[i1] = (char) (chars[i1] ^ 7);
        break;
    }
        i1++;
    } while (i1 < n);
    return new String(chars);
    }
    
}
