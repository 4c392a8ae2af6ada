/*
 * Keeps up to three flash data bindings for one crosstab and treats them as a unit. It saves and
 * loads them in two archive formats, rebuilds their formula scripts from the crosstab's current
 * shape, and passes names and dependency collection on to each binding. A null field means that
 * binding is absent, and the has* checks gate every step that touches a binding. In the record
 * format, a header record with three presence flags comes first. Then come the present bindings'
 * own records, and a closing record last. Scripts are built by joining template constants and
 * filling each "*" placeholder.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * Wraps 3 different flash crosstab data bindings
 *
 */
public class FlashXCDataBinding
{

    /**
     * Primary binding, or null when absent; updateFormulas gives it the full value-grid script.
     */
    private FlashDataBinding primaryBinding;

    /**
     * Secondary binding, or null when absent; updateFormulas gives it the row-label script.
     */
    private FlashDataBinding secondaryBinding;

    /**
     * Tertiary binding, or null when absent; updateFormulas gives it either the column-label
     * script or the summary-header script.
     */
    private FlashDataBinding tertiaryBinding;

    /**
     * Creates a single binding to store primary,secondary and tertiary bindings.
     *
     * If all the params are null, no binding object is created
     * @return null if all params are null
     */
    public static FlashXCDataBinding create(
        FlashDataBinding primaryFlashBinding,
        FlashDataBinding secondaryFlashBinding,
        FlashDataBinding tertiaryFlashBinding)
    {
        // Only the all-null case yields null. With one non-null argument, such as a primary
        // binding alone, a wrapper is still built and the other two slots stay null.
        if ((primaryFlashBinding == null)
            && (secondaryFlashBinding == null)
            && (tertiaryFlashBinding == null))
        {
            return null;
        }
        return new FlashXCDataBinding(
            primaryFlashBinding,
            secondaryFlashBinding,
            tertiaryFlashBinding);
    }

    /**
     * Unlike create, this always returns an instance, with all three slots null.
     */
    public static FlashXCDataBinding empty()
    {
        return new FlashXCDataBinding();
    }

    /**
     * Default constructor
     */
    private FlashXCDataBinding()
    {
        primaryBinding = null;
        secondaryBinding = null;
        tertiaryBinding = null;
    }

    /**
     * Stores the given references as they are; a null argument leaves that slot absent.
     */
    private FlashXCDataBinding(
        FlashDataBinding primaryFlashBinding,
        FlashDataBinding secondaryFlashBinding,
        FlashDataBinding tertiaryFlashBinding)
    {
        primaryBinding = primaryFlashBinding;
        secondaryBinding = secondaryFlashBinding;
        tertiaryBinding = tertiaryFlashBinding;
    }

    public static FlashXCDataBinding load(
        ITslvInputRecordArchive archive,
        ReportDefinitionModel reportDefinition,
        Section section
        )
    throws SaveLoadException, ArchiveException
    {
        // Starts from an empty wrapper, so any binding whose flag is false in the header stays
        // null after loadBindings.
        FlashXCDataBinding newBinding = new FlashXCDataBinding();
        newBinding.loadBindings(archive, reportDefinition, section);
        return newBinding;
    }

    void loadBindings(
        ITslvInputRecordArchive archive,
        ReportDefinitionModel reportDefinition,
        Section section
        )
    throws SaveLoadException, ArchiveException
    {
        // Reads the header record. Its first two numbers match the ones save passes to startRecord
        // for the header.
        archive.loadNextRecord(8730, 3072, 8003);

        // The three flags are read in the order save writes them: primary, secondary, tertiary.
        boolean primaryAttached = archive.loadBoolean();
        boolean secondaryAttached = archive.loadBoolean();
        boolean tertiaryAttached = archive.loadBoolean();

        // Any remaining content of the header is discarded before the nested bindings are read, so
        // the archive sits at the first binding's record.
        archive.skipRestOfRecord();
        // Bindings are read in the same fixed order saveBindings writes them. Reading in another
        // order would put the stored records into the wrong slots.
        if (primaryAttached)
        {
            primaryBinding = FlashDataBinding.load(archive,
                reportDefinition, section);
        }
        if (secondaryAttached)
        {
            secondaryBinding = FlashDataBinding.load(archive,
                reportDefinition, section);
        }
        if (tertiaryAttached)
        {
            tertiaryBinding = FlashDataBinding.load(archive,
                reportDefinition, section);
        }

        // Reads the closing record that save writes after the bindings; its contents are skipped.
        archive.loadNextRecord(8731, 3072, 8003);
        archive.skipRestOfRecord();
    }


