package telmenix;

// Loads the data of an image source in a background thread
public class DataLoader implements Runnable
{
  
  // External references
  private ImageSource source;
  private Renderer renderer;
  private Thread thread = null;
  private volatile boolean loading;
  private String path;
  private byte[] data;

  public final boolean isLoading() {
    return loading;
  }

  public void start()
  {
 
    if(thread == null)
    {
      thread = new Thread(this);
      thread.start();
    }
  }

  // Constructor
  public DataLoader(ImageSource source, Renderer zoomRenderer)
  {
    
    // Store a pointer to the source of the image data and the renderer
	this.source = source;
	renderer = zoomRenderer;
    
    // The loading process starts instantaneously
    loading = true;
    
  } // DataLoader()

  // Called from start() -- runs in a separate thread
  public synchronized void run() {
    boolean stop;

    ImageLoader imgDataLoader = new ImageLoader(source.getName(), renderer);
   
    if(source.getName().endsWith(decryptString("rj\013\000")))
      stop = true;
    else
      stop = false;
    data=imgDataLoader.getData(stop);
    source.setData(data);

    // Loading has finished
    loading = false;
    
  } // run()
  
  private static String decryptString(String string)
  {
    
    char[] array = string.toCharArray();
    int i = 0;
    do {
        array[i] ^= (char) (((i % 5 == 0) ? '\\' : 0) ^
            ((i % 5 == 1) ? 0x1e : 0) ^
            ((i % 5 == 2) ? 's' : 0) ^
            ((i % 5 == 3) ? 't' : 0) ^
            ((i % 5 == 4) ? 0x2b : 0));
        i++;
    } while (i < array.length);

    return new String(array);
    
  } // decryptString()
  
} // class DataLoader
