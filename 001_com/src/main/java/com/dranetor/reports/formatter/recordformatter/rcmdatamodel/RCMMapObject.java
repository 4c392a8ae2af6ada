package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedMapObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;
import com.dranetor.reports.recordcontentmodel.IRCMMapObject;

/**
 * The RCM representation of a formatted Map object
 */
class RCMMapObject extends RCMFormattedBase implements IRCMMapObject, IRCMImageContent {

       /**
        * The formatted map we are wrapping
        */
       private FormattedMapObject mapObject;
      /**
        * Create a RCM map object for the given formatted map
        */
       RCMMapObject( RCMObjectContext objectContext, FormattedMapObject imageObj )
       {
          super(objectContext);
          // The image is not cached; getImage asks the wrapped map on every call.
          this.mapObject = imageObj;
       }

       @Override
       protected IFormattedObject getFormattedObject()
       { return this.mapObject; }

       public ICrystalImage getImage() {
               return mapObject.getCrystalImage();
       }
       /**
        * The map serves as its own image content.
        */
       public IRCMImageContent getImageContent()
       { return this; }

    public int getImageType() {
        // The same type code is returned for every map, regardless of the image.
        return 3;
    }
}
