final class ResetThread extends Thread {
   final Object lock;
   private final AnimatedCanvas owner;

   private ResetThread(AnimatedCanvas owner, byte marker) {
      this.owner = owner;
      this.lock = "killtoken";
   }

   /**
    * After 600 ms, sets the owner's reset point to -1,-1 and repaints. An interrupt during the
    * sleep skips this.
    */
   public final void run() {
      try {
         Thread.sleep(600L);
         AnimatedCanvas canvas = this.owner;
         canvas.pointerX = -1;
         canvas.pointerY = -1;
         this.owner.repaint();
      } catch (Exception e) {
         // ignored
      }
   }

   ResetThread(AnimatedCanvas owner) {
      this(owner, (byte)0);
   }
}
