/*
 * An Android Handler bound to the creating thread's Looper that stores one Callback for
 * getCallback to return.
 */
package app.aftercall;

import android.os.Handler;

public final class CallbackHandler extends Handler {
   
   private Callback callback;
   
   public CallbackHandler(Callback cb) { 
      super();
      callback = cb;
   }
   
   public final Callback getCallback() {
      
      return callback;
      
   }
   
}
