package telmenix;

import java.util.Vector;

// First in, first out, between the page-script thread and the viewer thread
class CommandQueue
{
  private Vector commands = new Vector(10);
  
  public synchronized void add(Command paramCommand)
  {
    this.commands.addElement(paramCommand);
  }
  
  public synchronized boolean isEmpty()
  {
    return this.commands.isEmpty();
  }
  
  public synchronized Command next()
  {
    Command localCommand = (Command)this.commands.elementAt(0);
    this.commands.removeElementAt(0);
    return localCommand;
  }
}
