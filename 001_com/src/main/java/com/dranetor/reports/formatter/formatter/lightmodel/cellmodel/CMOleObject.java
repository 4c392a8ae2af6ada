/*
 * Cell model for an OLE graphic: it reports itself as a graphic, is sized by the wrapped
 * FormattedOleObject's preferred size, and passes every query straight to that object.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

public class CMOleObject extends AbstractCellModel
{
    private FormattedOleObject oleObject;
    
    public CMOleObject(final FormattedOleObject oleObject, final SectionCellModel sectionCellModel) {
        super(sectionCellModel, oleObject.getPreferredSize());
        this.oleObject = oleObject;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.oleObject;
    }
    
    @Override
    FormattedObjectType getObjectType() {
        return FormattedObjectType.graphic;
    }
    
    public TwipSize getSize() {
        return this.oleObject.getPreferredSize();
    }
    
    /**
     * The data length is the object's cache stamp value.
     */
    public long getDataLength() {
        return this.oleObject.getCacheStampValue();
    }
    
    public GraphicType getGraphicType() {
        return this.oleObject.getGraphicType();
    }
    
    public ICrystalImage getImage() {
        return this.oleObject.getScreenResolutionImage();
    }
    
    /**
     * The data bytes are the object's image hash.
     */
    public byte[] getData() {
        return this.oleObject.getImageHash();
    }
    
    /**
     * The description is the object's hyperlink.
     */
    public String getDescription() {
        return this.oleObject.getHyperlink();
    }
    
    /**
     * The source name is the object's text.
     */
    public String getSourceName() {
        return this.oleObject.getText();
    }
}
