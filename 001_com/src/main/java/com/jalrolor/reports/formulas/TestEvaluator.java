/*
 * Runs formula test files through parse, bind, simplify and re-bind, then either evaluates the
 * result or publishes it as a custom function, writing each intermediate tree to a log file beside
 * the input. run builds a TestClient and a FormulaService that refer to each other and passes them
 * to runFiles, which handles one or two file names; evaluateFile does the work for each file. The
 * file name's prefix decides the kind of definition and the syntax. The outcome of the latest
 * evaluateFile call is kept in a static flag that getSucceeded reads, so every caller in the
 * process shares it.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.test.TestFunctionsDirectory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TestEvaluator
{
    /**
     * True if the last evaluation succeeded.
     */
    private static boolean succeeded = false;

    /**
     * Connects the client and the service to each other before any file is read; a caller that
     * already has such a pair can call runFiles directly.
     */
    public static void run(String[] args)
	{
        // create classes to represent the environment
		TestClient client = new TestClient();
		FormulaService formulaService = new FormulaService(client);
        client.setFormulaService(formulaService);

        // evaluate the files
        runFiles(args, client, formulaService);
    }

    public static void runFiles(String[] args, TestClient client, FormulaService formulaService)
    {
        // Cleared first, so a missing argument, or an exception thrown before evaluateFile sets
        // the flag, reports failure.
        succeeded = false;

        if (args.length < 1)
		{
			System.err.println("Expected Arguments: <inputFileName1> [<inputFileName2>]");
			return;
		}

        try
        {
            // Both files use the same context instance and the same service, so a custom function
            // published from the first file is registered in the service that the second file
            // uses.
            NullFormulaContext fc = NullFormulaContext.instance;

            evaluateFile(args[0], client, formulaService, fc);

            if (args.length > 1)
                evaluateFile(args[1], client, formulaService, fc);
        }
        catch (Exception e)
        {
            // Any failure, whether I/O, setup or formula, is printed and not rethrown; if the
            // first file throws, the second is skipped.
            e.printStackTrace();
        }
    }

    public static void evaluateFile(String fileName, TestClient client, FormulaService formulaService, FormulaContext fc)
            throws FileNotFoundException, IOException, FormulaFunctionSetupException, FormulaException
    {
        // The log name keeps the full input path, so dir/basicX.txt logs to
        // dir/basicX.txt.out.log.
        String outputFileName = fileName + ".out.log";
        File inputFile = new File(fileName);
        String inputFileName = inputFile.getName();

        // arguments to the next method calls
        boolean isFunction = inputFileName.startsWith("custom");
        // Only the file name is checked, not the directory. A name starting with custom makes a
        // custom function, and basic or custombasic selects basic syntax; anything else uses
        // crystal syntax. So custombasicF.txt is a basic-syntax custom function, and customF.txt
        // is a crystal-syntax one.
        FormulaInfo.Syntax syntax =
                inputFileName.startsWith("basic") || inputFileName.startsWith("custombasic")
                ? FormulaInfo.Syntax.basicSyntax : FormulaInfo.Syntax.crystalSyntax;

        // read the input file
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputFileName))));
        try
        {
        // readLine strips line endings and each line is given a \n again, so the text always ends
        // with a newline and any \r\n endings become \n.
        String text = "";
        String line;
        while ((line = reader.readLine()) != null)
            text += line + "\n";
        reader.close();

        // add to functions directory
        formulaService.getFunctionManager().addDirectory(TestFunctionsDirectory.getDirectory());

        // create formula that represents text
        FormulaDefinitionBase formula =
                isFunction
                ? (FormulaDefinitionBase)new TestCustomFunction(formulaService, text, syntax)
                : (FormulaDefinitionBase)new TestFormula(formulaService, text, syntax);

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
        // The simplified tree is stored on the FormulaInfo. It is then re-bound, and that result
        // replaces the stored root again, so publishing or evaluation works on the re-bound tree.
        formulaInfo.setRootNode(root);
        writer.println("Simplified:");
        writer.println(root);
        writer.println();
        writer.flush();

        // re-validate
        root = formulaInfo.bindExpression(root);
        formulaInfo.setRootNode(root);
        writer.println("Re-validated:");
        writer.println(root);
        writer.println();
        writer.flush();

        // custom functions are published instead of evaluated
        if (isFunction)
        {
            // add the function
            CustomFunctionDefinition cfd = (CustomFunctionDefinition)(Object)formula;
            // The cast through Object compiles whatever the static types are. At run time it needs
            // the TestCustomFunction object to be a CustomFunctionDefinition; otherwise a
            // ClassCastException reaches runFiles.
            formulaService.publish(cfd, new String[] { "Custom Functions" });

            writer.println("The custom function executable has been added to the Function Manager");
            writer.close();

            // consider successful if the function successfully added
            succeeded = true;
        }
        // handle formulas
        else
        {
            // evaluate
            FormulaValue result = formulaInfo.evaluateRootNode(client.createContext());
            // Success rule: a boolean false result sets the flag to false and a boolean true sets
            // it to true, while a null result or any non-boolean value, such as a number, counts
            // as success.
            writer.println("Evaluated:");
            writer.println(result);
            writer.println();
            writer.close();

            // consider the evaluation successful unless the result is a boolean false
            if (!(result != null && result.getFormulaValueType() == FormulaValueType.bool))
                succeeded = true;
            else
                succeeded = ((BooleanValue)result).getBoolean();
        }
        }
        finally
        {
            // Covers exceptions thrown before either branch closes the writer; closing a
            // PrintWriter a second time has no effect. Each stage flushes, so a failure partway
            // through leaves the stages already written in the log.
            writer.close();
        }
    }

    /**
     * Reflects only the most recent evaluateFile call, or false if runFiles returned early or its
     * first file threw.
     */
    public static boolean getSucceeded()
    {
        return succeeded;
    }
}
