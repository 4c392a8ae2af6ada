package com.jalrolor.reports.common.archive;

/**
 * Keeps information about the record type name and its id.
 */
public class RecordType {
    /**
     * Internal record Id.
     */
    public int typeId = 0;

    /**
     * Record name.
     */
    public String name = null;

    public RecordType() {

    }

    public RecordType(int typeId) {
        this.typeId = typeId;
    }

    public RecordType(String name) {
        this.name = name;
    }

    public RecordType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass rather than instanceof, so a subclass instance never equals a plain RecordType.
        if (obj == null || !(getClass() == obj.getClass())) {
            return false;
        }

        RecordType recordType = (RecordType) obj;
        // Compare id and name where both are set
        if (typeId != 0 || (name != null && name.length() > 0)) {
            // A zero id or an empty name on either side is not compared, e.g. (5, null) equals (5,
            // "Section"), and (0, "section") equals (7, "SECTION") because names match ignoring
            // case.
            if (typeId != 0 && recordType.typeId != 0 && typeId !=
                    recordType.typeId) {
                return false;
            }
            if (name != null && name.length() > 0 && recordType.name !=
                    null &&
                    recordType.name.length() > 0) {
                if (!name.equalsIgnoreCase(recordType.name)) {
                    return false;
                }
            }
        }
        // This is an empty record type; the other must be empty too
        else if (!(recordType.typeId == 0 && (recordType.name == null ||
                recordType.name.length() == 0))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 41;
        result = 839 * result + typeId;
        result = 839 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    public void clear() {
        this.typeId = 0;
        this.name = null;
    }
}
