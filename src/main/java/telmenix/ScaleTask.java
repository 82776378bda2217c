package telmenix;

// Animates the fade, stretch or slide to another level
class ScaleTask extends AnimationLoop {
   private ZoomRenderer2 tasks;
   private int style;
   private int direction;

   public ScaleTask(ZoomRenderer2 tasks, int style, int direction, int period) {
      this.tasks = tasks;
      this.style = style;
      this.direction = direction;
      this.setPeriod(period);
   }

   public void onStep(int step) {
      this.tasks.resample(step, this.style, this.direction);
   }
}
