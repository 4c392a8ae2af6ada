package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extends MoveObjectCommand to add additional processing for
 * text objects that may contain a <CODE>FieldElement</CODE> that refers to
 * a <CODE>SummaryFieldDefinition</CODE> or a <CODE>GroupNameFieldDefinition</CODE>.
 *
 *  <P>In order to do a proper "undo" of the move command, this
 * Command also needs to copy the <CODE>summaryAreaIndex</CODE>
 * for any <CODE>SummaryFieldDefinition</CODE> referred to by the
 * TextObject that is being moved. In addition, the <CODE>groupIndex</CODE>
 * in any <CODE>GroupNameFieldDefinition</CODE> objects need to be updated.
 */
public class MoveTextObjectCommand extends MoveObjectCommand
{
    /**
     * Either null or a ReportCommand that updates any <CODE>SummaryFieldDefinition</CODE>
     * objects referred to by this TextObject.
     */
    private ReportCommand summaryCommand;
    /**
     * Either null or a ReportCommand that updates any <CODE>GroupNameFieldDefinition</CODE>
     * objects referred to by this TextObject.
     */
    private ReportCommand groupNameCommand;
    /**
     * Set to true if either <CODE>summaryCommand</CODE> or <CODE>groupNameCommand</CODE>
     * has been created. The model is then notified of the change on execute and undo.
     */
    private boolean hasEmbeddedFields = false;

    /**
     * Creates and returns a new MoveTextObjectCommand.
     *
     *    @param document The document that cotains the object to move. This argument must be non-null.
     *
     *    @param target The TextObject to move. This argument must be non-null and valid.
     *
     *    @param newTargetSection The Section to move the object to. This argument must be
     *           non-null and valid.
     * 
     *    @param newPosition The new position for the source's section. This
     *           argument must be non-null and valid.
     *
     *    @return The new MoveObjectCommand. This method checks that this new
     *            command has a valid target object (<CODE>validateTargetExists ()</CODE>).
     *            This method does NOT call prepare () on the returned Command.
     */
    public static MoveObjectCommand create (ReportDocument document   , 
                                            TextObject target         ,
                                            Section newTargetSection ,
                                            TwipPoint newPosition)
    {
        // These checks run only when assertions are enabled, and nothing else here rejects a null
        // argument.
        assert document != null && target != null && 
                       newTargetSection != null && newPosition != null;

        MoveObjectCommand result = new MoveTextObjectCommand (document, target, newTargetSection, newPosition);
        // The target is checked here, but prepare () is left to the caller, so the embedded field
        // commands do not exist until it runs.
        result.validateTargetExists ();
        return result;
    }

    /**
     * Hides the constructor.
     */
    private MoveTextObjectCommand (ReportDocument document   , 
                                   TextObject target         ,
                                   Section newTargetSection ,
                                   TwipPoint newPosition)
    {
        super ("MoveTextObjectCommand", document, target, newTargetSection, newPosition);
        summaryCommand = null;
        groupNameCommand = null;
    }

