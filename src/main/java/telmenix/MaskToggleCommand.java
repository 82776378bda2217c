/*
 * Shows or hides the viewer's scene when this queued command is applied.
 */
package telmenix;

class MaskToggleCommand
  implements Command
{
  private boolean visible;
  
  public MaskToggleCommand(boolean paramBoolean)
  {
    this.visible = paramBoolean;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setVisible(this.visible);
  }
}
