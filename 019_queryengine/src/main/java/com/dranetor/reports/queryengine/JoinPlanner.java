package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds join trees from link definitions and field references.
 */
public class JoinPlanner extends QueryBase {
  /**
   * List of JoinGroup objects.
   */
  protected List joinGroups;

  /**
   * Construct a new join planner.
   */
  public JoinPlanner(QuerySession session) {
    super(session);
    this.joinGroups = new ArrayList();
  }

  /**
   * Adds zero or more join conditions to the join tree.
   * Processes joins between tables and also joins between
   * fields.
   *
   * @param links Collection of FormulaFactory objects.
   * @param fields Collection of FieldRef objects.
   * @throws QueryEngineException for invalid joins.
   */
  public void addJoins(ICollectionBase links, List fields) throws QueryEngineException {
    // A join plan needs at least one field, so a null or empty field list is rejected before any
    // link is processed.
    if (null == fields || fields.isEmpty()) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }
    
    // Links go in before the single fields, so that a field already joined by a link is not given
    // a group of its own below.
    if (null != links) {
      Iterator<FormulaFactory> i = links.iterator();
      while (i.hasNext()) {
        FormulaFactory link = i.next();

        if (null == link) {
          Assert.assertTrue(false);
          throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        ColumnExpression leftExpr = link.getLeft();
        ColumnExpression rightExpr = link.getRight();
        
        if (null == leftExpr || null == rightExpr) {
          Assert.assertTrue(false);
          throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
          
        FieldRef leftField = null,
                 rightField = null;
        // A side that is not a plain column adds no field, so addJoin gets a null on that side.
        if (leftExpr.getKind() == ExpressionKind.COLUMN) {
          leftField = leftExpr.getField();
        }
        if (rightExpr.getKind() == ExpressionKind.COLUMN) {
          rightField = rightExpr.getField();
        }
        addJoin(leftField, rightField, link);
      }
    }
    // After this loop every field is in some group, even a field that no link mentions.
    Iterator<FieldRef> i = fields.iterator();
    while (i.hasNext()) {
      FieldRef newField = i.next();
      // Fields that are not in any group yet get a group of their own.
      List<FieldRef> newFields = new ArrayList<FieldRef>();
      newFields.add(newField);
      if (null == findGroup(newFields)) {
        // With no link and no right field, newJoin builds a one-field node and applies no
        // criteria.
        addJoin(newField, null, null);
      }
    }
  }

  /**
   * Adds a join between the specified fields.
   * 3 cases:<br>
   * 1. Inserts new join<br>
   * 2. Adds to existing join (single field case) <br>
   * 3. Merges 2 existing joins<br>
   *
   * @param leftField Single-field reference for left side of join (optional).
   * @param rightField Field reference for right side of join (optional).
   * @param link Link that joins the fields (mandatory if there are 2).
   */
  void addJoin(FieldRef leftField, FieldRef rightField, FormulaFactory link)
                  throws QueryEngineException {
    // At least one side is required, and two sides need a link to join them.
    if (null == leftField && null == rightField) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }
    if ((null != leftField) && (null != rightField) && (null == link)) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }

    QueryDefinition joinNode = null;

