package telmenix;

class ShowPageCommand
  implements Command
{
  private int pageIndex;
  
  public ShowPageCommand(int paramInt)
  {
    this.pageIndex = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    boolean bool = TileManager.cancelled;
    Level localRegion = paramTelmeNix.getScene().getRootLevel();
    localRegion.setIndex(-1);
    int i = localRegion.getLineWidth();
    for (int j = 0; j < 4; j++)
    {
      if (j == this.pageIndex)
      {
        Page localRegion2 = localRegion.getChild(j).getRootPage();
        localRegion2.drawRegion();
        paramTelmeNix.getTransition().render(localRegion2, i, j);
        if (!bool) {
          return;
        }
      }
      if (bool) {
        break;
      }
    }
  }
}