    public void save(
        ITslvOutputRecordArchive archive,
        ReportDefinitionModel reportDefinition
        )
        throws SaveLoadException, ArchiveException
    {
        // Writes the header, the bindings and then the closing record, the exact reverse of what
        // loadBindings consumes.
        archive.startRecord(8730, 3072, 1);

        // The flags come from the null checks, so the loader knows which binding records follow
        // and in what order.
        archive.storeBoolean(this.hasPrimaryBinding());
        archive.storeBoolean(this.hasSecondaryBinding());
        archive.storeBoolean(this.hasTertiaryBinding());

        archive.endRecord();
        saveBindings(archive, reportDefinition);

        // The closing record is written with no content.
        archive.startRecord(8731, 3072, 1);

        archive.endRecord();
    }

    /**
     * The order is primary, secondary, tertiary, matching the flag order in the header and the
     * read order in loadBindings.
     */
    void saveBindings(
        ITslvOutputRecordArchive archive,
        ReportDefinitionModel reportDefinition
        )
    throws ArchiveException, SaveLoadException
    {
        if (this.hasPrimaryBinding())
        {
            primaryBinding.save(archive, reportDefinition);
        }
        if (this.hasSecondaryBinding())
        {
            secondaryBinding.save(archive, reportDefinition);
        }
        if (this.hasTertiaryBinding())
        {
            tertiaryBinding.save(archive, reportDefinition);
        }
    }

    /**
     * @return true if this binding is attached
     */
    public boolean hasPrimaryBinding()
    {
        return (primaryBinding != null);
    }
    /**
     * @return true if this binding is attached
     */
    public boolean hasSecondaryBinding()
    {
        return (secondaryBinding != null);
    }
    /**
     * @return true if this binding is attached
     */
    public boolean hasTertiaryBinding()
    {
        return (tertiaryBinding != null);
    }

    /**
     * An attached binding that is not bound to an object makes the result false. Absent bindings
     * count as valid, so with none attached this returns true. When writeToCrosstab is true, the
     * formulas are rebuilt whatever the result. With no binding attached there is no crosstab, and
     * updateFormulas returns at once.
     */
    public boolean validate(boolean writeToCrosstab)
    {
        boolean primaryIsValid = true;
        boolean secondaryIsValid = true;
        boolean tertiaryIsValid = true;

        if (this.hasPrimaryBinding() && !primaryBinding.isBoundToObject())
        {
            primaryIsValid = false;
        }
        if (this.hasTertiaryBinding() && !tertiaryBinding.isBoundToObject())
        {
            tertiaryIsValid = false;
        }
        if (this.hasSecondaryBinding() && !secondaryBinding.isBoundToObject())
        {
            secondaryIsValid = false;
        }

        if (writeToCrosstab)
        {
            updateFormulas(getCrossTabObject());
        }

        return primaryIsValid && tertiaryIsValid && secondaryIsValid;
    }

    /**
     * Takes the crosstab from the first attached binding, in the order primary, tertiary,
     * secondary. That order differs from the save order. Returns null when none is attached.
     */
    public CrossTabObject getCrossTabObject()
    {
        if (this.hasPrimaryBinding())
        {
            return primaryBinding.getCrossTab();
        }
        if (this.hasTertiaryBinding())
        {
            return tertiaryBinding.getCrossTab();
        }
        if (this.hasSecondaryBinding())
        {
            return secondaryBinding.getCrossTab();
        }
        return null;
    }

    public FlashDataBinding getPrimaryBinding()
    {
        return primaryBinding;
    }
    public FlashDataBinding getSecondaryBinding()
    {
        return secondaryBinding;
    }
    public FlashDataBinding getTertiaryBinding()
    {
        return tertiaryBinding;
    }

    /**
     * Passing null detaches the binding, which changes the has* checks and what gets serialized.
     */
    public void setPrimaryBinding(FlashDataBinding binding)
    {
        primaryBinding = binding;
    }
    public void setSecondaryBinding(FlashDataBinding binding)
    {
        this.secondaryBinding = binding;
    }
    public void setTertiaryBinding(FlashDataBinding binding)
    {
        this.tertiaryBinding = binding;
    }

