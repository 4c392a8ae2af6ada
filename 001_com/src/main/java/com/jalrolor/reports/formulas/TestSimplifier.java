package com.jalrolor.reports.formulas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class TestSimplifier
{
    /**
     * Parses, validates and simplifies the contents of an input file and writes the intermediate expression trees to an output file.
     * @param args <inputFileName> [<outputFileName>]
     */
    public static void simplifyFile(String[] args)
    {
        // validate arguments and determine input and output file names
        if (args.length < 1)
        {
            System.err.println("Expected Arguments: inputFileName [outputFileName]");
            return;
        }
        // Extra arguments beyond the second are ignored.
        String inputFileName = args[0];
        String outputFileName = args.length > 1 ? args[1] : inputFileName + ".out.log";

        // parse, validate and simplify the file and write the result to output file
        // The reader is opened first, so a missing input throws before the output file is
        // created or truncated.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(inputFileName)));
             PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputFileName)))))
        {

            // read in the entire input file
            String text = "";
            String line;
            while ((line = reader.readLine()) != null)
                text += line + "\n";
            reader.close();

            // create classes for test environment
            TestClient client = new TestClient();
            FormulaService formulaService = new FormulaService(client);
            client.setFormulaService(formulaService);

            // context used throughout for compilation
            NullFormulaContext fc = NullFormulaContext.instance;

            // create formula that represents text and get associated FormulaInfo
            FormulaDefinitionBase formula = new TestFormula(formulaService, text, FormulaInfo.Syntax.crystalSyntax);
            // Always Crystal syntax, whatever the file name, and the simplified tree is never
            // stored back into the info.
            FormulaInfo formulaInfo = formula.getFormulaInfo();

            // parse the text
            ExpressionNode root = formulaInfo.getParsedExpression();

            // write the parse
            writer.println("Parsed:");
            writer.println(root);
            writer.println();
            // Flushed per stage, so if validation or simplification throws, the log keeps the
            // earlier trees.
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

            // Close flushes the last stage, so no separate flush is needed.
            writer.close();
        }
        catch (Exception e)
        {
            // Every failure, including a parse error, is only printed; the caller gets no status.
            e.printStackTrace();
        }
    }
}
