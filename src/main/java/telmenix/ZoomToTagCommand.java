/*
 * Resolves the tag to a page, then drives the zoom renderer directly. Whole-level moves go through
 * ShowPageCommand, and the zooms within a level follow the two lists from splitAtCommonAncestor. A
 * tag with no page, or a level with no path to it, leaves the view as it is.
 */
package telmenix;

import java.util.Vector;

// Zooms out to the common ancestor, through the arrows to another level, then in to the tagged page
class ZoomToTagCommand
  implements Command
{
  private String tag;
  
  public ZoomToTagCommand(String paramString)
  {
    this.tag = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    TileManager localTileManager = paramTelmeNix.getScene();
    ZoomRenderer localZoomRenderer = paramTelmeNix.getAnimator();
    Page localRegion2 = localTileManager.findTile(this.tag);
    if (localRegion2 == null) {
      return;
    }
    // The path starts at the current root level and its first entry is not an arrow (a to b gives
    // [45, 2]), so the arrow loop below begins at index 1.
    Vector localVector = localTileManager.findPathsBetween(localTileManager.getRootLevel(), localRegion2.getContainer());
    if (localVector.isEmpty()) {
      return;
    }
    if (localVector.size() > 1)
    {
      // Zooms out one page at a time until the current page has no parent, before following each
      // arrow index of the path.
      while (localTileManager.getRootLevel().getDefaultPage().getParent() != null) {
        localZoomRenderer.zoomFrame();
      }
      for (int i = 1; i < localVector.size(); i++) {
        new ShowPageCommand(((Integer)localVector.elementAt(i)).intValue()).apply(paramTelmeNix);
      }
    }
    // The split says how many times to zoom out and which pages to zoom into, in order; from a3 to
    // a2 it gives [a1, a3] and [a2], so two zooms out and then one in.
    Vector[] arrayOfVector = localTileManager.splitAtCommonAncestor(localTileManager.getRootLevel().getDefaultPage(), localRegion2);
    for (int j = 0; j < arrayOfVector[0].size(); j++) {
      localZoomRenderer.zoomFrame();
    }
    for (int k = 0; k < arrayOfVector[1].size(); k++) {
      localZoomRenderer.render((Page)arrayOfVector[1].elementAt(k));
    }
  }
}