    /**
     * Rebuilds the scripts of the attached bindings from the specified
     * crosstab object, using the row and column limits of each binding.
     * @param xc the crosstab object; nothing is done if it is null
     */
    public void updateFormulas(CrossTabObject xc)
    {
        if (xc == null)
        {
            return;
        }

        boolean isDetailSummary = false;
        // With no summaries, the assert trips only when assertions are enabled. Otherwise
        // isDetailSummary stays false, and the summary-count checks below leave primary and
        // secondary with empty scripts.
        if (xc.getSummaryCount() < 1)
        {
            assert false;
        }
        else
        {
            // Only the first summary field decides detail mode: its operation code must equal
            // NO_OPERATION_CODE.
            isDetailSummary = (((SummaryFieldDefinition)(xc.getSummaryField(0)))
                .getOperation().getCode() == SummaryOperation.NO_OPERATION_CODE);
        }

        // Each binding starts from an empty script. An attached binding whose condition fails
        // therefore gets its formula cleared instead of keeping an old one.
        String newBindingScript = "";

        if (hasPrimaryBinding())
        {
            if ((xc.getSummaryCount() > 0) && !isDetailSummary)
            {
                // The primary limit becomes the row cap and the secondary limit becomes the column
                // cap.
                newBindingScript = buildFullScript(xc,
                    primaryBinding.getLimits().getPrimary(),
                    primaryBinding.getLimits().getSecondary());
            }
            primaryBinding.setFormulaText(newBindingScript);
        }

        if (hasTertiaryBinding())
        {
            // The reset is needed because the variable is reused; without it the tertiary binding
            // could inherit the primary script.
            newBindingScript = "";
            if (xc.getColumnGroupCount() > 0)
            {
                // Here the primary limit sets the size of the label-row array and the secondary
                // limit becomes maxCols.
                newBindingScript = buildColumnLabelScript(xc,
                    this.tertiaryBinding.getLimits().getPrimary(),
                    this.tertiaryBinding.getLimits().getSecondary());
            }
            else if (!isDetailSummary)
            {
                // With no column groups, the tertiary binding gets one header row of summary
                // labels instead of column labels.
                newBindingScript = buildPlainScript(xc,
                    this.tertiaryBinding.getLimits().getPrimary(),
                    this.tertiaryBinding.getLimits().getSecondary());
            }
            tertiaryBinding.setFormulaText(newBindingScript);
        }

        if (hasSecondaryBinding())
        {
            newBindingScript = "";
            if ((xc.getSummaryCount() > 0) && !isDetailSummary)
            {
                // The limits are swapped here. For example, primary 10 and secondary 2 give two
                // label columns and at most 10 emitted rows.
                newBindingScript = buildRowLabelScript(xc,
                    secondaryBinding.getLimits().getSecondary(),
                    secondaryBinding.getLimits().getPrimary());
            }
            secondaryBinding.setFormulaText(newBindingScript);
        }
    }


    /**
     * A regex that matches a literal asterisk. Used with replaceAll, it fills every "*" in a
     * template, such as both indexes in APPEND_ROW_ARRAY.
     */
    private final String WILDCARD = "\\*";

    /**
     * max width script
     */
    private final String MAX_COLS_DECL = "local numbervar maxCols := *;\r\n";

    private final String ADDED_COLS_DECL = "local numbervar nAddedCols; \r\n";

    /**
     * Caps emitted rows at the smaller of the real row count and the limit. It reads nRows, so the
     * builders append it only after N_ROWS_DECL.
     */
    private final String MAX_ROWS_DECL = "local numbervar maxRows := minimum ([nRows, *]); \r\n";

    private final String ADDED_ROWS_DECL = "local numbervar nAddedRows; \r\n";

    private final String CUR_ROW_DECL = "local numbervar curRow;\r\n";

    private final String CUR_COL_DECL = "local numbervar curCol;\r\n";

    private final String CUR_SUM_DECL = "local numbervar curSum;\r\n";

    private final String N_SUMS_DECL = "local numbervar nSums := getNumSummaries();\r\n";

    private final String N_COLS_DECL = "local numbervar nCols := getNumColumns();\r\n";

    private final String N_ROWS_DECL = "local numbervar nRows := getNumRows();\r\n";

    private final String N_COL_GROUPS_DECL =
        "local numbervar nColGroups := getNumColumnGroups();\r\n";

    private final String N_ROW_GROUPS_DECL =
        "local numbervar nRowGroups := getNumRowGroups();\r\n";

