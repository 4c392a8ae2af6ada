/*
 * Builds the DSL field objects for a fields panel from a query's result objects and a schema tree.
 * createTableFields finds the tree nodes whose identifiers match the result object keys. It builds
 * a field for each item and, recursively, for its parent items, all stored in one shared map, then
 * filters that map down to the fields the query actually selects. Hierarchy items get child level,
 * named set and calculated member fields only when the hierarchy's member selection refers to
 * them; two static helpers translate member set expressions into level ranges. The three final
 * fields are set once and read by every build.
 */
package com.dranetor.reports.dsl.fields;

import com.torvevia.reports.datainterface.IHierarchyElement;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dsl.DSLMetadataHelper;
import com.dranetor.reports.dsl.DSLQuerySpecHelper;
import com.dranetor.reports.dsl.DSLTable;
import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.CalculatedMember;
import com.sap.sl.datasource.Dimension;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.ItemNode;
import com.sap.sl.datasource.Level;
import com.sap.sl.datasource.Measure;
import com.sap.sl.datasource.NamedSet;
import com.sap.sl.datasource.TreeNode;
import com.sap.sl.queryspec.CalculatedMemberSetExpression;
import com.sap.sl.queryspec.DepthSetExpression;
import com.sap.sl.queryspec.LevelSetExpression;
import com.sap.sl.queryspec.MemberSetExpression;
import com.sap.sl.queryspec.NamedSetSetExpression;
import com.sap.sl.queryspec.PromptSetExpression;
import com.sap.sl.queryspec.QuerySetType;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SetExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Factory to creates <code>DSLField</code> for connection.
 */
public class DSLFieldFactory
{
	/**
	 * Parent for every item that has no parent business layer object, such as dimensions and
	 * measures.
	 */
	private final DSLTable table;
	/**
	 * Result objects keyed by identifier: the keys choose which tree nodes get fields, and the
	 * values supply each hierarchy's member selection.
	 */
	private final Map<String, ResultObject> resultObjs;
	private final List<TreeNode> rootNodes;

	/**
	 * Precondition: no argument is null, checked only when assertions are enabled.
	 */
	private DSLFieldFactory(DSLTable table, Map<String, ResultObject> resultObjs, List<TreeNode> rootNodes)
	{
		assert (table != null);
		assert (resultObjs != null);
		assert (rootNodes != null);

		this.table = table;
		this.resultObjs = resultObjs;
		this.rootNodes = rootNodes;
	}

	/**
	 * Create an instance of <code>DSLFieldFactory</code>
	 * 
	 * @param table :
	 *            Table contains fields.
	 * @param resultObjs :
	 *            Map of all ResultObjects from query sepc.
	 * @param rootNodes :
	 *            List of root nodes of schema tree.
	 */
	public static DSLFieldFactory newDSLFieldFactory(DSLTable table, Map<String, ResultObject> resultObjs,
			List<TreeNode> rootNodes)
	{
		DSLFieldFactory factory = new DSLFieldFactory(table, resultObjs, rootNodes);
		return factory;
	}

	/**
	 * Create fields for fields panel.
	 * 
	 * @param fields :
	 *            null or a map object to be cleared and filled.
	 */
	private Map<String, DSLField> createTableFields(Map<String, DSLField> fields)
	{
		// A caller-supplied map is reused and emptied so fields from an earlier build never
		// remain; null gets a fresh map.
		Map<String, DSLField> validFields = fields;
		if (validFields == null)
		{
			validFields = new HashMap<String, DSLField>();
		}
		else
		{
			validFields.clear();
		}

		// Holds every field built, parents included, keyed by field name; only a subset is copied
		// to validFields.
		Map<String, DSLField> allFields = new HashMap<String, DSLField>();

		Map<String, TreeNode> identified2TreeNodes = new HashMap<String, TreeNode>();
		List<String> identifiers = new ArrayList<String>();
		identifiers.addAll(this.resultObjs.keySet());
		searchTreeNodesByIdentifiers(identified2TreeNodes, identifiers);

		Collection<TreeNode> treeNodes = identified2TreeNodes.values();

		// Only item nodes carry a business layer item; other tree nodes, and item nodes without an
		// item, produce no field.
		for (TreeNode node : treeNodes)
		{
			if (node instanceof ItemNode)
			{
				BusinessLayerItem item = ((ItemNode) node).getItem();
				if (item != null)
				{
					this.createFields(allFields, item);
				}
			}
		}

		Collection<DSLField> allFieldsCollection = allFields.values();
		for (DSLField field : allFieldsCollection)
		{
			// Named set and calculated member fields are never returned here. A field is kept only
			// when its result object uuid is one of the query's result objects; for a level field
			// that uuid is its hierarchy field's unique ID.
			if ((!(field instanceof DSLNamedSetField)) && (!(field instanceof DSLCalculatedMemberField))
					&& (this.resultObjs.containsKey(field.getResultObjectUuid())))
			{
				// Fields that stand for a whole result object are kept outright. Others, such as
				// levels, are kept only when the result object's member selection has a matching
				// set expression, so a level that was built but not selected is dropped.
				if (field.isResultObjectField())
				{
					validFields.put(field.getName(), field);
				}
				else
				{
					ResultObject resultObj = this.resultObjs.get(field.getResultObjectUuid());
					if (resultObj.getMemberSelection() != null)
					{
						Collection<?> setExps = DSLQuerySpecHelper.foundSetExpression(field, resultObj
								.getMemberSelection());
						if (!setExps.isEmpty())
						{
							validFields.put(field.getName(), field);
						}
					}
				}
			}
		}

		return validFields;
	}

