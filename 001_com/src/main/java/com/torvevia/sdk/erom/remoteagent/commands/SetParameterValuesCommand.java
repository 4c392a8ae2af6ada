/*
 * Wraps a SET_PARAM_VALUES command whose input is a PropertyBag holding a parameter's name, report
 * name and current values under the NM, RNM and VAL keys. The IParameterField constructor copies a
 * field into the bag through the named setters, and getParameterField rebuilds a new
 * ParameterField from the same three entries.
 */
package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

public final class SetParameterValuesCommand extends CommandWrapper
{

    /**
     * Constants for command input
     */
    public static final String CMD_IN_NAME        = "NM";
    public static final String CMD_IN_RPTNAME  = "RNM";
    public static final String CMD_IN_VAL         =  "VAL";

    /**
     * Constructor. Creates a command from an existing command (generally
     * of the same type, but need not be).
     * @param command
     */
    public SetParameterValuesCommand(Command command)
    {
        // The wrapped command is used as is: if its input is not a PropertyBag, the named setters
        // do nothing and the getters return null.
        super(command);
    }
    /**
     * Constructor. Creates a command from an existing propertybag.
     * @param input
     */
    public SetParameterValuesCommand(PropertyBag input)
    {
        // A null bag is replaced with an empty one, so the named setters always have a bag to
        // write into.
        super(CommandID.SET_PARAM_VALUES,
              (input != null) ? input : new PropertyBag());
    }
    /**
     * Constructor. Creates a command with an empty propertybag input.
     */
    public SetParameterValuesCommand()
    {
        this(new PropertyBag());
    }


    public SetParameterValuesCommand(IParameterField parameterField)
    {
        this();
        // A null field leaves the bag empty, so every getter then returns null.
        if (parameterField != null)
        {
            setParameterName(parameterField.getName());
            setReportName(parameterField.getReportName());
            setValues(parameterField.getCurrentValues());
        }
    }

    public void setParameterName(String name)
    {
        setInputValue(CMD_IN_NAME, name);
    }


    public String getParameterName()
    {
        return (String)getInputValue(CMD_IN_NAME);
    }

    public void setReportName(String paramName)
    {
        setInputValue(CMD_IN_RPTNAME, paramName);
    }

    public String getReportName()
    {
        return (String)getInputValue(CMD_IN_RPTNAME);
    }

    public void setValues(Values values)
    {
        setInputValue(CMD_IN_VAL, values);
    }

    public Values getValues()
    {
        return (Values)getInputValue(CMD_IN_VAL);
    }


   /**
    * Returns a fresh ParameterField on each call; entries missing from the bag come through as
    * null.
    */
   public IParameterField getParameterField()
    {
        IParameterField parameterField = new ParameterField();
        parameterField.setName(getParameterName());
        parameterField.setReportName(getReportName());
        parameterField.setCurrentValues(getValues());
        return parameterField;
    }

}
