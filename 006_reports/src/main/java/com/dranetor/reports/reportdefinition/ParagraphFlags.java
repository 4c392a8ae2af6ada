package com.dranetor.reports.reportdefinition;

/**
 * Stores a number of formatting flags for a paragraph.
 */
public class ParagraphFlags extends ObjectFormatInfo
{

    private boolean keepTogether = false;

    private boolean hidden = false;
    /**
     * -1 means no line or column has been set.
     */
    private int lineIndex = -1;
    private int columnIndex = -1;


    // flags for "draw borders."

    private boolean borderTop = false;
    private boolean borderBottom = false;
    private boolean borderLeft = false;
    private boolean borderRight = false;

    private boolean shrinkToFit = false;

    /**
     * Default constructor.
     */
    public ParagraphFlags()
    {
    }

    /**
     * Copy constructor.
     */
    public ParagraphFlags(ParagraphFlags other)
    {
        super(other);

        this.borderLeft = other.borderLeft;
        this.borderRight = other.borderRight;
        this.borderTop = other.borderTop;
        this.borderBottom = other.borderBottom;
        this.shrinkToFit = other.shrinkToFit;
        this.hidden = other.hidden;
        this.keepTogether = other.keepTogether;
        this.lineIndex = other.lineIndex;
        this.columnIndex = other.columnIndex;
    }

        /**
         * Return the keep together flag.
         */
        public boolean getKeepTogether()
        {
                return this.keepTogether;
        }

        /**
         * Set the keep together flag.
         */
        public void setKeepTogether(boolean keepTogether)
        {
                this.keepTogether = keepTogether;
        }

        /**
     * Return the hidden flag.
     */
    public boolean getHidden()
    {
        return this.hidden;
    }

    /**
     * Set the hidden flag.
     */
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public int getLineIndex ()
    {
        return this.lineIndex;
    }

    public void setLineIndex (int lineIndex)
    {
        this.lineIndex = lineIndex;
    }

    public int getColumnIndex ()
    {
        return this.columnIndex;
    }

    public void setColumnIndex (int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    /**
     * Return the top border flag.
     */
    public boolean getBorderTop()
    {
        return this.borderTop;
    }

    /**
     * Set the top border flag.
     */
    public void setBorderTop(boolean borderTop)
    {
        this.borderTop = borderTop;
    }

    /**
     * Return the bottom border flag.
     */
    public boolean getBorderBottom()
    {
        return this.borderBottom;
    }

    /**
     * Set the bottom border flag.
     */
    public void setBorderBottom(boolean borderBottom)
    {
        this.borderBottom = borderBottom;
    }

    /**
     * Return the left border flag.
     */
    public boolean getBorderLeft()
    {
        return this.borderLeft;
    }

    /**
     * Set the left border flag.
     */
    public void setBorderLeft(boolean borderLeft)
    {
        this.borderLeft = borderLeft;
    }

    /**
     * Return the right border flag.
     */
    public boolean getBorderRight()
    {
        return this.borderRight;
    }

    /**
     * Set the right border flag.
     */
    public void setBorderRight(boolean borderRight)
    {
        this.borderRight = borderRight;
    }

    /**
     * Return the shrink to fit flag.
     */
    public boolean getShrinkToFit()
    {
        return this.shrinkToFit;
    }

    /**
     * Set the shrink to fit flag.
     */
    public void setShrinkToFit(boolean shrinkToFit)
    {
        this.shrinkToFit = shrinkToFit;
    }

    /**
     * Line and column indexes are left out of equality and the hash, so flags that differ only in
     * position compare equal.
     */
    public boolean equals(Object o)
    {
        if (!super.equals(o))
            return false;
        // Relies on super.equals rejecting objects of other classes; otherwise this cast would
        // throw.
        ParagraphFlags other = (ParagraphFlags)o;

        if (other.borderLeft != this.borderLeft)
            return false;
        if (other.borderRight != this.borderRight)
            return false;
        if (other.borderTop != this.borderTop)
            return false;
        if (other.borderBottom != this.borderBottom)
            return false;
        if (other.shrinkToFit != this.shrinkToFit)
            return false;
        if (other.hidden != this.hidden)
            return false;
        if (other.keepTogether != this.keepTogether)
            return false;
        return true;
    }

    public int hashCode()
    {
        // Each flag adds 0 when true and 1 when false, combined with the usual multiply by 37
        // step; it must use the same fields as equals.
        return (((((((((super.hashCode()*37 + (this.borderLeft ? 0 : 1)) * 37) + (this.borderRight ? 0 : 1)) *37) +
            (this.borderTop ? 0 : 1)) * 37) + (this.borderBottom  ? 0 : 1)) * 37 +
            (this.shrinkToFit ? 0 : 1)) * 37 + (this.hidden  ? 0 : 1)) * 37  + (this.keepTogether  ? 0 : 1);
    }

}
