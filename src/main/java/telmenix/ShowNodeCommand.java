package telmenix;

class ShowNodeCommand
  implements Command
{
  private Region2 page;
  
  public ShowNodeCommand(Region2 paramRegion2)
  {
    this.page = paramRegion2;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getAnimator().render(this.page);
  }
}
