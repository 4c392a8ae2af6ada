package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDirectoryBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A function directory made of function providers: its functions are those of each provider, in
 * provider order and then in index order.
 */
public abstract class FormulaFunctionCategory extends FormulaFunctionDirectoryBase
{
    /**
     * @return the providers whose functions make up this category
     */
    public abstract FormulaFunctionProvider[] getProviders();

    public FormulaFunctionDefinition[] getFunctions()
    {
        FormulaFunctionProvider[] providers = getProviders();
        if (providers == null)
        {
            return null;
        }
        List list = new ArrayList();
        for (int i = 0; i < providers.length; ++i)
        {
            int count = providers[i].getFunctionCount();
            for (int index = 0; index < count; ++index)
            {
                list.add(providers[i].getFunction(index));
            }
        }
        return (FormulaFunctionDefinition[]) list.toArray(new FormulaFunctionDefinition[0]);
    }
}
