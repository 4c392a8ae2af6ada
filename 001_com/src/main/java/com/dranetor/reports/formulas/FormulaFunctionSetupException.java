package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * <p>
 * An extension to the <code>CrystalException</code> which includes the function
 * definition associated with the exception.
 * </p>
 */
public class FormulaFunctionSetupException extends CrystalException
{
    /**
     * The function definition associated with this exception; may be <code>null</code>.
     */
    final FormulaFunctionDefinition  definition;


    /**
     * @param resources service via which getLocalizedMessage() obtains the locale-specific error message.
     * @param resourceKey query for <code>resources</code>
     * @param definition the <code>FormulaFunctionDefinition</code> associated with this exception
     */
    public FormulaFunctionSetupException (String              severity,
                                          String              logicallySevereMessageKey,
                                          CrystalResourcesFactory  resources,
                                          String              resourceKey,
                                          FormulaFunctionDefinition definition)
    {
        super (severity, logicallySevereMessageKey, resources, resourceKey);

        // May be null; getLocalizedMessage then returns the superclass message unchanged.
        this.definition = definition;
    }


    /**
     * @param resources service via which getLocalizedMessage() obtains the locale-specific error message.
     * @param resourceKey query for <code>resources</code>
     * @param arguments first resource bundle message parameter
     * @param definition the <code>FormulaFunctionDefinition</code> associated with this exception
     */
    public FormulaFunctionSetupException (String              severity,
                                          String              logicallySevereMessageKey,
                                          CrystalResourcesFactory  resources,
                                          String              resourceKey,
                                          Object              arguments,
                                          FormulaFunctionDefinition definition)
    {
        // Same as above, but arguments fills the first parameter of the resource message.
        super (severity, logicallySevereMessageKey, resources, resourceKey, arguments);

        this.definition = definition;
    }


    /**
     * @param resources service via which getLocalizedMessage() obtains the locale-specific error message.
     * @param resourceKey query for <code>resources</code>
     * @param nestedException the thrown exception which caused this instance to be created
     * @param definition the <code>FormulaFunctionDefinition</code> associated with this exception
     */
    public FormulaFunctionSetupException (String              severity,
                                          String              logicallySevereMessageKey,
                                          CrystalResourcesFactory  resources,
                                          String              resourceKey,
                                          Throwable           nestedException,
                                          FormulaFunctionDefinition definition)
    {
        // The nested exception is kept as the cause; the definition is stored as in the other
        // constructors.
        super (severity, logicallySevereMessageKey, resources, resourceKey, nestedException);

        this.definition = definition;
    }


    /**
     * @param resources service via which getLocalizedMessage() obtains the locale-specific error message.
     * @param resourceKey query for <code>resources</code>
     * @param arguments first resource bundle message parameter
     * @param nestedException the thrown exception which caused this instance to be created
     * @param definition the <code>FormulaFunctionDefinition</code> associated with this exception
     */
    public FormulaFunctionSetupException (String              severity, 
                                          String              logicallySevereMessageKey, 
                                          CrystalResourcesFactory  resources,
                                          String              resourceKey, 
                                          Object              arguments,
                                          Throwable           nestedException,
                                          FormulaFunctionDefinition definition)
    {
        super (severity, logicallySevereMessageKey, resources, resourceKey, arguments, nestedException);

        this.definition = definition;
    }


    /**
     * @param nestedException the thrown exception which caused this instance to be created
     * @param definition the <code>FormulaFunctionDefinition</code> associated with this exception
     */
    public FormulaFunctionSetupException (String              severity,
                                          String              logicallySevereMessageKey,
                                          CrystalException    nestedException,
                                          FormulaFunctionDefinition definition)
    {
        // Takes no resources or key of its own; the message handling is left to the superclass and
        // the nested CrystalException.
        super (severity, logicallySevereMessageKey, nestedException);

        this.definition = definition;
    }


    /**
     *  localize a Formulas error message, adding the associated function definition
     *
     * @param  locale  locale of error message
     * @return localized error message in <code>locale</code>
     */
    /**
     * The short forms name only the resources and the message key, as FormulaFunctionCallException's
     * do; they carry no severity or logically-severe message key.
     */
    public FormulaFunctionSetupException (CrystalResourcesFactory  resources,
                                          String              resourceKey,
                                          FormulaFunctionDefinition definition)
    {
        this ("", "", resources, resourceKey, definition);
    }


    public FormulaFunctionSetupException (CrystalResourcesFactory  resources,
                                          String              resourceKey,
                                          Object              arguments,
                                          FormulaFunctionDefinition definition)
    {
        this ("", "", resources, resourceKey, arguments, definition);
    }


    public String getLocalizedMessage (Locale locale)
    {
        String  result = super.getLocalizedMessage (locale);

        // Without a definition no wrapping happens.
        if (definition == null)
        {
            return  result;
        }

        // The wrapper message always comes from the formula resources, not from the factory given
        // to the constructor.
        CrystalResourcesFactory    formulaResources = FormulaResources.getFactory();
        String              messageKey = "FormulaFunctionSetupException";
        // The "FormulaFunctionSetupException" message takes two parameters: the base message
        // first, then the definition's description.
        String[]            arguments = new String[2];

        arguments [0] = result;
        arguments [1] = FormulaFunctionDefinitionBase.toString (definition);

        result = formulaResources.getLocalizedMessage (locale, messageKey, arguments);

        return  result;
    }
}
