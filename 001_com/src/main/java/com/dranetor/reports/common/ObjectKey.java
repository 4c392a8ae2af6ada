/*
 * Defines a fixed set of change keys as static constants, each a distinct instance holding a name
 * string. The private constructor means no other key can be made at run time, so the set below is
 * complete and a key can be tested with ==. Because equals and hashCode are not overridden, a key
 * used in a hash map or set is also looked up by identity, which fits having one instance per
 * name. The name only serves getName and toString, and each name is spelled exactly as its field.
 */
package com.dranetor.reports.common;

/**
 * A key that names what changed on a report object, handed to the change notifications
 * (notifyChange, onStateChange, fireChange, signal). Keys are compared by identity; each
 * constant is its own key. Two spellings of one word (REMOVED, removed) are the keys of two
 * notification families and are kept apart.
 */
public final class ObjectKey
{
    /**
     * The upper-case constants run in alphabetical order up to VALUE_TYPE, and the camel-case ones
     * follow from commonFormatChanged, also in alphabetical order, so a new key belongs in its
     * family's block at its sorted place.
     */
    public static final ObjectKey ADDED = new ObjectKey("ADDED");

    public static final ObjectKey AREA_MOVED = new ObjectKey("AREA_MOVED");

    public static final ObjectKey AREA_UPDATED = new ObjectKey("AREA_UPDATED");

    public static final ObjectKey BOUNDS_CHANGED = new ObjectKey("BOUNDS_CHANGED");

    public static final ObjectKey CHANGED = new ObjectKey("CHANGED");

    public static final ObjectKey DATA_REFRESH = new ObjectKey("DATA_REFRESH");

    /**
     * DELETE and DELETED are separate instances, so a listener that tests for one never sees the
     * other.
     */
    public static final ObjectKey DELETE = new ObjectKey("DELETE");

    public static final ObjectKey DELETED = new ObjectKey("DELETED");

    public static final ObjectKey DETACHED = new ObjectKey("DETACHED");

    public static final ObjectKey ELEMENT_CHANGED = new ObjectKey("ELEMENT_CHANGED");

    public static final ObjectKey ELEMENT_REFERENCE = new ObjectKey("ELEMENT_REFERENCE");

    public static final ObjectKey FIELD_CHANGED = new ObjectKey("FIELD_CHANGED");

    public static final ObjectKey FIELD_INSERTED = new ObjectKey("FIELD_INSERTED");

    public static final ObjectKey FIELD_MODIFIED = new ObjectKey("FIELD_MODIFIED");

    public static final ObjectKey FIELD_REMOVED = new ObjectKey("FIELD_REMOVED");

    public static final ObjectKey FONT_COLOUR = new ObjectKey("FONT_COLOUR");

    public static final ObjectKey GRID_RESET = new ObjectKey("GRID_RESET");

    public static final ObjectKey GROUP_NUMBER = new ObjectKey("GROUP_NUMBER");

    public static final ObjectKey MODIFIED = new ObjectKey("MODIFIED");

    /**
     * OBJECT_CHANGED, OBJECT_DELETED, OBJECT_MODIFIED, OBJECT_REMOVED and OBJECT_UPDATED are five
     * separate keys, and none of them implies another.
     */
    public static final ObjectKey OBJECT_CHANGED = new ObjectKey("OBJECT_CHANGED");

    public static final ObjectKey OBJECT_DELETED = new ObjectKey("OBJECT_DELETED");

    public static final ObjectKey OBJECT_MODIFIED = new ObjectKey("OBJECT_MODIFIED");

    public static final ObjectKey OBJECT_REMOVED = new ObjectKey("OBJECT_REMOVED");

    public static final ObjectKey OBJECT_UPDATED = new ObjectKey("OBJECT_UPDATED");

    public static final ObjectKey PARAGRAPHS = new ObjectKey("PARAGRAPHS");

    public static final ObjectKey PROPAGATED = new ObjectKey("PROPAGATED");

    public static final ObjectKey PROPERTY_CHANGED = new ObjectKey("PROPERTY_CHANGED");

    public static final ObjectKey REFRESHED = new ObjectKey("REFRESHED");

    public static final ObjectKey REMOVED = new ObjectKey("REMOVED");

    public static final ObjectKey RUNNING_TOTAL_ADDED = new ObjectKey("RUNNING_TOTAL_ADDED");

    public static final ObjectKey RUNNING_TOTAL_REMOVED = new ObjectKey("RUNNING_TOTAL_REMOVED");

    public static final ObjectKey SAVED_DATA_DISCARDED = new ObjectKey("SAVED_DATA_DISCARDED");

    /**
     * SECTION_HEIGHT and SECTION_HEIGHT_CHANGED are distinct keys, and sectionHeightChanged below
     * is a third; matching on one never matches the others.
     */
    public static final ObjectKey SECTION_HEIGHT = new ObjectKey("SECTION_HEIGHT");

    public static final ObjectKey SECTION_HEIGHT_CHANGED = new ObjectKey("SECTION_HEIGHT_CHANGED");

