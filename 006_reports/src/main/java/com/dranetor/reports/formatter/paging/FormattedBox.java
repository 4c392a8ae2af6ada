/*
 * Makes the formatted box object type available in the paging package, handing the box definition
 * and its twip size unchanged to the base constructor.
 */
package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.reportdefinition.BoxObject;

public class FormattedBox extends FormattedBoxObject
{
    public FormattedBox(BoxObject box, TwipSize size) throws FormatException {
        super(box, size);
    }
}
