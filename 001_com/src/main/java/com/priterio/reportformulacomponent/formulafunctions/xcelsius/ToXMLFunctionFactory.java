/*
 * Registers formula functions that turn one value into text wrapped in a fixed tag pair. A static
 * block builds three functions (data, column, row) for each of seven single-argument signatures,
 * and the factory hands them out by index. Each function's evaluate reads its first argument and
 * passes it, with its tag pair, to wrapValue. wrapValue renders strings, numbers, date/time values
 * and booleans as text. The function list is static and filled once when the class loads, so every
 * caller of getInstance sees the same 21 entries.
 */
package com.priterio.reportformulacomponent.formulafunctions.xcelsius;

import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.ibm.icu.text.DecimalFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToXMLFunctionFactory
  implements FormulaFunctionFactory
{
  /**
   * Filled only by the static block below, in the order data, column, row for each argument set.
   * Index 3*i+k therefore picks function k for argument set i; for example, index 4 is ToXMLColumn
   * taking a boolean.
   */
  private static List<ToXMLFunction> functions = new ArrayList();
  private static ToXMLFunctionFactory INSTANCE = new ToXMLFunctionFactory();
  
  private ToXMLFunctionFactory() {}
  
  public static ToXMLFunctionFactory getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * Returns null rather than throwing for an index outside 0 to size-1, such as -1 or 21.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    if ((index >= 0) && (index < functions.size())) {
      return (FormulaFunctionDefinition)functions.get(index);
    }
    return null;
  }
  
  public int getNFunctionInstances()
  {
    return functions.size();
  }
  
  /**
   * One single-argument signature per row, and each row yields three functions, so adding a row
   * adds three entries to the function list.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
    {
      CommonArguments.strX
    },
    {
      CommonArguments.boolX
    },
    {
      CommonArguments.numX
    },
    {
      CommonArguments.currX
    },
    {
      CommonArguments.dateX
    },
    {
      CommonArguments.timeX
    },
    {
      CommonArguments.dateTimeX
    }
  };
  
  /**
   * Relies on argumentDefinitions already being set, which holds because static initialisers run
   * in textual order.
   */
  static
  {
    FormulaFunctionArgumentDefinition[][] definitionSets;
    int count = (definitionSets = argumentDefinitions).length;
    for (int i = 0; i < count; i++)
    {
      FormulaFunctionArgumentDefinition[] arginit = definitionSets[i];
      functions.add(new ToXMLDataFunction(arginit));
      functions.add(new ToXMLColumnFunction(arginit));
      functions.add(new ToXMLRowFunction(arginit));
    }
  }
  
  private static class ToXMLFunction
    extends FormulaFunctionBase
  {
    /**
     * Opening and closing tags written around the rendered value, fixed by each subclass
     * constructor.
     */
    private String prefix;
    private String suffix;
    
    public ToXMLFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] definitions, String prefix, String suffix)
    {
      super(name, identifier, definitions);
      this.prefix = prefix;
      this.suffix = suffix;
    }
    
    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Only the first argument is read; every signature defined here has exactly one.
      FormulaValue value = references[0].getFormulaValue();
      return ToXMLFunctionFactory.wrapValue(this.prefix, this.suffix, value, environment);
    }
    
    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Reports a string result without looking at the argument, which matches the StringValue
      // that wrapValue returns.
      return FormulaValueType.string;
    }
  }
  
  private static class ToXMLDataFunction
    extends ToXMLFunctionFactory.ToXMLFunction
  {
    public ToXMLDataFunction(FormulaFunctionArgumentDefinition[] definitions)
    {
      super("ToXMLData", "toxmldata", definitions, "<data>", "</data>");
    }
  }
  
  private static class ToXMLColumnFunction
    extends ToXMLFunctionFactory.ToXMLFunction
  {
    public ToXMLColumnFunction(FormulaFunctionArgumentDefinition[] definitions)
    {
      super("ToXMLColumn", "toxmlcolumn", definitions, "<column>", "</column>");
    }
  }
  
  private static class ToXMLRowFunction
    extends ToXMLFunctionFactory.ToXMLFunction
  {
    public ToXMLRowFunction(FormulaFunctionArgumentDefinition[] definitions)
    {
      super("ToXMLRow", "toxmlrow", definitions, "<row>", "</row>");
    }
  }
  
  /**
   * Built once as ".0000000000": ten fixed fraction digits and no required integer digit.
   */
  private static final String decimalPattern = createDecimalPattern(10);
  
  /**
   * Writes a dot followed by the given number of zeros, so 3 gives ".000" and 0 gives just ".".
   */
  private static String createDecimalPattern(int digits)
  {
    StringBuilder builder = new StringBuilder(digits + 1);
    builder.append('.');
    for (int i = 1; i <= digits; i++) {
      builder.append('0');
    }
    return builder.toString();
  }
  
  public static StringValue wrapValue(String prefix, String suffix, FormulaValue value, FormulaEnvironment environment)
  {
    // The US locale fixes the decimal separator as a dot, so the output does not depend on the
    // report's locale.
    Locale locale = Locale.US;
    String text;
    if ((value instanceof StringValue))
    {
      text = ((StringValue)value).getString();
    }
    else if (((value instanceof NumericValue)) || ((value instanceof DateTimeValue)) || ((value instanceof DateValue)) || ((value instanceof TimeValue)))
    {
      // Date and time values are turned into a double through getOleDate and then take the same
      // formatting path as plain numbers.
      double number = 0.0D;
      if ((value instanceof DateTimeValue)) {
        number = ((DateTimeValue)value).getOleDate();
      } else if ((value instanceof DateValue)) {
        number = ((DateValue)value).getOleDate();
      } else if ((value instanceof TimeValue)) {
        number = ((TimeValue)value).getOleDate();
      } else if ((value instanceof NumericValue)) {
        number = ((NumericValue)value).getDouble();
      }
      DecimalFormat format = FormatterCache.GetDecimalFormatter(locale);
      // The pattern is applied on every call, so the result does not depend on whatever pattern
      // the cached formatter last held. For example, 2.5 renders as "2.5000000000" and 0.5 as
      // ".5000000000".
      format.applyPattern(decimalPattern);
      text = format.format(number);
    }
    else if ((value instanceof BooleanValue))
    {
      text = ((BooleanValue)value).getBoolean() ? "True" : "False";
    }
    else
    {
      StringBuilder message = new StringBuilder();
      String messageText = "Invalid Formula Value Type";
      message.append(messageText);
      throw new IllegalArgumentException(message.toString());
    }
    // For example, prefix "<row>" with boolean true gives "<row>True</row>".
    StringBuilder result = new StringBuilder();
    result.append(prefix);
    result.append(text);
    result.append(suffix);
    return StringValue.fromString(result.toString());
  }
}
