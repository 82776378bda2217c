/*
 * Runs an applet viewer in which public script calls become Command objects in a CommandQueue that
 * one loop thread drains and applies. The loop waits on the applet's monitor until enqueueCommand
 * notifies it, applies the batch, then re-selects under the mouse and redraws. Mouse input counts
 * only while the loop waits. Mouse moves pick an arrow or child page in selectAt, and presses
 * drive a Dragger thread whose end goes through finishDrag to queue navigation. The applet is also
 * its own ImageProducer, pushing int frames to the consumer behind offscreenImage and painting
 * that image.
 */
package telmenix;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.net.URL;

public class TelmeNix
  extends Applet
  implements Runnable, ImageProducer
{
  /**
   * Static, so every instance shares it; init sets it from what ViewerUtil.fetchState returns,
   * cast to URL.
   */
  public static URL baseUrl;
  private TileManager scene = null;
  private Renderer renderer;
  /**
   * Starts true and is cleared only inside waitForEvent, so handlers that test it do nothing
   * before the loop first waits or while commands are applied.
   */
  private boolean ignoreEvents = true;
  private Dragger dragger = null;
  private Thread dragThread = null;
  private int mouseX = 0;
  private int mouseY = 0;
  private boolean mouseInside = false;
  private boolean loaded = false;
  private Object data;
  /**
   * Defaults to the applet itself until ca replaces it.
   */
  private Object listener = this;
  /**
   * Read by isViewerActive; every script entry point below queues its command only while this is
   * true.
   */
  public boolean active = false;
  public Page rootNode;
  private Thread loopThread = null;
  private int width;
  private int height;
  private Image offscreenImage;
  private ImageConsumer consumer;
  private DirectColorModel colorModel;
  private ZoomRenderer animator;
  private LevelTransition transition;
  /**
   * True only while the loop thread sits in waitForEvent; enqueueCommand uses it to decide whether
   * to notify, and isDone reports it.
   */
  private boolean waiting = false;
  /**
   * Created at the start of run on the loop thread, so it exists only once that thread has begun.
   */
  private CommandQueue queue;
  public static int instanceCounter;
  
  public final Object getData()
  {
    return this.data;
  }
  
  public final Renderer getRenderer()
  {
    return this.renderer;
  }
  
  public final Object getListener()
  {
    return this.listener;
  }
  
  public final LevelTransition getTransition()
  {
    return this.transition;
  }
  
  public final ZoomRenderer getAnimator()
  {
    return this.animator;
  }
  
  public final TileManager getScene()
  {
    return this.scene;
  }
  
  public final boolean isViewerActive()
  {
    return this.active;
  }
  
  public final boolean isLoaded()
  {
    return this.loaded;
  }
  
  public final boolean isMouseInside()
  {
    return this.mouseInside;
  }
  
  private final boolean isWaiting()
  {
    return this.waiting;
  }
  
  private final void allowInput()
  {
    this.ignoreEvents = false;
  }
  
  private final void blockInput()
  {
    this.ignoreEvents = true;
  }
  
  public final void sdb(Object paramObject)
  {
    this.data = paramObject;
  }
  
  private final void markLoaded()
  {
    this.loaded = true;
  }
  
  private final void setMouseInside(boolean paramBoolean)
  {
    this.mouseInside = paramBoolean;
  }
  
  private final void setWaiting(boolean paramBoolean)
  {
    this.waiting = paramBoolean;
  }
  
  /**
   * Like every script entry point below, this only queues a command while active is true and
   * returns at once. The loop thread applies the command later, after waking in waitForEvent.
   */
  public void setMaskAlpha(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetMaskAlphaCommand(paramString));
    }
  }
  
  public void setMaskImage(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetMaskImageCommand(paramString));
    }
  }
  
  public void disableMasks()
  {
    if (isViewerActive()) {
      enqueueCommand(new MaskToggleCommand(false));
    }
  }
  
  public void enableMasks()
  {
    if (isViewerActive()) {
      enqueueCommand(new MaskToggleCommand(true));
    }
  }
  
  /**
   * Needs renderer to exist because it hands the scene to renderer.setModel. start builds the
   * renderer before the loop thread reaches this through initScene.
   */
  public final void setScene(TileManager paramTileManager)
  {
    this.scene = paramTileManager;
    this.renderer.setModel(paramTileManager);
  }
  
  public void setPixels(int[] paramArrayOfInt)
  {
    deliverPixels(paramArrayOfInt);
  }
  
  /**
   * Reads the applet size once; width and height then fix the size of every pixel frame and of the
   * consumer image.
   */
  public void init()
  {
    printBanner();
    Dimension localDimension = size();
    this.width = localDimension.width;
    this.height = localDimension.height;
    // 32-bit pixels with red in 0xFF0000, green in 0x00FF00, blue in 0x0000FF and an alpha mask of
    // 0, so each int is read as opaque 0xRRGGBB.
    this.colorModel = new DirectColorModel(32, 16711680, 65280, 255, 0);
    // Passing the applet as producer makes the toolkit call startProduction, and so addConsumer,
    // when the image is drawn; that is how consumer gets set.
    this.offscreenImage = Toolkit.getDefaultToolkit().createImage(this);
    this.dragger = new Dragger(this);
    // Logs a fixed label followed by the fetched state; the next line calls fetchState again and
    // keeps the result as baseUrl.
    System.out.println(String.valueOf(String.valueOf(decodeString("\02138\012^02/_Q4/>E\023"))) + String.valueOf(String.valueOf(ViewerUtil.fetchState(this))));
    baseUrl = (URL)ViewerUtil.fetchState(this);
  }
  
  /**
   * Resets input and mouse state on every start and keeps a renderer built by an earlier start. It
   * rebuilds animator and transition, and launches the loop thread only when none is running.
   */
  public void start()
  {
    this.ignoreEvents = true;
    this.mouseX = 0;
    this.mouseY = 0;
    this.mouseInside = false;
    this.loaded = false;
    if (this.renderer == null) {
      this.renderer = new Renderer(this, this.width, this.height);
    }
    ViewerUtil.invokeViewerMethod(this);
    this.animator = new ZoomRenderer(this);
    this.transition = new LevelTransition(this);
    if (this.loopThread == null)
    {
      this.loopThread = new Thread(this);
      this.loopThread.start();
    }
  }
  
  /**
   * Clearing the field lets the next start launch a fresh thread, whose run rebuilds the queue and
   * reloads the scene.
   */
  public void stop()
  {
    if (this.loopThread != null)
    {
      this.loopThread.stop();
      this.loopThread = null;
    }
  }
  
  public void destroy() {}
  
  /**
   * Synchronized on the applet, the monitor waitForEvent waits on. Notify is sent only while the
   * loop waits. Otherwise the running pumpCommands or the next waitForEvent, which skips waiting
   * on a non-empty queue, picks the command up.
   */
  private synchronized void enqueueCommand(Command paramCommand)
  {
    this.queue.add(paramCommand);
    if (isWaiting()) {
      notify();
    }
  }
  
  /**
   * Builds the queue, renders once, loads the scene and applies commands queued during loading
   * before reading pixels. If the scene load or the pixel read fails, the thread ends before
   * markLoaded and ignoreEvents stays true, so mouse handling stays inert.
   */
  public void run()
  {
    this.queue = new CommandQueue();
    initRenderer();
    if (!initScene()) {
      return;
    }
    pumpCommands();
    if (!loadImageData()) {
      return;
    }
    refreshRenderer();
    markLoaded();
    while (true)
    {
      waitForEvent();
      pumpCommands();
      // Shape 2 is a default here; selectAt then settles on 2 or 0 from what lies under the last
      // mouse position.
      this.renderer.setCursorShape(2);
      repaintAtMouse();
      this.renderer.enableDrawing();
      refreshRenderer();
      System.gc();
    }
  }
  
  /**
   * Applies commands in queue order until the queue is empty. The cancelled test comes after
   * apply, so while TileManager.cancelled is true each call applies at most one command and leaves
   * the rest queued.
   */
  private void pumpCommands()
  {
    do
    {
      if (this.queue.isEmpty()) {
        break;
      }
      Command localCommand = this.queue.next();
      localCommand.apply(this);
    } while (!TileManager.cancelled);
  }
  
  /**
   * Prints a startup banner to standard output: a title built from three decoded pieces, a dashed
   * rule, two text lines, a labelled line ending in the same text openLink uses, the rule again
   * and a closing line.
   */
  private void printBanner()
  {
    boolean bool = TileManager.cancelled;
    String str = "";
    // str is still empty here, so appending it adds nothing to the title.
    str = new StringBuffer(decodeString("\00197\022V\0335#")).append(str).append(decodeString("u&4\020^u*2\032D0.")).append(decodeString("umuO")).toString();
    // underline as long as the title line
    StringBuffer localStringBuffer1 = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++)
    {
      localStringBuffer1.append('-');
      // While TileManager.cancelled is true the rule stops after one dash.
      if (bool) {
        break;
      }
    }
    String str1 = localStringBuffer1.toString();
    System.out.println(str);
    System.out.println(str1);
    System.out.println(decodeString("\02602\034Xu={\015V254\021\023!3{\005\\:1{\026]!3{\026G{"));
    System.out.println(decodeString("\02602\034Xu>>\014Z19{\013[0|)\032T<35\014\023:.{\033\\ >7\032\036602\034Xu(4_I:36_\\ (u"));
    String str2 = decodeString("=(/\017\011zs,\010D{(>\023^022\007\035636P");
    System.out.println(decodeString("\03536\032\023%=<\032\011u").concat(str2));
    System.out.println(str1);
    System.out.println(decodeString("\0313:\033Z;;uQ\035"));
  }
  
  private void initRenderer()
  {
    this.renderer.render();
  }
  
  /**
   * Returns false when the scene yields no pixel array for the selected tile; otherwise the array
   * becomes the renderer's original image.
   */
  private boolean loadImageData()
  {
    boolean bool = false;
    int[] localObject = getScene().readSelectedTilePixels();
    if (localObject != null)
    {
      this.renderer.setOriginal(localObject);
      bool = true;
    }
    return bool;
  }
  
  /**
   * Installs the new scene even when load fails, so the renderer has a model either way; only the
   * load result decides whether run goes on.
   */
  private boolean initScene()
  {
    TileManager localTileManager = new TileManager(this);
    boolean bool = localTileManager.load();
    setScene(localTileManager);
    return bool;
  }
  
  private void refreshRenderer()
  {
    this.renderer.updateOutput();
    this.renderer.redraw();
  }
  
  private void waitForEvent()
  {
    // This is the only place input is accepted. waiting is set before blocking so that
    // enqueueCommand knows to notify.
    allowInput();
    setWaiting(true);
    this.renderer.setActive(false);
    synchronized (this)
    {
      try
      {
        // Testing the queue before each wait means a command added before the lock was taken is
        // not missed, and a spurious wake-up just waits again. An exception from wait ends the
        // wait even with an empty queue, and pumpCommands then finds nothing.
        while (this.queue.isEmpty()) {
          wait();
        }
      }
      catch (Exception localException) {}
    }
    // Input is blocked again and the cursor set to shape 1 while the woken loop applies commands.
    blockInput();
    setWaiting(false);
    this.renderer.disableDrawing();
    this.renderer.setActive(true);
    this.renderer.setCursorShape(1);
  }
  
  public boolean mouseEnter(Event paramEvent, int paramInt1, int paramInt2)
  {
    // The inside flag is recorded even while events are ignored, so it is current when input
    // resumes; the redraw happens only once loading is done.
    setMouseInside(true);
    if (this.ignoreEvents) {
      return true;
    }
    if (!this.loaded) {
      return true;
    }
    refreshRenderer();
    return true;
  }
  
  public boolean mouseExit(Event paramEvent, int paramInt1, int paramInt2)
  {
    setMouseInside(false);
    if (this.ignoreEvents) {
      return true;
    }
    if (!this.loaded) {
      return true;
    }
    refreshRenderer();
    return true;
  }
  
  public boolean mouseMove(Event paramEvent, int paramInt1, int paramInt2)
  {
    setMouseInside(true);
    // Coordinates are stored before the ignore test, so repaintAtMouse after each batch uses the
    // newest position even if moves came while input was blocked.
    this.mouseX = paramInt1;
    this.mouseY = paramInt2;
    if (this.ignoreEvents) {
      return true;
    }
    if (!this.loaded) {
      return true;
    }
    selectAt(paramInt1, paramInt2);
    return true;
  }
  
  public boolean mouseDown(Event paramEvent, int paramInt1, int paramInt2)
  {
    // Unlike the other handlers this does not test ignoreEvents. With TileManager.cancelled false,
    // a press without the meta modifier hands the point to the dragger and starts a drag thread if
    // none runs. A meta press just returns true, leaving the work to mouseUp.
    boolean bool = TileManager.cancelled;
    int i = paramEvent.modifiers & Event.META_MASK;
    if (!bool)
    {
      if (i == 0)
      {
        this.dragger.press(paramInt1, paramInt2);
        Thread localObject = this.dragThread;
        if (localObject == null)
        {
          this.dragThread = new Thread(this.dragger);
          this.dragThread.start();
          return true;
        }
        // a second press while the drag thread runs finishes the drag
        localObject.stop();
        // Passing true makes finishDrag reset the current page to the default instead of following
        // the page under the point.
        finishDrag(paramInt1, paramInt2, true);
        return true;
      }
      i = 1;
    }
    return (i & 0x1) != 0;
  }
  
  public boolean mouseUp(Event paramEvent, int paramInt1, int paramInt2)
  {
    if (this.ignoreEvents) {
      return true;
    }
    // AWT reports a right-button release with META_MASK; such a release opens a ZoomPopupMenu at
    // the release point, and other releases do nothing here.
    if ((paramEvent.modifiers & Event.META_MASK) != 0)
    {
      ZoomPopupMenu localZoomPopupMenu = new ZoomPopupMenu(this);
      localZoomPopupMenu.showAt(paramInt1, paramInt2);
    }
    return true;
  }
  
  public void openLink()
  {
    // Shows the same decoded text that printBanner prints after its label, with an empty string as
    // the last argument.
    ViewerUtil.showDocument(this, decodeString("=(/\017\011zs,\010D{(>\023^022\007\035636P"), "");
  }
  
  public void navigateForward()
  {
    // Queues a refresh only when the root level's default page has a parent; otherwise nothing
    // happens.
    Page localRegion = this.scene.getRootLevel().getDefaultPage();
    if (localRegion.getParent() != null) {
      enqueueCommand(new RefreshCommand());
    }
  }
  
  public void finishDrag(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    // Cleared before the ignore and loaded tests, so a drag ending while input is blocked still
    // frees the slot for the next press.
    this.dragThread = null;
    if (this.ignoreEvents) {
      return;
    }
    if (!this.loaded) {
      return;
    }
    // After re-selecting at this point, exactly one action is chosen in this order: show the
    // selected arrow's page; do nothing if no page is current; on a reset, make the default page
    // current and refresh if it has a parent; run the root node's show actions; show a non-default
    // current page; or refresh when the default page has a parent. Example: releasing inside arrow
    // 2's hit area makes selectAt select 2, so ShowPageCommand(2) is queued.
    selectAt(paramInt1, paramInt2);
    Level localRegion1 = this.scene.getRootLevel();
    int i = localRegion1.getSelectedArrow();
    if (i != -1)
    {
      enqueueCommand(new ShowPageCommand(i));
      return;
    }
    Page localRegion2 = localRegion1.getCurrentPage();
    if (localRegion2 == null) {
      return;
    }
    if (paramBoolean)
    {
      localRegion1.setCurrentPage(localRegion1.getDefaultPage());
      if (localRegion1.getCurrentPage().getParent() == null) {
        return;
      }
      enqueueCommand(new RefreshCommand());
      return;
    }
    // The root node is handled immediately in the caller's thread rather than through the queue.
    if (localRegion2 == this.rootNode)
    {
      this.rootNode.runShowActions();
      return;
    }
    Page localRegion3 = localRegion1.getDefaultPage();
    if (localRegion2 != localRegion3)
    {
      enqueueCommand(new ShowNodeCommand(localRegion2));
      return;
    }
    if (localRegion1.getCurrentPage().getParent() != null) {
      enqueueCommand(new RefreshCommand());
    }
  }
  
  private final void repaintAtMouse()
  {
    selectAt(this.mouseX, this.mouseY);
  }
  
  private void selectAt(int paramInt1, int paramInt2)
  {
    // Does nothing until loaded. Arrow hit areas are tested only while the default page has no
    // parent. The first of the four whose polygon contains the point and whose URL is set wins;
    // otherwise the selection becomes -1.
    if (!this.loaded) {
      return;
    }
    Level localRegion1 = this.scene.getRootLevel();
    int j = localRegion1.getSelectedArrow();
    Page localRegion2 = localRegion1.getDefaultPage();
    int i = 0;
    if (localRegion2.getParent() == null) {
      // test the four hit areas
      for (int k = 0; k < 4; k++)
      {
        Polygon localPolygon = localRegion1.getHitArea(k);
        if ((localPolygon != null) && (localRegion1.getHitArea(k).contains(paramInt1, paramInt2)) && (localRegion1.getUrl(k) != null))
        {
          localRegion1.setSelectedArrow(k);
          i = 1;
          break;
        }
      }
    }
    if (i == 0) {
      localRegion1.setSelectedArrow(-1);
    }
    // This compares the current page from before this move: with no arrow selected and the default
    // page current, the cursor becomes shape 2, else 0.
    if ((localRegion1.getSelectedArrow() == -1) && (localRegion1.getCurrentPage() == localRegion2)) {
      this.renderer.setCursorShape(2);
    } else {
      this.renderer.setCursorShape(0);
    }
    Page localRegion5 = localRegion2.findChildAt(paramInt1, paramInt2);
    Page localRegion6 = localRegion1.getCurrentPage();
    localRegion1.setCurrentPage(localRegion5);
    // Example: moving within the same child while the arrow stays -1 returns here, so hover
    // actions and a redraw do not fire on every pixel moved.
    if ((localRegion5 == localRegion6) && (localRegion1.getSelectedArrow() == j)) {
      return;
    }
    localRegion5.runHoverActions();
    refreshRenderer();
  }
  
  public void ca(Object paramObject)
  {
    this.listener = paramObject;
  }
  
  public void ga(Object paramObject)
  {
    // Only a null argument has an effect, hiding the renderer's borders; any other value is
    // ignored.
    if (paramObject == null) {
      this.renderer.hideBorders();
    }
  }
  
  public int isDone()
  {
    // Returns 1 when the viewer is inactive or its loop is idle in waitForEvent, and 0 while it is
    // active and busy, so callers can poll it.
    if (isViewerActive())
    {
      int i = isWaiting() ? 1 : 0;
      return i;
    }
    return 1;
  }
  
  public void fadeToTag(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new FadeCommand(paramString));
    }
  }
  
  public void loadParameters(String paramString, int paramInt)
  {
    // Queues a ZoomCommand with the string and one int; the overload below passes two ints.
    if (isViewerActive()) {
      enqueueCommand(new ZoomCommand(paramString, paramInt));
    }
  }
  
  public void loadParameters(String paramString, int paramInt1, int paramInt2)
  {
    if (isViewerActive()) {
      enqueueCommand(new ZoomCommand(paramString, paramInt1, paramInt2));
    }
  }
  
  public void setArrowColor(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetArrowColorCommand(paramString));
    }
  }
  
  public void setArrowThinColor(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetArrowThinColorCommand(paramString));
    }
  }
  
  public void setArrowSize(int paramInt)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetArrowSizeCommand(paramInt));
    }
  }
  
  public void setZoomMode(int paramInt)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetZoomModeCommand(paramInt));
    }
  }
  
  /**
   * This int overload is separate from Object.wait(long). It queues a WaitCommand and returns at
   * once, while the no-argument wait() in waitForEvent still blocks on the monitor.
   */
  public void wait(int paramInt)
  {
    if (isViewerActive()) {
      enqueueCommand(new WaitCommand(paramInt));
    }
  }
  
  public void zoomToTag(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new ZoomToTagCommand(paramString));
    }
  }
  
  public void setZoomTime(int paramInt)
  {
    // Values below 1 are raised to 1 first, so setZoomTime(0) or setZoomTime(-5) queues a time of
    // 1 when active.
    if (paramInt < 1) {
      paramInt = 1;
    }
    if (isViewerActive()) {
      enqueueCommand(new SetZoomTimeCommand(paramInt));
    }
  }
  
  public void setArrowStyle(int paramInt)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetArrowStyleCommand(paramInt));
    }
  }
  
  public void setStartView(String paramString)
  {
    if (isViewerActive()) {
      enqueueCommand(new SetStartViewCommand(paramString));
    }
  }
  
  public synchronized void deliverPixels(Object paramObject)
  {
    // Expects an int[] of width*height pixels, row by row with a scan width of width, in
    // colorModel's 0xRRGGBB layout; null is ignored. Synchronized with addConsumer, so the
    // consumer cannot change mid-frame.
    if (paramObject == null) {
      return;
    }
    if (this.consumer != null)
    {
      this.consumer.setPixels(0, 0, this.width, this.height, this.colorModel, (int[])paramObject, 0, this.width);
      // The frame is reported finished as a single frame so the consumer image takes it whole;
      // with no consumer yet, only the existing image is repainted below.
      this.consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
    }
    paintBuffer();
  }
  
  public void update(Graphics paramGraphics)
  {
    // Overridden to skip the default clear before paint, drawing the buffer straight over the last
    // frame.
    paintBuffer();
  }
  
  public void paint(Graphics paramGraphics)
  {
    paintBuffer();
  }
  
  private synchronized void paintBuffer()
  {
    // Uses a fresh Graphics from getGraphics rather than the one passed to paint or update, and
    // disposes it after; getGraphics gives null when the applet is not displayable.
    Graphics localGraphics = getGraphics();
    if (localGraphics == null) {
      return;
    }
    if (this.offscreenImage != null) {
      localGraphics.drawImage(this.offscreenImage, 0, 0, this.width, this.height, null);
    }
    localGraphics.dispose();
  }
  
  public synchronized void addConsumer(ImageConsumer paramImageConsumer)
  {
    // Keeps one consumer, replacing any earlier one. It gives that consumer the size, delivery
    // hints and color model before any pixels; the hints promise whole top-down frames in one
    // pass.
    this.consumer = paramImageConsumer;
    this.consumer.setDimensions(this.width, this.height);
    this.consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    this.consumer.setColorModel(this.colorModel);
  }
  
  public synchronized boolean isConsumer(ImageConsumer paramImageConsumer)
  {
    return true;
  }
  
  /**
   * Leaves the stored consumer in place.
   */
  public synchronized void removeConsumer(ImageConsumer paramImageConsumer) {}
  
  public void startProduction(ImageConsumer paramImageConsumer)
  {
    // Only registers the consumer; pixels reach it on the next deliverPixels call.
    addConsumer(paramImageConsumer);
  }
  
  public void requestTopDownLeftRightResend(ImageConsumer paramImageConsumer) {}
  
  // XOR-decodes an encoded string literal with a five-value key
  private static String decodeString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int m = arrayOfChar.length;
    int i = m > 1 ? 1 : 0;
    // The flag i lets the first pass run for a one-character string: with length 1 it starts
    // false, that character is decoded, then it becomes true and j < m ends the loop.
    for (int j = 0; (i == 0) || (j < m); j++)
    {
      // Each character is XORed with one of five constants picked by its position mod 5, so
      // positions 0, 5 and 10 share one, and position 7 uses the third.
      arrayOfChar[j] = ((char)(arrayOfChar[j] ^ (j % 5 == 0 ? 0x55 : j % 5 == 1 ? 92 : j % 5 == 2 ? 91 : j % 5 == 3 ? 127 : 51)));
      i = m != 0 ? 1 : 0;
    }
    return new String(arrayOfChar);
  }
}
