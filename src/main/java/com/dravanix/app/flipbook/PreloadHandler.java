/*
 * Handler on a looper thread that, for each message, submits the loader's next task to its thread
 * pool and then waits on the loader's semaphore.
 */
package com.dravanix.app.flipbook;

import android.os.Handler;
import android.os.Message;

class PreloadHandler extends Handler {
   final LooperThread owner;

   PreloadHandler(LooperThread thread) {
      this.owner = thread;
   }

   @Override
   public void handleMessage(Message message) {
      this.owner.loader.threadPool.execute(this.owner.loader.takeTask());

      // Acquiring after submitting blocks this looper until an ImageLoadTask releases a permit,
      // which limits how many tasks are handed to the pool.
      try {
         this.owner.loader.threadPoolSemaphore.acquire();
      } catch (InterruptedException e) {
         // interrupted while waiting for a free slot; nothing to do
      }

   }
}
