/*
 * Queued command that stores an arrow style and, when applied, passes it to the viewer's scene.
 */
package telmenix;

class SetArrowStyleCommand
  implements Command
{
  private int style;
  
  public SetArrowStyleCommand(int paramInt)
  {
    this.style = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setArrowStyle(this.style);
  }
}
