/*
 * Maps source field references to target field references, keyed by the full "table.field" name.
 * Lookups first try an exact match, then a "table.*" entry for the source table. A wildcard target
 * whose field name is "*" keeps the source field name under the target table. Table names can be
 * gathered from either side of the map.
 */
package com.dranetor.reports.reportdefinition.fieldmapping;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FieldMapping
{

  private Map<FieldRef, TargetFieldRef> mappings = new HashMap<FieldRef, TargetFieldRef>();

  public TargetFieldRef findTarget(FieldRef fieldRef)
  {
    TargetFieldRef target = mappings.get(fieldRef);
    if (target != null)
    {
      return target;
    }

    // handle wildcards
    TargetFieldRef wildcardTarget = mappings.get(new FieldRef(fieldRef.getTableName() + ".*"));
    if (wildcardTarget == null)
      return null;

    // Example: with "A.*" mapped to "B.*", looking up "A.x" gives "B.x"; with "A.*" mapped to
    // "B.y", each field of A gives "B.y".
    if ("*".equals(wildcardTarget.getFieldName()))
      return new TargetFieldRef(wildcardTarget.getTableName() + "." + fieldRef.getFieldName());

    return wildcardTarget;
  }

  public String findWildcardTargetTable(String sourceTableName)
  {
    TargetFieldRef wildcardTarget = mappings.get(new FieldRef(sourceTableName + ".*"));
    if (wildcardTarget != null && "*".equals(wildcardTarget.getFieldName()))
      return wildcardTarget.getTableName();

    return null;
  }

  public TargetFieldRef findTargetOrDefault(FieldRef fieldRef, String defaultTableName)
  {
    TargetFieldRef target = findTarget(fieldRef);
    if (target != null)
      return target;

    // With no match, the field keeps its name under the given default table.
    return new TargetFieldRef(defaultTableName + "." + fieldRef.getFieldName());
  }

  public void addMapping(FieldRef sourceRef, TargetFieldRef targetRef)
  {
    mappings.put(sourceRef, targetRef);
  }

  private static Set<String> collectTableNames(Collection<? extends FieldRef> fieldRefs)
  {
    Set<String> tableNames = new HashSet<String>();
    for (FieldRef fieldRef : fieldRefs)
    {
      tableNames.add(fieldRef.getTableName());
    }
    return tableNames;
  }

  public Set<String> getSourceTableNames()
  {
    return collectTableNames(mappings.keySet());
  }

  public Set<String> getTargetTableNames()
  {
    return collectTableNames(mappings.values());
  }

  public Set<FieldRef> getSourceFieldRefs()
  {
    return Collections.unmodifiableSet(mappings.keySet());
  }

  public void addAll(FieldMapping others)
  {
    // Entries from others replace existing entries that have the same source key.
    mappings.putAll(others.mappings);
  }
}