    List tmpFilter = new ArrayList();
    tmpFilter.add(leftField);
    tmpFilter.add(rightField);
    // findGroup accepts a partial match, so the group returned may hold only one of the two
    // fields.
    JoinGroup group = findGroup(tmpFilter);
    if (null != group) {
      List groupFilter = group.getFields();
      QueryDefinition groupNode = group.getQuery();
      // Count how many of the fields the group already holds.
      int matches = 0;
      FieldRef matchedField = null;
      Iterator<FieldRef> i = tmpFilter.iterator();
      while (i.hasNext()) {
        FieldRef filterField = i.next();
        boolean foundMatch = false;
        Iterator<FieldRef> j = groupFilter.iterator();
        while (j.hasNext() && !foundMatch) {
          FieldRef groupField = j.next();
          // Fields are matched by identity, not equals(), so two equal but distinct FieldRef
          // objects count as different fields.
          if (filterField == groupField) {
            matchedField = filterField;
            matches++;
            foundMatch = true;
          }
        }
      }
      // Both fields are already in one tree, so the link is added to an existing node and no group
      // is added or removed. The call runs even though it sits inside the check.
      if (2 == matches) {
        Assert.assertTrue(findJoinPath(leftField, rightField, link, groupNode));
      }
      // One field is joined and the other is not yet in this group. The other field is either in
      // no group, which extends the tree, or in another group, which merges the two trees.
      if (1 == matches) {
        // add new table(s) to an existing join
        SideOfNode joinRole;
        FieldRef joinField = null;
        // The side of the matched field decides which side of the new node the existing tree
        // takes.
        if (matchedField == leftField) {
          joinField = rightField;
          joinRole = SideOfNode.fromSide;
        } else {
          joinField = leftField;
          joinRole = SideOfNode.toSide;
        }

        List joinFields = new ArrayList();
        joinFields.add(joinField);
        JoinGroup joinGroup = findGroup(joinFields);
        if (null == joinGroup) {
          joinNode = extendJoin(joinRole, joinField, link, groupNode);
          if (null != joinNode) {
            // The old group is dropped only when a new node was built, so a failed extend leaves
            // the groups as they were.
            removeGroup(group);
          }
        } else {
          joinNode = mergeJoins(joinRole, leftField, rightField, link, groupNode, joinGroup.getQuery());
          if (null != joinNode) {
            removeGroup(group);
            removeGroup(joinGroup);
          }
        }
      }
    } else {
      // insert new table(s)
      joinNode = newJoin(leftField, rightField, link);
    }
    // The new node holds the whole combined tree, so it replaces the groups removed above as one
    // group at the end of the list.
    if (null != joinNode) {
      JoinGroup newGroup = new JoinGroup(joinNode);
      joinGroups.add(newGroup);
    }
  }

  /**
   * Recursively searches the join tree for the node joining 2 particular
   * fields and applies the link to it.
   *
   * @param leftField Single-field reference for one side of join.
   * @param rightField Field reference for the other side of join.
   * @param link Link that joins the fields.
   * @param query QueryDefinition specifying part of a join tree to investigate.
   * @return true if a node was found and the link applied to it.
   */
  boolean findJoinPath(FieldRef leftField, FieldRef rightField, FormulaFactory link, QueryDefinition query) throws QueryEngineException {
    boolean joinFound = false;
    if (null == query || null == leftField || null == rightField || null == link) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }
    QueryElement summary = query.getSummary();
    if (null == summary) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }

    // Check links inside the join definition itself...
    List leftFields = new ArrayList();
    ConditionNode.collectLeftFields(summary, leftFields);
    List rightFields = new ArrayList();
    ConditionNode.collectRightFields(summary, rightFields);

    // A direct match needs the link's left field among the node's left fields and its right field
    // among its right fields. Swapped sides do not count here.
    if (leftFields.contains(leftField) && rightFields.contains(rightField)) {
      // the fields are joined directly on this node
      applyJoinLink(link, query);
      return true;
    }

    // if there's a child node, recursively apply to children
    QueryDefinition child = query.getParent();
    if (null != child) {
      joinFound = findJoinPath(leftField, rightField, link, child);
    }
    if (!joinFound) {
      child = query.getNext();
      if (null != child) {
        joinFound = findJoinPath(leftField, rightField, link, child);
      }
    }
    // With no single node joining the fields, the link goes on the nearest node whose subtree
    // holds both of them.
    if (!joinFound) {
      List allFields = new ArrayList();
      JoinItem.collectFields(query, allFields, SideOfNode.bothSides);
      if (allFields.contains(leftField) && allFields.contains(rightField)) {
        // Both fields are somewhere below this node, so the link goes here.
        applyJoinLink(link, query);
        joinFound = true;
      }
    }
    return joinFound;
  }

  /**
   * Merges 2 existing join subtrees using the link provided.
   *
   * @param role Enumerated {LEFT, RIGHT} - define which node to merge to which side.
   * @param leftField Join condition field.
   * @param rightField Join condition field.
   * @param link Link that joins the fields.
   * @param leftQuery Required QueryDefinition for left side of join.
   * @param rightQuery Required QueryDefinition for right side of join.
   * @returns Join node reference.
   */
  QueryDefinition mergeJoins(SideOfNode role, FieldRef leftField, FieldRef rightField, FormulaFactory link,
                                  QueryDefinition leftQuery, QueryDefinition rightQuery) throws QueryEngineException {
    if (null == leftQuery || null == rightQuery || null == leftField || null == rightField || null == link) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }

    QueryDefinition joinNode = session.createSortFactory();
    // With LEFT the left query becomes the parent; with RIGHT the two trees change places.
    if (role == SideOfNode.fromSide) {
      joinNode.setParent(leftQuery);
      joinNode.setNext(rightQuery);
    } else {
      joinNode.setParent(rightQuery);
      joinNode.setNext(leftQuery);
    }
    applyJoinLink(link, joinNode);
    return joinNode;
  }

  /**
   * Adds a single field to an existing join subtree.
   *
   * @param role Enumerated {LEFT, RIGHT} - define which side of join.
   * @param field Field reference that is not yet part of any join.
   * @param link Link that joins the fields.
   * @param query QueryDefinition of the existing subtree.
   */
  QueryDefinition extendJoin(SideOfNode role, FieldRef field, FormulaFactory link, QueryDefinition query) throws QueryEngineException {
    if (null == query || null == field || null == link) {
      Assert.assertTrue(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
    }
    QueryDefinition joinNode = session.createSortFactory();

    // LEFT keeps the existing tree as parent and puts the new field in the filter slot. RIGHT
    // makes the tree the next node and puts the field in the sort slot.
    if (role == SideOfNode.fromSide) {
      joinNode.setParent(query);
      joinNode.setFilter(field);
    } else {
      Assert.assertTrue(role == SideOfNode.toSide);
      joinNode.setNext(query);
      joinNode.setSort(field);
    }
    applyJoinLink(link, joinNode);
    return joinNode;
  }

  /**
   * Creates a new join node linking 2 fields together.
   *
   * @param leftField Optional single field, left side of the join condition.
   * @param rightField Optional single field, right side of the join condition.
   * @param link Link that joins the fields, or null.
   */
  QueryDefinition newJoin(FieldRef leftField, FieldRef rightField, FormulaFactory link) throws QueryEngineException {
    QueryDefinition joinNode = session.createSortFactory();
    // The left field goes in the sort slot and the right in the filter slot, the same slots
    // extendJoin uses for each side.
    joinNode.setSort(leftField);
    joinNode.setFilter(rightField);
    if (null != link) {
      applyJoinLink(link, joinNode);
    }
    return joinNode;
  }

  /**
   * Find a join group that matches as closely as possible.
   * Result can be a partial match on group fields. Among equal
   * matches the first one is returned.
   *
   * @param testFields Collection of FieldRef objects to look for.
   * @returns Join group that contains at least one of the fields, if possible, otherwise null.
   */
  JoinGroup findGroup(List testFields) {
    JoinGroup bestGroup = null;
    int bestMatch = 0;
    Iterator<JoinGroup> i = joinGroups.iterator();
    while (i.hasNext()) {
      int matches = 0;
      JoinGroup curGroup = i.next();
      Iterator<FieldRef> j = testFields.iterator();
      while (j.hasNext()) {
        FieldRef curField = j.next();
        if (curGroup.contains(curField)) {
          matches++;
        }
      }
      // The comparison is strictly greater, so among equal matches the earliest group wins. A
      // group matching none of the fields is never returned.
      if (matches > bestMatch) {
        bestMatch = matches;
        bestGroup = curGroup;
      }
      // Stops as soon as one group holds every field. With an empty list, 0 equals the size at
      // once, so the result is null.
      if (bestMatch == testFields.size()) {
        // all fields matched
        break;
      }
    }
    return bestGroup;
  }
  
  /**
   * Populates a join/query node with elements based on a link.
   *
   * @param link FormulaFactory object that defines the join.
   * @param query QueryDefinition object to be populated according to the link definition.
   */
  void applyJoinLink(FormulaFactory link, QueryDefinition query) throws QueryEngineException {
      if (null == link || null == query) {
        Assert.assertTrue(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }
      JoinType curGroup = query.getGroup();
      JoinType newGroup = link.getJoinType();
      QueryElement curHaving = query.getSummary();
      // A node's join type may change only while it has no criteria or is still NONE. Once
      // criteria exist, a different type is an error.
      if ((curGroup == JoinType.NONE) || (curGroup == newGroup) || (null == curHaving)) {
        query.setGroup(newGroup);
      } else {
        if (curGroup != newGroup) {
          Assert.assertTrue(false);
          throw new QueryEngineException(QueryEngineResources.getFactory(), "JoinTypeChanged");
        }
      }
      
      // set join enforcement, error if it changes once the node has criteria
      JoinEnforcement curSalt = JoinEnforcement.DEFAULT;
      JoinEnforcement newSalt = JoinEnforcement.DEFAULT;
      // These casts require the link to be a FormulaLoader and the node a JoinItem, or a
      // ClassCastException follows.
      newSalt = ((FormulaLoader) link).getEnforcement();
      curSalt = ((JoinItem) query).getEnforcement();
      // Enforcement is fixed by the first criteria: it may be set freely on an empty node, but
      // must match once criteria exist.
      if ((null != curHaving) && (newSalt != curSalt)) {
        Assert.assertTrue(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "TableJoinEnforcedTypeChanged");
      } else {
        ((JoinItem) query).setEnforcement(newSalt);
      }

      // build the criteria for this link and add it to the node
      QueryElement tmpHaving = session.createSummaryFactory();
      ColumnExpression tmpLeft = link.getLeft();
      Assert.assertTrue(null != tmpLeft);
      FieldRef leftLink = tmpLeft.getField();
      ColumnExpression tmpRight = link.getRight();
      Assert.assertTrue(null != tmpRight);
      FieldRef rightLink = tmpRight.getField();
      // Decide whether the link's sides have to be swapped to match the node.
      List leftFields = new ArrayList();
      // The node's RIGHT-role fields decide the orientation. If they hold the link's left field
      // the sides stay; if they hold its right field the sides are swapped.
      JoinItem.collectFields(query, leftFields, SideOfNode.toSide);
      int flipBit = 0;
      if (leftFields.contains(leftLink)) {
        flipBit = 0;
      } else if (leftFields.contains(rightLink)) {
        flipBit = 1;
      } else {
        Assert.assertTrue(false);
      }

      BindFlags newFlags = link.getFlags();
      // Swapping is allowed only for INNER joins without flag 2048, since any other join type
      // depends on which side is which.
      if ((newGroup != JoinType.INNER || newFlags == BindFlags.FLAG_OBJ_2048) && (0 != flipBit)) {
        Assert.assertTrue(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "IllegalLinkCycle");
      }

      BindFlags tmpFlags = link.getFlags();
      if (0 == flipBit) {
        tmpHaving.setSortKey(tmpLeft);
        tmpHaving.setGroupKey(tmpRight);
      } else {
        tmpHaving.setSortKey(tmpRight);
        tmpHaving.setGroupKey(tmpLeft);
        // Swapped operands need the mirrored comparison flag to keep the same meaning.
        tmpFlags = normalizeFlags(tmpFlags);
      }
      tmpHaving.setSource(tmpFlags);

      // Criteria build up as a left-deep chain. After links c1, c2 and c3 the node holds ((c1,
      // c2), c3), joined with FLAG_OBJ_1.
      if (null != curHaving) {
        // combine with the criteria already on the node
        QueryElement outerHaving = session.createSummaryFactory();
        outerHaving.setSource(BindFlags.FLAG_OBJ_1);
        outerHaving.setLeftOperand(curHaving);
        outerHaving.setRightOperand(tmpHaving);
        tmpHaving = outerHaving;
      }

      query.setSummary(tmpHaving);
  }

  /**
   * Remove a group from our list of join groups.
   *
   * @param group JoinGroup object to remove.
   */
  void removeGroup(JoinGroup group) {
    joinGroups.remove(group);
  }

  /**
   * Gets the bind flags for the same comparison with its sides swapped.
   * Values without a swapped form are returned unchanged.
   *
   * @param original Original bind flag value.
   * @returns Flipped bind flag value.
   */
  static BindFlags normalizeFlags(BindFlags original) {
    // Values are swapped in pairs: 16 with 64 and 32 with 128. So 16 gives 64 and 64 gives 16, and
    // applying the mapping twice returns the original value.
    switch (original.getValue()) {
      case 16:
        return BindFlags.FLAG_OBJ_64;
      case 32:
        return BindFlags.FLAG_OBJ_128;
      case 64:
        return BindFlags.FLAG_OBJ_16;
      case 128:
        return BindFlags.FLAG_OBJ_32;
      // 2048 has no swapped form; applyJoinLink rejects swapping it before this point, and it is
      // returned unchanged.
      case 2048:
        Assert.assertTrue(false);
        break;
      default:
        break;
    }
    return original;
  }
}