    /**
     * The array size comes from the placeholder. FOR_ROW_ARRAY walks indexes 1 to
     * nRowArrayElements, so elements are used from index 1.
     */
    private final String ROW_ARRAY_DECL =
        "local numbervar nRowArrayElements := *;\r\n"
        + "local stringvar array rowArray;\r\n"
        + "Redim rowArray [nRowArrayElements];\r\n";

    private final String STRING_DECLS =
        "local stringvar rowString;\r\n"
        + "local stringvar columnString;\r\n";

    private final String RESET_COLUMN = "columnString := \"\";\r\n";

    private final String APPEND_COLUMN =
        "columnString := columnString + toXMLColumn(*);\r\n";

    private final String APPEND_ROW =
        "rowString := rowString + toXMLRow(columnString);\r\n";

    private final String APPEND_EMPTY_ROW =
        "rowString := rowString + toXMLRow(toXMLColumn(\"\"));\r\n";

    /**
     * Has no terminator: it is always followed by a filled COLUMN_ENTRY, which supplies the
     * toXMLColumn call and the semicolon.
     */
    private final String APPEND_ROW_ARRAY =
        "rowArray[*] := rowArray[*] + ";

    private final String APPEND_ROW_FROM_ARRAY =
        "rowString := rowString + toXMLRow(rowArray[curRow]);\r\n";

    private final String EMIT_DATA = "toXMLData(rowString);\r\n";

    private final String COLUMN_ENTRY = "toXMLColumn(*);\r\n";

    /**
     * Each loop and if template opens a "(" block that needs one CLOSE_BLOCK. The builders append
     * those closings in nesting order.
     */
    private final String FOR_ROWS =
        "for curRow := 0 to nRows - 1 step 1 do\r\n(\r\n";

    private final String FOR_COLS =
        "for curCol := 0 to nCols - 1 step 1 do\r\n(\r\n";

    private final String FOR_SUMS =
        "for curSum := 0 to nSums - 1 step 1 do\r\n(\r\n";

    private final String FOR_ROW_ARRAY =
        "for curRow := 1 to nRowArrayElements step 1 do\r\n(\r\n";

    /**
     * Passes only rows whose group index equals nRowGroups. The OR_ZERO variant also admits index
     * 0 and is used when the crosstab has no row groups.
     */
    private final String IF_ROW_GROUP =
        "if nRowGroups = getRowGroupIndexOf(curRow) then \r\n(\r\n";

    private final String IF_COL_GROUP =
        "if nColGroups = getColumnGroupIndexOf(curCol) then \r\n(\r\n";

    private final String IF_ROW_GROUP_OR_ZERO =
        "if nRowGroups = getRowGroupIndexOf(curRow) or getRowGroupIndexOf(curRow) = 0 then \r\n(\r\n";

    private final String IF_COL_GROUP_OR_ZERO =
        "if nColGroups = getColumnGroupIndexOf(curCol) or getColumnGroupIndexOf(curCol) = 0 then \r\n(\r\n";

    private final String CLOSE_BLOCK = ");\r\n";

    /**
     * The placeholder is the summary index, so a cell is read per row, column and summary.
     */
    private final String GRID_VALUE_AT = "gridvalueat(curRow, curCol, *)";

    /**
     * Joined with a group name and ROW_LABEL_END or COL_LABEL_END, this forms gridlabelat("name",
     * curRow) or gridlabelat("name", curCol).
     */
    private final String GRID_LABEL_AT = "gridlabelat(\"";

    private final String ROW_LABEL_END = "\", curRow)";

    private final String COL_LABEL_END = "\", curCol)";

    private final String RESET_ADDED_COLS = "nAddedCols := 0;\r\n";

    private final String INCREMENT_ADDED_COLS =
        "nAddedCols := nAddedCols + 1;\r\n";

    /**
     * Stops the innermost loop once the added count reaches maxCols.
     */
    private final String EXIT_COLS_CHECK =
        "if nAddedCols = maxCols then exit for;\r\n";

    private final String INCREMENT_ADDED_ROWS =
        "nAddedRows := nAddedRows + 1;\r\n";

    private final String EXIT_ROWS_CHECK =
        "if nAddedRows = maxRows then exit for;\r\n";

