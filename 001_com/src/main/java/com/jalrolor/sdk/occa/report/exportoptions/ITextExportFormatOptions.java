package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Encapsulates the options for text export format that is part of the
 * <code>IExportOptions</code> interface.
 */
public interface ITextExportFormatOptions extends IClone {

    /**
     * Stored as given with no range check; the default implementation starts at 60.
     */
    public void setLinesPerPage(int linesPerPage);

    public int getLinesPerPage();

    /**
     * Stored as given with no range check; the default implementation starts at 12.
     */
    public void setCharactersPerInch(int charactersPerInch);

    public int getCharactersPerInch();

}
