package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.InputStream;

/**
 * The abstract superclass for any {@link ICommand} that modifies {@link VisualizationObject}'s or any of its data structures.
 * <p>
 * This class provides generic undo and redo methods which handle all data structures in a {@link VisualizationObject}
 * automatically. The change method can be overridden by a subclass to change a single field in a {@link VisualizationObject}.
 */
public abstract class ChangeVisualizationObjectCommand extends ChangeObjectCommand
{
    /**
     * Construct a command that can change an object's attributes.
     * 
     * @param rd
     *            the {@link ReportDocument} that contains the object
     * @param name
     *            the name of the command
     * @param vizObject
     *            the visualization to be changed
     */
    ChangeVisualizationObjectCommand( ReportDocument rd, String name, ReportObject vizObject )
    {
        // Unlike the grid and text commands, this one extends ChangeObjectCommand, so it takes no
        // copy flag.
        super( rd, name, vizObject );
    }


    /**
     * A command should ensure that the {@link VisualizationObject} and it's data structures are in a correct state for saving.
     */
    @Override
    protected abstract void d();


    @Override
    protected void try__2()
    {
        try
        {
            // Subclasses must put the object into a savable state here, because the snapshot is
            // taken right after.
            d();
            em = StoreHelper.a( new StoreHelper.StoreDelegate()
            {

                @Override
                public CrystalRuntimeException a()
                {
                    return new GeneralException( "JRC00000897",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError3",
                                                 new String[] { ChangeVisualizationObjectCommand.this.a() } );
                }


                public void a( IOutputArchive oa ) throws SaveLoadException
                {
                    // The write goes through an overridable method, so a subclass can widen what
                    // is saved; it must then also override the matching read.
                    ChangeVisualizationObjectCommand.this.a( (AnalysisObject) e(), oa );
                }
            } );
        }
        catch( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }


    protected void a( AnalysisObject object, IOutputArchive oa ) throws ArchiveException, SaveLoadException
    {
        AnalysisObjectDefinition cDef = object.cT();
        // The value grid type is written first, because the restore side reads it first to choose
        // which definition to build.
        oa.storeEnum( cDef.op().a() );
        cDef.ok().for_( oa );
    }


    @Override
    protected void do_()
    {
        try
        {
            RestoreHelper.a( em, new RestoreHelper.RestoreDelegate<AnalysisObject>()
            {

                @Override
                public CrystalRuntimeException a()
                {
                    return new GeneralException( "JRC00000900",
                                                 "",
                                                 ReportDefinitionResources.getFactory(),
                                                 "ReportModificationError3",
                                                 new String[] { ChangeVisualizationObjectCommand.this.a() } );
                }


                public AnalysisObject a( IInputArchive ia ) throws SaveLoadException
                {
                    AnalysisObject vizObject = (AnalysisObject) e();
                    // The restore read must consume the stream in exactly the order the save wrote
                    // it.
                    ChangeVisualizationObjectCommand.this.a( vizObject, ia );


                    // The document is recalculated after the definition is replaced, so the view
                    // reflects the restored state.
                    ChangeVisualizationObjectCommand.this.else_().mT();
                    return vizObject;
                }
            } );
        }
        catch( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }


    protected void a( AnalysisObject vizObject, IInputArchive ia ) throws ArchiveException, SaveLoadException
    {
        AnalysisObjectDefinition cDef = vizObject.cT();
        // A new value grid definition of the saved type is built for this object, replacing the
        // current one instead of loading into it.
        ValueGridDefinition vgDef = ValueGridDefinition.a( ValueGridType.a( ia.loadEnum() ), vizObject.bv() );
        vgDef.if__5( ia );
        cDef.a( vgDef );
    }


    @Override
    public boolean if_()
    {
        // Always returns true for this command type.
        return true;
    }


    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }

    private InputStream em;

    /**
     * Provides additional validation for visualization structures.
     */
    protected static class Validator
    {

        /**
         * Throws a {@link GeneralException} if the object's {@link ValueGridDefinition} is neither a
         * {@link StandardValueGridDefinition}, a {@link CrossTabValueGridDefinition} nor a GroupValueGridDefinition.
         */
        public static void int_( final VisualizationObject object )
        {
            ValueGridDefinition valueGrid = object.cU();
            // Any of the three grid types is accepted; everything else, including null, is
            // rejected.
            if( !( valueGrid instanceof StandardValueGridDefinition ) && !( valueGrid instanceof CrossTabValueGridDefinition )
                    && !( valueGrid instanceof GroupValueGridDefinition ) )
            {
                throw new GeneralException( "JRC00000902",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidValueGridTypeForChartOperation" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the object is not a {@link StandardValueGridDefinition}.
         */
        public static void do_( final VisualizationObject object )
        {
            if( !( object.cU() instanceof StandardValueGridDefinition ) )
            {
                throw new GeneralException( "JRC00000903",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidValueGridTypeForChartOperation" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the object is not a {@link DetailValueGridDefinition}.
         */
        public static void a( final VisualizationObject object )
        {
            if( !( object.cU() instanceof DetailValueGridDefinition ) )
            {
                throw new GeneralException( "JRC00000904",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidValueGridTypeForChartOperation" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the object is not a {@link GroupValueGridDefinition}.
         */
        public static void for_( final VisualizationObject object )
        {
            if( !( object.cU() instanceof GroupValueGridDefinition ) )
            {
                throw new GeneralException( "JRC00000905",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidValueGridTypeForChartOperation" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the object has more than one detail group.
         */
        public static void if_( final VisualizationObject object )
        {
            DetailValueGridDefinition grid = (DetailValueGridDefinition) object.cU();
            // A non-detail grid makes this cast throw ClassCastException, so the detail-grid check
            // must come first.
            if( grid.e3() > 1 )
            {
                throw new GeneralException( "JRC00000906",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "TooManyGroupsInChart" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the object's {@link AnalysisObjectDefinition} does not support the named group
         * option.
         */
        public static void a( final VisualizationObject object, final String groupOption, final int condition )
        {
            AnalysisObjectDefinition analysisObjectDefinition = object.cT();
            // A negative index means the group option name is unknown; the assert signals this in
            // debug runs before the exception.
            if( analysisObjectDefinition.ok().i( groupOption ) < 0 )
            {
                CrystalAssert.ASSERT( false, "Can't change viz groupOptions." );
                throw new GeneralException( "JRC00000907",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "GroupOptionModificationError" );
            }
        }


        /**
         * Throws a {@link GeneralException} if the condition does not match a group condition type.
         */
        public static void a( final int condition )
        {
            // Valid conditions are 0 to 12 inclusive.
            if( condition < 0 || condition > 12 )
            {
                throw new GeneralException( "JRC00000908",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "InvalidGroupCondition" );
            }
        }


    }

}