	/**
	 * Create fields for fields panel.
	 */
	public Map<String, DSLField> createTableFields()
	{
		// Passing null makes the private overload allocate the result map.
		return this.createTableFields(null);
	}

	/**
	 * Creates field for item in schema tree.
	 * 
	 * @param fieldMap
	 * @param item
	 */
	private IHierarchyElement createFields(Map<String, DSLField> fieldMap, BusinessLayerItem item)
	{
		// Parents are resolved first, so a child's parent field exists before the child is built;
		// an item with no parent hangs directly under the table.
		BusinessLayerItem parent = DSLMetadataHelper.getParentBusinessLayerObject(item);

		IHierarchyElement parentField = null;

		if (parent != null)
		{
			parentField = this.createFields(fieldMap, parent);
		}
		else
		{
			parentField = this.table;
		}

		// An entry already stored under the item's path is returned instead of building a second
		// field, though the recursion to the parent has already run by this point.
		if (fieldMap.containsKey(item.getPath()))
		{
			return fieldMap.get(item.getPath());
		}
		else
		{
			return this.createFieldByItem(parentField, fieldMap, item);
		}
	}

	/**
	 * Create field by item.
	 * 
	 * @param parentField
	 * @param fieldMap
	 * @param item
	 */
	private DSLField createFieldByItem(IHierarchyElement parentField, Map<String, DSLField> fieldMap,
			BusinessLayerItem item)
	{
		// Precondition, checked only under assertions: the item has not been stored yet.
		assert !fieldMap.containsKey(item.getIdentifier());

		DSLField field = null;

		if (item instanceof Hierarchy)
		{
			// Building the hierarchy field also creates and stores its selected levels, named sets
			// and calculated members before the hierarchy itself is stored.
			field = createHierarchyField(parentField, (Hierarchy) item, fieldMap);
		}
		else if (item instanceof Level)
		{
			assert (parentField instanceof DSLHierarchyField);

			// Level fields are not constructed here: the hierarchy field already built one per
			// level in its constructor, and the one with the matching ordinal is reused.
			DSLHierarchyField hierField = (DSLHierarchyField) parentField;
			field = hierField.getLevelFieldByIndex(((Level) item).getOrdinal());
		}
		else if (item instanceof Dimension)
		{
			assert (parentField instanceof DSLTable);
			field = new DSLDimensionField((DSLTable) parentField, (Dimension) item);
		}
		else if (item instanceof Attribute)
		{
			assert (parentField instanceof DSLField);
			field = new DSLAttributeField((DSLField) parentField, (Attribute) item);
		}
		else if (item instanceof NamedSet)
		{
			assert (parentField instanceof DSLHierarchyField);
			field = new DSLNamedSetField((DSLHierarchyField) parentField, (NamedSet) item);
		}
		else if (item instanceof CalculatedMember)
		{
			assert (parentField instanceof DSLHierarchyField);
			field = new DSLCalculatedMemberField((DSLHierarchyField) parentField, (CalculatedMember) item);
		}
		else if (item instanceof Measure)
		{
			assert (parentField instanceof DSLTable);
			field = new DSLMeasureField((DSLTable) parentField, (Measure) item);
		}
		else
		{
			assert (false);
		}

		// Every field is registered under its name, the key that createTableFields later uses for
		// its result.
		fieldMap.put(field.getName(), field);
		return field;
	}

