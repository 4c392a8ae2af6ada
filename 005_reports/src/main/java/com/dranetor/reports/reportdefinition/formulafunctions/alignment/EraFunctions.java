package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class EraFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new EraFunctions();
    /**
     * Short, Long and No era map to 0, 1 and 2. The unprefixed variants repeat the same numbers
     * and must be changed together with the "cr" names.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crShortEra", "crshortera", 0.0),
        new ConstantDefinition("crLongEra", "crlongera", 1.0),
        new ConstantDefinition("crNoEra", "crnoera", 2.0),
        new ConstantDefinition("ShortEra", "shortera", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("LongEra", "longera", 1.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("NoEra", "noera", 2.0, true, FormulaInfo.Variant.unprefixed)
    };

    private EraFunctions()
    {
    }


    public static FormulaFunctionList getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    /**
     * An out-of-range index throws ArrayIndexOutOfBoundsException, and nothing is clamped.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
