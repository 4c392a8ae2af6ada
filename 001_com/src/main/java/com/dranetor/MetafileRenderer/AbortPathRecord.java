/*
 * Replays a record with no parameters by discarding the device context's current path.
 */
package com.dranetor.MetafileRenderer;

class AbortPathRecord extends EMFRecord
   {
   boolean validate(Metafile metafile)
      {
      return true;
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.abortPath();
      return true;
      }
   }