	/**
	 * Create hierarchy field.
	 * 
	 * @param table
	 * @param h
	 * @param fieldMap
	 */
	private DSLField createHierarchyField(IHierarchyElement table, Hierarchy h, Map<String, DSLField> fieldMap)
	{
		DSLHierarchyField field = new DSLHierarchyField(table, h);
		// The hierarchy's own result object, looked up by its identifier; without one, or without
		// a member selection, no child fields are stored for this hierarchy.
		ResultObject resultobj = this.resultObjs.get(h.getIdentifier());

		Collection<String> levelIds = new HashSet<String>();
		Collection<String> namedSetIds = new HashSet<String>();
		Collection<String> calculatedMemberIds = new HashSet<String>();

		if (resultobj != null && resultobj.getMemberSelection() != null)
		{
			List<SetExpression> setExpressions = (List<SetExpression>) (List) resultobj.getMemberSelection()
					.getSetExpressions();

			for (SetExpression setExpression : setExpressions)
			{
				// Excluded set expressions contribute no children.
				if (setExpression.isExcluded())
				{
					continue;
				}

				if (setExpression instanceof NamedSetSetExpression)
				{
					NamedSetSetExpression set = (NamedSetSetExpression) setExpression;
					namedSetIds.add(set.getNamedSetIdentifier());
					continue;
				}

				if (setExpression instanceof CalculatedMemberSetExpression)
				{
					CalculatedMemberSetExpression cm = (CalculatedMemberSetExpression) setExpression;
					calculatedMemberIds.add(cm.getCalculatedMemberIdentifier());
					continue;
				}

				if (setExpression instanceof LevelSetExpression)
				{
					LevelSetExpression l = (LevelSetExpression) setExpression;
					levelIds.add(l.getLevelIdentifier());
					continue;
				}

				if (setExpression instanceof MemberSetExpression)
				{
					MemberSetExpression mesx = (MemberSetExpression) setExpression;
					// A hierarchy without levels cannot map a member expression to levels, so the
					// expression is skipped.
					if (h.getLevels() != null && (!h.getLevels().isEmpty()))
					{
						int baseLevelIndx = getBaseLevelIndexForMemberSetExpression(mesx, h);
						// A non-negative index is turned into level identifiers according to the
						// expression type.
						if (baseLevelIndx >= 0) // found matching level in hierarchy
						{
							getLevelCandidates(baseLevelIndx, mesx, h, levelIds);
						}
						else
						{
							String lvlId = mesx.getLevelIdentifier();
							// When no level matches, the expression is expected to name the
							// hierarchy itself rather than one of its levels.
							CrystalAssert.ASSERT(lvlId != null && lvlId.equalsIgnoreCase(h.getIdentifier()),
									"Set Expresion-{Caption: " + mesx.getMemberCaption() + ", " + "Level Identifier: "
											+ mesx.getLevelIdentifier() + ", Type: " + mesx.getType().getName()
											+ "} cannot found matched level in its Hierarchy-{" + h.getIdentifier()
											+ "}.");

						}
					}
					continue;
				}

				// Prompt and depth expressions are accepted but select no children; any set
				// expression type not handled above raises UnsupportedOperationException.
				if (setExpression instanceof PromptSetExpression)
				{
					continue;
				}

				if (setExpression instanceof DepthSetExpression)
				{
					continue;
				}

				throw new UnsupportedOperationException();
			}

			// Children are created in the hierarchy's own order, not in the order of the set
			// expressions, and at most once each because the identifiers are held in sets.
			for (Level level : (List<Level>) (List) h.getLevels())
			{
				if (levelIds.contains(level.getIdentifier()))
				{
					this.createFieldByItem(field, fieldMap, level);
				}
			}

			for (NamedSet ns : (List<NamedSet>) (List) h.getNamedSets())
			{
				if (namedSetIds.contains(ns.getIdentifier()))
				{
					this.createFieldByItem(field, fieldMap, ns);
				}
			}

			for (CalculatedMember cm : (List<CalculatedMember>) (List) h.getCalculatedMembers())
			{
				if (calculatedMemberIds.contains(cm.getIdentifier()))
				{
					this.createFieldByItem(field, fieldMap, cm);
				}
			}
		}

		return field;
	}

