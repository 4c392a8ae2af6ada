/*
 * Holds a link between two elements of a field collection: the left and right BoxElement ends, the
 * source, destination and alias names, a flag and an index. recalcIndex derives the index from the
 * special and subreport fields reachable through the two ends. isLast compares that index with the
 * owner's area count. writeTo and read persist the same fields as one archive record, and the
 * reader accepts a record that stops before the trailing fields. handleEvent does nothing.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.SerializableBase;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObjectLinkSettings extends SerializableBase implements ReportSerializable
{
    private final FieldCollection owner;
    private BoxElement leftLink = null;
    private BoxElement rightLink = null;
    private String sourceName = "";
    private String destName = "";
    private String alias = "";
    private boolean flag = false;
    private int index = 0;

    private ObjectLinkSettings(FieldCollection var1)
    {
        this.owner = var1;
    }

    public FieldCollection getOwner()
    {
        return this.owner;
    }

    public String getSourceName()
    {
        return this.sourceName;
    }

    public String getDestName()
    {
        return this.destName;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public boolean isFlag()
    {
        return this.flag;
    }

    public int getIndex()
    {
        return this.index;
    }

    int getLimit()
    {
        return 131070;
    }

    public BoxElement getLeftLink()
    {
        return this.leftLink;
    }

    public BoxElement getRightLink()
    {
        return this.rightLink;
    }

    void setLeftLink(BoxElement var1)
    {
        this.leftLink = var1;
    }

    void setRightLink(BoxElement var1)
    {
        this.rightLink = var1;
    }

    void setSourceName(String var1)
    {
        var1 = !this.sourceName.equals(var1) ? var1 : var1;
        this.sourceName = var1;
    }

    void setDestName(String var1)
    {
        this.destName = var1;
    }

    void setAlias(String var1)
    {
        this.alias = var1;
    }

    void setFlag(boolean var1)
    {
        this.flag = var1;
    }

    void setIndex(int var1)
    {
        this.index = var1;
    }

    public boolean isNotLast()
    {
        return !this.isLast();
    }

    public boolean isLast()
    {
        // The last position is one past the owner's area count, so with 3 areas an index of 4 is
        // last. recalcIndex sets exactly this value when a left link exists but no special or
        // subreport field is found.
        return this.getIndex() == this.getOwner().getAreaCount() + 1;
    }

    void clearDestName()
    {
        this.destName = "";
    }

    void recalcIndex()
    {
        // The collector skips hidden items and borders, but includes sections, format and text
        // when gathering the fields of each end.
        DependencyCollector var1 = new DependencyCollector();
        var1.showHidden = false;
        var1.includeBorders = false;
        var1.includeSections = true;
        var1.includeFormat = true;
        var1.includeText = true;
        boolean var2 = false;
        // Slot 0 gathers fields from the left link and slot 1 from the right, so each side gets
        // its own maximum.
        Set[] var3 = new Set[]{new HashSet(), new HashSet()};
        int var4;
        if (this.leftLink != null)
        {
            this.leftLink.collect(var3[0], var1);
        }

        if (this.rightLink != null)
        {
            this.rightLink.collect(var3[1], var1);
        }

        int[] var5 = new int[]{0, 0};

        for (var4 = 0; var4 < 2; ++var4)
        {
            Iterator var6 = var3[var4].iterator();

            while (var6.hasNext())
            {
                FieldDefinition2 var7 = (FieldDefinition2)var6.next();
                // Special fields, cast to SummaryField2, contribute their unset index. Subreport
                // fields, cast to GroupElement, contribute their group number plus one. Any such
                // field on either side sets the found flag.
                if (var7.isSpecial() || var7.isSubreport())
                {
                    var2 = true;
                    if (var7.isSpecial())
                    {
                        SummaryField2 var8 = (SummaryField2)var7;
                        if (var8.getUnsetIndex() > var5[var4])
                        {
                            var5[var4] = var8.getUnsetIndex();
                        }
                    }
                    else if (var7.isSubreport())
                    {
                        GroupElement var9 = (GroupElement)var7;
                        if (var9.getGroupN() + 1 > var5[var4])
                        {
                            var5[var4] = var9.getGroupN() + 1;
                        }
                    }
                }
            }
        }

        // The larger of the two side maxima wins. Example: a left summary with unset index 2 and a
        // right group element with group number 3 give 2 and 4, so the index becomes 4.
        if (var5[1] > var5[0])
        {
            var5[0] = var5[1];
        }

        // When neither side has a special or subreport field and a left link is present, the index
        // points one past the last area. With no left link either, it stays 0.
        if (!var2 && this.leftLink != null)
        {
            var5[0] = this.owner.getAreaCount() + 1;
        }

        this.setIndex(var5[0]);
    }

    public void collectLinkFields(Set var1, DependencyCollector var2)
    {
        if (this.leftLink != null)
        {
            this.leftLink.collect(var1, var2);
        }

        if (this.rightLink != null)
        {
            this.rightLink.collect(var1, var2);
        }

    }

    public void handleEvent(Object var1, ObjectKey var2, Object var3)
    {
    }

    void writeTo(ITslvOutputRecordArchive var1, FieldCollection var2) throws ReportException, ArchiveException
    {
        AttributeCodec var3 = (AttributeCodec)var2.getDefinitionRoot();
        boolean var4 = this.leftLink != null;
        boolean var5 = this.rightLink != null;
        // Field order must match readFields: three strings, the flag, a placeholder boolean
        // written as false, and the two presence flags. Then come the ids of the ends that are
        // present, the index as a signed 16-bit value, and two zero bytes.
        var1.startRecord(336, ReportVersion.DEFAULT_VERSION.getValue(), 2);
        var1.storeString(this.sourceName);
        var1.storeString(this.alias);
        var1.storeString(this.destName);
        var1.storeBoolean(this.flag);
        var1.storeBoolean(false);
        var1.storeBoolean(var4);
        var1.storeBoolean(var5);
        if (var4)
        {
            // Ends are stored by object id from the definition root's codec, so on reading they
            // resolve back through lookupObject.
            var1.storeInt32(var3.getObjectId(this.leftLink));
        }

        if (var5)
        {
            var1.storeInt32(var3.getObjectId(this.rightLink));
        }

        var1.storeInt16s(this.index);
        var1.storeInt8u(0);
        var1.storeInt8u(0);
        var1.endRecord();
    }

    static ObjectLinkSettings read(ITslvInputRecordArchive var0, FieldCollection var1) throws ReportException, ArchiveException
    {
        ObjectLinkSettings var2 = new ObjectLinkSettings(var1);
        var2.readFields(var0, var1);
        return var2;
    }

    private void readFields(ITslvInputRecordArchive var1, FieldCollection var2) throws
            ReportException, ArchiveException
    {
        AttributeCodec var3 = (AttributeCodec)var2.getDefinitionRoot();
        var1.loadRecord(336, ReportVersion.DEFAULT_VERSION.getValue(), 2);
        this.sourceName = var1.loadString();
        this.alias = var1.loadString();
        this.destName = var1.loadString();
        this.flag = var1.loadBoolean();
        // The placeholder boolean is read and dropped to stay in step with writeTo.
        var1.loadBoolean();
        boolean var5 = var1.loadBoolean();
        boolean var6 = var1.loadBoolean();
        FieldDefinition2 var7;
        int var8;
        if (var5)
        {
            var8 = var1.loadInt32();
            // An id that resolves to no object leaves that end null instead of failing.
            var7 = var3.lookupObject(CommandKind.TYPE_1, var8);
            if (var7 != null)
            {
                this.setLeftLink((BoxElement)var7);
            }
        }

        if (var6)
        {
            var8 = var1.loadInt32();
            var7 = var3.lookupObject(CommandKind.TYPE_1, var8);
            if (var7 != null)
            {
                this.setRightLink((BoxElement)var7);
            }
        }

        // The index and the two trailing bytes are read only while the record still has bytes, so
        // a shorter record leaves the index at 0.
        if (var1.getNBytesLeftInRecord() > 0)
        {
            this.index = var1.loadInt16s();
        }

        if (var1.getNBytesLeftInRecord() > 0)
        {
            var1.loadInt8u();
        }

        if (var1.getNBytesLeftInRecord() > 0)
        {
            var1.loadInt8u();
        }

        var1.skipRestOfRecord();
    }
}
