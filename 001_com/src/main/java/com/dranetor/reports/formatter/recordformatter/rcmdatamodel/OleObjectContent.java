/*
 * Exposes a formatted OLE object as record-content image content, serving as its own image
 * content. Unlike the blob field wrapper, each getImage call asks the formatted OLE object again
 * with no caching. The reported image type is a fixed constant.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;
import com.dranetor.reports.recordcontentmodel.IRCMOleObject;

class OleObjectContent extends RCMFormattedBase implements IRCMOleObject, IRCMImageContent {
   private FormattedOleObject formattedOleObject;

   OleObjectContent(RCMObjectContext context, FormattedOleObject formattedOleObject) {
      super(context);
      this.formattedOleObject = formattedOleObject;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.formattedOleObject;
   }

   public ICrystalImage getImage() {
      return this.formattedOleObject.getCrystalImage();
   }

   public IRCMImageContent getImageContent() {
      return this;
   }

   public int getImageType() {
      return 4;
   }
}
