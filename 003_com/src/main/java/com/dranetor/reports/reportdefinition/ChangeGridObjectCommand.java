package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;

/**
 * The abstract superclass for any {@link ICommand} that modifies {@link GridObject}'s or any of its data structures.
 * <p>
 * This class provides generic undo and redo methods which handle all of the data structures in a GridObject automatically. The
 * change method can be overridden by a subclass to change a single field in a GridObject.
 */
public abstract class ChangeGridObjectCommand extends AggregatableChangeObjectCommand
{
    /**
     * This {@link InputStream} stores a block that contains the state of this object.
     */
    InputStream bv;

    /**
     * Each grid has a position that is modified by the user. When an undo request is received,
     * that is set back to this value.
     */
    TwipPoint bt;

    /**
     * Flag read from the grid before its state is saved.
     */
    boolean bu;
        
    /**
     * Construct a command that can change the state of a grid on layout.
     * 
     * @param document 
     *            the {@link ReportDocument} in which the grid is located
     * @param name
     *            the name of the command
     * @param gridObject
     *            the grid to be changed
     */
    ChangeGridObjectCommand( ReportDocument document, String name, CrossTabObject gridObject, boolean onCopy )
    {
        // The superclass runs first, so the grid is fully attached to the command before if__3
        // looks at it.
        super( document, name, gridObject, onCopy );
        // The grid is handed to if__3 at construction, before any state is saved by g().
        if__3( gridObject );
    }


    /**
     * If this command wants to have any special behaviour in the prepareSave stage, override this method.
     */
    @Override
    void f()
    {
    }


    /**
     * This method is called when the grid object needs to be changed.
     */
    abstract protected void j();


    /**
     * Saves the entire grid and its position for undo.
     */
    @Override
    final void g()
    {
        try
        {
            // d() runs before the snapshot, so the grid is in a state that can be written out; the
            // saved block reflects that prepared state.
            d();
            final GridObject gridObject = (GridObject) e();
            // The flag is read before the archive is written, so it describes the grid as it was
            // before serialization.
            bu = gridObject.eJ();
            bv = StoreHelper.a( new StoreHelper.StoreDelegate()
            {
                @Override
                public CrystalRuntimeException a()
                {
                    // Only the message arguments differ from the restore error; the command name
                    // identifies which change failed.
                    return new GeneralException( "JRC00000943",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError3",
                                                 new String[] { ChangeGridObjectCommand.this.a() } );
                }


                @Override
                public void a( IOutputArchive oa ) throws SaveLoadException
                {
                    // The whole grid is written, not one field, so undo restores every data
                    // structure without each subclass saving its own part.
                    gridObject.if__6( oa );


                    // The position is captured inside the store callback, so it is taken only when
                    // the archive write has been reached.
                    bt = gridObject.bE();
                }
            } );
        }
        catch( Throwable thrown )
        {
            // sneakyThrow rethrows checked exceptions from the helper unchanged and unwrapped, so
            // callers see the original failure type.
            throw sneakyThrow( thrown );
        }
    }


    /**
     * Execute the command and recalculate the grid afterwards.
     */
    @Override
    final protected void new_()
    {
        // The subclass change runs first; the recalculation below must follow it or the layout
        // would show stale grid data.
        j();


        // The same two recalculation steps run after undo, so redo and undo leave the document in
        // matching states.
        else_().mT();
        else_().mt().do__2( true );
    }


    /**
     * To undo, the grid is reloaded from the saved state and its position is restored.
     */
    @Override
    final public void do_()
    {
        try
        {
            RestoreHelper.a( bv, new RestoreHelper.RestoreDelegate<CrossTabObject>()
            {

                @Override
                public CrystalRuntimeException a()
                {
                    return new GeneralException( "JRC00000946",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError3",
                                                 new String[] { ChangeGridObjectCommand.this.a() } );
                }


                @Override
                public CrossTabObject a( IInputArchive ia ) throws SaveLoadException
                {
                    IInputArchive ia2 = ia;
                    // The leading version value is read only to advance the stream; its value is
                    // ignored.
                    ia2.loadInt16u(); // version
                    CrossTabObject gridObject = (CrossTabObject) ChangeGridObjectCommand.this.e();

                    // The offset id is kept across the reload because loading the archive would
                    // otherwise replace it with the saved value.
                    short offsetId = gridObject.ej();
                    // read in data and switch to it

                    gridObject.a( ia2, (IReportObjectContainer) ChangeGridObjectCommand.this.e().b1());
                    gridObject.c9 = offsetId;


                    // The position is set after loading, since the archive load does not restore
                    // the value kept in bt.
                    gridObject.a( bt );


                    ChangeGridObjectCommand.this.else_().mT();
                    ChangeGridObjectCommand.this.else_().mt().do__2( true );
                    return gridObject;
                }
            } );
        }
        catch( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }


    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The unchecked cast is erased at run time, so any throwable passes through the declared
        // RuntimeException return unchanged.
        throw (T) thrown;
    }


    /**
     * Static Utility class for validating grid parameters.
     */

    protected static class Validator
    {

        /**
         * Throws a {@link GeneralException} if the group index is not valid for the grid.
         * 
         * @param gridObject the gridObject that contains the group
         * @param groupNum the group to be checked
         * @param mustBeDetailsGroup whether or not to check that the group is a details group
         */
        public static void a( CrossTabObject gridObject, int groupNum, boolean mustBeDetailsGroup )
        {
            // Validity of the index, and of the details-group check when requested, is decided by
            // the grid itself.
            if( gridObject.a( groupNum, mustBeDetailsGroup ) )
            {
                return;
            }
            throw new GeneralException( "JRC00000948",
                                        "",
                                        ReportDefinitionResources.getFactory(),
                                        "InvalidGridGroupIndex",
                                        new Object[] { new Integer( groupNum ) } );
        }


        /**
         * The summary index must lie in the range 0 to ec() minus one; for example with ec() of 3,
         * only 0, 1 and 2 pass.
         */
        public static void a( CrossTabObject gridObject, int summaryTypeId )
        {
            if( gridObject.ec() > summaryTypeId && summaryTypeId >= 0 )
            {
                return;
            }
            throw new GeneralException( "JRC00000949",
                                        "",
                                        ReportDefinitionResources.getFactory(),
                                        "InvalidGridSummaryIndex",
                                        new Object[] { new Integer( summaryTypeId ) } );
        }

    }

}
