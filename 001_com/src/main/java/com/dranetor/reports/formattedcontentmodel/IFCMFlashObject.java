/*
 * Describes a Flash object through a URL, a variable map, SWF data given as a URL or a byte block,
 * and a fallback graphic object.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.util.Map;

public interface IFCMFlashObject extends IFCMReportObject
{
    public abstract String getFlashURL();

    public abstract Map<String, String> getFlashVarMap();

    public abstract IFCMGraphicObject getFormattedFallBackImage();

    public abstract String getSWFURL();

    public abstract byte[] getSWFBlock();

    public abstract boolean isSWFEmbedded();
}
