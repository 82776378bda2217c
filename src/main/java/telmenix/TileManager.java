/*
 * Loads a tiled view from viewer parameters and keeps the loaded levels in a keyed table, along
 * with a root level, a current level and optional base and overlay pixel arrays. Call loadFrom or
 * load first: it reads the parameters, builds and loads the root level, loads the images, then
 * picks page 0 as both the current page and the root page. Bulk style setters, the tile lookup and
 * the corner-path search walk the level table or the tree of levels. They stop early when the
 * shared static cancelled flag is set.
 */
package telmenix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TileManager
{
    private Level rootLevel;
    private Level currentLevel;

    private String sourceUrl = null;
    private String label = "";
    private int backgroundColor = 0xFFFFFF;
    private int updateInterval = 1000;
    /**
     * Levels stored by putLevel under caller-chosen keys; findTile and the arrow setters walk its
     * values in Hashtable enumeration order, which is unspecified.
     */
    private Hashtable levels = new Hashtable (6);

    private boolean visible = true;

    private String baseImageName;
    private String overlayImageName;
    private int[] baseData = null;
    private int[] overlayData = null;

    private TelmeNix viewer;
    private String selectedKey;
    /**
     * Static, so one flag is shared by every instance; loops read it on each pass, while
     * splitAtCommonAncestor and collectPaths read it once on entry.
     */
    public static boolean cancelled = false;

    public TileManager(TelmeNix v) {
        this.viewer = v;
    }

    public final int getBackgroundColor() { return backgroundColor; }
    public final Level getRootLevel() { return rootLevel; }
    public final Level getLevel(Object Key) { return (Level) levels.get(Key); }

    // get the view overlay pixels
    public final int[] getOverlayData() {
        // Returns null while hidden, and also when the overlay was never loaded, for example
        // because the viewer was inactive.
        if(visible)
            return overlayData;
        else
            return null;
    } 

    // get the base pixels
    public final int[] getBaseData() {
        if(visible)
            return baseData;
        else
            return null;
    }  

    private final String getSourceUrl() { return sourceUrl; }
    private final Page getSelectedTile() {return findTile(selectedKey);}
    private final Level getCurrentLevel() { return currentLevel; }
    /**
     * Uses the current level, so calling this before a load throws NullPointerException.
     */
    public Page getCurrentTile(){return currentLevel.getOrCreatePage(0); }
    public final int getUpdateInterval() { return updateInterval; }

    public final void setRootLevel(Level level) {rootLevel = level;}
    
    public void setOverlayImageName(String imageName) 
    {
        // Reloads only when the name changes, so setting the same name again costs no image fetch;
        // passing null over a stored name clears it.
        if(overlayImageName == null || !overlayImageName.equals(imageName)){
           storeOverlayName(imageName);
           overlayData = null;
           reloadImages();
        }
    }

    public final void setCurrentLevel(Level l) {currentLevel = l;}
    private void storeBaseName(String imageName){baseImageName = imageName;}
    private void storeOverlayName(String imageName){overlayImageName = imageName;}

    public void setBaseImageName(String imageName) 
    {
        if(baseImageName == null || !baseImageName.equals(imageName)){
            storeBaseName(imageName);
            baseData = null;
            reloadImages();
         }
    }

    public void setVisible(boolean val) {visible = val;}

    private void reloadImages() 
    {
        // Clears both arrays, so changing only the base name also fetches the overlay again; with
        // an inactive viewer both stay null.
        baseData = null;
        overlayData = null;

        if(viewer.isViewerActive()) {
            if(baseImageName != null)
                baseData = new ImageSource(ViewerUtil.resolveUrl(viewer, baseImageName).toString()).getPixels(viewer);

            if(overlayImageName != null)
                overlayData = new ImageSource(ViewerUtil.resolveUrl(viewer, overlayImageName).toString()).getPixels(viewer);
        }
    }

    public final void setSelectedKey(String k) {selectedKey = k;}
    private final void setSourceUrl(String url) { sourceUrl = url; }

    public void setArrowColor(String val) 
    {
        // Applies the value to each stored level in turn; if cancelled is set partway, the
        // remaining levels keep their old colour, and the other three arrow setters behave the
        // same way.
        for(Enumeration e = levels.elements(); e.hasMoreElements();) {
            ((Level)e.nextElement()).setColor(val);
            if(cancelled) break;
        }
    }

    public void setArrowThinColor(String val) 
    {
        for(Enumeration e = levels.elements(); e.hasMoreElements();) {
            ((Level)e.nextElement()).setShadowColor(val);
            if(cancelled) break;
        }
    }

    public void setArrowSize(int val) 
    {
        for(Enumeration e = levels.elements(); e.hasMoreElements();) {
            ((Level)e.nextElement()).setArrowSize(val);
            if(cancelled) break;
        }
    }

    private final void setBackgroundColor(int value) { backgroundColor = value; }
    private final void setLabel(String l) { label = l; }
    public final void setUpdateInterval(int v) {updateInterval = v;}

    public void setArrowStyle(int val) 
    {
        for(Enumeration e = levels.elements(); e.hasMoreElements();){
            ((Level)e.nextElement()).setArrowStyle(val);
            if(cancelled) break;
        }
    }

    public void putLevel(Object Key, Level Value) {levels.put(Key, Value);}

    // collects the ancestor chains of two pages, root first, and strips
    // their shared leading part
    public Vector[] splitAtCommonAncestor(Page page1, Page page2) 
    {
        // The flag is read once here, so a cancel raised during the walk does not change its
        // course.
        boolean _b = cancelled;
        var ancA = new Vector(10);
        var ancB = new Vector(10);
        var walkingPage = page1;
        Page topA,topB;

        // Inserting at index 0 while climbing parents leaves the chain root first, for example [R,
        // A, B] for page B under A under R.
        while (true) {
            if (walkingPage == null) {
                walkingPage = page2;
                break;
            }
            ancA.insertElementAt(walkingPage, 0);
            walkingPage = walkingPage.getParent();
            if(_b) break;
        }

        // Both pages must be non-null; an empty chain makes elementAt(0) throw
        // ArrayIndexOutOfBoundsException.
        while (true) {
            if (walkingPage == null) {
                topA = (Page)ancA.elementAt(0);
                break;
            }
            ancB.insertElementAt(walkingPage, 0);
            walkingPage = walkingPage.getParent();
            if(_b) {
                topA = walkingPage;
                break;
            }
        }

        topB = (Page)ancB.elementAt(0);
        if(_b)
            ancB.removeElementAt(0);
        else if(topA != topB) {
            ancA.removeElementAt(0);
            ancB.removeElementAt(0);
        }

        // Drops matching heads pairwise until the chains differ or one runs out: [R,A,B] and
        // [R,A,C] leave [B] and [C], and equal pages leave two empty vectors.
        while(!_b) {
            if(ancA.size() == 0)
                break;
            if(_b) continue;
            var sizeB = ancB.size();
            if(_b)break;
            if(sizeB == 0)
                break;
            topA = (Page)ancA.elementAt(0);
            topB = (Page)ancB.elementAt(0);
            if(_b);
            else if(topA == topB || _b) {
                ancA.removeElementAt(0);
                ancB.removeElementAt(0);
            }
            else break;
        }

        var rslt = new Vector[2];
        rslt[0] = ancA;
        rslt[1] = ancB;
        return rslt;
    }

    public Vector findPathsBetween(Level from, Level to) {
        // Starts the search with an empty path, an empty visited set and no best result; 45 is
        // recorded as the first path entry, ahead of the child indexes.
        return collectPaths(from, to, new Vector(), new Hashtable(), new Vector(), 45);
    }

    public Page findTile(String key){
        if(key == null)
            return null;
        // Returns the first page with that name, so on duplicate names which level wins depends on
        // enumeration order.
        for(Enumeration e = levels.elements(); e.hasMoreElements();) {
            var target = ((Level)e.nextElement()).findPageByName(key);
            if(target != null)
                return target;
         }

         return null;
     }

    public boolean load()
    {
        // null falls back to the configured source url
        return loadFrom(null);
    }

    public boolean loadFrom(String url)
    {
        Level rootLevel;
        // Runs first so a source url given as a parameter is in place before the null fallback
        // below.
        readParameters();

        if (url == null)
        url = getSourceUrl();

        // The local variable shadows the field; the setters below still point the current and root
        // fields at the new level even if loading then fails.
        rootLevel = new Level(viewer, this);
        setCurrentLevel(rootLevel);
        setRootLevel(rootLevel);

        // On failure the method returns before reloadImages and before any page is chosen.
        if (!rootLevel.load(url)) 
            return false;

        if (!rootLevel.initChildren())
            return false;

        reloadImages();
        rootLevel.setCurrentPage(rootLevel.getOrCreatePage(0));
        rootLevel.setRootPage(rootLevel.getOrCreatePage(0));

        // Evaluates the current level's label as a script in the viewer once the pages are set.
        ViewerUtil.evalScript(viewer, getCurrentLevel().getLabel());

        return true;
    }

    private void readParameters()
    {
        // Each parameter is set only when present, so absent ones keep the field defaults.
        if(viewer.getParameter(xorTransform("\021G\026>y")) != null)
            setSourceUrl(viewer.getParameter(xorTransform("\021G\026>y")));

        if(viewer.getParameter(xorTransform("\014@\0067d")) != null)
            setLabel(viewer.getParameter(xorTransform("\014@\0067d")));

        // a malformed colour or time leaves the default
        try {
            // Colour is parsed as hexadecimal, so "FF0000" gives 16711680; the interval below is
            // parsed in base 10.
            if(viewer.getParameter(xorTransform("\032N\0214m\027[")) != null)
                setBackgroundColor(Integer.valueOf(viewer.getParameter(xorTransform("\032N\0214m\027[")), 16).intValue());
        } catch (NumberFormatException e) {}

        try {
            if(viewer.getParameter(xorTransform("\002F\0356u\021D\027")) != null)
                setUpdateInterval(Integer.valueOf(viewer.getParameter(xorTransform("\002F\0356u\021D\027")), 10).intValue());
        } catch (NumberFormatException e) {}

        // The image setters reload images right away when the name changes, and loadFrom then
        // reloads them again.
        if(viewer.getParameter(xorTransform("\025H\0010h\025H\025>")) != null)
            setBaseImageName(viewer.getParameter(xorTransform("\025H\0010h\025H\025>")));

        if(viewer.getParameter(xorTransform("\025H\0010`\024Y\032:")) != null)
            setOverlayImageName(viewer.getParameter(xorTransform("\025H\0010`\024Y\032:")));

        if(viewer.getParameter(xorTransform("\013]\023)u\016@\027,")) != null) 
            setSelectedKey(viewer.getParameter(xorTransform("\013]\023)u\016@\027,")));
    }

    public int[] readSelectedTilePixels() {
        var currentArray = (int[])null;

        // getSelectedTile searches every level again on each call here.
        if(getSelectedTile() != null) {
            // Makes the selected page's own level the root before choosing it as the default page;
            // show actions run before hover actions.
            setRootLevel(getSelectedTile().getContainer());
            getRootLevel().getRootPage().getImagePixels();

            getRootLevel().setDefaultPage(getSelectedTile());
            currentArray = getSelectedTile().getImagePixels();
            getSelectedTile().runShowActions();
            getSelectedTile().runHoverActions();
        } else {
            // Without a selection, page 0 of the current level becomes the root page.
            getRootLevel().setRootPage(getCurrentTile());
            currentArray = getCurrentTile().getImagePixels();

            getCurrentTile().runShowActions();
            getCurrentTile().runHoverActions();
        }

        return currentArray;
    }

    // depth-first search over the four children of each level for the
    // shortest corner path from findItem to compItem
    private Vector collectPaths(Level findItem, Level compItem, Vector currPath, Hashtable touchedItems, Vector results, int corner){
        boolean B = cancelled;
        // Each call copies the path and visited set, so sibling branches never see each other's
        // steps; the visited set blocks only cycles along the current path.
        var clone = (Vector)currPath.clone();
        var clonedList =(Hashtable)touchedItems.clone();

        if(B)
            return clone;
        else {
            // The entry records which child index led here, so a target two levels down is reached
            // as [45, i, j].
            clone.addElement(new Integer(corner));
            // A missing child or one already on this path returns the best result so far, through
            // the final return.
            if(findItem == null||clonedList.contains(findItem));
            else {
                if(B);
                else {
                    if(findItem == compItem) {
                        var pathSize = clone.size();
                        var bestSize = results.size();

                        if(B);
                        else {
                            // A longer path loses to a non-empty best; an equal or shorter one, or
                            // the first path found, replaces it, so [45,2] beats [45,0,3].
                            if(pathSize > bestSize) {
                                if(B)return results;
                                if(results.size() != 0)
                                    return results;
                            }
                            if(B) {
                                clone.elements();
                                return clone;
                            }
                            pathSize = clone.size();
                            bestSize = results.size();
                        }
                        
                        if(pathSize >= bestSize) {
                            if(B); 
                            else results.elements();
                            return clone;
                        }
                        else{
                             results = clone;
                             if(B)
                                 results.elements();
                                 
                             return clone;
                        }
                    }
                    // Keys and values are the same level, which is why contains, a value check,
                    // works as a membership test.
                    clonedList.put(findItem, findItem);
                }

                // Threads the best result through all four children so later branches compare
                // against it.
                for(int i = 0; i < 4; i++) {
                    results = collectPaths(findItem.getChild(i), compItem, clone, clonedList, results, i);
                    if(B)break;
                }

                return results;
            }
        }
        return results;
    }

    /**
     * XORs each character with a key that repeats every five positions, so applying it twice gives
     * the input back; an empty string throws ArrayIndexOutOfBoundsException because the do-while
     * touches index 0 first.
     */
    private static String xorTransform(String s) {
        char[] values = s.toCharArray();
        int l = values.length;
        int i = 0;
        
        do {
            values[i] = (char)((int)values[i] ^ ((i%5 == 0)?120:
                                   (i%5 == 1)?41:
                                   (i%5 == 2)?114:
                                   (i%5 == 3)?91:1));
            i = i + 1;
        } while(i < l);

        return new String(values);
    }
}