    /**
     * Overrides prepare () to call the default implementation and to
     * credate the summary and/or grou name commands, if necessary.
     */
    @Override
    protected void prepare ()
    {
        // The base preparation runs first. sectionIndex, read below, belongs to the base class.
        super.prepare ();

        // srcSection is the section at sectionIndex, and its area pair is the destination below.
        // The source area pair comes from the section the target is in now.
        Section srcSection = sectionAt (sectionIndex);
        TextObject target = (TextObject)getTargetObject (); 
        AreaPair srcAreaPair = target.getSection ().getAreaPair ();
        AreaPair dstAreaPair = srcSection.getAreaPair ();

        // Area pairs are compared by identity. A move within one area pair leaves both embedded
        // commands null and hasEmbeddedFields false, so execute and undo then act like the base
        // command.
        assert srcAreaPair != null && dstAreaPair != null; 

        // If we aren't changing areas, then our work is done.
        if (srcAreaPair == dstAreaPair)
            return;

        // Ok, we definitely need to do some work.
        Set fieldSet = new HashSet ();
        // The set keeps one entry per field definition, however often the text refers to it. Only
        // whether each kind occurs matters here.
        target.collectFieldDefinitions (fieldSet);

        boolean containsSummaryField = false;
        boolean containsGroupNameField = false;

        Iterator fldIter = fieldSet.iterator ();
        while (fldIter.hasNext ())
        {
            FieldDefinition fieldDef = (FieldDefinition)fldIter.next ();

            // A definition counted as a summary field is not also tested as a group name field.
            if (fieldDef.isSummary())
                containsSummaryField = true;
            else if (fieldDef.isGroupNameField ())
                containsGroupNameField = true;
        }

        // The summary check runs before the group name check. A GeneralException from either
        // leaves this move unprepared. If the group name check fails, the summary command has
        // already been created and prepared.
        if (containsSummaryField)
        {
            // A summary field can go only into a  "standard" section.
            if (srcSection.isSpecialSection ())
            {
                throw new GeneralException ("JRC00001267", "", 
                    ReportDefinitionResources.getFactory (), "InvalidTargetAreaForSummaryField");
            }

            hasEmbeddedFields = true;
            // The two area pair indices become the original and new index. A negative index makes
            // create throw IllegalArgumentException; zero is accepted.
            summaryCommand = 
                MoveEmbeddedPercentageSummaryCommand.create (getDocument (), target, srcAreaPair.indexInDocument (), dstAreaPair.indexInDocument ());
            summaryCommand.prepare ();
        }

        if (containsGroupNameField)
        {
            // A group name field can go only into a Group Section
            if ((! (srcSection.getAreaPair () instanceof AreaPair.GroupAreaPair)))
            {
                throw new GeneralException ("JRC00001268", "", 
                    ReportDefinitionResources.getFactory (), "InvalidTargetAreaForGroupNameField");
            }

            hasEmbeddedFields = true;
            // Here both area pair indices must be greater than zero, or create throws
            // IllegalArgumentException. The group name command subtracts one to get a group index,
            // so area pair index 2 maps to group index 1.
            groupNameCommand = 
                MoveEmbeddedGroupNameCommand.create (getDocument (), target, srcAreaPair.indexInDocument (), dstAreaPair.indexInDocument ());
            groupNameCommand.prepare ();
        }
        
    }

    /**
     * Overrides execute () to execute the embedded field commands, then
     * call the default implementation (via <CODE>super.execute ()</CODE>)
     * and call <CODE>notifyChanged ()</CODE> on the model IF the
     * <CODE>hasEmbeddedFields</CODE> member is true.
     */
    @Override
    protected void execute ()
    {
        // Execute the utility commands that handle the updating of any fields that this object contains.
        if (summaryCommand != null)
            summaryCommand.execute ();
        // The embedded field commands run before the base move, summary first, then group name.
        // Undo reverses this order.
        if (groupNameCommand != null)
            groupNameCommand.execute ();

        super.execute ();

        // One more change notification follows the move whenever an embedded command was created,
        // besides any the sub-commands send.
        if (hasEmbeddedFields)
            getModel ().notifyChanged ();
    }

    /**
     * Overrides undo () to:
     *
     * 1) call the default implementation (via <CODE>super.undo ()</CODE>).
     *
     * 2) call <CODE>summaryCommand.undo ()</CODE> where 'summaryCommand' is the summary
     *    command that was used to update the summary fields.
     * 
     * 3) call <CODE>groupNameCommand.undo ()</CODE> where 'groupNameCommand' is the group name
     *    command that was used to update the group name fields.
     *
     * 4) call <CODE>notifyChanged ()</CODE> on the model IF the <CODE>hasEmbeddedFields</CODE>
     * member is true.
     */
    @Override
    protected void undo ()
    {
        // The base move is undone before the embedded field commands, the reverse of execute.
        super.undo ();

        // Undo the utility commands that handle embedded fields.
        if (summaryCommand != null)
            summaryCommand.undo ();
        if (groupNameCommand != null)
            groupNameCommand.undo ();

        if (hasEmbeddedFields)
            getModel ().notifyChanged ();
    }

    /**
     * Clears any internal data that may hold references to other Command objects and
     * then calls the default implementation (via <CODE>super.clearTargets ()</CODE>).
     */
    @Override
    protected void release()
    {
        // Each sub-command releases its own references before it is dropped. hasEmbeddedFields is
        // left unchanged, so a later execute or undo still notifies the model but runs no
        // sub-command.
        if (summaryCommand != null)
        {
            summaryCommand.release();
            summaryCommand = null;
        }

        if (groupNameCommand != null)
        {
            groupNameCommand.release();
            groupNameCommand = null;
        }

        super.release();
    }

    /**
     * Updates the summary field(s) contained in the target object to reference
     * a new summary area index.
     */
    static class MoveEmbeddedPercentageSummaryCommand extends ChangeObjectCommand
    {
        /**
         * The area pair index that the summary fields refer to before the move.
         */
        private int originalIndex;

        /**
         * Parallel arrays with one entry per percentage summary field, in paragraph and element
         * order: the area index before and after the move. Both stay null when prepare finds no
         * such field.
         */
        private int [] originalValues;
        private int [] newValues;

