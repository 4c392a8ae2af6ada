package com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime;

import com.dranetor.reports.formulas.functions.FormulaFunctionCategory;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/** Category of evaluation time formula functions. */
public class EvaluationTimeCategory extends FormulaFunctionCategory
{

    /**
     * Private so that getInstance hands out the only instance.
     */
    private EvaluationTimeCategory()
    {
    }
    /** The static instance of this class. */
    private static EvaluationTimeCategory m_instance = new EvaluationTimeCategory();

    /**
     * Retrieves the static instance of this class
     *
     * @return the static instance.
     */
    public static EvaluationTimeCategory getInstance()
    {
        return m_instance;
    }
    
    /**
     * The fixed name of this category; it is not drawn from any resource.
     */
    public String getIdentifier()
    {
        return "Evaluation Time";
    }

    /**
     * Both providers are fetched when this class is loaded, so their own static instances must
     * already be built by then.
     */
    private static FormulaFunctionProvider[] m_categories =
        { EvaluationTimeFunctions.getInstance(),
            EvaluateAfterFunctions.getInstance() };

    public FormulaFunctionProvider[] getProviders()
    {
        // The shared array itself is returned, so a caller that writes into it alters the category
        // for every later caller.
        return m_categories;
    }

}
