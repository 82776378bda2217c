package telmenix;

// Animates the zoom out of a region: the zoom in, played backwards
class ZoomTask extends RenderTask {
   public ZoomTask(ZoomRenderer renderer, Page region, int[] input, int[] output, int period) {
      super(renderer, region, input, output, period);
   }

   /**
    * Step s shows zoom-in frame 1024 - s, so step 0 shows its frame 1024.
    */
   public void onStep(int step) {
      super.onStep(1024 - step);
   }
}
