/*
 * Clears a batch of report parts as one undoable command. The constructor reorders the caller's
 * list so picture-like and interpolated parts come first, and execute runs one clear command per
 * part and keeps each as a child command. The list is held by reference, so both steps change the
 * caller's list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

//
// ClearMultipleObjectCommand
//
public class ClearMultipleObjectCommand extends ReportCommand
{
    ReportObjectStreamList parts;

    //
    // Factory
    //
    public static com.dranetor.reports.common.CommandResult create(ReportDocument rd,  ReportObjectStreamList parts)
    {
        return new ClearMultipleObjectCommand(rd,parts);
    }

    //
    // Construction
    //
    public ClearMultipleObjectCommand(ReportDocument rd,  ReportObjectStreamList parts)
    {
        super(rd, "ClearMultipleObject");
        this.parts = parts;

        // Move pictures and interpolated parts to the front of the list
        int size=parts.size();


        // Starts at 1 because moving index 0 to the front would change nothing. remove(i) then
        // add(0, part) shifts the earlier parts right by one, so the part after i stays at i+1 and
        // none is skipped: [A, P1, B, P2] becomes [P2, P1, A, B].
        for(int i=1;i<size;i++)
        {
            GridChild part=parts.getWrapper(i);

            if(part.isPictureLike() || part.isInterpolated())
            {
                parts.remove(i);
                parts.add(0,part);
            }
        }

    }

    ///
    /// ReportCommand Implementation
    ///
    /**
     * Execute the actual clear command logic
     */
    public void execute() throws CommandException
    {
        com.dranetor.reports.common.CommandResult clearObjectResult;

        int size=parts.size();
        for(int i=0;i<size;i++)
        {
            GridChild part=parts.getWrapper(i);
            if(parts.getWrapper(i).isTextObject())
            {
                clearObjectResult=ClearTextObjectCommand.create(getDocument(),parts.getWrapper(i),true);
            } else
            {
                clearObjectResult=ClearObjectCommand.create(getDocument(),parts.getWrapper(i),true);
            }

            // Each child captures its original state before it runs and is then kept with
            // addCommand.
            clearObjectResult.captureOriginal();
            clearObjectResult.execute();
            addCommand(clearObjectResult);
        }
        // Emptying the shared list means a second execute clears nothing.
        parts.clear();



    }

    // isUndoable - overridden
    public boolean isUndoable()
    {
        return true;
    }
}
