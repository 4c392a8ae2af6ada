package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Move a Text Object from one Area to another.
 * If we move to a different area, we may have to change the group-level
 * of embedded summary and group-name fields.
 */
public class MoveTextObjectCommand extends MoveObjectCommand
{
    /**
     * Create the move command.
     *
     * @param reportDocument The report document.
     * @param textObject The text object.
     * @param newSection The new section.
     * @param newLocation The new location.
     *
     * @return The command to execute.
     *
     * @throws InvalidArgumentException If any argument is invalid.
    */
    public static MoveObjectCommand create(ReportDocument reportDocument, TextObject textObject, Section newSection, TwipPoint newLocation)
        throws InvalidArgumentException
    {
        if (reportDocument == null || textObject == null || newSection == null || newLocation == null)
            throw new InvalidArgumentException();

        MoveObjectCommand command = new MoveTextObjectCommand(reportDocument,
                                                              textObject,
                                                              newSection,
                                                              newLocation);
        command.checkTargetExists();
        return command;
    }


    /**
     * Create the move command.
     *
     * @param reportDocument The report document.
     * @param textObject The text object.
     * @param newSection The new section.
     * @param newLocation The new location.
    */
    private MoveTextObjectCommand(ReportDocument reportDocument, TextObject textObject,
                                        Section newSection, TwipPoint newLocation)
    {
        super("MoveTextObjectCommand", reportDocument, textObject, newSection, newLocation);
        summaryCommand = null;
        groupNameCommand = null;
    }


    /**
     * Prepare to execute the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        // super.prepare records the original point and the height change. Nothing has moved yet,
        // so getReportObject still sits in its original section.
        super.prepare();

        // Get the origin and destination areas.
        Section destSection = getSection(sectionIndex);    // not yet moved

        TextObject textObject = (TextObject)getReportObject();
        AreaPair originalArea = textObject.getSection().getAreaPair();
        AreaPair destArea = destSection.getAreaPair();

        CrystalAssert.assertTrue(originalArea != null && destArea != null);

        // Within the same area pair, group levels stay as they are, so no embedded commands are
        // made and redo and undo only move the object.
        if (originalArea == destArea)
        {
            // If we are not moving to an entirely different area, don't bother
            return;
        }

        // Find out which kinds of embedded fields need their group level changed.
        Set fields = new HashSet();
        // A set counts a shared definition once; only which kinds occur matters here.
        textObject.collectDependencies(fields);
        boolean doSummary = false;
        boolean doGroupName = false;
        for (Iterator it = fields.iterator() ; it.hasNext() ; )
        {
            FieldDefinition fd = (FieldDefinition)it.next();
            // Any summary field turns on summary handling. Because of continue, such a field never
            // also turns on group-name handling.
            if (fd.isSummaryField())
            {
                doSummary = true;
                continue;
            }

            if (fd.isGroupField())
            {
                doGroupName = true;
            }
        }

        if (doSummary)
        {
            if (destSection.isDetail())
            {
                // Thrown during prepare, before redo has applied anything.
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTargetAreaForSummaryField");
            }

            hasEmbeddedChanges = true;
            // Area indexes are passed as group numbers. This command accepts 0, but
            // EmbeddedGroupNameCommand does not.
            summaryCommand = EmbeddedPercentageSummaryCommand.create(getReportDocument(), textObject, originalArea.getLevel(), destArea.getLevel());
            // Prepared now, so its snapshot of the current group numbers is taken before anything
            // changes.
            summaryCommand.prepare();
        }

        if (doGroupName)
        {
            // Group-name fields can only be retargeted onto a group area pair.
            if (destSection.getAreaPair() instanceof AreaPair.GroupAreaPair == false)
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTargetAreaForGroupNameField");
            }

            hasEmbeddedChanges = true;
            // EmbeddedGroupNameCommand.create rejects an index of 0 or less. A move from or to
            // such an area therefore fails here.
            groupNameCommand = EmbeddedGroupNameCommand.create(getReportDocument(), textObject, originalArea.getLevel(), destArea.getLevel());
            groupNameCommand.prepare();
        }
    }

    /**
     * Perform the command.
     */
    @Override
    protected void redo() throws CrystalException
    {
        // Embedded fields are retargeted before the object itself moves.
        if (summaryCommand != null)
            summaryCommand.redo();
        if (groupNameCommand != null)
            groupNameCommand.redo();
        super.redo();

        // One further notification after the move, only when embedded fields changed.
        if (hasEmbeddedChanges)
        {
            ReportDefinition doc = getCurrentReportDefinition();
            doc.invalidateFieldsInUse();
        }
    }


