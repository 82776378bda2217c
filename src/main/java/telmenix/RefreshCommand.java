package telmenix;

// Zooms out to the parent page
class RefreshCommand
  implements Command
{
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getAnimator().zoomFrame();
  }
}
