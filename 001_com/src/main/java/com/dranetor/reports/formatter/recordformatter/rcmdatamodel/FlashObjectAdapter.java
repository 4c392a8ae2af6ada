/*
 * Presents a formatted flash object as both a report object and its own image content. The image
 * is fetched on every call through the flash object's OLE object, and the image type is always the
 * flash-object constant.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMFlashObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

class FlashObjectAdapter extends RCMFormattedBase implements IRCMFlashObject, IRCMImageContent
{
    private FormattedFlashObject flashObject;
    
    FlashObjectAdapter(final RCMObjectContext dataContext, final FormattedFlashObject flashObject) {
        super(dataContext);
        this.flashObject = flashObject;
    }
    
    @Override
    IFormattedObject getFormattedObject() {
        return this.flashObject;
    }
    
    /**
     * The adapter itself implements IRCMImageContent, so callers asking for image content get the
     * same instance back.
     */
    public IRCMImageContent getImageContent() {
        return this;
    }
    
    public ICrystalImage getImage() {
        return this.flashObject.getOleObject().getCrystalImage();
    }
    
    public int getImageType() {
        return IMAGE_TYPE_FLASH_OBJECT;
    }
}
