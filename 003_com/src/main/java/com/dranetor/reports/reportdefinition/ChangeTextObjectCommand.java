/*
 * Saves a text object's TextDefinition into a stream before a change and restores it on undo. f()
 * runs d() at the prepare-save stage, and g() marks the state as saved and calls p(), which writes
 * the definition into cd through StoreHelper. do_() refuses to run unless g() set that mark, then
 * o() reads a new TextDefinition back from cd and installs it on the object, while byte_() drops
 * the stream. The nested validators check paragraph and tab indexes, indents, line spacing,
 * character spacing and selection ranges, and throw GeneralException on bad input.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.priterio.sdk.enums.LineSpacingType;

import java.io.InputStream;

/**
 * Command that modifies TextObject parameters using TextDefinition data structure.
 */
public abstract class ChangeTextObjectCommand extends AggregatableChangeObjectCommand
{

    /**
     * Nothing is captured here; the undo state is saved only when g() runs.
     */
    ChangeTextObjectCommand( ReportDocument document, final String name, final TextObject textObject, boolean onCopy )
    {
        super( document, name, textObject, onCopy );
    }


    /**
     * If this command wants to have any special behaviour in the prepareSave stage, override this method.
     */
    @Override
    void f()
    {
        d();
    }


    @Override
    void g()
    {
        // The flag is set before p() is called, and only here, so do_() accepts an undo only after
        // this method has run.
        ce = true;
        p();
    }


    @Override
    protected void do_()
    {
        // Undo needs the block that g() saved into cd, so it fails if g() never ran, as when a
        // subclass changes g() without also changing do_().
        if( !ce )
        {
            throw new GeneralException( "JRC00001011",
                                        "",
                                        ReportDefinitionResources.getFactory(),
                                        "Programmer error: default setup behaviour changed without changing default undo behaviour" );
        }
        o();
    }


    @Override
    protected void byte_()
    {
        // Drops the reference to the saved block; no other method in this class clears cd.
        cd = null;
    }


    /**
     * Saves the state of the {@link TextDefinition} within the TextObject.
     */
    private final void p()
    {
        try
        {
            final TextObject textObject = (TextObject) e();
            // The definition is fetched before the delegate is built, so the delegate writes the
            // definition the object holds at save time.
            final TextDefinition definition = textObject.cB();
            // The delegate gives StoreHelper both the writer for the block and the exception to
            // use on failure, which names the command and the object.
            cd = StoreHelper.a( new StoreHelper.StoreDelegate()
            {
                @Override
                public CrystalRuntimeException a()
                {
                    return new GeneralException( "JRC00001012",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError2",
                                                 new String[] { ChangeTextObjectCommand.this.a(), textObject.br() } );
                }


                @Override
                public void a( IOutputArchive oa ) throws SaveLoadException
                {
                    definition.int_( oa );
                }
            } );
        }
        catch( Throwable thrown )
        {
            // The original throwable is rethrown unchanged, so checked exceptions from saving
            // escape without being declared or wrapped.
            throw sneakyThrow( thrown );
        }
    }


