/*
 * Each animation step hands the step number, the stored region and both pixel arrays to the zoom
 * renderer, which draws that frame; the period passed in sets the loop's pacing.
 */
package telmenix;

// Animates the zoom in on a region
class RenderTask extends AnimationLoop {
   private ZoomRenderer renderer;
   private Page region;
   private int[] input;
   private int[] output;

   public RenderTask(ZoomRenderer renderer, Page region, int[] input, int[] output, int period) {
      this.renderer = renderer;
      this.region = region;
      this.input = input;
      this.output = output;
      this.setPeriod(period);
   }

   public void onStep(int step) {
      this.renderer.renderFrame(this.region, step, this.input, this.output);
   }
}
