package telmenix;

// Waits the double-click time after a press; a second press meanwhile is mouseDown's
class Dragger
  implements Runnable
{
  private TelmeNix viewer;
  private int x;
  private int y;
  
  public Dragger(TelmeNix paramTelmeNix)
  {
    this.viewer = paramTelmeNix;
  }
  
  public void press(int paramInt1, int paramInt2)
  {
    this.x = paramInt1;
    this.y = paramInt2;
  }
  
  public void run()
  {
    ViewerUtil.sleep(300);
    this.viewer.finishDrag(this.x, this.y, false);
  }
}
