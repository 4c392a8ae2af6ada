/*
 * Describes one sort key (value type, field kind, direction, positions and field definition, plus
 * extended and ignore-case flags) and gives it value equality and an archive form. equals and
 * hashCode choose which indexes count based on the field kind, so instances work as keys in
 * hash-based collections. save and load write and read the same fields in the same order through a
 * record archive and a field manager. The no-argument constructor leaves every reference null
 * until load or the full constructor fills it.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.SortDirection;

public class SortFieldInfo
{

    private ValueType valueType = null;
    private FieldDefinitionType fieldType = null;
    private int groupIndex = 0;
    private int fieldIndex = 0;
    private int dataIndex = 0;
    private SortDirection direction = null;
    private int sortIndex = 0;
    private FieldDefinition fieldDefinition = null;
    private boolean extended = false;
    private boolean ignoreCase = false;

    /**
     * Leaves references null and indexes zero; load fills such an instance from an archive.
     */
    public SortFieldInfo()
    {
    }

    /**
     * Both flags start false; setExtended and setIgnoreCase change them afterwards.
     */
    public SortFieldInfo(ValueType valueType, FieldDefinitionType fieldType, int groupIndex, int fieldIndex, 
            int dataIndex, SortDirection direction, int sortIndex, FieldDefinition fieldDefinition)
    {
        this.valueType = valueType;
        this.fieldType = fieldType;
        this.groupIndex = groupIndex;
        this.fieldIndex = fieldIndex;
        this.dataIndex = dataIndex;
        this.direction = direction;
        this.sortIndex = sortIndex;
        this.fieldDefinition = fieldDefinition;
        extended = false;
        ignoreCase = false;
    }

    // 这个的意义就是实现浅克隆
    public SortFieldInfo(SortFieldInfo sortFieldInfo)
    {
        valueType = sortFieldInfo.valueType;
        fieldType = sortFieldInfo.fieldType;
        groupIndex = sortFieldInfo.groupIndex;
        fieldIndex = sortFieldInfo.fieldIndex;
        dataIndex = sortFieldInfo.dataIndex;
        direction = sortFieldInfo.direction;
        sortIndex = sortFieldInfo.sortIndex;
        // The field definition reference is shared with the source, not duplicated.
        fieldDefinition = sortFieldInfo.fieldDefinition;
        extended = sortFieldInfo.extended;
        ignoreCase = sortFieldInfo.ignoreCase;
    }

    // 比较SortFieldInfo对象中的字段值
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || getClass() != obj.getClass())
            return false;
        SortFieldInfo sortfieldinfo = (SortFieldInfo)obj;
        // For summary fields, groupIndex and fieldIndex never take part. dataIndex counts only
        // when both field definitions are null; if one is null and the other is not, the
        // definition test below returns false.
        if(fieldType == FieldDefinitionType.SUMMARY_TYPE)
        {
            if(fieldDefinition == null && sortfieldinfo.fieldDefinition == null && dataIndex != sortfieldinfo.dataIndex)
                return false;
            return valueType == sortfieldinfo.valueType && fieldType == sortfieldinfo.fieldType && direction == sortfieldinfo.direction && sortIndex == sortfieldinfo.sortIndex && (fieldDefinition == sortfieldinfo.fieldDefinition || fieldDefinition != null && fieldDefinition.equals(sortfieldinfo.fieldDefinition)) && extended == sortfieldinfo.extended && ignoreCase == sortfieldinfo.ignoreCase;
        } else
        {
            // For other kinds, dataIndex and fieldIndex are ignored, and fieldDefinition must be
            // non-null, since equals is called on it directly.
            return valueType == sortfieldinfo.valueType && fieldType == sortfieldinfo.fieldType && groupIndex == sortfieldinfo.groupIndex && direction == sortfieldinfo.direction && sortIndex == sortfieldinfo.sortIndex && fieldDefinition.equals(sortfieldinfo.fieldDefinition) && extended == sortfieldinfo.extended && ignoreCase == sortfieldinfo.ignoreCase;
        }
    }

    @Override
    public int hashCode()
    {
        // Mixes in the same members equals compares, choosing dataIndex or groupIndex by field
        // kind, so equal objects hash alike. valueType, fieldType and direction must be non-null,
        // so an instance from the no-argument constructor cannot be hashed before load.
        int i = 87;
        i = 73 * i + valueType.hashCode();
        i = 73 * i + fieldType.hashCode();
        i = 73 * i + direction.hashCode();
        i = 73 * i + sortIndex;
        i = 73 * i + (extended ? 1231 : 1237);
        i = 37 * i + (ignoreCase ? 577 : 511);
        if(fieldType == FieldDefinitionType.SUMMARY_TYPE)
        {
            if(fieldDefinition != null)
                i = 73 * i + fieldDefinition.hashCode();
            else
                i = 73 * i + dataIndex;
        } else
        {
            i = 73 * i + groupIndex;
            i = 73 * i + fieldDefinition.hashCode();
        }
        return i;
    }

    // 将SortFieldInfo对象进行序列化。
    public void save(ITslvOutputRecordArchive archive, IFieldManager ifieldmanager) throws SaveLoadException
    {
        // Writes the fields in the order load reads them; a change to the order or encoding in one
        // method needs the same change in the other.
        archive.writeRecordInfo(38, 1794, 1);
        archive.writeLength(valueType.getCode());
        archive.writeLength(fieldType.getCode());
        archive.writeInt(groupIndex);
        archive.writeTag(fieldIndex);
        archive.writeInt(dataIndex);
        archive.writeLength(direction.getCode());
        archive.writeLength(sortIndex);
        ifieldmanager.writeField(fieldDefinition, archive);
        archive.writeBoolean(extended);
        archive.writeBoolean(ignoreCase);
        archive.endRecord();
    }

    // 将SortFieldInfo对象进行反序列化。
    public void load(ITslvInputRecordArchive archive, IFieldManager ifieldmanager) throws SaveLoadException
    {
        RecordInfo recordinfo = archive.readRecordInfoAt(38, 1794, 2);
        valueType = ValueType.forCode(archive.readCount());
        fieldType = FieldDefinitionType.fromCode(archive.readCount());
        groupIndex = archive.readByte();
        // records of version 1794 and later store the field index in another encoding
        if(recordinfo.size >= 1794)
            fieldIndex = archive.readLength();
        else
            fieldIndex = archive.readByte();
        dataIndex = archive.readByte();
        direction = SortDirection.fromCode(archive.readCount());
        sortIndex = archive.readCount();
        fieldDefinition = ifieldmanager.readField(archive);
        // The two flags are optional trailing members: each is read only while record bytes
        // remain, so a shorter record leaves the flag at its current value, which is false on a
        // new instance.
        if(archive.readRecordSize() > 0)
            extended = archive.readBoolean();
        if(archive.readRecordSize() > 0)
            ignoreCase = archive.readBoolean();
        archive.endRecord();
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public FieldDefinitionType getFieldType()
    {
        return fieldType;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public int getFieldIndex()
    {
        return fieldIndex;
    }

    public int getDataIndex()
    {
        return dataIndex;
    }

    public SortDirection getDirection()
    {
        return direction;
    }

    public int getSortIndex()
    {
        return sortIndex;
    }

    public void setExtended(boolean flag)
    {
        extended = flag;
    }

    public boolean isExtended()
    {
        return extended;
    }

    public void setIgnoreCase(boolean flag)
    {
        ignoreCase = flag;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public FieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }
}
