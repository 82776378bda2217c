/*
 * Stores an arrow size and, when applied on the viewer thread, passes it to the scene.
 */
package telmenix;

class SetArrowSizeCommand
  implements Command
{
  private int size;
  
  public SetArrowSizeCommand(int paramInt)
  {
    this.size = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    paramTelmeNix.getScene().setArrowSize(this.size);
  }
}
