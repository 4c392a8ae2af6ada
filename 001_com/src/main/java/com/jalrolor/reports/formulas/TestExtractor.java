/*
 * Turns a crystal-syntax formula file into text shaped like a where clause. It parses, binds and
 * simplifies the formula, logging each tree, then asks the FormulaInfo for a FieldExpression
 * limited to fields that are not formula definitions, and renders that expression. writeExpression
 * walks the expression tree recursively and passes equality tests against constant arrays and
 * ranges to writeArrayComparison and writeRangeComparison. Constants go to writeValue, which in
 * turn uses writeArray and writeRange. All output goes through the single PrintWriter passed down
 * these calls. A static flag records whether the most recent extraction got as far as writing the
 * clause.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TestExtractor
{
    /**
     * True if the last extraction succeeded.
     */
    private static boolean succeeded = false;

    /**
     * Takes an input file name and optionally an output name; the formula is always read as
     * crystal syntax, whatever the file is called.
     */
    public static void extractWhereClause(String[] args)
	{
        // check the arguments
        succeeded = false;
		if (args.length < 1)
		{
			System.err.println("Expected Arguments: <inputFileName> [<outputFileName>]");
			return;
		}

        // determine the input file and the output file (last of two or three arguments, else derived from the input file)
        String inputFileName = args[0];
        // Output name rule: one argument gives input + .out.log, two arguments give the second,
        // and three give the third without reading the middle one. Four or more fall back to the
        // derived name. For example, {in.txt, x, out.txt} writes out.txt and {in.txt} writes
        // in.txt.out.log.
        String outputFileName = inputFileName + ".out.log";
        if (args.length > 1)
        {
            if (args.length == 3)
                outputFileName = args[2];
            else if (args.length == 2)
                outputFileName = args[1];
        }

        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        BufferedReader reader = null;
        PrintWriter writer = null;
        try
        {
            // The reader is opened before the writer, so a missing input throws before the output
            // file is created or truncated.
            reader = new BufferedReader(new FileReader(new File(inputFileName)));
            writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputFileName))));
            String text = "";
            String line;
            // Each line gets a \n again, so the text always ends with a newline.
            while ((line = reader.readLine()) != null)
                text += line + "\n";
            reader.close();

            // create classes to represent the environment
            TestClient client = new TestClient();
            FormulaService formulaService = new FormulaService(client);
            client.setFormulaService(formulaService);

            // create context for the next method calls
            NullFormulaContext fc = NullFormulaContext.instance;

            // create formula that represents text
            FormulaDefinitionBase formula = new TestFormula(formulaService, text, FormulaInfo.Syntax.crystalSyntax);
            // Parsing, binding and simplifying are called one at a time on the FormulaInfo so that
            // each intermediate tree can be logged.
            FormulaInfo formulaInfo = formula.getFormulaInfo();

            // parse the text
            ExpressionNode root = formulaInfo.getParsedExpression();

            // write the parse
            writer.println("Parsed:");
            writer.println(root);
            writer.println();
            writer.flush();

            // validate
            root = formulaInfo.bindExpression(root);
            writer.println("Validated:");
            writer.println(root);
            writer.println();
            writer.flush();

            // simplify
            root = formulaInfo.simplify(root, fc);
            writer.println("Simplified:");
            writer.println(root);
            writer.println();
            writer.flush();

            // extract where clause
            formulaInfo.setRootNode(root);
            // The simplified root is stored before extraction so that createFieldExpression starts
            // from it. formulaInfoUpdated is the definition's change hook, and TestFormulaBase
            // leaves it empty.
            formula.formulaInfoUpdated();
            FieldExpression whereClause =
                    formulaInfo.createFieldExpression(
                        NullFormulaContext.instance, true,
                        new FieldExpression.Options()
                        {
                            // The filter rejects any field that is itself a FormulaDefinition and
                            // accepts every other operand field.
                            @Override
                            public boolean accepts(OperandField field)
                            {
                                return !(field instanceof FormulaDefinition);
                            }
                        }
                    );
            writer.println("Extracted:");
            writer.println(whereClause);
            writer.println();

            // compose a string for the where clause
            writer.println("Where clause:");
            // The clause is rendered in one recursive pass; a null expression prints nothing,
            // which leaves only the blank line.
            writeExpression(writer, whereClause);
            writer.println();

            // Success is set only after the whole clause is written; any exception above leaves
            // the flag false, because it was cleared on entry.
            writer.close();

            // consider successful if the where clause was written
            succeeded = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // On success both streams are already closed and are closed again here, which has no
            // effect. An IOException from closing the reader is only printed.
            if (writer != null)
                writer.close();
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders one FieldExpression node and recurses into its children, putting parentheses around
     * every operator so the text never relies on precedence. Only fields, values, unary, binary
     * and multi operators produce output; any other node kind, or null, prints nothing.
     */
    private static void writeExpression(PrintWriter writer, FieldExpression expression)
    {
        // write a null expression as nothing
        if (expression == null)
            return;

        // write a field in quotes
        if (expression instanceof FieldExpression.Field)
        {
            OperandField field = ((FieldExpression.Field)expression).getField();
            // A field appears in single quotes around its formula form, so a field whose form is
            // {T.A} prints as '{T.A}'.
            writer.print("'" + field.getFormulaForm() + "'");
            return;
        }

        // write a constant
        if (expression instanceof FieldExpression.Value)
        {
            FormulaValue value = ((FieldExpression.Value)expression).getValue();
            writeValue(writer, value);
            return;
        }

        // write unary operators like NOT or IsNull
        if (expression instanceof FieldExpression.UnaryOperator)
        {
            // get the value
            FieldExpression.UnaryOperator op = (FieldExpression.UnaryOperator)expression;

            // get string correlation
            String opValue = "<?>";
            // The operator type's code selects the prefix text. A code outside the listed cases
            // keeps the <?> marker, so an unmapped operator stays visible in the output. One
            // listed case maps to an empty prefix, which leaves only the parentheses.
            switch (op.getType().getCode())
            {
            case 14 : opValue = "-";      break;
            case 13   : opValue = "not ";  break;
            case 2   : opValue = "IsNull "; break;
            case 19   : opValue = "";       break;
            }

            // The operand is always parenthesized, so the not prefix over a field prints as not
            // ('F').
            writer.print(opValue + "(");
            writeExpression(writer, op.getSubexpression());
            writer.print(")");
            return;
        }

        // write binary operators like =, <, /, -
        if (expression instanceof FieldExpression.BinaryOperator)
        {
            // get the leg expressions
            FieldExpression.BinaryOperator op = (FieldExpression.BinaryOperator)expression;
            FieldExpression e1 = op.getLeftSubexpression();
            FieldExpression e2 = op.getRightSubexpression();

            // handle comparison operators specially if the right operand is an array or range
            if (op.getType() == FieldExpression.Type.EQUAL || op.getType() == FieldExpression.Type.NOT_EQUAL)
            {
                // Equality and inequality share one path: inequality is written as not in front of
                // a parenthesized equality, and the inner comparison always uses =. For example, F
                // <> 5 becomes not ('F' = 5.0), because numbers print through getDouble.
                if (op.getType() == FieldExpression.Type.NOT_EQUAL)
                    writer.print("not ");
                writer.print("(");
                // A constant array on the right expands to one equality per element joined by or,
                // so F = [1, 2] gives ('F' = 1.0 or 'F' = 2.0). A constant range becomes
                // comparisons against its bounds. Only the right operand is checked; anything else
                // takes the plain form.
                if (e2 instanceof FieldExpression.Value && ((FieldExpression.Value)e2).getValue().getFormulaValueType().isArray())
                {
                    writeArrayComparison(writer, e1, ((ArrayValue)((FieldExpression.Value)e2).getValue()));
                }
                else if (e2 instanceof FieldExpression.Value && ((FieldExpression.Value)e2).getValue().getFormulaValueType().isRange())
                {
                    writeRangeComparison(writer, e1, ((RangeValue)((FieldExpression.Value)e2).getValue()));
                }
                else
                {
                    writeExpression(writer, e1);
                    writer.print(" = ");
                    writeExpression(writer, e2);
                }
                writer.print(")");
                return;
            }

            // get string correlation
            String opValue = "<?>";
            // The remaining binary operators are mapped from their code in the same way; an
            // unmatched code prints <?> between the operands.
            switch (op.getType().getCode())
            {
            case 17   : opValue = "*";        break;
            case 18     : opValue = "/";        break;
            case 15      : opValue = "+";        break;
            case 16     : opValue = "-";        break;
            case 5      : opValue = "<";        break;
            case 6   : opValue = ">";        break;
            case 8  : opValue = "<=";           break;
            case 7  : opValue = ">=";           break;
            case 10 : opValue = "startsWith";   break;
            case 9   : opValue = "like";         break;
            }

            // Every binary operator is fully parenthesized with single spaces around the operator
            // text, for example ('F' < 3.0).
            writer.print("(");
            writeExpression(writer, e1);
            writer.print(" " + opValue + " ");
            writeExpression(writer, e2);
            writer.print(")");
            return;
        }

        // write multioperators like AND or OR
        if (expression instanceof FieldExpression.MultiOperator)
        {
            // get the value
            FieldExpression.MultiOperator op = (FieldExpression.MultiOperator)expression;

            // get string correlation
            String opValue = "<?>";
            switch (op.getType().getCode())
            {
            case 11 : opValue = "and"; break;
            case 12  : opValue = "or";  break;
            }

            // And/or operands are joined with println, so each operand after the first starts on a
            // new line and the operator word ends the line before. With no operands the output is
            // just ().
            writer.print("(");
            for (int i = 0; i < op.getNSubexpressions(); i++)
            {
                if (i > 0)
                    writer.println(" " + opValue);
                writeExpression(writer, op.getSubexpression(i));
            }
            writer.print(")");
            return;
        }
    }

    /**
     * Writes expression = value, formatting the right side with writeValue; it serves single
     * values that come from arrays and ranges.
     */
    private static void writeComparison(PrintWriter writer, FieldExpression expression, FormulaValue value)
    {
        writeExpression(writer, expression);
        writer.print(" = ");
        writeValue(writer, value);
    }

    /**
     * Writes a test of the expression against a range as comparisons with its bounds, and a range
     * that reduces to one value becomes a plain equality. With both bounds the two comparisons are
     * joined by and inside parentheses, so 1 inclusive to 5 exclusive gives ('F' >= 1.0 and 'F' <
     * 5.0). With one bound there are no extra parentheses, and with neither bound nothing is
     * written.
     */
    private static void writeRangeComparison(PrintWriter writer, FieldExpression expression, RangeValue range)
    {
        // if the range is really one value, write a simple comparison and return
        FormulaValue singleValue = range.toSingleValue();
        if (singleValue != null)
        {
            writeComparison(writer, expression, singleValue);
            return;
        }

        // get the start and end of range
        FormulaValue start = range.getStartValue();
        FormulaValue end = range.getEndValue();

        // put parens to surround a dual limit range
        if (start != null && end != null)
            writer.print("(");

        // write the start limit
        if (start != null)
        {
            writeExpression(writer, expression);
            writer.print(" >");
            // An inclusive start turns > into >=; the end bound follows the same rule to give <=.
            if (range.getIncludeStart())
                writer.print("=");
            writer.print(" ");
            writeValue(writer, start);
        }

        // put AND if there is both start and end
        if (start != null && end != null)
            writer.print(" and ");

        // write the end limit
        if (end != null)
        {
            writeExpression(writer, expression);
            writer.print(" <");
            if (range.getIncludeEnd())
                writer.print("=");
            writer.print(" ");
            writeValue(writer, end);
        }

        // put parens to surround a dual limit range
        if (start != null && end != null)
            writer.print(")");
    }

    /**
     * Compares each element in turn and joins them with or, without parentheses around each
     * element; the caller's enclosing parentheses group the whole list. Range elements expand to
     * their bound comparisons, so [inclusive 1 to 5, 9] gives ('F' >= 1.0 and 'F' <= 5.0) or 'F' =
     * 9.0. An empty array writes nothing.
     */
    private static void writeArrayComparison(PrintWriter writer, FieldExpression expression, ArrayValue array)
    {
        for (int i = 0; i < array.getLength(); i++)
        {
            if (i > 0)
                writer.print(" or ");
            FormulaValue value = array.get(i);
            if (value.getFormulaValueType().isRange())
                writeRangeComparison(writer, expression, ((RangeValue)value));
            else
                writeComparison(writer, expression, value);
        }
    }

    /**
     * Formats a constant value. Arrays and ranges are checked first because they are written
     * structurally; after that the type's numeric value selects a scalar format. Each scalar case
     * casts to the value class it reads, so a value whose type and class disagree throws
     * ClassCastException.
     */
    private static void writeValue(PrintWriter writer, FormulaValue value)
    {
        // delegate array values to the array method
        if (value.getFormulaValueType().isArray())
        {
            writeArray(writer, (ArrayValue)value);
            return;
        }

        // delegate range values to the range method
        if (value.getFormulaValueType().isRange())
        {
            writeRange(writer, (RangeValue)value);
            return;
        }

        switch (value.getFormulaValueType().value())
        {
        // primitive types
        case 6:
        // Both numeric cases print through getDouble, so 5 prints as 5.0.
        case 7:
            writer.print(((NumericValue)value).getDouble());
            break;

        case 8:
            writer.print(((BooleanValue)value).getBoolean());
            break;

        case 9:
            {
                DateValue dateValue = (DateValue)value;
                // The date parts are joined between # marks without zero padding, so a
                // single-digit month or day prints as one digit.
                writer.print("#" + dateValue.getYear() + "-" + dateValue.getMonth() + "-" + dateValue.getDay() + "#");
            }
            break;

        case 10:
            {
                TimeValue timeValue = (TimeValue)value;
                // The time parts follow the same unpadded pattern, joined with colons.
                writer.print("#" + timeValue.getHours() + ":" + timeValue.getMinutes() + ":" + timeValue.getSeconds() + "#");
            }
            break;

        case 15:
            {
                DateTimeValue dateTimeValue = (DateTimeValue)value;
                DateValue dateValue = dateTimeValue.getDateValue();
                TimeValue timeValue = dateTimeValue.getTimeValue();
                // A date-time combines the date and time formats inside one pair of # marks, with
                // a space between them.
                writer.print(
                    "#" + dateValue.getYear() + "-" + dateValue.getMonth() + "-" + dateValue.getDay() + " " +
                    timeValue.getHours() + ":" + timeValue.getMinutes() + ":" + timeValue.getSeconds() + "#"
                );
            }
            break;

        case 11:
            {
                StringValue stringValue = (StringValue)value;
                // The string goes between double quotes exactly as it is stored.
                writer.print("\"" + stringValue.getString() + "\"");
            }
            break;

        default:
            // Any other scalar type prints the <?> marker.
            writer.print("<?>");
            break;
        }
    }

    /**
     * Writes a range constant in parentheses using the to, upto and upfrom keywords, where an
     * underscore marks an excluded bound on the side it touches. For example, start 1 included and
     * end 5 excluded gives (1.0 to_ 5.0), and no start with end 5 excluded gives (upto_ 5.0).
     */
    private static void writeRange(PrintWriter writer, RangeValue range)
    {
        FormulaValue start = range.getStartValue();
        FormulaValue end = range.getEndValue();

        writer.print("(");

        // write the start limit
        if (start == null)
        {
            writer.print("upto");
            if (!range.getIncludeEnd())
                writer.print("_");
            writer.print(" ");
            writeValue(writer, end);
        }
        // write the end limit
        else if (end == null)
        {
            writer.print("upfrom");
            if (!range.getIncludeStart())
                writer.print("_");
            writer.print(" ");
            writeValue(writer, start);
        }
        // write start and end limit
        else
        {
            writeValue(writer, start);
            writer.print(" ");
            if (!range.getIncludeStart())
                writer.print("_");
            writer.print("to");
            if (!range.getIncludeEnd())
                writer.print("_");
            writer.print(" ");
            writeValue(writer, end);
        }

        writer.print(")");
    }

    /**
     * Elements are separated by commas inside brackets, and each goes through writeValue, so
     * nested arrays and ranges are formatted too; an empty array prints [].
     */
    private static void writeArray(PrintWriter writer, ArrayValue array)
    {
        writer.print("[");
        for (int i = 0; i < array.getLength(); i++)
        {
            if (i > 0)
                writer.print(", ");
            writeValue(writer, array.get(i));
        }
        writer.print("]");
    }

    /**
     * True only if the most recent extractWhereClause call wrote the clause and closed the writer
     * without an exception.
     */
    public static boolean getSucceeded()
    {
        return succeeded;
    }
}
