package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

/**
 * A table the font must hold: the constructors of its subclasses throw when the data is missing,
 * so a table that was built is loaded.
 */
abstract class Table2 extends BaseTable
{
    Table2()
    {
        loaded = true;
    }
}
