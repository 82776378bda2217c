/*
 * Holds one page and, when applied on the viewer thread, has the zoom renderer zoom in to it.
 */
package telmenix;

class ShowNodeCommand
  implements Command
{
  private Page page;
  
  public ShowNodeCommand(Page paramRegion2)
  {
    this.page = paramRegion2;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getAnimator().render(this.page);
  }
}
