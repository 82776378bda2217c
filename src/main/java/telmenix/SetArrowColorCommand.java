/*
 * Stores a colour string and, when applied on the viewer thread, passes it to the scene's arrow
 * colour.
 */
package telmenix;

class SetArrowColorCommand
  implements Command
{
  private String color;
  
  public SetArrowColorCommand(String paramString)
  {
    this.color = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setArrowColor(this.color);
  }
}
