package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Locale;

/////////////////////////////////////////////////////////////////
//
// CommandWrapper: This is the base class for all command
// wrappers for each command the server understands
//
/////////////////////////////////////////////////////////////////


abstract class CommandWrapper implements Command
{
    /**
     * Every wrapper delegates to an inner Command, either one it builds itself or one passed in
     * that it shares.
     */
    CommandWrapper(int cmdID, PropertyBag input)
    {
        commandObject = new CommandObject(cmdID, input);
    }

    CommandWrapper(int cmdID, PropertyBag input, Locale locale, String desc)
    {
        commandObject = new CommandObject(cmdID, input, locale, desc);
    }

    CommandWrapper(int cmdID, PropertyBag input, String desc)
    {
        commandObject = new CommandObject(cmdID, input, desc);
    }

    CommandWrapper(Command command)
    {
        // The wrapped command is shared rather than copied, so changes show up in both; a null
        // command turns every accessor into a no-op returning 0 or null.
        this.commandObject = command;
    }

    Command getCommand() { return commandObject; }

    public int getID()
    {
        if (commandObject != null)
            return commandObject.getID();
        return 0;
    }

    public void setID(int id)
    {
        if (commandObject != null)
            commandObject.setID(id);
    }

    public String getDescription()
    {
        if (commandObject != null)
            return commandObject.getDescription();
        return null;
    }

    public void setDescription(String desc)
    {
        if (commandObject != null)
            commandObject.setDescription(desc);
    }

    public int getStatus()
    {
        if (commandObject != null)
            return commandObject.getStatus();
        return 0;
    }

    public void setStatus(int status)
    {
        if (commandObject != null)
            commandObject.setStatus(status);
    }


    public Object getInput()
    {
        if (commandObject != null)
            return commandObject.getInput();
        return null;
    }

    public void setInput(Object o)
    {
        if (commandObject != null)
            commandObject.setInput(o);
    }

    public Object getOutput()
    {
        if (commandObject != null)
            return commandObject.getOutput();
        return null;
    }

    public void setOutput(Object output)
    {
        if (commandObject != null)
            commandObject.setOutput(output);
    }



    /**
     * Obtain the specified input value (if using a PropertyBag command).
     * @param name
     * @return input value or null
     */
    Object getInputValue(String name)
    {
        // The name decides the mode: a null name means the whole input object, and a non-null name
        // means a key in a PropertyBag input.
        Object o = null;
        if (commandObject != null)
        {
            Object input = commandObject.getInput();
            // Input value (without a name)? Assume (and require) input
            // value is not a PropertyBag.
            if (name == null)
                return input;
            // Named input
            if ((input != null) && (input instanceof PropertyBag))
            {
                PropertyBag inputBag = (PropertyBag)input;
                // A missing key and a key stored with null both give null here.
                if (inputBag.containsKey(name))
                    o = inputBag.get(name);
            }
        }
        return o;
    }

    /**
     * Set the specified input value (if using a PropertyBag command)
     * @param name
     * @param value
     */
    void setInputValue(String name, Object value)
    {
        if (commandObject != null)
        {
            // Input value (without a name)? Assume (and require) input
            // value is not a PropertyBag
            if (name == null)
                commandObject.setInput(value);
            // Named input value
            else
            {
                Object input = commandObject.getInput();
                // A named set is silently dropped when the input is not a PropertyBag.
                if ((input != null) && (input instanceof PropertyBag))
                {
                    PropertyBag inputBag = (PropertyBag)input;
                    inputBag.put(name, value);
                }
            }
        }
    }

    /**
     * Obtain the specified output value (if using a PropertyBag output description)
     * @param name
     * @return object or null
     */
    Object getOutputValue(String name)
    {
        Object o = null;
        if (commandObject != null)
        {
            // Output reads follow the same rule as input reads: a null name returns the whole
            // output, and a named value is found only when the output is a PropertyBag.
            Object output = commandObject.getOutput();
            // Output value (without a name)? Assume (and require) output is not a
            // PropertyBag.
            if (name == null)
                return output;
            // Named output value
            if ((output != null) && (output instanceof PropertyBag))
            {
                PropertyBag outputBag = (PropertyBag)output;
                if (outputBag.containsKey(name))
                    o = outputBag.get(name);
            }
        }
        return o;
    }



    /**
     * Set the specified output value (if using a a PropertyBag output description)
     * @param name
     * @param value
     */
    void setOutputValue(String name, Object value)
    {
        if (commandObject != null)
        {
            // Output value (without a name)? Assume (and require) output is not
            // a PropertyBag.
            if (name == null)
                commandObject.setOutput(value);
            // Named output value.
            else
            {
                Object output = commandObject.getOutput();
                // Named output values are dropped unless something has already stored a
                // PropertyBag as the output.
                if ((output != null) && (output instanceof PropertyBag))
                {
                    PropertyBag outputBag = (PropertyBag)output;
                    outputBag.put(name, value);
                }
            }
        }
    }

    private Command commandObject;
}
