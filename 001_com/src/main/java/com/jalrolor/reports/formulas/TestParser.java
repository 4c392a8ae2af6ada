/*
 * Reads one formula file and builds a test formula or custom function on a new client and service.
 * It parses the text and writes only the parsed tree's text to the output file, and prefixes of
 * the file name decide the kind of definition and the syntax.
 */
package com.jalrolor.reports.formulas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TestParser
{
	public static void parseFile(String[] args)
	{
		if (args.length < 1)
		{
			System.err.println("Expected Arguments: <inputFileName> [<outputFileName>]");
			return;
		}

		try
		{
			// identify input file
			String inputFileName = args[0];
			// The second argument names the output file; otherwise it is the input path plus
			// .out.log.
			String outputFileName = args.length > 1 ? args[1] : inputFileName + ".out.log";
			File inputFile = new File(inputFileName);
			String name = inputFile.getName();

			// arguments for the next method calls
			boolean isCustomFunction = name.startsWith("custom");
			FormulaInfo.Syntax syntax =
					name.startsWith("basic") || name.startsWith("custombasic")
					? FormulaInfo.Syntax.basicSyntax : FormulaInfo.Syntax.crystalSyntax;

			// read the input file
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String text = "";
			try
			{
				// Each line gets a \n again, so the text always ends with a newline.
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					text += line + "\n";
			}
			finally
			{
				// The reader is closed even when reading throws.
				reader.close();
			}

			TestClient testClient = new TestClient();
			FormulaService formulaService = new FormulaService(testClient);
			testClient.setFormulaService(formulaService);

			// create formula or custom function from input file
			FormulaDefinitionBase formula =
					isCustomFunction
					? (FormulaDefinitionBase)new TestCustomFunction(formulaService, text, syntax)
					: (FormulaDefinitionBase)new TestFormula(formulaService, text, syntax);

			// parse the formula
			ExpressionNode root = formula.getFormulaInfo().getParsedExpression();

			// write root expression
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputFileName))));
			// The output file is opened only after parsing returns, so a failure earlier leaves no
			// output file created or truncated.
			writer.println(root);
			writer.close();
		}
		catch (FileNotFoundException e)
		{
			// Checked failures are reported as one line with the message; unchecked exceptions
			// propagate to the caller.
			System.err.println("FileNotFoundException: " + e.getMessage());
		}
		catch (IOException e)
		{
			System.err.println("IOException: " + e.getMessage());
		}
		catch (FormulaException e)
		{
			System.err.println("FormulaException: " + e.getMessage());
		}
	}
}