        /**
         * The new, valid area/section index that will be associated with the
         * summary field.
         */
        private int newIndex;

        /**
         * Factory that returns a new MoveEmbeddedPercentageSummaryCommand. This method
         * asserts that <CODE>document, target != null</CODE> and calls
         * <CODE>validateTargetExists ()</CODE> on the new command.
         *
         *    @param document The document to apply this command to. This argument
         *           must be non-null.
         *
         *    @param target The TextObject that contains one or more embedded summary
         *           fields. This argument must be non-null.
         *
         *    @param origIndex The current index of any embedded summary fields in the
         *           target object. This value is supplied to <CODE>FieldManger</CODE>
         *           to create a corresponding field when the area/section index
         *           for a summary field should change. This argument must be non-negative.
         *
         *    @param newIndex The new index of any embedded summary fields in the
         *           target object. This value is supplied to <CODE>FieldDefinitionArchiver</CODE>
         *           to create a corresponding field when the area/section index
         *           for a summary field should change. This argument must be non-negative.
         */
        static ReportCommand create (ReportDocument document   , 
                                     TextObject target         ,
                                     int origIndex             ,
                                     int newIndex)
        {
            assert document != null && target != null; 
            // Zero is a valid index here; only negative values are rejected.
            if (origIndex < 0 || newIndex < 0)
                throw new IllegalArgumentException ();

            ChangeObjectCommand result = new MoveEmbeddedPercentageSummaryCommand (document, target,
                                                                                   origIndex, newIndex);
            result.validateTargetExists ();
            return result;
        }

        private MoveEmbeddedPercentageSummaryCommand (ReportDocument doc, 
                                                      TextObject srcObject, 
                                                      int origIndex,
                                                      int newIndex)
        {
            super (doc, "MoveEmbeddedPercentageSummaryCommand", srcObject);
            this.originalIndex = origIndex;
            this.newIndex = newIndex;
            originalValues = null;
            newValues = null;
        }

        @Override
        public boolean isUndoable ()  {  return true;  }

        @Override
        protected void prepare ()
        { 
            validateTargetExists ();

            List origIndices = new ArrayList ();
            List newIndices = new ArrayList ();
            int summaryFldCnt = 0;

            // Find all the summary fields that we want to adjust.
            TextDefinition textDef = ((TextObject)getTargetObject ()).getTextDefinition ();
            // This walk must visit elements in the same order as applySummaryIndexes, because the
            // saved arrays are matched to fields by position alone.
            int numParagraphs = textDef.paragraphCount ();
            for (int psIdx = 0; psIdx < numParagraphs; psIdx++)
            {
                Iterator psIter = textDef.getParagraph (psIdx).getElements ().iterator ();

                while (psIter.hasNext ())
                {
                    ParagraphElement elem = (ParagraphElement)psIter.next ();

                    if (! (elem instanceof FieldElement))
                        continue;

                    FieldElement fieldElem = (FieldElement)elem;
                    FieldDefinition fieldDef = fieldElem.getFieldDefinition ();
                    if (! (fieldDef instanceof SummaryFieldDefinition))
                        continue;

                    SummaryFieldDefinition summaryDef = (SummaryFieldDefinition)fieldDef;
                    // If this is not a percentage summary field, then there's no need for us
                    // to process it.
                    if (! summaryDef.isPercentage ())
                        continue;

                    // If the source area doesn't match the srcIndex that was passed to us, then
                    // we've got a big problem.
                    CrystalAssert.ASSERT(summaryDef.getGroupLevel () == originalIndex);

                    // Only percentage summaries reach here. Their area index is recorded unchanged
                    // before clamping.
                    int areaIndex = summaryDef.getPercentageLevel ();
                    origIndices.add (new Integer (areaIndex));
                    
                    // We don't ever have to worry about shrinking any of the areas inside
                    // the section. However, it IS possible that we may have to increase the
                    // index of the summary field...
                    assert originalIndex >= areaIndex;
                    // The area index is clamped to just below the new area pair index. With
                    // areaIndex 4 and newIndex 2 the stored value is 1. With newIndex 0 it becomes
                    // -1, and the next line raises it to 0. Values already below newIndex are
                    // kept.
                    if (areaIndex >= newIndex)
                        areaIndex = newIndex - 1;
                    // And sometimes we can't move into the header...
                    if (areaIndex < 0)  areaIndex = 0;
                    newIndices.add(new Integer (areaIndex));
                    summaryFldCnt++;
                }
            }

            // With no percentage summary fields the arrays stay null, and execute and undo then do
            // nothing.
            if (summaryFldCnt == 0)
                return;

            // Save away pairs of original/new indices that can be used by execute/undo
            originalValues = new int [summaryFldCnt];
            newValues = new int [summaryFldCnt];

            for (int idx = 0; idx < summaryFldCnt; idx++)
            {
                originalValues [idx] = ((Integer)origIndices.get (idx)).intValue ();
                newValues [idx] = ((Integer)newIndices.get (idx)).intValue ();
            }
        }

