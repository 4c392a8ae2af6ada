/*
 * Cell item holding a picture: the image in normal or high-contrast form, plus its graphic type,
 * numeric ID, a byte array from getImageMD, size in twips, and link and tooltip text.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;

public interface ICMGraphic extends ICMCellObject
{
    
    public ICrystalImage getImage(boolean highContrast);

    public GraphicType getGraphicType();

    
    public long getGraphicID();

    
    public byte[] getImageMD();

    public TwipSize getGraphicDimensions();

    
    public String getHyperlinkText();

    public String getToolTipText();

}