    /**
     * The column counter rises once per summary value, not once per column. With 2 summaries and
     * colLimit 3, the check after each value stops the loop at exactly 3 values. A rowLimit of 0
     * or less omits maxRows entirely.
     */
    private String buildFullScript(CrossTabObject xc, int rowLimit, int colLimit)
    {
        boolean noRowGroups = xc.getRowGroupCount() < 1;
        boolean noColGroups = xc.getColumnGroupCount() < 1;
        boolean limitsSpecified = (rowLimit > 0);
        boolean colLimitSpecified = (colLimit > 0);

        String script = "";

        if (colLimitSpecified )
        {
            String temp = MAX_COLS_DECL.replaceAll(WILDCARD, Integer.toString(colLimit));
            script += temp;
            script += ADDED_COLS_DECL;
        }
        script += CUR_ROW_DECL;
        script += CUR_COL_DECL;
        script += CUR_SUM_DECL;

        script += N_ROWS_DECL;
        if (limitsSpecified)
        {
            String source = MAX_ROWS_DECL.replaceAll(WILDCARD, Integer.toString(rowLimit));
            script += source;
            script += ADDED_ROWS_DECL;
        }
        script += N_COLS_DECL;
        script += N_SUMS_DECL;
        script += N_ROW_GROUPS_DECL;
        script += N_COL_GROUPS_DECL;
        script += STRING_DECLS;

        script += FOR_ROWS;
        // With no row groups, the OR_ZERO test is used so rows with group index 0 are still
        // emitted.
        String scratch = IF_ROW_GROUP_OR_ZERO;
        if(!noRowGroups)
        {
            scratch = IF_ROW_GROUP;
        }
        script += scratch;
        script += RESET_COLUMN;

        if (colLimitSpecified)
        {
            script += RESET_ADDED_COLS;
        }
        script += FOR_COLS;
        scratch = IF_COL_GROUP_OR_ZERO;
        if (!noColGroups)
        {
            scratch = IF_COL_GROUP;
        }
        script += scratch;

        for (int i=0; i<xc.getSummaryCount(); ++i)
        {
            scratch = APPEND_COLUMN.replaceAll(WILDCARD, GRID_VALUE_AT.replaceAll(WILDCARD,
                Integer.toString(i)));
            script += scratch;
            if (colLimitSpecified)
            {
                script += INCREMENT_ADDED_COLS;
                script += EXIT_COLS_CHECK;
            }
        }
        // This closes the column if; 497 closes the column loop. APPEND_ROW therefore runs inside
        // the row if, and only emitted rows count toward maxRows.
        script += CLOSE_BLOCK;

        script += CLOSE_BLOCK;
        script += APPEND_ROW;
        if (limitsSpecified)
        {
            script += INCREMENT_ADDED_ROWS;
            script += EXIT_ROWS_CHECK;
        }
        // These close the row if and then the row loop before the data is emitted.
        script += CLOSE_BLOCK;
        script += CLOSE_BLOCK;
        script += EMIT_DATA;

        return script;
    }

    /**
     * Builds a script that emits the row group labels of every row,
     * one column per label.
     */
    private String buildRowLabelScript(
        CrossTabObject xc,
        int rowLimit,
        int textBindingFormat)
    {
        int nRowGroups = xc.getRowGroupCount();
        // No row groups, or a zero label count, gives an empty script. A negative rowLimit leaves
        // the label loop below with nothing to do.
        if ((nRowGroups == 0) || (rowLimit == 0))
        {
            return "";
        }
        String script = "";
        Boolean limitsSpecified = (textBindingFormat > 0);
        script += CUR_ROW_DECL;
        script += N_ROWS_DECL;
        if (limitsSpecified)
        {
            String max = MAX_ROWS_DECL.replaceAll(WILDCARD, Integer.toString(
                        textBindingFormat));
            script += max;
            script += ADDED_ROWS_DECL;
        }
        script += N_ROW_GROUPS_DECL;
        script += STRING_DECLS;

        script += FOR_ROWS;
        script += IF_ROW_GROUP;
        script += RESET_COLUMN;
        int numRowLabelColumns = rowLimit;
        int nCur;
        String cmd;

        nCur = 0;
        // Keeps the last groups when there are more groups than label columns. With 3 groups and
        // rowLimit 2, nCur starts at 1 and the labels are groups 1 and 2.
        if (numRowLabelColumns < nRowGroups)
        {
            nCur = nRowGroups - numRowLabelColumns;
        }
        for (int i = numRowLabelColumns; i > 0; i--)
        {
            // Surplus label columns are padded on the left. With 2 groups and rowLimit 4, the row
            // reads "", "", group 0, group 1.
            if (i > nRowGroups)
            {
                cmd = "\"\"";
            }
            else
            {
                cmd = GRID_LABEL_AT + xc.getRow(nCur).getName()
                        + ROW_LABEL_END;
                ++nCur;
            }
            script += APPEND_COLUMN.replaceAll(WILDCARD, cmd);
        }
        script += APPEND_ROW;
        if (limitsSpecified)
        {
            script += INCREMENT_ADDED_ROWS;
            script += EXIT_ROWS_CHECK;
        }
        script += CLOSE_BLOCK;
        script += CLOSE_BLOCK;
        script += EMIT_DATA;

        return script;
    }

