/*
 * Shows loading progress on a Renderer from its own thread. run first waits 2.5 seconds and does
 * nothing more if progress has reached 1.0 by then. Otherwise it centres the view, zooms it to the
 * current ratio and redraws every 200 ms until setProgress gives 1.0, then turns centring off.
 */
package telmenix;

class ProgressAnimator implements Runnable {
   private Renderer owner;
   /**
    * Volatile so that ratios set from another thread are seen by run.
    */
   private volatile float progress;
   private long startTime;

   public ProgressAnimator(Renderer view) {
      this.owner = view;
      this.progress = 0.0F;
      this.startTime = System.currentTimeMillis();
   }

   public void setProgress(float ratio) {
      this.progress = ratio;
   }

   public synchronized void run() {
      boolean abort = TileManager.cancelled;

      try {
         this.wait(2500L);
      } catch (InterruptedException e) {
      }

      if (!abort) {
         if (this.progress == 1.0F) {
            return;
         }
      }

      this.pushProgress();
      while (this.progress != 1.0F) {
         try {
            this.wait(200L);
            if (abort) {
               return;
            }
         } catch (InterruptedException e) {
         }

         this.pushProgress();
         if (abort) {
            break;
         }
      }

      this.owner.setCentered(false);
   }

   private void pushProgress() {
      this.owner.setCentered(true);
      this.owner.setZoom(this.progress);
      this.owner.redraw();
   }
}
