/*
 * When applied, sets the viewer animator's state to the stored mode value.
 */
package telmenix;

class SetZoomModeCommand
  implements Command
{
  private int mode;
  
  public SetZoomModeCommand(int paramInt)
  {
    this.mode = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getAnimator().setState(this.mode);
  }
}
