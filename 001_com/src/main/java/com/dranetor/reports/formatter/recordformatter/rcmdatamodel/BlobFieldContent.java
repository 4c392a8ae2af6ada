/*
 * Exposes a formatted blob field as record-content image content that serves as its own image
 * content. The image comes from the formatted blob object and is held only through a weak
 * reference, so repeated getImage calls reuse it while it is still reachable and fetch it again
 * once it has been collected. The field definition is built on first request and then kept.
 * isNullValue goes through getImage, so a null check may itself load the image.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMBlobField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

import java.lang.ref.WeakReference;

class BlobFieldContent extends RCMContentBase implements IRCMBlobField, IRCMImageContent {
   private FormattedBlobFieldObject formattedBlobField;
   /**
    * Stays null until the first non-null image is fetched, and the garbage collector may clear its
    * referent at any time.
    */
   private WeakReference<ICrystalImage> cachedImage;
   private RCMFieldDefinition fieldDefinition;

   BlobFieldContent(RCMContext context, FormattedBlobFieldObject formattedBlobField) {
      super(context);
      this.formattedBlobField = formattedBlobField;
      this.cachedImage = null;
      this.fieldDefinition = null;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.formattedBlobField;
   }

   public boolean isNullValue() {
      return null == this.getImage();
   }

   private ICrystalImage getCachedImage() {
      ICrystalImage image = null;
      if(null != this.cachedImage) {
         image = this.cachedImage.get();
      }

      return image;
   }

   public ICrystalImage getImage() {
      ICrystalImage image = this.getCachedImage();
      if(null != image) {
         return image;
      } else {
         // A null image is never cached, so while there is no image each call asks the formatted
         // object again.
         image = this.formattedBlobField.getCrystalImage();
         if(null != image) {
            this.cachedImage = new WeakReference<>(image);
         }

         return image;
      }
   }

   public IRCMFieldDefinition getFieldDefinition() {
      if(null == this.fieldDefinition) {
         this.fieldDefinition = RCMFormattedBase.createFieldDefinition(this.formattedBlobField.getFieldObject().getFieldDefinition());
      }

      return this.fieldDefinition;
   }

   public IRCMImageContent getImageContent() {
      return this;
   }

   public int getImageType() {
      return 0;
   }
}
