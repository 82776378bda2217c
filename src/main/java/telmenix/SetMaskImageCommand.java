/*
 * Queued command that, when applied, hands its stored image name to the scene as the base image
 * name.
 */
package telmenix;

class SetMaskImageCommand
  implements Command
{
  private String imageName;
  
  public SetMaskImageCommand(String paramString)
  {
    this.imageName = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setBaseImageName(this.imageName);
  }
}
