package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;

/**
 * A reference from one field definition to another, read from an archive before the field it
 * names is loaded: the field that holds the reference, the kind of the referenced field and its
 * index among the fields of that kind. The holder resolves it once all fields are loaded. A new
 * reference has no holder, names a database field and has index -1.
 */
public class FieldDefinitionReference
{
    FieldDefinition parentFieldDef = null;
    FieldDefinitionType fieldKind = FieldDefinitionType.DATABASE;
    int fieldIndex = -1;
    /**
     * The name of the referenced field, for references that are resolved by name and index.
     */
    String name = null;
}
