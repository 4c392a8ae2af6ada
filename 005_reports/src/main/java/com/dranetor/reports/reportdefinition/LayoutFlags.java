/*
 * Stores layout settings for a cross-tab definition as plain fields: seven booleans that all start
 * false and two integer indices that start at -1. Every accessor is package-private, so only this
 * package reads or changes them. The setters store their argument unchanged, with no validation or
 * side effects.
 */
package com.dranetor.reports.reportdefinition;

/** A simple class designed for a store for various layout flags. */
public class LayoutFlags extends CrossTabDefinition
{
    private boolean columnLabelsSuppressed = false;
    private boolean rowLabelsSuppressed = false;
    /**
     * Starts at -1 rather than 0 and keeps that value until setIndexA runs. The setter accepts any
     * int, negatives included.
     */
    private int indexA = -1;
    private int indexB = -1;
    private boolean flagF = false;
    private boolean flagG = false;
    private boolean flagD = false;
    private boolean flagC = false;
    private boolean showSummaryLabels = false;

    boolean isColumnLabelsSuppressed()
    {
        return columnLabelsSuppressed;
    }

    /**
     * Despite its name, the argument is stored directly into columnLabelsSuppressed.
     */
    void setColumnLabelsSuppressed( boolean keepFlagA )
    {
        this.columnLabelsSuppressed = keepFlagA;
    }

    boolean isRowLabelsSuppressed()
    {
        return rowLabelsSuppressed;
    }

    void setRowLabelsSuppressed( boolean keepFlagB )
    {
        this.rowLabelsSuppressed = keepFlagB;
    }

    int getIndexA()
    {
        return indexA;
    }

    void setIndexA(int indexA)
    {
        this.indexA = indexA;
    }

    int getIndexB()
    {
        return indexB;
    }

    void setIndexB(int indexB)
    {
        this.indexB = indexB;
    }

    boolean isFlagF()
    {
        return flagF;
    }

    void setFlagF( boolean flagF )
    {
        this.flagF = flagF;
    }

    boolean isFlagG()
    {
        return flagG;
    }

    void setFlagG( boolean flagG )
    {
        this.flagG = flagG;
    }

    boolean isFlagD()
    {
        return flagD;
    }

    void setFlagD( boolean flagD )
    {
        this.flagD = flagD;
    }

    boolean isFlagC()
    {
        return flagC;
    }

    void setFlagC( boolean flagC )
    {
        this.flagC = flagC;
    }

    boolean isShowSummaryLabels()
    {
        return showSummaryLabels;
    }

    /**
     * The flagH argument is stored directly into showSummaryLabels.
     */
    void setShowSummaryLabels( boolean flagH )
    {
        this.showSummaryLabels = flagH;
    }
}
