/*
 * Stores a colour string and sets the scene's thin arrow colour, which a level reads back as its
 * shadow colour.
 */
package telmenix;

class SetArrowThinColorCommand
  implements Command
{
  private String color;
  
  public SetArrowThinColorCommand(String paramString)
  {
    this.color = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setArrowThinColor(this.color);
  }
}
