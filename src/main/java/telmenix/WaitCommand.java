/*
 * When applied, hands the stored time to ViewerUtil.sleep on the applying thread.
 */
package telmenix;

class WaitCommand
  implements Command
{
  private int time;
  
  public WaitCommand(int paramInt)
  {
    this.time = paramInt;
  }
  
  public void apply(TelmeNix paramTelmeNix)
  {
    ViewerUtil.sleep(this.time);
  }
}