	/**
	 * 
	 * @param expression
	 * @param hierarchy
	 * @return a zero base level index in hierarchy, if less that 0, means there is no level in its hierarchy.
	 */
	private static int getBaseLevelIndexForMemberSetExpression(MemberSetExpression expression, Hierarchy hierarchy)
	{
		// -1 means no base level could be determined; getLevelCandidates is only called for values
		// of 0 or more.
		int baseLevelIndx = -1; // zero base level index in hierarchy.

		// An explicit level identifier wins: the result is that level's ordinal, matched
		// case-insensitively, or -1 if no level matches. The type-based rules below are then not
		// tried.
		if (expression.getLevelIdentifier() != null && (expression.getLevelIdentifier().length() > 0))
		{
			Level bLvl = null;
			for (Level lvl : (List<Level>) (List) hierarchy.getLevels())
			{
				if (lvl.getIdentifier().equalsIgnoreCase(expression.getLevelIdentifier()))
				{
					bLvl = lvl;
					break;
				}
			}

			if (bLvl != null)
			{
				baseLevelIndx = bLvl.getOrdinal();
			}
			return baseLevelIndx;
		}

		// Without a level identifier, the two distance-based types use the expression's distance
		// directly, and ALL_MEMBERS uses the last level, so 4 levels give index 3; any other type
		// yields -1.
		if (expression.getType() == QuerySetType.HIERARCHY_MEMBERS_DISTANCE
				|| expression.getType() == QuerySetType.HIERARCHY_MEMBERS_LEVEL)
		{
			baseLevelIndx = expression.getDistance();
		}
		else if (expression.getType() == QuerySetType.ALL_MEMBERS && hierarchy != null)
		{
			baseLevelIndx = hierarchy.getLevels().size() - 1;
		}

		return baseLevelIndx;
	}

	/**
	 * Collects the identifiers of the levels that the member set expression refers to, based on the expression type.
	 * 
	 * @param baseLevelIndx
	 *            is 0 base index.
	 * @param expression
	 * @param hierarachy
	 * @param levelIDs
	 *            to hold result
	 */
	private static void getLevelCandidates(int baseLevelIndx, MemberSetExpression expression, Hierarchy hierarachy,
			Collection<String> levelIDs)
	{

		// Every case works on positions in hierarchy.getLevels(); the examples below assume a
		// five-level hierarchy with base index 2.
		assert (baseLevelIndx >= 0);

		switch (expression.getType().getValue())
		{
		// Incrementing first makes the shared loop below include the base level: base 2 yields
		// levels 2, 1 and 0.
		case 8:
		case 9:
		case 10:
			baseLevelIndx++;
		// Without that increment the loop starts one level above the base: base 2 yields levels 1
		// and 0.
		case 1:
			while (--baseLevelIndx >= 0)
			{
				if (baseLevelIndx < hierarachy.getLevels().size())
				{
					levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
				}
			}
			break;
		// Only the level right after the base, if it exists: base 2 yields 3, and base 4 yields
		// nothing.
		case 2:
			baseLevelIndx++;
			if (baseLevelIndx < hierarachy.getLevels().size())
			{
				levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
			}
			break;
		// Every level after the base: base 2 yields 3 and 4.
		case 3:
			while (++baseLevelIndx < hierarachy.getLevels().size())
			{
				levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
			}
			break;
		// Only the level directly before the base: base 2 yields 1, and base 0 yields nothing.
		case 5:
			if (--baseLevelIndx >= 0)
			{
				levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
			}
			break;
		// The base level itself, read without a bounds check, so the index must lie inside the
		// level list.
		case 6:
		case 7:
			levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
			break;
		// Levels after the base up to the expression's distance, capped at the level count: base 1
		// with distance 2 yields 2 and 3.
		case 11:
		case 12:
			int originBaseLevelIndx = baseLevelIndx;
			while (++baseLevelIndx < hierarachy.getLevels().size())
			{
				if (baseLevelIndx <= (originBaseLevelIndx + expression.getDistance()))
				{
					levelIDs.add(((Level) hierarachy.getLevels().get(baseLevelIndx)).getIdentifier());
				}
				else
				{
					break;
				}
			}
			break;
		// Any other type value adds nothing.
		default:
			break;
		}
	}

	/**
	 * Searches all the treenodes with the identifiers passed in.
	 * 
	 * @param foundNodes
	 *            receives the found treenodes keyed by identifier
	 * @param identifiers
	 */
	private void searchTreeNodesByIdentifiers(Map<String, TreeNode> foundNodes, List<String> identifiers)
	{
		// Fills foundNodes only for identifiers found under the root nodes; a result object key
		// with no node produces no field.
		DSLMetadataHelper.searchTreeNodesByIdentifiers(foundNodes, identifiers, this.rootNodes);
	}
}
