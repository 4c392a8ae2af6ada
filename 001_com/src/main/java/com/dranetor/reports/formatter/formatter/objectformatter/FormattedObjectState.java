package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A cut position, optionally relative to the state of the enclosing container.
 */
public class FormattedObjectState
{

    private int cutPosition = 0;

    /**
     * the state of the container
     */

    private final FormattedObjectState parent;


    /**
     * the object is aware of its heritage: from which container they were cut
     * 
     * @param cutPosition the state describes to cut this object at this(plus parents) position
     */

    public FormattedObjectState(int cutPosition)
    {
        this(cutPosition, null);

    }


    public FormattedObjectState(int cutPosition, FormattedObjectState parent)
    {
        this.cutPosition = cutPosition;
        this.parent = parent;

    }


    public int getCutPosition()
    {
        return this.cutPosition;
    }
    
    public void setCutPosition(int pos)
    {
        this.cutPosition = pos;
    }


    /**
     * returns the position at which to cut this object, including cut positions of the parents
     */

    public final int getTotalCutPosition()
    {
        // Sums the cut positions up the parent chain: 100 here, 300 in the parent and 50 above
        // that give 450.
        int pos = this.cutPosition;
        FormattedObjectState parent = this.parent;
        while (parent != null)
        {
            pos += parent.getCutPosition();
            parent = parent.parent;
        }

        return pos;
    }


    /**
     * The height already formatted before this state: the cut position with those of the parents.
     */
    public int getHeight()
    {
        return getTotalCutPosition();
    }

    /**
     * The offset at which formatting resumes: the cut position with those of the parents.
     */
    public int getOffset()
    {
        return getTotalCutPosition();
    }
    
    /**
     * Always true in this class.
     */
    public boolean isValid() {return true;}

    /**
     * Whether a page break pending at this state forces the break (ContainerObjectFormatter's
     * forced-break test); a cut position alone asks for none.
     */
    public boolean requiresBreak()
    {
        return false;
    }


    @Override
    public String toString()
    {
        return describe("");
    }
    
    public String describe(String padding)
    {
        StringBuffer memBuf = new StringBuffer();
        memBuf.append(padding);
        memBuf.append("cutPosition: ");
        memBuf.append(cutPosition);
        memBuf.append('\n'); 
        return memBuf.toString();
    }
}