    /**
     * Restores the state of the {@link TextDefinition} within the TextObject.
     */
    private void o()
    {
        try
        {
            final TextObject textObject = (TextObject) e();
            RestoreHelper.a( cd, new RestoreHelper.RestoreDelegate<TextDefinition>()
            {
                @Override
                public CrystalRuntimeException a()
                {
                    return new GeneralException( "JRC00001014",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError2",
                                                 new String[] { ChangeTextObjectCommand.this.a(), textObject.br() } );
                }


                @Override
                public TextDefinition a( IInputArchive ia ) throws SaveLoadException
                {
                    // A new TextDefinition is built from the archive and set on the object,
                    // replacing the current one rather than changing it in place.
                    TextDefinition val = new TextDefinition();
                    val.do__4( ia, textObject.b1() );
                    textObject.a( val );
                    return val;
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
        // The cast to T is unchecked and erased at runtime, so any throwable passes through; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }


    // Set once the state has been saved
    private boolean ce = false;

    /*
     * This {@link InputStream} stores a block that contains the state of the edited {@link TextDefinition}.
     */
    private InputStream cd;

    /**
     * Static Utility class for validating TextObject parameters.
     */
    protected static class Validator
    {

        public static void a( final int index, final TextObject object )
        {
            //the upper bound is always the current paragraph count
            int paraCount = object.cB().hv();

            // Valid paragraph indexes run from 0 to paraCount minus one; with 3 paragraphs, 0 to 2
            // pass and 3 fails.
            if( index < a || index >= paraCount )
            {
                throw new GeneralException( "JRC00001019",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidParagraphNumberError" );
            }
        }


        public static void if_( final int index, final TextObject object )
        {
            // -1 and an index equal to the paragraph count skip the range check; with 3
            // paragraphs, 3 passes here but would fail in a(index, object).
            if( index != -1 && index != object.cB().hv() )
            {
                a( index, object );
            }
        }


        public static void a( final int paraIndex, final int index, final TextObject object )
        {
            // The tab count comes from paragraph paraIndex, which this method does not check
            // itself.
            final int tabCount = object.cB().aj( paraIndex ).lU();
            if( index < a || index >= tabCount )
            {
                throw new GeneralException( "JRC00001020",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidTabStopNumberError" );
            }
        }


        public static void a( final ReportObject object,
                              final int firstLineIndent,
                              final int leftIndent,
                              final int rightIndent )
        {
            String errorID = null;
            Object[] errorArg = new Object[] {};
            // The width limit is b2() by default and becomes bJ() when cu().kJ() is non-zero.
            int availableWidth = object.b2();

            if( object.cu().kJ() != 0 )
            {
                availableWidth = object.bJ();
            }

            // The checks run in order and the first one that fails picks the error; with width
            // 1000, left 400 and right 500 the sum of 900 fits, but a first-line indent of 200
            // gives 1100 and reports FirstLineIndent.
            if( leftIndent < 0 )
            {
                errorID = "InvalidIndentation";
                errorArg = new Object[] { "LeftIndent" };

            }
            else if( rightIndent < 0 )
            {
                errorID = "InvalidIndentation";
                errorArg = new Object[] { "RightIndent" };

            }
            else if( availableWidth < leftIndent + rightIndent + a )
            {
                errorID = "LeftAndRightIndentsTooLarge";

            }
            else if( availableWidth < leftIndent + rightIndent + firstLineIndent + a )
            {
                errorID = "InvalidIndentation";
                errorArg = new Object[] { "FirstLineIndent" };
            }

            if( errorID != null )
            {
                throw new GeneralException( "JRC00001021",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            errorID,
                                            errorArg );
            }
        }


        public static void a( LineSpacingType spacingType, int spacing )
        {
            // Only the multiple spacing type is checked, and it needs a spacing of at least 1;
            // other types accept any value.
            if( ( spacingType == LineSpacingType.multiple ) && ( spacing < 1 ) )
            {
                throw new GeneralException( "JRC00003216",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidLineSpacingValue" );
            }
        }


        /**
         * Lower bound for paragraph and tab indexes and the extra margin in the indent sums; at 0
         * the indents only need to fit within the width.
         */
        private static final int a = 0;
    }

    /**
     * Static Utility class for validating TextObject parameters.
     */
    protected static class StaticValidator
    {
        public static void a( final int spacing )
        {
            // Character spacing is accepted from 0 to 10000 inclusive.
            if( spacing < if_ || spacing > a )
            {
                throw new GeneralException( "JRC00001017",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidCharacterSpacing" );
            }
        }


        public static void a( final int startIndex, final int endIndex )
        {
            // The start must be non-negative and strictly before the end, so (0, 1) passes while
            // (2, 2) and (-1, 5) fail.
            if( startIndex < 0 || startIndex >= endIndex )
            {
                throw new GeneralException( "JRC00001018",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidTextSelectionIndices" );
            }

        }


        private static final int if_ = 0;
        private static final int a = 10000;
    }

}
