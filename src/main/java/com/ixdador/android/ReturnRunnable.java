package com.ixdador.android;

 /**
  * ReturnRunnable is defined to get the run result from an execute action.
  * Meant to be a dumbed down Runnable, allows run to take in a generically typed
  * immutable context and return a result.
  *
  * This cannot itself enforce immutability. **Keep in mind that the context should truly be immutable.**
  *
  */
 public interface ReturnRunnable<T, C> {
     /**
      * Should depend only on the context, so equal contexts give equal results.
      */
     T run(C context);
 }
