final class ResetThread extends Thread {
   private final AnimatedCanvas owner;

   ResetThread(AnimatedCanvas owner) {
      this.owner = owner;
   }

   /**
    * After 600 ms, clears the owner's pointer mark (-1,-1) and repaints. An interrupt during the
    * sleep skips this.
    */
   public final void run() {
      try {
         Thread.sleep(600L);
         this.owner.pointerX = -1;
         this.owner.pointerY = -1;
         this.owner.repaint();
      } catch (Exception e) {
         // ignored
      }
   }
}
