package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * Identifies a running total field by name alone, so two running totals with the same name
 * resolve to the same field and lookup follows renames only if the name is updated.
 */
public class RunningTotalFieldID extends FieldID {
    private final String name;

    private RunningTotalFieldID(String name) {
        this.name = name;
    }

    /**
     * Creates the ID of the running total with the given name.
     */
    public static RunningTotalFieldID create(String name) {
        return new RunningTotalFieldID(name);
    }

    /**
     * Same as {@link #create(String)}; the running total field definition builds its ID from its
     * name through this.
     */
    public static RunningTotalFieldID fromName(String name) {
        return new RunningTotalFieldID(name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public FieldDefinition resolve(IFieldManager manager) {
        // Looked up by name at call time, so the result reflects the manager's current contents.
        return manager.findRunningTotalField(this.name);
    }

    @Override
    FieldDefinitionType getFieldDefinitionType() {
        return FieldDefinitionType.RUNNING_TOTAL;
    }

    /**
     * Reads exactly the single string that save writes; the two must stay in step.
     */
    static FieldID load(IInputArchive archive) throws SaveLoadException, ArchiveException {
        return new RunningTotalFieldID(archive.loadString());
    }

    @Override
    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        archive.storeString(this.name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RunningTotalFieldID:");
        sb.append("<name=" + this.name + ">");
        return sb.toString();
    }
}