        /**
         * Loops through all summary fields contained in the target
         * object and applies the new summary area index values that
         * shadow the field being moved.
         */
        @Override
        protected void execute ()
        {
            // The new area pair index and the clamped area indices are applied together. Undo
            // applies the original pair.
            applySummaryIndexes (newIndex, newValues);
        }

        /**
         * Loops through all summary fields contained in the target
         * object and restores the original summary area index values.
         */
        @Override
        protected void undo ()
        {
            applySummaryIndexes (originalIndex, originalValues);
        }

        private void applySummaryIndexes (int targetIndex , int [] areaIndices)
        {
            // Null arrays mean prepare found nothing to change or has not run.
            if (originalValues == null || newValues == null)
                return;
            assert originalValues.length == newValues.length;

            ReportDefinitionModel model = getModel ();
            assert model != null;
            IFieldManager fieldManager = model.getFieldManager ();
            assert fieldManager != null;

            TextDefinition textDef = ((TextObject)getTargetObject ()).getTextDefinition ();

            int numParagraphs = textDef.paragraphCount ();
            int idx = 0;
            // sanityLen stops the paragraph loop once every saved value has been used.
            int sanityLen = originalValues.length;

            for (int psIdx = 0; psIdx < numParagraphs && idx < sanityLen; psIdx++)
            {
                Iterator psIter = textDef.getParagraph (psIdx).getElements ().iterator ();

                while (psIter.hasNext ())
                {
                    ParagraphElement elem = (ParagraphElement)psIter.next ();

                    if (! (elem instanceof FieldElement))
                        continue;

                    FieldElement fieldElem = (FieldElement)elem;
                    FieldDefinition fieldDef = fieldElem.getFieldDefinition ();
                    if (! (fieldDef instanceof SummaryFieldDefinition))
                        continue;

                    SummaryFieldDefinition summaryDef = (SummaryFieldDefinition)fieldDef;
                    // If this is not a percentage summary field, then there's no need for us
                    // to process it.
                    if (! summaryDef.isPercentage ())
                        continue;

                    // Create a replacement field with everything as it was before, except that
                    // the area pair and the areaIndex have been updated.
                    SummaryFieldDefinition newDef = fieldManager.createHierarchicalSummaryField (model.getAreaPairAt (targetIndex),
                                                                                summaryDef.getDataField (),
                                                                                summaryDef.getOperation (),
                                                                                summaryDef.getSecondField (),
                                                                                summaryDef.getParameter (),
                                                                                summaryDef.getHierarchicalSummaryType (),
                                                                                areaIndices [idx],
                                                                                summaryDef.isPercentage ()); 

                    // Use this "replacement" field to re-initialize the field element.
                    fieldElem.setFieldDefinition (newDef);
                    
                    // idx advances only for percentage summaries, the same fields prepare counted,
                    // so areaIndices [idx] stays matched to the field it was computed for.
                    idx++;
                }
            }

            // The model is notified whenever the arrays are set, even if this walk replaced no
            // field.
            getModel ().notifyChanged ();
        }
    }

    /**
     * Updates the group name field(s) contained in the target object to reference
     * a new groupIndex.
     */
    static class MoveEmbeddedGroupNameCommand extends ChangeObjectCommand
    {
        /**
         * The group index that the embedded group name fields refer to before the move.
         */
        private int originalGroupIndex;

        /**
         * The new group index that will be associated with the
         * group name field.
         */
        private int newGroupIndex;

        /**
         * Factory that returns a new MoveEmbeddedGroupNameCommand. This method
         * asserts that <CODE>document, target != null</CODE> and calls
         * <CODE>validateTargetExists ()</CODE> on the new command.
         *
         *    @param document The document to apply this command to. This argument
         *           must be non-null.
         *
         *    @param target The TextObject that contains one or more embedded group name
         *           fields. This argument must be non-null.
         *
         *    @param origIndex The current group index of any embedded group name fields in the
         *           target object. This argument must be positive.
         *
         *    @param newIndex The new group index of any embedded group name fields in the
         *           target object. This argument must be positive.
         */
        static ReportCommand create (ReportDocument document   , 
                                     TextObject target         , 
                                     int origIndex             ,
                                     int newIndex)
        {
            assert document != null && target != null;
            // Both indices must be at least 1. They are one-based, and the group index the field
            // manager uses is the value minus one.
            if (origIndex <= 0 || newIndex <= 0)
                throw new IllegalArgumentException ();

            ChangeObjectCommand result = new MoveEmbeddedGroupNameCommand (document, target, origIndex, newIndex);

            result.validateTargetExists ();
            return result;
        }

