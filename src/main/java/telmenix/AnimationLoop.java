/*
 * Runs a timed animation: execute turns the milliseconds since it started into a step from 0 to
 * 1024 across getPeriod milliseconds. It passes each step to the subclass's onStep and then
 * redraws the Renderer, and stops once step 1024 is reached.
 */
package telmenix;

abstract class AnimationLoop {
   private int period;

   public final int getPeriod() {
      return this.period;
   }

   public final void setPeriod(int value) {
      this.period = value;
   }

   public abstract void onStep(int step);

   public void execute(Renderer view) {
      boolean abort = TileManager.cancelled;
      long offset = System.currentTimeMillis();
      long lastStep = offset;
      int step = 0;

      while (step < 1024) {
         long currentTime = System.currentTimeMillis();
         int delta = (int)(currentTime - lastStep);
         int next = delta;
         if (!abort) {
            // at least 40 ms between frames
            if (next < 40) {
               ViewerUtil.sleep(40 - delta);
            }

            // With period 500, 250 ms elapsed gives 1024*250/500 = 512; 600 ms is capped at 500
            // and gives 1024, which ends the loop.
            next = computeStep(currentTime, offset, (long)this.getPeriod());
         }

         step = next;
         this.onStep(step);
         view.redraw();
         lastStep = currentTime;
         if (abort) {
            break;
         }
      }
   }

   private static int computeStep(long time, long offset, long range) {
      int elapsed = (int)(time - offset);
      if (elapsed > range) {
         elapsed = (int)range;
      }

      return (int)(1024 * elapsed / range);
   }
}
