package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

/**
 * This class represents a "place holder" for a report object whose type is not
 * supported.  It is still a text object.
 */
public class UnsupportedReportObject extends TextObject
{
    /**
     * Creates an unsupported report object inside the provided section.
     */
    public static UnsupportedReportObject create(Section section)
    {
        // The assert fires in debug builds; the explicit throw still rejects null when asserts are
        // off.
        CrystalAssert.ASSERT(section != null);
        if (section == null)
            throw(new NullPointerException());

        // Initialise with empty text, the default font and black colour.
        UnsupportedReportObject repobj = new UnsupportedReportObject(section);
        // Font index 1 is passed as it stands to getDefaultFont.
        repobj.initialize("", section.getReportDefinition().getLogicalFont(1), Color.BLACK);
        return repobj;
    }

    private UnsupportedReportObject(IReportObjectContainer container)
    {
        super(container);
    }

}
