/*
 * Carries no parameters; replay asks the device context to flush any pending line.
 */
package com.dranetor.MetafileRenderer;

class FlushPendingLineRecord extends EMFRecord
   {
   boolean validate(Metafile metafile)
      {
      return true;
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.flushPendingLine();
      return true;
      }
   }
