/*
 * Holds one field definition in serialized form so that it can be rebuilt later. save writes the
 * field through its saveTo into an in-memory stream by way of StoreHelper, and restore hands that
 * stream to the field manager's loadField for a given section by way of RestoreHelper. save must
 * run before restore. The operation name given to create labels the errors that either step
 * raises.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.InputStream;

public class FieldDefinitionStreamWrapper
{
    /**
     * A null operation name fails the assertion and then gives a null result, so callers must
     * check what they get back.
     */
    public static FieldDefinitionStreamWrapper create(final String s, final IFieldManager fieldManager) {
        CrystalAssert.ASSERT(s != null);
        if (s == null) {
            return null;
        }
        return new FieldDefinitionStreamWrapper(s, fieldManager);
    }
    
    private InputStream stream = null;
    private String operationName;
    private boolean saved = false;
    private IFieldManager fieldManager = null;
    
    private FieldDefinitionStreamWrapper(final String operationName, final IFieldManager fieldManager) {
        this.fieldManager = fieldManager;
        this.operationName = operationName;
    }
    
    public void clear() {
        this.stream = null;
    }
    
    public boolean isSaved() {
        return this.saved;
    }
    
    /**
     * Replaces any earlier stream with the new one. The error delegate names both the operation
     * and the field, so a failed store reports which field it could not write.
     */
    public void save(final FieldDefinition fieldDefinition) {
        this.stream = StoreHelper.toStream(new StoreHelper.StoreDelegate() {
            public void writeTo(final IOutputArchive outputArchive) throws SaveLoadException {
                fieldDefinition.saveTo(outputArchive);
            }
            
            @Override
            public CrystalRuntimeException createError() {
                final String[] array = { FieldDefinitionStreamWrapper.this.operationName, fieldDefinition.getName() };
                return new CrystalRuntimeException("JRC00001113", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", array);
            }
        });
        this.saved = true;
    }
    
    /**
     * Throws IllegalStateException until save has run at least once. The field manager decides how
     * the archived data becomes a field again, and it loads it against the given section.
     */
    public FieldDefinition restore(final Section section) {
        if (!this.isSaved()) {
            throw new IllegalStateException("No object saved");
        }
        return RestoreHelper.restoreFromStream(this.stream, new RestoreHelper.RestoreDelegate<FieldDefinition>() {
            @Override
            public FieldDefinition readFrom(final IInputArchive inputArchive) throws SaveLoadException {
                return FieldDefinitionStreamWrapper.this.fieldManager.loadField(inputArchive, section);
            }
            
            @Override
            public CrystalRuntimeException createRestoreError() {
                final String[] array = { FieldDefinitionStreamWrapper.this.operationName, "LoadObject" };
                return new CrystalRuntimeException("JRC00001115", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", array);
            }
        });
    }
}
