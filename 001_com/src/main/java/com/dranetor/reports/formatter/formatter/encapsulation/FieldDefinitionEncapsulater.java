/*
 * Writes a report field definition to a tagged record archive, choosing the layout from the
 * definition's runtime type. Database, group-name, parameter, special-variable and running-total
 * definitions each get their own record, opened with startRecord and closed with endRecord.
 * Formula, SQL-expression and summary definitions are written as the bare common-field sequence,
 * with no record of their own. Each typed writer stores the shared values through
 * encapsulateCommonFields first, then its own extra values, then a one-byte flags value whose bit
 * 0x01 records whether the definition's field manager reports the field as in use.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;

class FieldDefinitionEncapsulater {
    /**
     * When a definition matches more than one checked type, the first matching instanceof wins, so
     * branch order matters. Any type outside the listed ones raises IllegalArgumentException
     * before anything is written to the output.
     */
    static void encapsulate(FieldDefinition fieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        if (fieldDefinition instanceof DatabaseFieldDefinition) {
            encapsulateDatabaseField((DatabaseFieldDefinition)fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof FormulaFieldDefinitionBase) {
            // No record is started for formula definitions, so their five common values land
            // inside whatever record the caller currently has open.
            encapsulateCommonFields(fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof SQLExpressionFieldDefinition) {
            encapsulateCommonFields(fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof GroupNameFieldDefinition) {
            encapsulateGroupNameField((GroupNameFieldDefinition)fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof ParameterFieldDefinition) {
            encapsulateParameterField((ParameterFieldDefinition)fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof SpecialVarFieldDefinition) {
            encapsulateSpecialVarField((SpecialVarFieldDefinition)fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof RunningTotalFieldDefinition) {
            encapsulateRunningTotalField((RunningTotalFieldDefinition)fieldDefinition, encapsulationInfo, output);
        } else if (fieldDefinition instanceof SummaryFieldDefinitionBase) {
            encapsulateCommonFields(fieldDefinition, encapsulationInfo, output);
        } else {
            throw new IllegalArgumentException("Failed to encapsulate Field Definition");
        }
    }

    /**
     * Writes the five values shared by every field kind in a fixed order: formula name, display
     * name, value type as an enum, data size as a compressed 16-bit integer, then prefixed key. A
     * reader must consume them in this same order, so a change here alters every record built on
     * it.
     */
    private static void encapsulateCommonFields(FieldDefinition fieldDef, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.storeString(fieldDef.getFormulaName());
        output.storeString(fieldDef.getDisplayName());
        output.storeEnum(fieldDef.getValueType().value());
        output.storeInt16Compressed(fieldDef.getDataSize());
        output.storeString(fieldDef.getPrefixedKey());
    }

    private static void encapsulateDatabaseField(DatabaseFieldDefinition databaseFieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        // Unlike the group-name, parameter and special-variable writers, this record passes the
        // fixed schema 0x550 rather than the schema held in encapsulationInfo.
        output.startRecord(600, 0x550, 2);
        encapsulateCommonFields(databaseFieldDefinition, encapsulationInfo, output);
        output.storeString(databaseFieldDefinition.getTableAlias());
        // The bits are ORed together: in use sets 0x01 and indexed sets 0x02. An indexed field
        // that is in use stores 3, and an unused, non-indexed one stores 0.
        int flags = 0;
        flags |= databaseFieldDefinition.getFieldManager().isFieldInUse(databaseFieldDefinition) ? 1: 0;
        flags |= databaseFieldDefinition.isIndexed() ? 2: 0;
        output.storeInt8u(flags);
        output.endRecord();
    }

    private static void encapsulateGroupNameField(GroupNameFieldDefinition groupNameFieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(606, encapsulationInfo.getSchema(), 2);
        encapsulateCommonFields(groupNameFieldDefinition, encapsulationInfo, output);
        // Sort direction and group number sit between the common fields and the group field's
        // formula name. getGroupField must return a non-null definition, or the name lookup throws
        // a NullPointerException.
        output.storeEnum(groupNameFieldDefinition.getSortDirection().value());
        output.storeInt16Compressed(groupNameFieldDefinition.getGroupNum());
        output.storeString(groupNameFieldDefinition.getGroupField().getFormulaName());
        int flags = 0;
        flags |= groupNameFieldDefinition.getFieldManager().isFieldInUse(groupNameFieldDefinition) ? 1: 0;
        output.storeInt8u(flags);
        output.endRecord();
    }

    private static void encapsulateParameterField(ParameterFieldDefinition parameterFieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(607, encapsulationInfo.getSchema(), 2);
        encapsulateCommonFields(parameterFieldDefinition, encapsulationInfo, output);
        int flags = 0;
        flags |= parameterFieldDefinition.getFieldManager().isFieldInUse(parameterFieldDefinition) ? 1: 0;
        output.storeInt8u(flags);
        output.endRecord();
    }

    private static void encapsulateSpecialVarField(SpecialVarFieldDefinition specialVarFieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(605, encapsulationInfo.getSchema(), 2);
        encapsulateCommonFields(specialVarFieldDefinition, encapsulationInfo, output);
        // The special-variable type is the only value written beyond the common fields and the
        // flags byte.
        output.storeEnum(specialVarFieldDefinition.getSpecialVarFieldType().value());
        int flags = 0;
        flags |= specialVarFieldDefinition.getFieldManager().isFieldInUse(specialVarFieldDefinition) ? 1: 0;
        output.storeInt8u(flags);
        output.endRecord();
    }

    private static void encapsulateRunningTotalField(RunningTotalFieldDefinition runningTotalFieldDefinition, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        // Like the database-field record, this record uses the fixed schema 0x550 instead of the
        // schema from encapsulationInfo.
        output.startRecord(610, 0x550, 2);
        encapsulateCommonFields(runningTotalFieldDefinition, encapsulationInfo, output);
        int flags = 0;
        flags |= runningTotalFieldDefinition.getFieldManager().isFieldInUse(runningTotalFieldDefinition) ? 1: 0;
        output.storeInt8u(flags);
        output.endRecord();
    }
}
