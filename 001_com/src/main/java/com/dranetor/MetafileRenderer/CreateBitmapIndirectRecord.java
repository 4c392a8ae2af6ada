/*
 * Replays by calling setEmptyState with -1; play uses none of the record's fields.
 */
package com.dranetor.MetafileRenderer;

class CreateBitmapIndirectRecord extends WMFRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setEmptyState(-1);
      return true;
      }
   }