    public static final ObjectKey SHUTTING_DOWN = new ObjectKey("SHUTTING_DOWN");

    public static final ObjectKey SORT_FIELDS = new ObjectKey("SORT_FIELDS");

    public static final ObjectKey TEXT_COLOUR = new ObjectKey("TEXT_COLOUR");

    public static final ObjectKey TEXT_FORMAT_CHANGED = new ObjectKey("TEXT_FORMAT_CHANGED");

    public static final ObjectKey TEXT_OBJECT_CHANGED = new ObjectKey("TEXT_OBJECT_CHANGED");

    /**
     * VALUE_TYPE and valueType have names that differ only in case. Since keys compare by identity
     * they are never confused, but comparing their getName() values with equalsIgnoreCase would
     * treat them as equal.
     */
    public static final ObjectKey VALUE_TYPE = new ObjectKey("VALUE_TYPE");

    public static final ObjectKey commonFormatChanged = new ObjectKey("commonFormatChanged");

    public static final ObjectKey customFunctionAdded = new ObjectKey("customFunctionAdded");

    public static final ObjectKey customFunctionRemoved = new ObjectKey("customFunctionRemoved");

    /**
     * deleted is distinct from both DELETED and objectDeleted.
     */
    public static final ObjectKey deleted = new ObjectKey("deleted");

    public static final ObjectKey fieldFormatChanged = new ObjectKey("fieldFormatChanged");

    public static final ObjectKey fieldLength = new ObjectKey("fieldLength");

    public static final ObjectKey fontFormatChanged = new ObjectKey("fontFormatChanged");

    public static final ObjectKey formulaFieldAdded = new ObjectKey("formulaFieldAdded");

    public static final ObjectKey formulaFieldRemoved = new ObjectKey("formulaFieldRemoved");

    public static final ObjectKey formulaFieldRenamed = new ObjectKey("formulaFieldRenamed");

    public static final ObjectKey formulaTextChanged = new ObjectKey("formulaTextChanged");

    public static final ObjectKey group = new ObjectKey("group");

    public static final ObjectKey groupOrderChanged = new ObjectKey("groupOrderChanged");

    public static final ObjectKey groupRemoved = new ObjectKey("groupRemoved");

    public static final ObjectKey objectDeleted = new ObjectKey("objectDeleted");

    public static final ObjectKey objectMoved = new ObjectKey("objectMoved");

    public static final ObjectKey objectPlaced = new ObjectKey("objectPlaced");

    public static final ObjectKey parameterFieldAdded = new ObjectKey("parameterFieldAdded");

    public static final ObjectKey parameterFieldRemoved = new ObjectKey("parameterFieldRemoved");

    public static final ObjectKey parameterFieldRenamed = new ObjectKey("parameterFieldRenamed");

    /**
     * removed differs from REMOVED only in case, as runningTotalAdded does from
     * RUNNING_TOTAL_ADDED and runningTotalRemoved from RUNNING_TOTAL_REMOVED.
     */
    public static final ObjectKey removed = new ObjectKey("removed");

    public static final ObjectKey runningTotalAdded = new ObjectKey("runningTotalAdded");

    public static final ObjectKey runningTotalRemoved = new ObjectKey("runningTotalRemoved");

    /**
     * runningTotalRenamed has no upper-case counterpart.
     */
    public static final ObjectKey runningTotalRenamed = new ObjectKey("runningTotalRenamed");

    public static final ObjectKey sectionChanged = new ObjectKey("sectionChanged");

    public static final ObjectKey sectionDeleted = new ObjectKey("sectionDeleted");

    public static final ObjectKey sectionHeightChanged = new ObjectKey("sectionHeightChanged");

    public static final ObjectKey sqlExpressionAdded = new ObjectKey("sqlExpressionAdded");

    public static final ObjectKey sqlExpressionChanged = new ObjectKey("sqlExpressionChanged");

    public static final ObjectKey sqlExpressionRemoved = new ObjectKey("sqlExpressionRemoved");

    public static final ObjectKey sqlExpressionRenamed = new ObjectKey("sqlExpressionRenamed");

    public static final ObjectKey subreportLinksChanged = new ObjectKey("subreportLinksChanged");

    public static final ObjectKey subreportMoved = new ObjectKey("subreportMoved");

    public static final ObjectKey valueType = new ObjectKey("valueType");

    /**
     * The key's text, set once in the constructor; it plays no part in comparing keys.
     */
    private final String name;

    /**
     * Private so that the constants above are the only instances; a wider constructor would allow
     * two keys with the same name that still compare unequal.
     */
    private ObjectKey(String name)
    {
        this.name = name;
    }

    /**
     * Returns the same string as toString, for example "formulaFieldAdded" for formulaFieldAdded.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gives the bare name, so string concatenation shows, for example, REMOVED rather than the
     * class name and identity hash that Object.toString gives.
     */
    public String toString()
    {
        return name;
    }
}
