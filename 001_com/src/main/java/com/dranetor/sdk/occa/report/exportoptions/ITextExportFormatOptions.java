/*
 * Lines per page and characters per inch for plain-text export, each read and written through a
 * paired getter and setter.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface ITextExportFormatOptions extends IExportFormatOptions
{
    void setLinesPerPage(int inNewValue);

    int getLinesPerPage();

    int getCharactersPerInch();

    void setCharactersPerInch(int inNewValue);
}
