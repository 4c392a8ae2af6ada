package com.torvevia.sdk.erom.remoteagent;

//////////////////////////////////////////////////////////////
// Interface: Command
/////////////////////////////////////////////////////////////

public interface Command
{
    /**
     * Get the command's ID.
     * @return ID
     */
    public int getID();

    /**
     * Set the command's ID.
     * @param id
     */
    public void setID(int id);

    /**
     * Get the command's optional description.
     * @return    A description of the command - may be null.
     */
    public String getDescription();

    /**
     * Set the command's optional description.
     * @param desc    A description of the command - may be null.
     */
    public void setDescription(String desc);

    /**
     * Get the command's input.
     * @return input object - may be null.
     */
    public Object getInput();

    /**
     * Set the command's input.
     * @param o
     */
    public void setInput(Object o);

    /**
     * Get the command's (return) output.
     * @return output object, may be null.
     */
    public Object getOutput();

    /**
     * Set the command's output.
     * @param o
     */
    public void setOutput(Object o);

    /**
     * Get the command's execution status.
     * @return status code
     */
    public int getStatus();

    /**
     * Set the command's execution status
     * @param status
     */
    public void setStatus(int status);

}
