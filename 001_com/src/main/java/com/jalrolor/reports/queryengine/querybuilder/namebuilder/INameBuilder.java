/*
 * Contract for writing SQL table references, aliased tables and field references into a
 * caller-supplied StringBuilder, and for splitting a full name into owner, qualifier and bare
 * field name outputs.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public interface INameBuilder {
    void appendTableWithAlias(ITable table, ExtendableOptions options, StringBuilder buffer);

    void appendField(IField field, ExtendableOptions options, StringBuilder buffer);

    void appendTableName(ITable table, ExtendableOptions options, StringBuilder buffer);

    void splitFullName(String fullName, StringBuilder owner, StringBuilder qualifier, StringBuilder justFieldName) throws IllegalArgumentException;
}
