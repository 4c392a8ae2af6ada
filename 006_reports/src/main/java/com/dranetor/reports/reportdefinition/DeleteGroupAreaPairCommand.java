/*
 * Removes one group's area pair from the report as an undoable command. prepare must run before
 * execute or undo. It builds forced delete commands for the pair's secondary and primary sections,
 * writes the area and its group definition to an in-memory stream, and prepares a sort-field
 * change that drops special fields depending on that group. execute runs the sort-field change,
 * then the secondary and primary section deletions, then a clear command for the subreport fields
 * of this group, and finally removes the group and relayouts. undo reloads the area and its group
 * from the stream, reinserts it, and undoes the child commands in reverse order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.io.BufferOutputStream;
import com.dranetor.reports.common.serialization.RecordInputStream;
import com.dranetor.reports.common.serialization.RecordOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DeleteGroupAreaPairCommand extends ReportCommand3
{
    /**
     * Section index of the group area pair, fixed by create; prepare and execute read the pair
     * from it, and undo reinserts the reloaded pair at this index.
     */
    private int areaIndex;
    /**
     * Delete commands for the pair's primary sections, built last-to-first in prepare; execute
     * runs them after firstObjects, which holds the secondary-section deletes.
     */
    private List secondObjects;
    private List firstObjects;
    /**
     * Built on the first execute only, so a later execute (redo) reuses the same list of cleared
     * objects; undo skips it while it is still null.
     */
    private ReportCommand3 makeGnfCommand;
    private ReportCommand3 rebuildCommand;
    private ReportObjectStreamList2 savedState;
    /**
     * Holds the area record followed by the group definition, written by prepare; undo rewinds it
     * and reads both back in that order.
     */
    private InputStream savedStream = null;
    /**
     * Cached class objects for the reflective lookup of collectObjects, filled by classForName the
     * first time execute builds the parameter types.
     */
    static Class reportObjectClass;
    static Class reportObjectsListClass;
    
    @Override
    public boolean isReversible() {
        return true;
    }
    
    /**
     * Callback run by invokeOnObjects for each connection target. It adds a field insert object to
     * the list only when its field definition is a subreport whose group number equals groupN. The
     * only return statement returns true.
     */
    public static boolean collectObjects(final ConnectionTarget connectionTarget, final int groupN, final ReportObjectStreamList list) {
        if (connectionTarget.isField()) {
            final FieldInsertFactory fieldInsertFactory = (FieldInsertFactory)connectionTarget;
            final FieldDefinition2 fieldDefinition = fieldInsertFactory.getFieldDefinition();
            if (fieldDefinition != null && fieldDefinition.isSubreport()) {
                final GroupElement groupElement = (GroupElement)fieldDefinition;
                if (groupElement != null && groupElement.getGroupN() == groupN) {
                    list.add(fieldInsertFactory);
                }
            }
        }
        return true;
    }
    
    /**
     * Returns null when the area count is at most 0 or section n is not a group area.
     */
    public static ReportCommand3 create(final ReportDocument reportDocument, final int n) {
        // The || short-circuits, so getSectionAt(n) is called only when the definition has at
        // least one area.
        if (reportDocument.getReportDefinition().getAreaCount() <= 0 || !reportDocument.getReportDefinition().getSectionAt(n).isGroupArea()) {
            return null;
        }
        return new DeleteGroupAreaPairCommand(reportDocument, n);
    }
    
    /**
     * Reachable only through create, so at creation the index refers to a group area pair.
     */
    private DeleteGroupAreaPairCommand(final ReportDocument reportDocument, final int areaIndex) {
        super(reportDocument, "DeleteGroupAreaPairCommand");
        this.areaIndex = areaIndex;
    }
    
    @Override
    public final void execute() throws ReportCommandException {
        final ReportDocument2 formatContext = this.getFormatContext();
        // The cast holds as long as the section at areaIndex is still the group area pair that
        // create checked.
        final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)formatContext.getSectionAt(this.areaIndex);
        // Execution order is sort-field change, secondary section deletes, primary section
        // deletes, then clearing of this group's subreport fields; undo runs these in reverse.
        this.rebuildCommand.execute();
        for (final ReportCommand3 reportCommand : (List<ReportCommand3>)this.firstObjects) {
            reportCommand.execute();
        }
        for (final ReportCommand3 reportCommand2 : (List<ReportCommand3>)this.secondObjects) {
            reportCommand2.execute();
        }
        if (this.makeGnfCommand == null) {
            final ReportObjectStreamList list = new ReportObjectStreamList();
            // The three types must match the collectObjects signature (ConnectionTarget, int,
            // ReportObjectStreamList) exactly, or getMethod throws NoSuchMethodException.
            final Class[] parameterTypes = { (DeleteGroupAreaPairCommand.reportObjectClass == null) ? (DeleteGroupAreaPairCommand.reportObjectClass = classForName("com.dranetor.reports.reportdefinition.ConnectionTarget")) : DeleteGroupAreaPairCommand.reportObjectClass, Integer.TYPE, (DeleteGroupAreaPairCommand.reportObjectsListClass == null) ? (DeleteGroupAreaPairCommand.reportObjectsListClass = classForName("com.dranetor.reports.reportdefinition.ReportObjectStreamList")) : DeleteGroupAreaPairCommand.reportObjectsListClass };
            // Only the group index and the collecting list are passed here; each matching
            // collectObjects call appends to that list.
            final Object[] parameters = { new Integer(groupAreaPair.getGroupIndex()), list };
            try {
                // If the method lookup fails, the stack trace is printed and the clear command is
                // built over the list as it stands, which is then empty.
                if (!formatContext.invokeOnObjects(this.getClass().getMethod("collectObjects", (Class[])parameterTypes), this, parameters)) {
                    System.out.println("Testing");
                }
            }
            catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
            // The clear command is prepared once, right after the list is filled, so redo and undo
            // work on the same set of objects.
            this.makeGnfCommand = new ClearMultipleObjectCommand(this.getOwner(), list);
            this.makeGnfCommand.prepare();
        }
        this.makeGnfCommand.execute();
        // The group is removed only after its sections and linked fields are gone; layout is then
        // rebuilt and every view refreshed.
        this.getFormatContext().removeGroup(groupAreaPair);
        this.getFormatContext().rebuildLayout();
        this.getFormatContext().refreshAll();
    }
    
    @Override
    public void prepare() throws ReportCommandException {
        final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)this.getFormatContext().getSectionAt(this.areaIndex);
        this.firstObjects = new ArrayList();
        this.secondObjects = new ArrayList();
        // Deletes are created by section kind, from the highest secondary index down to 0; undo
        // later undoes them from the end of this list back to the start.
        for (int i = groupAreaPair.getSecondaryCount() - 1; i >= 0; --i) {
            final DeleteSectionCommand deleteSectionCommand = (DeleteSectionCommand)DeleteSectionCommand.create(this.getOwner(), groupAreaPair.getSecondarySectionAt(i).getKind());
            // Each delete command is flagged and prepared now, while the area pair still holds all
            // its sections.
            deleteSectionCommand.setForceDelete(true);
            deleteSectionCommand.prepare();
            this.firstObjects.add(deleteSectionCommand);
        }
        for (int j = groupAreaPair.getPrimaryCount() - 1; j >= 0; --j) {
            final DeleteSectionCommand deleteSectionCommand2 = (DeleteSectionCommand)DeleteSectionCommand.create(this.getOwner(), groupAreaPair.getPrimarySectionAt(j).getKind());
            deleteSectionCommand2.setForceDelete(true);
            deleteSectionCommand2.prepare();
            this.secondObjects.add(deleteSectionCommand2);
        }
        // The area and then its group definition go into one buffer; undo must read them in the
        // same order (loadGroupArea, then GroupDefinition.readFrom).
        final BufferOutputStream buffer = new BufferOutputStream();
        final RecordOutputStream out = new RecordOutputStream(buffer, 1792);
        try {
            groupAreaPair.writeArea(out);
            groupAreaPair.getGroupDefinitionInternal().saveTo(out);
            this.savedStream = buffer.toInputStream();
        }
        catch (IOException ex) {
            // A write failure becomes a ReportModificationException that names this command and
            // the area.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] { this.getDescription(), groupAreaPair.getDescription() });
        }
        finally {
            // The finally block finishes the record stream and closes the buffer whether or not
            // writing failed; a close failure is reported the same way as a write failure.
            if (out != null) {
                out.finish();
            }
            try {
                if (buffer != null) {
                    buffer.close();
                }
            }
            catch (IOException ex2) {
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] { this.getDescription(), groupAreaPair.getDescription() });
            }
        }
        // The loop walks the original sort fields and removes entries from a copy, which avoids a
        // ConcurrentModificationException. A special field is dropped when its dependencies
        // contain this group's definition. The filtered copy then feeds a secondary sort-field
        // change that is prepared at once.
        final List recordSortFields = this.getFormatContext().getRecordSortFields();
        final List list = new ArrayList(recordSortFields);
        for (final ObjectBinding objectBinding : (List<ObjectBinding>)recordSortFields) {
            final FieldDefinition2 linkedObject = objectBinding.getLinkedObject();
            if (linkedObject.isSpecial() && linkedObject.getDependencies().contains(groupAreaPair.getGroupDefinitionInternal())) {
                list.remove(objectBinding);
            }
        }
        (this.rebuildCommand = ChangeSortFieldsCommand.create(this.getOwner(), list, ChangeSortFieldsCommand.SortFieldKind.SECONDARY)).prepare();
    }
    
    @Override
    public void undo() throws ReportCommandException {
        final ReportDocument2 formatContext = this.getFormatContext();
        try {
            // Rewinding lets the stream be read again from the start on each undo after a redo; an
            // IOException from reset is ignored.
            this.savedStream.reset();
        }
        catch (IOException ex) {}
        final RecordInputStream in = new RecordInputStream(this.savedStream, 1792);
        final AreaPair.GroupAreaPair loadGroupArea = AreaPair.GroupAreaPair.loadGroupArea(in, formatContext);
        // The reloaded pair goes back at its original section index.
        formatContext.getObjectList().add(this.areaIndex, loadGroupArea);
        // Areas after the reloaded group's index are renumbered to their positions; with group
        // index 2 and 5 areas, areas 3 and 4 get group indexes 3 and 4.
        for (int i = loadGroupArea.getGroupIndex() + 1, areaCount = formatContext.getAreaCount(); i < areaCount; ++i) {
            formatContext.getAreaAt(i).setGroupIndex(i);
        }
        // The group definition is read from the same stream right after the area record and
        // attached to the reloaded pair.
        final GroupDefinition groupDefinition = new GroupDefinition(formatContext);
        groupDefinition.readFrom(in, formatContext.getDefinitionRoot());
        loadGroupArea.attachGroup(groupDefinition);
        // Each area below the group index is notified of a GROUP_NUMBER change with value j - 1;
        // with group index 2, areas 0 and 1 receive -1 and 0.
        for (int j = 0, groupCount = loadGroupArea.getGroupIndex(); j < groupCount; ++j) {
            formatContext.getAreaAt(j).notifyChange(ObjectKey.GROUP_NUMBER, new Integer(j - 1));
        }
        // Primary section deletes are undone from last to first, then the secondary ones, which is
        // the reverse of execute.
        for (int k = this.secondObjects.size() - 1; k >= 0; --k) {
            ((ReportCommand3)this.secondObjects.get(k)).undo();
        }
        for (int l = this.firstObjects.size() - 1; l >= 0; --l) {
            ((ReportCommand3)this.firstObjects.get(l)).undo();
        }
        // Skipped when execute never ran, since the clear command is created there.
        if (this.makeGnfCommand != null) {
            this.makeGnfCommand.undo();
        }
        // The sort-field change is undone last, mirroring execute running it first; the owner is
        // then told that group numbers changed.
        this.rebuildCommand.undo();
        this.getFormatContext().rebuildLayout();
        this.getFormatContext().refreshAll();
        this.getOwner().onStateChange(ObjectKey.GROUP_NUMBER, null);
    }
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
