/*
 * Maps source fields, written as "table.field", to target fields, so a report's field references
 * can be moved to other tables. Entries are kept in one map keyed by FieldRef, and keys compare by
 * full name. Each lookup tries the exact field first and then a "table.*" wildcard for that
 * field's table. A wildcard either points to a whole table or to one fixed target field.
 * lookupOrDefault and findWildcardTarget build on lookup and on the same wildcard key, and the
 * table-name getters read the keys and values of that map.
 */
package com.jalrolor.reports.reportdefinition.datainterface.fieldmapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FieldMapping {

    /**
     * Keys are FieldRef and values are TargetFieldRef, so the casts in this class depend on
     * addMapping being the only writer.
     */
    private Map mappings = new HashMap();


    public TargetFieldRef lookup(FieldRef field) {
        TargetFieldRef target = (TargetFieldRef) mappings.get(field);
        if (target != null) {
            return target;
        }
        // could be a wildcard mapping for the whole table
        TargetFieldRef wildcardTarget = (TargetFieldRef) mappings.get(new FieldRef(field.getTableName() + ".*"));
        if (wildcardTarget == null) {
            return null;
        } 
        // a table-to-table wildcard (table2.* -> table1.*) keeps the source field name
        if ("*".equals(wildcardTarget.getFieldName())) {
            // Example: with "orders.*" mapped to "sales.*", a lookup of "orders.id" builds
            // "sales.id". With "orders.*" mapped to "sales.total", every field of orders gives
            // "sales.total".
            return new TargetFieldRef(wildcardTarget.getTableName() + "." + field.getFieldName());
        } else {
            // return the wildcard translation
            return wildcardTarget;
        }
    }

    /**
     * Returns a table name only for a table-to-table wildcard such as "orders.*" -> "sales.*". A
     * wildcard that points to a single field, or having no wildcard at all, gives null.
     */
    public String findWildcardTarget(String sourceTableName) {
        // wildcard table-only mapping = tablename.*
        TargetFieldRef tableWildcard = (TargetFieldRef) mappings.get(new FieldRef(sourceTableName + ".*"));
        if (tableWildcard != null) {
            if ("*".equals(tableWildcard.getFieldName())) {
                return tableWildcard.getTableName();
            }
        }
        return null;
    }

    /**
     * Never returns null: with default "t", an unmapped "x.amount" becomes "t.amount".
     */
    public TargetFieldRef lookupOrDefault(FieldRef field, String defaultTargetTableName) {
        TargetFieldRef target = lookup(field);
        if (target != null) {
            return target;
        } else {
            return new TargetFieldRef(defaultTargetTableName + "." + field.getFieldName());
        }
    }

    /**
     * A second mapping for the same full source name replaces the first.
     */
    public void addMapping(FieldRef source, TargetFieldRef target) {
        mappings.put(source, target);
    }

    /**
     * The set drops repeats, so "a.x", "a.y" and "a.*" all give one entry, "a".
     */
    private static Set tableNamesOf(Collection fields) {
        Set tableNames = new HashSet();
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            FieldRef field = (FieldRef) i.next();
            tableNames.add(field.getTableName());
        }
        return tableNames;
    }

    public Set getSourceTableNames() {
        return tableNamesOf(mappings.keySet());
    }

    public Set getTargetTableNames() {
        return tableNamesOf(mappings.values());
    }
}
