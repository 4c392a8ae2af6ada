package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formulas.FormulaState;

/**
 * The state a grid object is cut in: besides the cut position it keeps the row and column at
 * which the next piece resumes, whether the cut was made across the page (a horizontal
 * continuation), the first column of the page the piece started on and the global formula state
 * at the resume cell.
 */
public class FormattedGridObjectState extends FormattedObjectState
{
    private final int rowCount;

    private final int columnCount;

    private final boolean horizontalContinuation;

    /** The first column of the page this state was cut on. */
    int pageStartColumn;

    private FormulaState formulaState = null;

    /**
     * @param cutPosition the position the grid is cut at
     * @param parent the state the grid was cut in before, or null
     * @param rowCount the row the next piece resumes at
     * @param columnCount the column the next piece resumes at
     * @param horizontalContinuation whether the next piece continues the grid across the page
     * @param pageStartColumn the first column of the current page
     */
    public FormattedGridObjectState(int cutPosition, FormattedObjectState parent, int rowCount, int columnCount,
                                    boolean horizontalContinuation, int pageStartColumn)
    {
        super(cutPosition, parent);
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.horizontalContinuation = horizontalContinuation;
        this.pageStartColumn = pageStartColumn;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    /** The row at which the next piece starts. */
    public int getStartRow()
    {
        return rowCount;
    }

    /** The column at which the next piece starts. */
    public int getStartColumn()
    {
        return columnCount;
    }

    public boolean isHorizontalContinuation()
    {
        return horizontalContinuation;
    }

    /** The cut position with those of the states it was cut in before. */
    public int getCumulativeCutPosition()
    {
        return getTotalCutPosition();
    }

    public FormulaState getFormulaState()
    {
        return formulaState;
    }

    public void setGlobalFormulaState(FormulaState formulaState)
    {
        this.formulaState = formulaState;
    }

    @Override
    public String describe(String padding)
    {
        return super.describe(padding) + padding + "rows: " + rowCount + ", columns: " + columnCount
            + ", horizontal: " + horizontalContinuation + ", page start column: " + pageStartColumn + '\n';
    }
}
