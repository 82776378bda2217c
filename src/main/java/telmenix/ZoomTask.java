package telmenix;

// Animates the zoom out on a region
class ZoomTask extends AnimationLoop {
   private ZoomRenderer renderer;
   private Region2 region;
   private int[] input;
   private int[] output;

   public ZoomTask(ZoomRenderer renderer, Region2 region, int[] input, int[] output, int period) {
      this.renderer = renderer;
      this.region = region;
      this.input = input;
      this.output = output;
      this.setPeriod(period);
   }

   public void onStep(int step) {
      this.renderer.renderFrame(this.region, 1024 - step, this.input, this.output);
   }
}
