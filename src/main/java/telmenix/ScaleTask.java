/*
 * Each animation step asks the level transition to resample its output at that step, with the
 * style and direction fixed for the whole loop.
 */
package telmenix;

// Animates the fade, stretch or slide to another level
class ScaleTask extends AnimationLoop {
   private LevelTransition transition;
   private int style;
   private int direction;

   public ScaleTask(LevelTransition transition, int style, int direction, int period) {
      this.transition = transition;
      this.style = style;
      this.direction = direction;
      this.setPeriod(period);
   }

   public void onStep(int step) {
      this.transition.resample(step, this.style, this.direction);
   }
}
