/*
 * Ties a subreport link field to a name and a row or column orientation. equals and hashCode
 * compare the orientation, the name and the field, and load rebuilds an instance from an archive
 * record. The nested Orientation class provides one shared instance for each valid value.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.DefinitionBase;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ReportFieldReference extends DefinitionBase
{
    private Orientation orientation;
    private String name;
    private SubreportLink field;
    
    private ReportFieldReference() {
        this.orientation = Orientation.ROW;
        this.name = "";
        this.field = null;
    }
    
    /**
     * The default values set first are overwritten at once by the arguments; the field must not be
     * null.
     */
    ReportFieldReference(final Orientation orientation, final String name, final SubreportLink field) {
        this.orientation = Orientation.ROW;
        this.name = "";
        this.field = null;
        this.orientation = orientation;
        this.name = name;
        CrystalAssert.check(field != null);
        this.field = field;
    }
    
    /**
     * Orientation is compared by identity, which holds for ROW and COLUMN because they are shared
     * instances. The name comparison handles null, and the field must be the same instance.
     */
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReportFieldReference)) {
            return false;
        }
        final ReportFieldReference reportFieldReference = (ReportFieldReference)o;
        return this.orientation == reportFieldReference.orientation && ((this.name == null && reportFieldReference.name == null) || (this.name != null && this.name.equals(reportFieldReference.name))) && this.field == reportFieldReference.field;
    }
    
    /**
     * Example: COLUMN with a null name and a null field gives 37 * 17 + 1 = 630.
     */
    public int hashCode() {
        int n = 17;
        n = 37 * n + this.orientation.getValue();
        if (this.name != null) {
            n = 37 * n + this.name.hashCode();
        }
        if (this.field != null) {
            n = 37 * n + this.field.hashCode();
        }
        return n;
    }
    
    void setOrientation(final Orientation orientation) {
        this.orientation = orientation;
    }
    
    Orientation getOrientation() {
        return this.orientation;
    }
    
    void setName(final String name) {
        this.name = name;
    }
    
    String getName() {
        return this.name;
    }
    
    /**
     * Both the name and the display name go through the linked field, not through this object.
     */
    void setDisplayName(final String s) {
        CrystalAssert.check(s != null);
        this.field.setDisplayName(s);
    }
    
    String getDisplayName() {
        CrystalAssert.check(this.field != null);
        return this.field.getDisplayName();
    }
    
    SubreportLink getField() {
        return this.field;
    }
    
    void setField(final SubreportLink field) {
        this.field = field;
    }
    
    static ReportFieldReference load(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2) throws ArchiveException, ReportException {
        final ReportFieldReference reportFieldReference = new ReportFieldReference();
        reportFieldReference.readFields(binaryReader, reportDocument2);
        return reportFieldReference;
    }
    
    /**
     * Expects a fresh instance whose field is still null. It reads the field reference, which must
     * be a SubreportLink, then the orientation value, then the name.
     */
    void readFields(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2) throws ArchiveException, ReportException {
        binaryReader.loadRecord(364, 1792, 101);
        final AttributeCodec codec = (AttributeCodec)reportDocument2.getDefinitionRoot();
        CrystalAssert.check(codec != null);
        CrystalAssert.check(this.field == null);
        final FieldDefinition2 definition = codec.readFieldReference(binaryReader);
        CrystalAssert.check(definition instanceof SubreportLink);
        this.field = (SubreportLink)definition;
        this.orientation = Orientation.fromValue(binaryReader.loadInt32());
        this.name = binaryReader.loadString();
        binaryReader.skipRestOfRecord();
    }
    
    static final class Orientation
    {
        static final int ROW_VALUE = 0;
        static final int COLUMN_VALUE = 1;
        static final Orientation ROW;
        static final Orientation COLUMN;
        private final int value;
        
        private Orientation(final int value) {
            this.value = value;
        }
        
        /**
         * 0 and 1 return the shared instances. Any other value fails an assertion and yields a new
         * instance, which equals never matches with another such instance.
         */
        static Orientation fromValue(final int n) {
            switch (n) {
                case 0: {
                    return Orientation.ROW;
                }
                case 1: {
                    return Orientation.COLUMN;
                }
                default: {
                    CrystalAssert.check(false);
                    return new Orientation(n);
                }
            }
        }
        
        /**
         * Only 0 and 1 are valid; fromValue and toString give the same two values their names.
         */
        public static boolean isValid(final int n) {
            return n >= 0 && n <= 1;
        }
        
        public int getValue() {
            return this.value;
        }
        
        public String toString() {
            switch (this.value) {
                case 0: {
                    return "row";
                }
                case 1: {
                    return "column";
                }
                default: {
                    return "?";
                }
            }
        }
        
        static {
            ROW = new Orientation(0);
            COLUMN = new Orientation(1);
        }
    }
}
