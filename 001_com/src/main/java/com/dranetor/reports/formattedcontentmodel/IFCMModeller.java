/*
 * Models report content into a page and exposes the services that modelling draws on: printer
 * information, a line modeller each for rich and plain text, and the group tree. It also builds a
 * cell model from an int array, a count and options, and holds a chart resolution flag with its
 * setter.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedlinemodel.ILineModeller;

public interface IFCMModeller
{
    public abstract IFCMPage modelContents();

    public abstract IFCMPrinterInfo getPrinterInfo();

    public abstract ILineModeller getRichTextLineModeller();

    public abstract ILineModeller getPlainTextLineModeller();

    public abstract IFCMGroupTree getGroupTree();

    public abstract ICMCellModel getCellModel(final int[] array, final int n, final CMCellModelOptions cmCellModelOptions);

    public abstract boolean isChartResolutionHigh();

    public abstract void setChartResolutionHigh(final boolean b);
}