    /**
     * Builds a script that collects the column group labels into an array
     * of rows and emits those rows.
     */
    private String buildColumnLabelScript(
        CrossTabObject xc,
        int numRowLabelColumns,
        int textBindingFormat)
    {
        int nColGroups = xc.getColumnGroupCount();
        // No column groups, or a zero array size, gives an empty script.
        if ((nColGroups == 0) || (numRowLabelColumns == 0))
        {
            return "";
        }

        Boolean limitsSpecified = (textBindingFormat > 0);

        String script = "";

        if (limitsSpecified)
        {

            String target = null;

            target = MAX_COLS_DECL.replaceAll(WILDCARD, Integer.toString(
                        textBindingFormat));
            script += target;
            script += ADDED_COLS_DECL;
        }
        script += CUR_COL_DECL;
        script += CUR_SUM_DECL;

        script += N_COLS_DECL;
        script += N_SUMS_DECL;
        script += N_COL_GROUPS_DECL;
        script += STRING_DECLS;
        script += CUR_ROW_DECL;

        String scratch;

        String replacement;
        replacement = ROW_ARRAY_DECL.replaceAll(WILDCARD,
                Integer.toString(numRowLabelColumns));
        script += replacement;
        if (limitsSpecified)
        {
            script += RESET_ADDED_COLS;
        }

        // rowNumber counts down from the last column group, so the deepest group fills the highest
        // array index.
        int rowNumber = nColGroups;
        script += FOR_COLS;
        script += IF_COL_GROUP;
        script += FOR_SUMS;
        String cmd;
        // With 2 groups and 3 array rows, rowArray[3] gets column 1, rowArray[2] gets column 0 and
        // rowArray[1] gets "". Empty padding ends up in the top rows. These statements sit inside
        // the summary loop, so each label is repeated once per summary, as many cells as
        // buildFullScript emits per column.
        for (int i = numRowLabelColumns; i > 0; --i)
        {
            if (rowNumber > 0)
            {
                --rowNumber;
                cmd = GRID_LABEL_AT + xc.getColumn(rowNumber).getName();
                cmd += COL_LABEL_END;
            }
            else
            {
                cmd = "\"\"";
            }

            scratch = APPEND_ROW_ARRAY.replaceAll(WILDCARD, Integer.toString(i));
            cmd = COLUMN_ENTRY.replaceAll(WILDCARD, cmd);
            scratch += cmd;
            script += scratch;
        }

        // Placed inside the summary loop, this exit leaves only that loop.
        if (limitsSpecified)
        {
            script += INCREMENT_ADDED_COLS;
            script += EXIT_COLS_CHECK;
        }

        // Closes the summary loop. The repeated check at 660 then leaves the column loop as well.
        script += CLOSE_BLOCK;
        if (limitsSpecified)
        {
            script += EXIT_COLS_CHECK;
        }
        script += CLOSE_BLOCK;
        script += CLOSE_BLOCK;

        // The collected rows are emitted in index order, 1 up to the array size.
        script += FOR_ROW_ARRAY;
        script += APPEND_ROW_FROM_ARRAY;
        script += CLOSE_BLOCK;

        script += EMIT_DATA;
        return script;
    }

