/*
 * Extends the format-centric exporter with one extra step that takes a formatted-content modeller
 * and reports its outcome as a boolean.
 */
package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

import java.io.IOException;

public interface ICellFormatCentricCrystalExporter extends IFormatCentricCrystalExporter
{
    boolean preProcessFormattedContent(IFCMModeller modeller) throws IOException,
            ExportException;
}
