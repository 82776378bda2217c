package telmenix;

// A page-script or mouse request, run on the viewer's own thread
interface Command
{
  public abstract void apply(TelmeNix paramTelmeNix);
}
