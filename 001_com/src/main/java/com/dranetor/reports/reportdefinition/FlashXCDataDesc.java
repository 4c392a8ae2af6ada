package com.dranetor.reports.reportdefinition;

/**
 * The data binding that an embedded Flash (XC) object declares in its binding description: the
 * name, description, row and column of the bound range and its data text. XCInterface fills it
 * while it parses the binding XML.
 */
public class FlashXCDataDesc
{
    String name;

    String description;

    String dataRow;

    String dataCol;

    String data;

    static FlashXCDataDesc create()
    {
        return new FlashXCDataDesc();
    }

    private FlashXCDataDesc()
    {
    }
}
