/*
 * Queued command that, when applied, passes its stored image name to the scene's overlay-image
 * setter.
 */
package telmenix;

class SetMaskAlphaCommand
  implements Command
{
  private String imageName;
  
  public SetMaskAlphaCommand(String paramString)
  {
    this.imageName = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setOverlayImageName(this.imageName);
  }
}
