/*
 * Turns a FormattedTextObject's paragraph layout into cell rows. addCells walks every line of
 * every paragraph from top to bottom, passes each line's y position to putCells from the
 * FormattedCell base, and lowers the shared minimum object height in the options as it goes.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayoutResult;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell content for a FormattedTextObject.
 */
public class TextBlockCell extends FormattedCell
{
    private FormattedTextObject textObject;

    TextBlockCell(FormattedTextObject formattedtextobject, RowLayoutManager rowlayoutmanager)
    {
        super(rowlayoutmanager, formattedtextobject.getSize());
        textObject = formattedtextobject;
    }

    protected FormattedObject getFormattedObject()
    {
        return textObject;
    }

    void addCells(CMCellModelOptions options, int i, int j)
    {
        // One TextCell is created up front, placed at the origin plus this block's relative
        // position, and reused for every paragraph.
        TextCell textcell = new TextCell(this, i + getRelativePosition().x, j + getRelativePosition().y, CellPlacement.FIXED);
        ParagraphLayoutResult paragraphLayoutResult = textObject.getLayoutResult();
        int k = paragraphLayoutResult.getLineCount();
        // With no paragraphs, nothing is put and the TextCell is dropped.
        if(0 == k)
            return;
        int l = j + getRelativePosition().y;
        for(int i1 = 0; i1 < k; i1++)
        {
            ParagraphLayout paragraphLayout= paragraphLayoutResult.getLine(i1);
            int j1 = paragraphLayout.getLineCount();
            for(int k1 = 0; k1 < j1; k1++)
            {
                ParagraphLine paragraphLine = paragraphLayout.getLine(k1);
                List arraylist = new ArrayList();
                // The same TextCell goes with the first line of each paragraph; later lines get an
                // empty list.
                if(k1 == 0)
                    arraylist.add(textcell);
                putCells(l, arraylist);
                l += paragraphLine.getHeight();
                // Example: lines of height 240, 200 and 0 with a minimum of 300 lower it to 240
                // and then to 200; the zero-height line changes nothing.
                if(options.getMinObjectHeight() > paragraphLine.getHeight() && paragraphLine.getHeight() > 0)
                    options.setMinObjectHeight(paragraphLine.getHeight());
            }

        }

    }

    FormattedObjectType getObjectType()
    {
        return FormattedObjectType.text;
    }

    public int getIndex()
    {
        return textObject.getObjectIndex();
    }

}
