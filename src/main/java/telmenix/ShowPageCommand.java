/*
 * Queued command that clears the root level's selected arrow and renders the root page of the
 * child level at the stored index through the viewer's transition. An index outside 0 to 3 renders
 * nothing.
 */
package telmenix;

class ShowPageCommand
  implements Command
{
  private int arrow;
  
  public ShowPageCommand(int arrow)
  {
    this.arrow = arrow;
  }
  
  public void apply(TelmeNix viewer)
  {
    boolean abort = TileManager.cancelled;
    Level level = viewer.getScene().getRootLevel();
    level.setSelectedArrow(-1);
    int style = level.getArrowStyle();
    for (int j = 0; j < 4; j++)
    {
      if (j == this.arrow)
      {
        Page page = level.getChild(j).getRootPage();
        page.runShowActions();
        viewer.getTransition().render(page, style, j);
        if (!abort) {
          return;
        }
      }
      if (abort) {
        break;
      }
    }
  }
}