        private MoveEmbeddedGroupNameCommand (ReportDocument document, 
                                              TextObject target,
                                              int origIndex,
                                              int newIndex)
        {
            super (document, "MoveEmbeddedGroupNameCommand", target);
            originalGroupIndex = origIndex;
            newGroupIndex = newIndex;
        }

        @Override
        public boolean isUndoable ()  {  return true;  }

        @Override
        protected void prepare ()
        {
            // prepare only checks and stores nothing. Every embedded group name field must already
            // refer to the group given as origIndex.
            validateTargetExists ();
            
            // Make sure that every embedded group name field refers to the original group.
            TextDefinition textDef = ((TextObject)getTargetObject ()).getTextDefinition ();
            int numParagraphs = textDef.paragraphCount ();
            for (int psIdx = 0; psIdx < numParagraphs; psIdx++)
            {
                Iterator psIter = textDef.getParagraph (psIdx).getElements ().iterator ();

                while (psIter.hasNext ())
                {
                    ParagraphElement elem = (ParagraphElement)psIter.next ();

                    if (! (elem instanceof FieldElement))
                        continue;

                    FieldElement fieldElem = (FieldElement)elem;
                    FieldDefinition fieldDef = fieldElem.getFieldDefinition ();
                    if (! (fieldDef instanceof GroupNameFieldDefinition))
                        continue;

                    GroupNameFieldDefinition groupNameDef = (GroupNameFieldDefinition)fieldDef;
                    
                    // Group indices are zero-based, so origIndex 3 matches a field whose
                    // getGroupIndex () is 2.
                    assert groupNameDef.getGroupIndex () + 1 == originalGroupIndex;
                }
            }
        }

        /**
         * Loops through all groupName fields contained in the target
         * object and applies the new groupName index values that
         * shadow the field being moved.
         */
        @Override
        protected void execute ()
        {
            applyGroupNameField (newGroupIndex);
        }

        /**
         * Loops through all groupName fields contained in the target
         * object and restores the original groupName index values.
         */
        @Override
        protected void undo ()
        {
            applyGroupNameField (originalGroupIndex);
        }

        private void applyGroupNameField (int targetGroupIndex)
        {
            ReportDefinitionModel model = getModel ();
            assert model != null;
            IFieldManager fieldManager = model.getFieldManager ();
            assert fieldManager != null;
            // One definition is fetched for the target group and shared by every group name field
            // in the text. A targetGroupIndex of 1 fetches group 0.
            FieldDefinition newFieldDef = fieldManager.getGroupNameField (targetGroupIndex - 1);
            assert newFieldDef != null && newFieldDef instanceof GroupNameFieldDefinition;
            GroupNameFieldDefinition newGroupNameDef = (GroupNameFieldDefinition)newFieldDef;
                
            TextDefinition textDef = ((TextObject)getTargetObject ()).getTextDefinition ();

            // Keep track of whether or not we actually updated any
            // of the fields contained within the text object.
            boolean fieldUpdated = false;

            int numParagraphs = textDef.paragraphCount ();
            for (int psIdx = 0; psIdx < numParagraphs; psIdx++)
            {
                Iterator psIter = textDef.getParagraph (psIdx).getElements ().iterator ();

                while (psIter.hasNext ())
                {
                    ParagraphElement elem = (ParagraphElement)psIter.next ();

                    if (! (elem instanceof FieldElement))
                        continue;

                    FieldElement fieldElem = (FieldElement)elem;
                    FieldDefinition fieldDef = fieldElem.getFieldDefinition ();
                    if (! (fieldDef instanceof GroupNameFieldDefinition))
                        continue;

                    // Every group name field gets the same definition, whatever group it referred
                    // to before. Undo relies on the check in prepare that all of them started at
                    // originalGroupIndex.
                    fieldElem.setFieldDefinition (newGroupNameDef);
                    fieldUpdated = true;
                }
            }

            // The model is notified only if at least one group name field was replaced.
            if (fieldUpdated)
                getModel ().notifyChanged ();
        }
    }
}
