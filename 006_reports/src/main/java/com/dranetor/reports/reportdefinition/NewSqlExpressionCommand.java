package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommandResult;

/**
 * Command to create a new SQL Expression object for a report.
 */
public class NewSqlExpressionCommand extends ReportCommand3
{
    private final String expressionText;
    private final String expressionName;

    /**
     * Factory method to create a new SQL Expression object.
     * @param report can't be null
     * @param expressionText text of the expression - can't be null.
     * @param expressionName name of the expression  - can be null.
     * @return created command, or null if report or expressionText is null
     */
    public static CommandResult create (ReportDocument report, String expressionText, String expressionName)
    {
        // Only report and expressionText are required. A null expressionName is passed through as
        // is.
        if (report == null || expressionText == null)
            return null;
        return new NewSqlExpressionCommand(report, expressionText, expressionName);
    }

    /**
     * Constructor for this command
     * @param report non-null
     * @param expressionText non-null
     * @param expressionName possibly null
     */
    private NewSqlExpressionCommand (ReportDocument report, String expressionText, String expressionName)
    {
        super(report, "NewSQLExpressionCommand");
        this.expressionText = expressionText;
        this.expressionName = expressionName;
    }

    /**
     * execute in try cycle
     * @throws CrystalException
     * @see ReportCommand3#tryExecute()
     */
    public void tryExecute() throws CrystalException
    {
        // The expression is created only here. doExecute looks it up by the same text and does not
        // create it again.
        getFormatContext().createSqlExpression(expressionText, expressionName);
    }

    /**
     * @see ReportCommand3#changesDocument()
     */
    public boolean changesDocument()
    {
        // Always true, because tryExecute adds an expression to the report.
        return true;
    }

    /**
     * execute in do cycle
     * @throws CrystalException
     * @see ReportCommand3#doExecute()
     */
    public void doExecute() throws CrystalException
    {
        getFormatContext().getSqlExpression(expressionText);
    }
}
