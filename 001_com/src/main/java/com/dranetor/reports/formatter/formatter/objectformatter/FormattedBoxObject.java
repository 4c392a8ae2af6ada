/*
 * Formatted box drawing whose edge closure comes from the box's closed setting or the base class.
 * An openBottom switch forces the bottom edge open and hides it when painting. Encapsulation
 * stores the top and bottom closure as bits in one byte.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.drawing.AdornmentRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.BoxObject;

/**
 * <code>FormattedBoxObject</code> presents a <code>BoxObject</code>.
 */
public class FormattedBoxObject extends FormattedDrawingObject
{
    protected FormattedBoxObject(BoxObject boxObject, TwipSize size)
    {
        super(boxObject, size, new FormattingContext(boxObject, null));
    }

    @Override
    public String toString()
    {
        return "Formatted box object (" + reportObject.getName() + ")";
    }

    BoxObject getBoxObject()
    {
        return (BoxObject)reportObject;
    }

    @Override
    public boolean isClosedAtTop()
    {
        // A closed box reports every edge closed, except the bottom when openBottom is set.
        return super.isClosedAtTop() || getBoxObject().isClosed();
    }

    @Override
    public boolean isClosedAtBottom()
    {
        // openBottom overrides everything else: even a closed box then reports an open bottom, and
        // configureRenderer hides that edge.
        if (openBottom)
            return false;
        
        return super.isClosedAtBottom() || getBoxObject().isClosed();
    }

    @Override
    public boolean isClosedAtLeft()
    {
        return super.isClosedAtLeft() || getBoxObject().isClosed();
    }

    @Override
    public boolean isClosedAtRight()
    {
        return super.isClosedAtRight() || getBoxObject().isClosed();
    }

    @Override
    public void encapsulate(EncapsulationInfo evi, ITslvOutputRecordArchive ora) throws EncapsulationException, ArchiveException
    {
        ora.startRecord(68, evi.getKind(), 1);

        super.encapsulate(evi, ora);

        // Bit 0x01 marks a closed top and 0x02 a closed bottom; left and right are not stored.
        // Example: a closed box with openBottom set stores 0x01.
        int flags = 0;

        if (isClosedAtTop())
            flags |= 0x01;
        if (isClosedAtBottom())
            flags |= 0x02;

        ora.storeInt8u(flags);

        ora.endRecord();
    }

    
    /**
     * Set through the package-private setter. The default of false keeps the normal bottom
     * behaviour.
     */
    private boolean openBottom = false;
    void setOpenBottom(boolean openBottom)
    {
        this.openBottom = openBottom;
    }
    
    @Override
    protected boolean treatsEdgesAsClosed()
    {
        BoxObject box = getBoxObject();
        return box.isClosed();
    }
    
    @Override
    protected void configureRenderer(AdornmentRenderer paintParams)
    {
        super.configureRenderer(paintParams);
        
        if (openBottom)
            paintParams.setBottomVisible(false);
    }

}
