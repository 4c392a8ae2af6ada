/*
 * Abstract base for commands that edit a visualization's value grid, giving them undo through a
 * serialized snapshot. setup runs the subclass's target check, then writes the grid type code and
 * the grid itself into an in-memory stream. undo reads the stream back, builds a new grid of the
 * saved type, loads it, installs it on the definition, and refreshes the report's field usage.
 * Subclasses supply validateTargetExists and perform; writeState and readState can be overridden,
 * but must stay symmetric. The nested Validator collects static checks that throw GeneralException
 * with their own codes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.InputStream;

public abstract class ChangeVisualizationObjectCommand extends ChangeObjectCommand {

    /**
     * Holds the snapshot written by setup; it is null until setup runs, and undo reads from it.
     */
    private InputStream stateStream;

    @Override
    protected void setup() {
        // Validation comes before the snapshot, so an invalid target fails without any state being
        // stored.
        this.validateTargetExists();

        // The delegate's writeTo writes the current state through writeState. Its createError
        // builds the CrystalRuntimeException, carrying this command's description, that
        // StoreHelper can raise.
        stateStream = StoreHelper.toStream(new StoreHelper.StoreDelegate(){
            @Override
            public void writeTo(IOutputArchive archive) throws SaveLoadException {
                // The target must be an AnalysisObject, or the cast fails while the snapshot is
                // being taken.
                AnalysisObject targetObject = (AnalysisObject) ChangeVisualizationObjectCommand.this.getTargetObject();
                ChangeVisualizationObjectCommand.this.writeState(targetObject, archive);
            }

            @Override
            public CrystalRuntimeException createError() {
                String translatedDescription = ChangeVisualizationObjectCommand.this.getDescription();
                String[] params = new String[] { translatedDescription } ;
                return new CrystalRuntimeException("JRC00000897", "", ReportDefinitionResources.getFactory(),
                        "ReportModificationError3", params);
            }
        });
    }

    /**
     * Writes the grid type code first and the grid second; readState reads them in the same order,
     * so an override of one needs a matching override of the other.
     */
    protected void writeState(AnalysisObject visuObj, IOutputArchive archive) throws ArchiveException, SaveLoadException {
        AnalysisObjectDefinition visuObjDef = visuObj.getAnalysisDefinition();
        // Storing the type code lets readState choose the right grid subclass before loading its
        // contents.
        archive.storeEnum(visuObjDef.getGridType().getCode());
        visuObjDef.getValueGridDefinition().save(archive);
    }

    @Override
    protected abstract void validateTargetExists();

    /**
     * Undo restores the whole grid from the snapshot rather than reversing each change, so it
     * works the same for every subclass's perform.
     */
    @Override
    protected void undo() {
        restoreDefinition();
    }

    /**
     * Rebuilds the value grid definition from the snapshot saveState took; subclasses that change
     * more than the grid restore the rest after calling this.
     */
    protected void restoreDefinition() {
        RestoreHelper.restoreFromStream(
                stateStream,
                new RestoreHelper.RestoreDelegate<AnalysisObject>() {
                    @Override
                    public AnalysisObject readFrom(IInputArchive archive) throws SaveLoadException {
                        AnalysisObject targetObject = (AnalysisObject) ChangeVisualizationObjectCommand.this.getTargetObject();
                        ChangeVisualizationObjectCommand.this.readState(targetObject, archive);

                        // Fields are refreshed after the restore so field usage matches the
                        // restored grid (the fields in use are gathered again, or the restored
                        // grid's summaries, not yet in them, would be dropped).
                        ChangeVisualizationObjectCommand.this.getReportDefinition().invalidateFieldsInUse();
                        ChangeVisualizationObjectCommand.this.getReportDefinition().refreshFields();

                        return targetObject;
                    }

                    @Override
                    public CrystalRuntimeException createRestoreError() {
                        String translatedDescription = ChangeVisualizationObjectCommand.this.getDescription();
                        String[] params = new String[] { translatedDescription } ;
                        // Uses a different message code (JRC00000900) from the store error
                        // (JRC00000897), so save and restore failures can be told apart.
                        return new CrystalRuntimeException("JRC00000900", "", ReportDefinitionResources.getFactory(), "ReportModificationError3", params); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
        );
    }

    protected void readState(AnalysisObject visuObj, IInputArchive archive) throws ArchiveException, SaveLoadException {
        AnalysisObjectDefinition visuObjDef = visuObj.getAnalysisDefinition();
        // The saved code is mapped back to a type; create builds an empty grid of that type for
        // the visualization's definition, load fills it, and setValueGrid replaces the current
        // grid.
        ValueGridType type = ValueGridType.of(archive.loadEnum());
        ValueGridDefinition valueGridDefinition = ValueGridDefinition.create(type, visuObj.getDefinition());
        valueGridDefinition.load(archive);
        visuObjDef.setValueGrid(valueGridDefinition);
    }

    /**
     * Package-private, so only classes in this package can subclass it; the target is passed
     * through to ChangeObjectCommand.
     */
    ChangeVisualizationObjectCommand(ReportDocument rd, String commandName, ReportObject targetObject) {
        super(rd, commandName, targetObject);
    }

    @Override
    public boolean isUndoable() {
        // Every subclass is undoable, through the snapshot taken in setup.
        return true;
    }

    /**
     * Makes the given visualization object the target of this command.
     */
    void setVisualizationObject(VisualizationObject visualizationObject) {
        setTargetObject(visualizationObject);
    }

    /**
     * Static checks shared by visualization commands; each one throws a GeneralException with its
     * own message code when the visualization does not qualify.
     */
    protected static class Validator {
        /**
         * some of the viz operations don't apply to a detail grid
         *
         * @param chartObject
         * @throws GeneralException
         */
        public static void requireChartableGrid(VisualizationObject chartObject) {
            ValueGridDefinition valueGridDefinition = chartObject.getValueGridDefinition();
            // Standard, cross-tab and group grids pass; a detail grid, or any other type, throws
            // JRC00000902.
            if(!(valueGridDefinition instanceof StandardValueGridDefinition) &&
                    !(valueGridDefinition instanceof CrossTabValueGridDefinition) &&
                    !(valueGridDefinition instanceof GroupValueGridDefinition)) {
                throw new GeneralException("JRC00000902", "", ReportDefinitionResources.getFactory(),
                                "InvalidValueGridTypeForChartOperation");
            }
        }

        public static void requireStandardGrid(VisualizationObject chartObject) {
            ValueGridDefinition valueGridDefinition = chartObject.getValueGridDefinition();
            // Only a StandardValueGridDefinition passes; anything else throws JRC00000903.
            if(!(valueGridDefinition instanceof StandardValueGridDefinition)) {
                throw new GeneralException("JRC00000903", "", ReportDefinitionResources.getFactory(),
                                "InvalidValueGridTypeForChartOperation");
            }
        }

        public static void requireDetailGrid(VisualizationObject chartObject) {
            ValueGridDefinition valueGridDefinition = chartObject.getValueGridDefinition();
            // Only a DetailValueGridDefinition passes; anything else throws JRC00000904.
            if(!(valueGridDefinition instanceof DetailValueGridDefinition)) {
                throw new GeneralException("JRC00000904", "", ReportDefinitionResources.getFactory(),
                                "InvalidValueGridTypeForChartOperation");
            }
        }

        public static void requireGroupGrid(VisualizationObject chartObject) {
            ValueGridDefinition valueGridDefinition = chartObject.getValueGridDefinition();
            // Only a GroupValueGridDefinition passes; anything else throws JRC00000905.
            if(!(valueGridDefinition instanceof GroupValueGridDefinition)) {
                throw new GeneralException("JRC00000905", "", ReportDefinitionResources.getFactory(),
                                "InvalidValueGridTypeForChartOperation");
            }
        }
        /**
         * check if the detail grid is too deeply nested to represent as a chart
         *
         * @param chartObject
         * @throws GeneralException
         */
        public static void checkGroupCount(VisualizationObject chartObject) {
            // The cast assumes a detail grid, so requireDetailGrid must run first, as
            // validateDataDefinition does. A count of 0 or 1 passes, and 2 or more throws
            // JRC00000906.
            DetailValueGridDefinition definition = (DetailValueGridDefinition)chartObject.getValueGridDefinition();
            if(definition.getGroupOptionsCount() > 1) {
                throw new GeneralException("JRC00000906", "", ReportDefinitionResources.getFactory(),
                                "TooManyGroupsInChart");
            }
        }

        public static void checkGroupOption(VisualizationObject chartObject, String fieldName, int conditionValue) {
            int index = chartObject.getAnalysisDefinition().getValueGridDefinition()
                    .getConditionFieldIndex(fieldName);
           // A negative index means the name is not one of the grid's condition fields. The
           // assertion fires first, then JRC00000907 is thrown.
           if(index < 0) {
               CrystalAssert.ASSERT(false, "Can't change viz groupOptions." );
               throw new GeneralException("JRC00000907", "", ReportDefinitionResources.getFactory(),
                              "GroupOptionModificationError");
           }

        }

        /**
         * The object must hold a visualization: a definition with a graphic instance.
         */
        public static void validateVisualization(VisualizationObject chartObject) {
            VisualizationDefinition definition = chartObject.getAnalysisDefinition();
            // The null definition is tested first, so getGraphicInstance is never called on a
            // missing definition.
            if (definition == null || definition.getGraphicInstance() == null) {
                throw new GeneralException("JRC00000909", "", ReportDefinitionResources.getFactory(),
                                "InvalidVisualizationObject");
            }
        }

        /**
         * The object's data definition must be a detail grid that can take one more group (a
         * detail grid keeps at most two group levels).
         */
        public static void validateDataDefinition(VisualizationObject chartObject) {
            // The type check must come before checkGroupCount, whose cast would otherwise fail on
            // a non-detail grid.
            requireDetailGrid(chartObject);
            checkGroupCount(chartObject);
        }

        /**
         * A visualization can be modified when its definition holds a value grid and is not
         * read-only.
         */
        public static void checkCanModify(VisualizationObject chartObject) {
            VisualizationDefinition definition = chartObject.getAnalysisDefinition();
            // Short-circuit order means isReadOnly and getValueGridDefinition are only called when
            // a definition exists; any one of the three conditions throws JRC00000910.
            if (definition == null || definition.isReadOnly() || definition.getValueGridDefinition() == null) {
                throw new GeneralException("JRC00000910", "", ReportDefinitionResources.getFactory(),
                                "VisualizationCanNotBeModified");
            }
        }

        /**
         * Creating a new summary modifies the visualization, and the summary needs a grid that
         * can be charted.
         */
        public static void checkCanCreate(VisualizationObject chartObject) {
            // Modifiability is checked first, so a read-only visualization reports JRC00000910
            // even when its grid type would also fail with JRC00000902.
            checkCanModify(chartObject);
            requireChartableGrid(chartObject);
        }

        public static void checkGroupCondition(int conditionValue) {
            // Accepts 0 through 12 inclusive: 0 and 12 pass, while -1 and 13 throw JRC00000908.
            if(conditionValue < 0 || conditionValue > 12 ) {
                throw new GeneralException("JRC00000908", "", ReportDefinitionResources.getFactory(),
                        "InvalidGroupCondition");
            }
        }
    }
}
