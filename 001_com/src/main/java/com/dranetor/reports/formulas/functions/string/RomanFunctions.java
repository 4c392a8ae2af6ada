/*
 * Implements Roman, which turns an integer from 0 to 3999 into a Roman numeral string. Two
 * overloads, with and without a form argument, share RomanFunction. The form, 0 to 4, controls
 * which shortened subtractive symbols in romanTable may be used. evaluate repeatedly subtracts the
 * largest table value that fits and whose minForm does not exceed the form, appending its symbol,
 * until nothing is left.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class RomanFunctions implements FormulaFunctionFactory
{
    static private RomanFunctions instance = new RomanFunctions();

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.arabicVal },
        { CommonArguments.arabicVal, CommonArguments.form }
    };

    private static final FormulaFunctionDefinition[] functions =
    {
        new RomanFunction(argumentDefinitions[0]),
        new RomanFunction(argumentDefinitions[1])
    };

    private RomanFunctions()
    {}

    static public RomanFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 is the form-less overload and index 1 takes a form; any other index throws
        // ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /**
     * value is the amount the symbol stands for, minForm is the lowest form at which it may be
     * used, and symbol is the text appended.
     */
    private static class RomanTableEntry
    {
        int value;
        int minForm;
        String symbol;

        RomanTableEntry(int v, int f, String s)
        {
            value=v;
            minForm=f;
            symbol=s;
        }
    }

    private static class RomanFunction extends FormulaFunctionBase
    {
        /**
         * Entries must stay sorted by ascending value, because evaluate scans from the end down to
         * the first entry that fits. Entries with minForm 0 give the classic notation; rows with a
         * higher minForm are shorter spellings unlocked by larger forms.
         */
        private static final RomanTableEntry[] romanTable =
        {
            new RomanTableEntry(1,0,"I"),
            new RomanTableEntry(4,0,"IV"),
            new RomanTableEntry(5,0,"V"),    

            new RomanTableEntry(9,0,"IX"),
            new RomanTableEntry(10,0,"X"),
            new RomanTableEntry(40,0,"XL"),    

            new RomanTableEntry(45,1,"VL"),
            new RomanTableEntry(49,2,"IL"),
            new RomanTableEntry(50,0,"L"),
            new RomanTableEntry(90,0,"XC"),    

            new RomanTableEntry(95,1,"VC"),
            new RomanTableEntry(99,2,"IC"),
            new RomanTableEntry(100,0,"C"),
            new RomanTableEntry(400,0,"CD"),    

            new RomanTableEntry(450,1,"LD"),
            new RomanTableEntry(490,2,"XD"),
            new RomanTableEntry(495,3,"VD"),
            new RomanTableEntry(499,4,"ID"),
            new RomanTableEntry(500,0,"D"),    

            new RomanTableEntry(900,0,"CM"),
            new RomanTableEntry(950,1,"LM"),
            new RomanTableEntry(990,2,"XM"),
            new RomanTableEntry(995,3,"VM"),
            new RomanTableEntry(999,4,"IM"),    

            new RomanTableEntry(1000,0,"M")
        };

        public RomanFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Roman", "roman", argumentDefinitions);
        } 

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // A null value skips the range check; otherwise the number must lie in 0..3999.
            if(arguments[0].getFormulaValue() != null)
            {
                int nNum = ((NumberValue)(arguments[0].getFormulaValue())).getInt();
                if(nNum < 0 || nNum > 3999)
                {
                     throw new FormulaFunctionArgumentException("JRC00002484","",FormulaResources.getResources(),"ArgumentOutOfRange",0); //$NON-NLS-1$
                }    
            }

            // The form, when given, must lie in 0..4, which matches the largest minForm in
            // romanTable.
            if(arguments.length == 2 && arguments[1].getFormulaValue() != null)
            {
                int nNum = ((NumberValue)(arguments[1].getFormulaValue())).getInt();
                if(nNum < 0 || nNum > 4)
                {
                     throw new FormulaFunctionArgumentException("JRC00002485","",FormulaResources.getResources(),"ArgumentOutOfRange",1); //$NON-NLS-1$
                }    
            }
            return FormulaValueType.string;
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            int nNum = ((NumberValue)(arguments[0].getFormulaValue())).getInt();
            // Without a form argument the classic notation, form 0, is used.
            int nForm = 0;
            
            if(arguments.length == 2)
                nForm = ((NumberValue)(arguments[1].getFormulaValue())).getInt();

            // Zero has no Roman numeral and gives the empty string.
            if(nNum == 0)
                return StringValue.empty;
            
            StringBuilder strResult = new StringBuilder();

            while(nNum != 0)
            {
                // The scan restarts at the largest entry on every pass, so 3000 appends M three
                // times.
                int i = romanTable.length -1;

                // This loop always stops because the entry for 1 has minForm 0 and fits any
                // positive remainder. For 499, form 0 picks CD (400), XC (90) and IX (9), giving
                // CDXCIX. Form 1 picks LD (450), VL (45) and IV (4), giving LDVLIV. Form 4 uses
                // the 499 entry itself and gives ID.
                while(nNum < romanTable[i].value || nForm < romanTable[i].minForm)
                    i--;
                
                nNum -= romanTable[i].value;
                strResult.append(romanTable[i].symbol);
            }

            return StringValue.fromString(strResult.toString());
        } 
    } 
}
