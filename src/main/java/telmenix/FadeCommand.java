/*
 * Finds the page with the stored tag and, if one exists, fades to it through the level transition;
 * an unknown tag does nothing.
 */
package telmenix;

class FadeCommand
  implements Command
{
  private String tag;
  
  public FadeCommand(String paramString)
  {
    this.tag = paramString;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    Page localRegion2 = paramTelmeNix.getScene().findTile(this.tag);
    if (localRegion2 != null) {
      paramTelmeNix.getTransition().render(localRegion2, 1, 0);
    }
  }
}
