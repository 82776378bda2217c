/*
 * When applied, passes the stored time to the scene as its update interval.
 */
package telmenix;

class SetZoomTimeCommand
  implements Command
{
  private int time;
  
  public SetZoomTimeCommand(int paramInt)
  {
    this.time = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setUpdateInterval(this.time);
  }
}