    private String buildPlainScript(CrossTabObject xc, int maxRows,
         int maxColumns)
    {
        // No summaries or no grid cells gives an empty script.
        if((xc.getSummaryCount() == 0)||(xc.getGridDefinition().getCellCount() == 0))
        {
            return "";
        }
        String script = "";

        if (maxColumns > 0)
        {
            if (xc.getSummaryCount() > maxColumns)
            {
                // the column limit is not applied to this script
                int shownColumns = maxColumns;
            }
        }
        script += STRING_DECLS;

        // Emits maxRows minus 1 empty rows first, so the header lands on row maxRows. For example,
        // maxRows 3 gives two empty rows; 1 or less gives none.
        if (maxRows > 1)
        {
            for (int i =0; i <   maxRows - 1; i++)
            {
                script += APPEND_EMPTY_ROW;
            }
        }

        // Header labels come from the summary labels of the first grid column, which is cast to
        // CrossTabColumn.
        GridColumn gc = xc.getGridDefinition().getColumn(0);
        CrossTabColumn ctc = null;
        assert (gc instanceof CrossTabColumn);
        ctc = (CrossTabColumn) gc;
        TextObject to;
        for( int i = 0; i < ctc.getSummaryLabelCount(); ++i)
        {
            String cmd = "\"";
            to = ctc.getSummaryLabel(i);
            // A null label still adds a cell, holding an empty quoted string.
            if(to != null)
            {
                cmd += to.getText().replace("\"", "\"\"");
            }
            cmd += "\"";
            // replace treats "*" literally here, so the header text is inserted as it is and not
            // read as a regular expression. Quotes inside the text are doubled.
            cmd = APPEND_COLUMN.replace("*", cmd);
            script += cmd;
        }

        // All labels form one row, which is then emitted as the script's only data.
        script += APPEND_ROW;
        script += EMIT_DATA;
        return script;
    }

    public void addDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
        // Each attached binding adds its fields into the same set, in the order primary, tertiary,
        // secondary.
        if (hasPrimaryBinding())
        {
            primaryBinding.collectDependencies(fields, options);
        }
        if (hasTertiaryBinding())
        {
            tertiaryBinding.collectDependencies(fields, options);
        }
        if (hasSecondaryBinding())
        {
            secondaryBinding.collectDependencies(fields, options);
        }
    }

    /**
     * In this format each presence flag is directly followed by its binding's data, unlike save,
     * which writes all flags first. readFrom reads the same interleaved order.
     */
    public void saveTo(IOutputArchive archive) throws SaveLoadException
    {
        //primary binding
        archive.storeBoolean(hasPrimaryBinding());
        if (hasPrimaryBinding())
        {
            primaryBinding.save(archive);
        }

        //secondary binding
        archive.storeBoolean(hasSecondaryBinding());
        if (hasSecondaryBinding())
        {
            secondaryBinding.save(archive);
        }

        //tertiary binding
        archive.storeBoolean(hasTertiaryBinding());
        if (hasTertiaryBinding())
        {
            tertiaryBinding.save(archive);
        }
    }

    /**
     * Passes the specified text on to every attached binding.
     * @param name
     */
    public void setText(String name)
    {
        // Every attached binding gets the same name; absent ones are skipped.
        if(hasPrimaryBinding())
        {
            this.primaryBinding.setName(name);
        }
        if(hasSecondaryBinding())
        {
            this.secondaryBinding.setName(name);
        }
        if(hasTertiaryBinding())
        {
            this.tertiaryBinding.setName(name);
        }
    }

    public static FlashXCDataBinding readFrom(IInputArchive archive,
        FieldManagerBase fieldDefinitionArchiver, Section parentSection) throws
        SaveLoadException
    {
        // Always returns a wrapper, even when all three flags are false, unlike create.
        FlashXCDataBinding newBinding = new FlashXCDataBinding();

         //primary binding
        if(archive.loadBoolean())
        {
            // Reads a flag and then, if it is true, that binding's data, mirroring saveTo.
            FlashDataBinding primaryBinding = FlashDataBinding.create();
            primaryBinding.load(archive, fieldDefinitionArchiver, parentSection);
            newBinding.setPrimaryBinding(primaryBinding);
        }

        //secondary binding
        if(archive.loadBoolean())
        {
            FlashDataBinding secondaryBinding = FlashDataBinding.create();
            secondaryBinding.load(archive, fieldDefinitionArchiver, parentSection);
            newBinding.setSecondaryBinding(secondaryBinding);
        }

        //tertiary binding
        if(archive.loadBoolean())
        {
            FlashDataBinding tertiaryBinding = FlashDataBinding.create();
            tertiaryBinding.load(archive, fieldDefinitionArchiver, parentSection);
            newBinding.setTertiaryBinding(tertiaryBinding);
        }
        return newBinding;
    }
}
