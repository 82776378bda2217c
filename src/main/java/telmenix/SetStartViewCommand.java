/*
 * Queued command that, when applied, makes the stored tag the scene's selected key.
 */
package telmenix;

class SetStartViewCommand
  implements Command
{
  private String tag;
  
  public SetStartViewCommand(String paramString)
  {
    this.tag = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setSelectedKey(this.tag);
  }
}
