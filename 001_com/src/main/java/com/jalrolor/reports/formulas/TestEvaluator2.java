package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Compiles and evaluates a formula in one step and logs only the result. Unlike TestEvaluator, a
 * null result leaves the flag false.
 */
public class TestEvaluator2
{
    /**
     * True if the last evaluation succeeded.
     */
    private static boolean succeeded = false;

    public static void run(String[] args)
	{
        // check the arguments
        succeeded = false;
		if (args.length < 1)
		{
			System.err.println("Expected Arguments: <inputFileName> [<outputFileName>]");
			return;
		}

        PrintWriter writer = null;
        try
        {
            // determine the input file and the output file (second argument or derived from the input file)
            String inputFileName = args[0];
            // A second argument overrides the derived name "<input>.out.log".
            String outputFileName = args.length > 1 ? args[1] : inputFileName + ".out.log";
            File inputFile = new File(inputFileName);
            String name = inputFile.getName();
            // This is only a warning. The file is still compiled and evaluated as a regular
            // formula.
            if (name.startsWith("custom"))
			{
				System.err.println("Custom Functions cannot be evaluated");
			}

            // arguments to the next method calls
            FormulaInfo.Syntax syntax =
                    name.startsWith("basic") || name.startsWith("custombasic")
                    ? FormulaInfo.Syntax.basicSyntax : FormulaInfo.Syntax.crystalSyntax;

            // read the input file
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputFileName))));
            String text = "";
            String line;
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
            FormulaDefinition formula = new TestFormula(formulaService, text, syntax);

            // compile
            formula.compile(fc);

            // evaluate
            FormulaValue result = formula.evaluate(fc);
            writer.println("Evaluated:");
            writer.println(result);
            writer.close();

            // consider the evaluation successful unless the result is null or a boolean false
            if (result != null)
            {
                if (!(result.getFormulaValueType() == FormulaValueType.bool))
                    succeeded = true;
                else
                    succeeded = ((BooleanValue)result).getBoolean();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null)
                writer.close();
        }
    }

    public static boolean getSucceeded()
    {
        return succeeded;
    }
}
