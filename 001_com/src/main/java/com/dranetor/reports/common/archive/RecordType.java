package com.dranetor.reports.common.archive;

/**
 * Keeps information about the record type name and its id.
 */
public class RecordType {
    /**
     * Internal record Id.
     */
    public int id = 0;

    /**
     * Record name.
     */
    public String name = null;

    public RecordType() {

    }

    public RecordType(int id) {
        this.id = id;
    }

    public RecordType(String name) {
        this.name = name;
    }

    public RecordType(int id, String name) {
        this.id = id;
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
        if (id != 0 || (name != null && name.length() > 0)) {
            // A zero id or an empty name on either side is not compared, e.g. (5, null) equals (5,
            // "Section"), and (0, "section") equals (7, "SECTION") because names match ignoring
            // case.
            if (id != 0 && recordType.id != 0 && id !=
                    recordType.id) {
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
        else if (!(recordType.id == 0 && (recordType.name == null ||
                recordType.name.length() == 0))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 41;
        result = 839 * result + id;
        result = 839 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    public void clear() {
        this.id = 0;
        this.name = null;
    }
}
