/*
 * Carries no parameters; replay pushes the device context's current state for a later restore.
 */
package com.dranetor.MetafileRenderer;

class SaveDCRecord extends WMFRecord
   {
   boolean validate(Metafile metafile)
      {
      return true;
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.pushState();
      return true;
      }
   }
