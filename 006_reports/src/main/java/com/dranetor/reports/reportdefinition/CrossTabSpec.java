/*
 * Describes one dimension of a cross-tab. It holds a root object and an optional group. It holds
 * either an explicit list of field objects (paged kind) or a field path with its reference kind
 * (filter kind). It may also hold a field name, a formula name and a formula. Specs are created
 * only by read, which parses an archive record, and by copy, which clones another spec. The inner
 * ObjectList registers the spec as a listener on each field it holds, so handleEvent can drop a
 * field once it reports removal. matches decides by name comparison whether a data table belongs
 * to this dimension.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.SofaDimension;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.SerializableBase;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CrossTabSpec extends SerializableBase implements com.dranetor.reports.common.ReportSerializable
{
    private SofaDimension group;
    private ReportObjectRef rootObject;
    private DimensionKind kind;
    private FieldRefKind pathKind;
    /**
     * Meaningful only when there are no objects; setObjects sets it to null, and resetPath sets it
     * while clearing the objects.
     */
    private String fieldPath;
    /**
     * Holds the paged-dimension fields. copy and readFields choose the kind from whether this list
     * is empty.
     */
    private ObjectList objects;
    private String fieldName;
    private String formulaName;
    private SubreportLink formula;

    private CrossTabSpec()
    {
        this.group = null;
        this.rootObject = null;
        this.kind = DimensionKind.FILTER_KIND;
        this.pathKind = FieldRefKind.FIELD_PATH_KIND;
        this.fieldPath = null;
        this.objects = new ObjectList();
        this.fieldName = "";
        this.formulaName = "";
        this.formula = null;
    }

    void setRootObject(ReportObjectRef var1)
    {
        this.rootObject = var1;
    }

    void setKind(DimensionKind var1)
    {
        this.kind = var1;
    }

    DimensionKind getKind()
    {
        return this.kind;
    }

    SofaDimension getGroup()
    {
        return this.group;
    }

    void setGroup(SofaDimension var1)
    {
        this.group = var1;
    }

    public String getFieldName()
    {
        return this.fieldName;
    }

    String getFormulaName()
    {
        return this.formulaName;
    }

    SubreportLink getFormula()
    {
        return this.formula;
    }

    void setFieldName(String var1)
    {
        // Changing the name empties the formula name, while setting the same name again keeps it.
        // Example: with name "A" and formula name "F", setFieldName("B") leaves the formula name
        // as "".
        if (!this.fieldName.equals(var1))
        {
            this.fieldName = var1;
            this.formulaName = "";
        }

    }

    void setFormulaName(String var1)
    {
        this.formulaName = var1;
    }

    void setFormula(SubreportLink var1)
    {
        this.formula = var1;
    }

    public boolean hasObjects()
    {
        return this.objects.size() > 0;
    }

    boolean hasObjectsLocal()
    {
        return this.objects.size() > 0;
    }

    ReportObjectRef getRootObject()
    {
        return this.rootObject;
    }

    public int getObjectCount()
    {
        return this.objects.size();
    }

    public FieldDefinition2 getObject(int var1)
    {
        CrystalAssert.check(var1 < this.getObjectCount());
        return this.objects.get(var1);
    }

    /**
     * Fills the list with the fields of another list, making the spec a paged dimension with no
     * path. The field references are shared with the source list, and each one gets this spec as a
     * listener.
     */
    private void setObjects(ObjectList var1)
    {
        this.setKind(DimensionKind.PAGED_KIND);
        this.fieldPath = null;
        this.objects.setAll(var1);
    }

    void resetPath(String var1, FieldRefKind var2)
    {
        // Clearing goes through ObjectList, so each removed field stops notifying this spec before
        // the path replaces the list.
        this.objects.clear();
        this.pathKind = var2;
        this.fieldPath = var1;
    }

    public String getFieldPath()
    {
        return this.fieldPath;
    }

    FieldRefKind getPathKind()
    {
        return this.pathKind;
    }

    String getRootName()
    {
        return this.rootObject.getName();
    }

    String getRootPath()
    {
        return this.rootObject.getDisplayName2();
    }

    static CrossTabSpec copy(CrossTabSpec var0)
    {
        // A root object is required. The copy shares the root, group and formula references with
        // the source.
        CrystalAssert.check(var0.getRootObject() != null);
        CrossTabSpec var1 = new CrossTabSpec();
        var1.setGroup(var0.getGroup());
        var1.setRootObject(var0.getRootObject());
        var1.setFieldName(var0.getFieldName());
        // The formula name is set after the field name, because setFieldName empties it whenever
        // the name changes.
        var1.setFormulaName(var0.getFormulaName());
        var1.setFormula(var0.getFormula());
        // The kind follows the source's data rather than its kind field. If objects are present,
        // the copy becomes paged with those objects. Otherwise it becomes filter with the same
        // path and path kind.
        if (var0.hasObjects())
        {
            var1.setKind(DimensionKind.PAGED_KIND);
            var1.setObjects(var0.objects);
        }
        else
        {
            var1.resetPath(var0.getFieldPath(), var0.getPathKind());
            var1.setKind(DimensionKind.FILTER_KIND);
        }

        return var1;
    }

    public void collectObjects(Set var1, DependencyCollector var2)
    {
        // Gathers the root, every paged object and the formula into the given set, passing the
        // same collector to each call.
        this.rootObject.collect(var1, var2);
        int var3 = this.objects.size();

        for (int var4 = 0; var4 < var3; ++var4)
        {
            FieldDefinition2.collectField(this.objects.get(var4), var1, var2);
        }

        FieldDefinition2.collectField(this.formula, var1, var2);
    }

    boolean matches(DataTable var1) throws ReportDefinitionException2
    {
        // A missing table, or one without a dimension name, never matches.
        if (var1 == null)
        {
            return false;
        }
        else
        {
            String var2 = var1.getDimensionName();
            if (var2 == null)
            {
                return false;
            }
            else
            {
                String var3 = this.getRootName();
                String var4 = normalizeName(var3);
                // Example: a root name of "Sales (Q1)" normalizes to "Sales__Q1_". A table whose
                // dimension name equals either form, and whose full name contains ", Level " in
                // any letter case, matches.
                if ((var2.equals(var3) || var2.equals(var4)) && var1.getFullName().toLowerCase().indexOf(", Level ".toLowerCase()) >= 0)
                {
                    return true;
                }
                else
                {
                    // Otherwise, when a group is set, the same name and level test is repeated
                    // with the group's active hierarchy name.
                    if (this.group != null)
                    {
                        String var5 = this.group.getActiveHierarchyName();
                        String var6 = normalizeName(var5);
                        if ((var2.equals(var5) || var2.equals(var6)) && var1.getFullName().toLowerCase().indexOf(", Level ".toLowerCase()) >= 0)
                        {
                            return true;
                        }
                    }

                    return false;
                }
            }
        }
    }

    // Replaces blanks and the characters ! ( ) . with underscores.
    static String normalizeName(String var0)
    {
        String var1 = var0;
        var1 = var1.replace(" ", "_");
        var1 = var1.replace("!", "_");
        var1 = var1.replace("(", "_");
        var1 = var1.replace(")", "_");
        var1 = var1.replace(".", "_");
        return var1;
    }

    public void handleEvent(Object var1, com.dranetor.reports.common.ObjectKey var2, Object var3)
    {
        // Only REMOVED events on a spec that has objects are handled. The event source is compared
        // by identity, and only the first matching entry is removed.
        if (var2 == ObjectKey.REMOVED && this.hasObjects())
        {
            int var4 = this.objects.size();

            for (int var5 = 0; var5 < var4; ++var5)
            {
                if (this.objects.get(var5) == var1)
                {
                    this.objects.removeAt(var5);
                    return;
                }
            }
        }

    }

    static CrossTabSpec read(com.dranetor.reports.common.archive.ITslvInputRecordArchive var0, com.jalrolor.reports.reportdefinition.ReportDefinition var1) throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        CrossTabSpec var2 = new CrossTabSpec();
        var2.readFields(var0, var1);
        return var2;
    }

    private void readFields(com.dranetor.reports.common.archive.ITslvInputRecordArchive var1, com.jalrolor.reports.reportdefinition.ReportDefinition var2) throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        boolean var4 = false;
        // Record layout: the root object, the object count, the objects, then the path and path
        // kind only when the count is zero. Optional trailing fields follow, each read only if
        // bytes are left in the record.
        var1.loadRecord(228, 1792, 101);
        FormulaContext2 var5 = var2.getDefinitionRoot();
        CrystalAssert.check(this.rootObject == null);
        this.rootObject = (ReportObjectRef)var5.readFieldFrom(var1);
        int var6 = var1.loadInt32();

        int var7;
        for (var7 = 0; var7 < var6; ++var7)
        {
            FieldDefinition2 var8 = var5.readFieldFrom(var1);
            CrystalAssert.check(var8 != null);
            this.objects.add(var8);
        }

        if (var6 == 0)
        {
            CrystalAssert.check(this.fieldPath == null);
            this.fieldPath = var1.loadString();
            this.pathKind = FieldRefKind.fromValue(var1.readUnsignedShort());
        }

        if (var1.getNBytesLeftInRecord() > 0)
        {
            // This flag is read when present, and after the record is skipped it is asserted to be
            // false.
            var4 = var1.loadBoolean();
        }

        if (var1.getNBytesLeftInRecord() > 0)
        {
            // A two-byte value is consumed and discarded so that the field name after it is read
            // from the right position.
            var1.readUnsignedShort();
        }

        // Both names default to empty when the record ends before them.
        this.fieldName = "";
        if (var1.getNBytesLeftInRecord() > 0)
        {
            this.fieldName = var1.loadString();
        }

        this.formulaName = "";
        if (var1.getNBytesLeftInRecord() > 0)
        {
            this.formulaName = var1.loadString();
        }

        if (var6 > 0)
        {
            this.setKind(DimensionKind.PAGED_KIND);
        }
        else
        {
            this.setKind(DimensionKind.FILTER_KIND);
        }

        // A non-empty field name needs a formula. It is read from the record when bytes remain;
        // otherwise it is looked up by that name in the definition root.
        if (this.fieldName != null && this.fieldName.length() > 0)
        {
            CrystalAssert.check(this.formula == null);
            if (var1.getNBytesLeftInRecord() > 0)
            {
                this.formula = (SubreportLink)var5.readFieldFrom(var1);
            }
            else
            {
                this.formula = var5.findDefinition(this.fieldName);
            }
        }

        // Skipping the rest keeps the archive aligned on the next record, even if this one carries
        // more data.
        var1.skipRestOfRecord();
        CrystalAssert.check(!var4);
    }

    /**
     * Type-safe constant for how fieldPath is interpreted: 0 means a path and 1 means a name.
     */
    static class FieldRefKind
    {
        public static final int FIELD_PATH = 0;
        public static final int FIELD_NAME = 1;
        public static final FieldRefKind FIELD_PATH_KIND = new FieldRefKind(0);
        public static final FieldRefKind FIELD_NAME_KIND = new FieldRefKind(1);
        private final int value;

        private FieldRefKind(int var1)
        {
            this.value = var1;
        }

        public static boolean isValid(int var0)
        {
            switch (var0)
            {
                case 0:
                case 1:
                    return true;

                default:
                    return false;
            }
        }

        public static FieldRefKind fromValue(int var0)
        {
            switch (var0)
            {
                case 0:
                    return FIELD_PATH_KIND;

                case 1:
                    return FIELD_NAME_KIND;

                // An unknown value trips the assertion and yields a fresh instance. That instance
                // is never identical to either shared constant, so == checks against
                // FIELD_PATH_KIND or FIELD_NAME_KIND fail for it.
                default:
                    CrystalAssert.check(false);
                    return new FieldRefKind(var0);
            }
        }

        public int getValue()
        {
            return this.value;
        }

        public String toString()
        {
            switch (this.value)
            {
                case 0:
                    return "FieldPath";

                case 1:
                    return "FieldName";

                default:
                    CrystalAssert.check(false);
                    return "?";
            }
        }
    }

    /**
     * Type-safe constant for the dimension kind: 0 is the filter kind, which uses a field path,
     * and 1 is the paged kind, which uses an explicit object list.
     */
    static class DimensionKind
    {
        public static final int FILTER = 0;
        public static final int PAGED = 1;
        public static final DimensionKind FILTER_KIND = new DimensionKind(0);
        public static final DimensionKind PAGED_KIND = new DimensionKind(1);
        private final int value;

        private DimensionKind(int var1)
        {
            this.value = var1;
        }

        public static boolean isValid(int var0)
        {
            switch (var0)
            {
                case 0:
                case 1:
                    return true;

                default:
                    return false;
            }
        }

        public static DimensionKind fromValue(int var0)
        {
            switch (var0)
            {
                case 0:
                    return FILTER_KIND;

                case 1:
                    return PAGED_KIND;

                // As with FieldRefKind, an unknown value asserts and gets an unshared instance.
                default:
                    CrystalAssert.check(false);
                    return new DimensionKind(var0);
            }
        }

        public int getValue()
        {
            return this.value;
        }

        public String toString()
        {
            switch (this.value)
            {
                case 0:
                    return "FilterDimension";

                case 1:
                    return "PagedDimension";

                default:
                    CrystalAssert.check(false);
                    return "?";
            }
        }
    }

    /**
     * Non-static inner list of fields tied to its enclosing spec. Every add and every removal
     * keeps the field's listener registration in step with list membership.
     */
    private class ObjectList
    {
        private List items;

        private ObjectList()
        {
            this.items = new ArrayList();
        }

        boolean add(FieldDefinition2 var1)
        {
            boolean var2 = this.items.add(var1);
            // A null field is stored but gets no listener.
            if (var1 != null && var2)
            {
                var1.addListener(CrossTabSpec.this);
            }

            return var2;
        }

        FieldDefinition2 removeAt(int var1)
        {
            FieldDefinition2 var2 = (FieldDefinition2)this.items.remove(var1);
            if (var2 != null)
            {
                var2.removeListener(CrossTabSpec.this);
            }

            return var2;
        }

        int size()
        {
            return this.items.size();
        }

        FieldDefinition2 get(int var1)
        {
            return (FieldDefinition2)this.items.get(var1);
        }

        void clear()
        {
            // Removing from the front one at a time makes each field drop its listener, instead of
            // discarding the list wholesale.
            while (this.size() > 0)
            {
                this.removeAt(0);
            }

        }

        void setAll(ObjectList var1)
        {
            // The target is cleared first, so the listeners of its old fields are removed before
            // the new fields are added.
            this.clear();
            int var2 = var1.size();

            for (int var3 = 0; var3 < var2; ++var3)
            {
                this.add(var1.get(var3));
            }

        }
    }
}
