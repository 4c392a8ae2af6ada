package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;

import java.util.Locale;

/////////////////////////////////////////////////////////
//
// CommandObject: The basic structure of a Command that
// is issued to the server all requests are to be
// issued to a JRC instance within an agent.
//
/////////////////////////////////////////////////////////

public class CommandObject implements Command
{
    /**
     * Constructor. Creates a Command object using the given command id and
     * specified input. If the input is a PropertyBag, then the command
     * is set up so that the PropertyBag is used as the input, and each
     * a Command Wrapper object can use each of the values in the bag
     * as named inputs.
     * @param cmdID
     * @param input
     */
    public CommandObject(int cmdID, Object input)
    {
        // Status and output start empty; the description stays null unless the package-private
        // constructor or setDescription sets it.
        this.id = cmdID;
        this.input = input;
    }

    /**
     * Constructor. Creates a Command object using the given command id and
     * specified input. If the input is a PropertyBag, then the command
     * is set up so that the PropertyBag is used as the input, and each
     * a Command Wrapper object can use each of the values in the bag
     * as named inputs. The locale and description are ignored.
     * @param cmdID
     * @param input
     * @param locale
     * @param cmdDesc
     */
    public CommandObject(int cmdID, Object input, Locale locale, String cmdDesc)
    {
        // Locale and description are dropped here, so getDescription returns null for commands
        // built this way.
        this(cmdID, input);
    }




    /**
     * Package-private so that only command wrappers in this package can attach a description when
     * they build a command.
     */
    CommandObject(int cmdID, Object input, String cmdDesc)
    {
        this(cmdID, input);
        this.description = cmdDesc;
    }


    public int getID() { return id; }
    public void setID(int id)
    {
        this.id = id;
    }

    public String getDescription() { return description; }
    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public int getStatus() { return status; }
    public void setStatus(int status)
    {
        this.status = status;
    }


    public Object getInput() { return input; }
    public void setInput(Object input)
    {
        this.input = input;
    }

    public Object getOutput() { return output; }
    public void setOutput(Object output)
    {
        this.output = output;
    }

    private int id = 0;
    private String description;
    private int status = 0;
    private Object input;
    private Object output;
}
