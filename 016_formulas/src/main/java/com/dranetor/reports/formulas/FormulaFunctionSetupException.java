package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * An exception thrown as a result of a bad function definition.
 */
public class FormulaFunctionSetupException extends CrystalException
{
	/**
	 * This may be null, for example when verifyContract() is given null. In that case the message
	 * is not decorated.
	 */
	final FormulaFunctionDefinition functionDefinition;

	
	/**
	 *  Use this constructor to create this exception.
	 *
	 * @param resFactory	-	Used to lookup a resource based on the key.
	 * @param messageKey	-	Key used to lookup resource from appropriate file.
	 */
	public FormulaFunctionSetupException(CrystalResourcesFactory resFactory,
                                         String messageKey,
                                         FormulaFunctionDefinition functionDefinition)
	{
		super(resFactory, messageKey);
		this.functionDefinition = functionDefinition;
	}
	
	
	/**
	 *  Use this constructor to create this exception.
	 *
	 * @param resFactory	-	Used to lookup a resource based on the key.
	 * @param messageKey	-	Key used to lookup resource from appropriate file.
	 * @param argument	-	String to substitute into the message.
	 */
	public FormulaFunctionSetupException(CrystalResourcesFactory resFactory,
                                         String messageKey,
                                         Object argument,
                                         FormulaFunctionDefinition functionDefinition)
	{
		super(resFactory, messageKey, argument);
		this.functionDefinition = functionDefinition;
	}

	
	/**
	 *   Use this constructor however to create an instance of this error.
	 *
	 * @param resFactory	-	Used to lookup a resource based on the key.
	 * @param messageKey		-	Key used to lookup resource from appropriate file.
	 * @param e	-	Substitute the message of this exception into the message for the
	 *						error.
	 */
	public FormulaFunctionSetupException(CrystalResourcesFactory resFactory,
                                         String messageKey,
                                         Throwable e,
                                         FormulaFunctionDefinition functionDefinition)
	{
		super(resFactory, messageKey, e);
		this.functionDefinition = functionDefinition;
	}
	
	
	/**
	 *  Use this constructor to create this exception.
	 *
	 * @param resFactory	-	Used to lookup a resource based on the key.
	 * @param messageKey	-	Key used to lookup resource from appropriate file.
     * @param argument
	 * @param cause	-	Substitute the message of this exception into the message for the
	 *						error.
	 */
	public FormulaFunctionSetupException(
		CrystalResourcesFactory resFactory, String messageKey, Object argument, 
		Throwable cause, FormulaFunctionDefinition functionDefinition)
	{
		super(resFactory, messageKey, argument, cause);
		this.functionDefinition = functionDefinition;
	}
    
	
	/**
	 *	Use this constructor to wrap another crystal exception.
	 */
	public FormulaFunctionSetupException(CrystalException e,
                                         FormulaFunctionDefinition functionDefinition)
	{
		super(e);
		this.functionDefinition = functionDefinition;
	}
    
    /**
     * When a definition is known, the base message is wrapped in the
     * "FormulaFunctionSetupException" resource together with the definition's toString() text.
     * This locates which function is faulty, and toString() never throws while doing it.
     */
    public String getLocalizedMessage(Locale locale)
    {
        String msg = super.getLocalizedMessage(locale);
        if(functionDefinition == null)
        {
            return msg;
        }
        return this.formatLocalizedMessage(locale, 
                        FormulaResources.getResources(), 
                        "FormulaFunctionSetupException",
                        new String[] 
                        {
                            msg, 
                            FormulaFunctionDefinitionBase.toString(functionDefinition)
                        });
    }
}