    /**
     * Reverse the command.
     */
    @Override
    protected void undo() throws CrystalException
    {
        // The move is undone first, then the embedded fields are restored.
        super.undo();
        if (summaryCommand != null)
        {
            summaryCommand.undo();
        }
        if (groupNameCommand != null)
        {
            groupNameCommand.undo();
        }

        if (hasEmbeddedChanges)
        {
            ReportDefinition doc = getCurrentReportDefinition();
            doc.invalidateFieldsInUse();
        }
    }


    /**
     * Release the embedded commands.
     */
    @Override
    protected void release()
    {
        // Nested commands are released before this command's own state.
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
     * Whether embedded field definitions have changed.
     */
    private boolean hasEmbeddedChanges = false;



    private ReportCommand summaryCommand;
    private ReportCommand groupNameCommand;


    /**
     * Helper command that sets the group number of embedded percentage
     * summary fields of a moved text object.
     */
    static class EmbeddedPercentageSummaryCommand extends ChangeObjectCommand
    {
        /**
         * Create the command.
         *
         * @param reportDocument The report document.
         * @param reportObject The Text object.
         * @param originalGroupNumber The original group-number for the object.
         * @param newGroupNumber The new group-number for the object.
         *
         * @return The command to execute.
         *
         * @throws InvalidArgumentException If any of the arguments are invalid.
         */
        static ReportCommand create(ReportDocument reportDocument, TextObject reportObject,
                                              int originalGroupNumber, int newGroupNumber)
            throws InvalidArgumentException
        {
            // Group numbers of 0 are allowed here; only negatives are rejected.
            if (reportDocument == null || reportObject == null || originalGroupNumber < 0 || newGroupNumber < 0)
                throw new InvalidArgumentException();
            ChangeObjectCommand command = new EmbeddedPercentageSummaryCommand(reportDocument,
                                                                               reportObject,
                                                                               originalGroupNumber,
                                                                               newGroupNumber);
            command.checkTargetExists();
            return command;
        }

        private EmbeddedPercentageSummaryCommand(ReportDocument reportDocument, TextObject reportObject,
                                                 int originalGroupNumber, int newGroupNumber)
        {
            super(reportDocument, "MoveEmbeddedPercentageSummaryCommand", reportObject);
            originalGroupNum = originalGroupNumber;
            newGroupNum = newGroupNumber;

            originalGroupNums = null;
            clampedNewGroupNums = null;
        }

        @Override
        public boolean canExecute()
        {
            return true;
        }


        /**
         * Prepare the command for execution.
         */
        @Override
        protected void prepare() throws CrystalException
        {
            // Walks the text in paragraph and element order. For each percentage summary it
            // records the current percentage group number and a clamped one for the target.
            checkTargetExists();
            ArrayList newGroupNums = new ArrayList ();
            ArrayList clampedGroupNumbers = new ArrayList ();

            TextObject to = (TextObject)getReportObject();
            TextDefinition doc = to.getTextDefinition();
            int paragraphCount = doc.getParagraphCount();

            int matchingFieldCount = 0;
            for (int paraIndex = 0 ; paraIndex < paragraphCount ; ++paraIndex)
            {
                Paragraph para = doc.getParagraph(paraIndex);
                int elemCount = para.getElementCount();
                for (int elemIndex = 0 ; elemIndex < elemCount ; ++elemIndex)
                {
                    ParagraphElement element = para.getElement(elemIndex);
                    if (element instanceof FieldElement)
                    {
                        FieldElement fe = (FieldElement)element;
                        FieldDefinition fd = fe.getFieldDefinition();
                        if (fd instanceof SummaryFieldDefinition)
                        {
                            SummaryFieldDefinition sfd = (SummaryFieldDefinition)fd;
                            if (sfd.isPercentageSummary())
                            {
                                // Every percentage summary must sit at the original group number.
                                CrystalAssert.assertTrue(sfd.getGroupNumber() == originalGroupNum);
                                int baseGroupNum = sfd.getPercentBase();
                                Integer number = new Integer(baseGroupNum);
                                newGroupNums.add(number);

                                // Clamp it to a group number lower than the new group number,
                                // but at least 0.
                                CrystalAssert.assertTrue(originalGroupNum >= baseGroupNum);
                                // Clamp below newGroupNum but not under 0. Examples: base 3 with
                                // new 2 gives 1, base 1 with new 3 stays 1, and new 0 gives -1 and
                                // then 0.
                                int clampedNewGroupNum = baseGroupNum;
                                if (clampedNewGroupNum >= newGroupNum)
                                    clampedNewGroupNum = newGroupNum - 1;
                                if (clampedNewGroupNum < 0)
                                    clampedNewGroupNum = 0;
                                Integer clampedNumber = new Integer(clampedNewGroupNum);
                                clampedGroupNumbers.add(clampedNumber);

                                ++matchingFieldCount;
                            }
                        }
                    }
                }
            }


            // With no percentage summaries both arrays stay null, and redo and undo do nothing.
            if (matchingFieldCount == 0)
            {
                return;
            }

            // Allocate an array of group number for changing field-definitions.
            originalGroupNums = new int[matchingFieldCount];
            clampedNewGroupNums = new int[matchingFieldCount];
            for (int fieldIndex = 0 ; fieldIndex < matchingFieldCount ; ++fieldIndex)
            {
                Integer n = (Integer)newGroupNums.get(fieldIndex);
                originalGroupNums[fieldIndex] = n.intValue();
                Integer clamped = (Integer)clampedGroupNumbers.get(fieldIndex);
                clampedNewGroupNums[fieldIndex] = clamped.intValue();
            }
        }


        @Override
        protected void redo() throws CrystalException
        {
            changeGroupNumbers(newGroupNum, clampedNewGroupNums);
        }


        @Override
        protected void undo() throws CrystalException
        {
            changeGroupNumbers(originalGroupNum, originalGroupNums);
        }

        /**
         * newGroupNumber picks the area pair for the rebuilt definitions. m gives each field's
         * percentage group number: clamped values on redo, original ones on undo.
         */
        private void changeGroupNumbers(int newGroupNumber, int m[])
        {
            if (originalGroupNums == null || clampedNewGroupNums == null)
                return;
            CrystalAssert.assertTrue(originalGroupNums.length == clampedNewGroupNums.length);
            ReportDefinition doc = getCurrentReportDefinition();
            CrystalAssert.assertTrue(doc != null);
            IFieldManager iFieldManager = doc.getFieldManager();
            CrystalAssert.assertTrue(iFieldManager != null);

            TextObject to = (TextObject)getReportObject();
            TextDefinition tdef = to.getTextDefinition();
            int paragraphCount = tdef.getParagraphCount();

            // prepare() collected the fields in this order, so reassign them in the same order.
            int matchingFieldCount = 0;
            int maxFieldCount = originalGroupNums.length;
            // Fields are matched by their position in text order, so the text must not gain or
            // lose percentage summaries after prepare.
            for (int paraIndex = 0 ; paraIndex < paragraphCount && matchingFieldCount < maxFieldCount; ++paraIndex)
            {
                Paragraph para = tdef.getParagraph(paraIndex);
                int elemCount = para.getElementCount();
                for (int elemIndex = 0 ; elemIndex < elemCount ; ++elemIndex)
                {
                    ParagraphElement element = para.getElement(elemIndex);
                    if (element instanceof FieldElement)
                    {
                        FieldElement fe = (FieldElement)element;
                        FieldDefinition fd = fe.getFieldDefinition();
                        if (fd instanceof SummaryFieldDefinition)
                        {
                            SummaryFieldDefinition sfd = (SummaryFieldDefinition)fd;
                            if (sfd.isPercentageSummary())
                            {
                                FieldDefinition futureFieldDefinition =
                                    iFieldManager.createHierarchicalSummaryField(doc.getAreaPair(newGroupNumber),
                                                                                 sfd.getField(),
                                                                                 sfd.getOperation(),
                                                                                 sfd.getSecondField(),
                                                                                 sfd.getOperationParameter(),
                                                                                 sfd.getHierarchicalType(),
                                                                                 m[matchingFieldCount],
                                                                                 sfd.isPercentageSummary());
                                // The element gets a new definition; the old definition object is
                                // not altered.
                                fe.setFieldDefinition(futureFieldDefinition);
                                ++matchingFieldCount;
                            }
                        }
                    }
                }
            }
            // Called even when no field matched.
            this.getCurrentReportDefinition().invalidateFieldsInUse();
        }

        /**
         * the original group number position.
         */
        private int originalGroupNum;

        /**
         * the new group number position.
         */
        private int newGroupNum;
        private int[] originalGroupNums;

        /**
         * @see #redo, the new group numbers must be clamped to the group level
         * of the drop location.
         */
        private int[] clampedNewGroupNums;
    }


    /**
     * Change embedded group-name fields to the group of the destination area.
     */
    static class EmbeddedGroupNameCommand extends ChangeObjectCommand
    {

        /**
         * Create the command.
         *
         * @param reportDocument The report document.
         * @param reportObject The Text object.
         * @param originalGroupNumber The original group-number for the object.
         * @param newGroupNumber The new group-number for the object.
         *
         * @return The command to execute.
         *
         * @throws InvalidArgumentException If any of the arguments are invalid.
         */
        static ReportCommand create(ReportDocument reportDocument, TextObject reportObject,
                                    int originalGroupNumber, int newGroupNumber)
            throws InvalidArgumentException
        {
            // Unlike the summary command, 0 is rejected. These numbers count from 1, one above
            // getGroupNum.
            if (reportDocument == null || reportObject == null || originalGroupNumber <= 0 || newGroupNumber <= 0)
                throw new InvalidArgumentException();
            ChangeObjectCommand command = new EmbeddedGroupNameCommand(reportDocument,
                                                                       reportObject,
                                                                       originalGroupNumber,
                                                                       newGroupNumber);
            command.checkTargetExists();
            return command;
        }

        private EmbeddedGroupNameCommand(ReportDocument reportDocument, TextObject textObject, int originalGroupNumber, int newGroupNumber)
        {
            super(reportDocument, "MoveEmbeddedGroupNameCommand", textObject);
            originalGroupNum = originalGroupNumber;
            newGroupNum = newGroupNumber;
        }



        @Override
        public boolean canExecute()
        {
            return true;
        }


        @Override
        protected void prepare() throws CrystalException
        {
            // Only asserts. No state is captured, because undo rebuilds from originalGroupNum
            // alone.
            checkTargetExists();

            // Embedded group-name fields must match the original group number.
            TextObject to = (TextObject)getReportObject();
            TextDefinition tdef = to.getTextDefinition();
            int paragraphCount = tdef.getParagraphCount();
            for (int paraIndex = 0 ; paraIndex < paragraphCount ; ++paraIndex)
            {
                Paragraph para = tdef.getParagraph(paraIndex);
                int elemCount = para.getElementCount();
                for (int elemIndex = 0 ; elemIndex < elemCount ; ++elemIndex)
                {
                    ParagraphElement element = para.getElement(elemIndex);
                    if ((element instanceof FieldElement) == false)
                        continue;

                    FieldElement fe = (FieldElement)element;
                    FieldDefinition fd = fe.getFieldDefinition();
                    if ((fd instanceof GroupNameFieldDefinition) == false)
                        continue;

                    // The group number starts counting at 0, originalGroupNum
                    // starts counting at 1.
                    CrystalAssert.assertTrue(((GroupNameFieldDefinition)fd).getGroupNum() + 1 == originalGroupNum);
                }
            }
        }

        @Override
        protected void redo() throws CrystalException
        {
            applyGroupName(newGroupNum);
        }

        private void applyGroupName(int indexOfGroupName)
        {
            ReportDefinition doc = getCurrentReportDefinition();
            CrystalAssert.assertTrue(doc != null);
            IFieldManager iFieldManager = doc.getFieldManager();
            CrystalAssert.assertTrue(iFieldManager != null);

            AreaPair area = doc.getAreaPair(indexOfGroupName);
            CrystalAssert.assertTrue(area != null && area instanceof AreaPair.GroupAreaPair);

            //  Field is now a group-name field.
            GroupNameFieldDefinition fieldDefinition = iFieldManager.createGroupNameField((AreaPair.GroupAreaPair)area);
            CrystalAssert.assertTrue(fieldDefinition != null && fieldDefinition instanceof GroupNameFieldDefinition);
            GroupNameFieldDefinition groupName = fieldDefinition;

            // Now go through the textDefinition
            TextObject to = (TextObject)getReportObject();
            TextDefinition tdef = to.getTextDefinition();
            int paragraphCount = tdef.getParagraphCount();

            boolean changed = false;
            for (int paraIndex = 0 ; paraIndex < paragraphCount ; ++paraIndex)
            {
                Paragraph para = tdef.getParagraph(paraIndex);
                int elemCount = para.getElementCount();
                for (int elemIndex = 0 ; elemIndex < elemCount ; ++elemIndex)
                {
                    ParagraphElement element = para.getElement(elemIndex);
                    if ((element instanceof FieldElement) == false)
                        continue;

                    FieldElement fe = (FieldElement)element;
                    FieldDefinition fd = fe.getFieldDefinition();
                    if ((fd instanceof GroupNameFieldDefinition) == false)
                        continue;
                    // Every group-name element is replaced, whatever group it referred to before.
                    fe.setFieldDefinition(groupName);
                    changed = true;
                }
            }
            // No notification when the text holds no group-name field.
            if (changed)
            {
                getCurrentReportDefinition().invalidateFieldsInUse();
            }
        }
        /**
         * Perform the inverse of the command.
         */
        @Override
        protected void undo() throws CrystalException
        {
            applyGroupName(originalGroupNum);
        }

        /**
         * the original group number position.
         */
        private int originalGroupNum;

        /**
         * the new group number position.
         */
        private int newGroupNum;
    }
}
