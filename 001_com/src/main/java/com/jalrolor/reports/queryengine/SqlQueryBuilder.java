/*
 * Builds a query plan as a tree of QuerySection objects, held in rootSection, from an IQueryInfo.
 * buildPlanWithLinks first splits the tables into groups through JoinGraph candidates and turns
 * each group into a join tree and sections with DependencyGraph. It then hands each field,
 * secondary field, sort field, group field, parameter value, cross-section link and range node to
 * the section that owns it, found through findSectionForField and findSectionForRange. The order
 * of the QuerySection calls matters: finishJoins runs before any field is added, completeFields
 * and completeSections run before secondary, sort and group fields, and completeRangeInfo runs
 * after the range nodes are placed. The lookup methods return null until a plan has created
 * rootSection.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class SqlQueryBuilder extends QEBase
{
	/**
	 * Null until a plan adds its first section; isUnplanned reports exactly this state, and every
	 * lookup below returns null while it holds.
	 */
	protected QuerySection rootSection = null;

	public SqlQueryBuilder(Session session)
	{
		super(session);
	}

	/**
	 * Passes false, so links whose fields fall into different sections are not turned into
	 * parameterized conditions.
	 */
	void buildPlan(IQueryInfo queryInfo) throws QueryEngineException
	{
		buildPlanWithLinks(queryInfo, false);
	}

	/**
	 * Throws NullPointerException for a null queryInfo, and returns without touching rootSection
	 * when no tables are collected, which leaves the builder unplanned.
	 */
	void buildPlanWithLinks(IQueryInfo queryInfo, boolean extractLinks) throws QueryEngineException
	{
		if(queryInfo == null)
			throw new NullPointerException();
		List allTables = QueryInfo.collectTables(queryInfo, false);
		if(allTables.isEmpty())
			return;
		ICollectionBase allLinks = queryInfo.getLinks();

		// Read before planning so that, once all sections exist, a grouped query can be rejected
		// if the root section cannot group.
		boolean hasGroupFields = !queryInfo.getGroupFields().isEmpty();

		JoinGraph joinGraph = new JoinGraph(this.session);

		joinGraph.build(allLinks, allTables);

		// Each pass removes the candidate's still-pending tables from this set, so every table
		// lands in at most one group.
		SortedSet<ITable> remainingTables = new TreeSet<ITable>();
		remainingTables.addAll(allTables);
		while(!remainingTables.isEmpty())
		{
			JoinCandidate joinCandidate = joinGraph.findCandidate(remainingTables);
			if(joinCandidate == null)
			{
				CrystalAssert.assertTrue(false);
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			IJoinNode templateJoinNode = joinCandidate.getJoinNode();
			SortedSet<ITable> usedTables = joinCandidate.getTables();
			if(usedTables == null)
			{
				CrystalAssert.assertTrue(false);
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			// Holds only the candidate's tables not already taken by an earlier pass.
			SortedSet tableSet = new TreeSet();
			Iterator<ITable> iter = usedTables.iterator();
			while(iter.hasNext())
			{
				ITable table = iter.next();
				if(remainingTables.contains(table))
				{
					remainingTables.remove(table);
					tableSet.add(table);
				}
			}

			// Stays null when the candidate has no template join node; the assertion below flags
			// that case.
			IJoinNode joinNode = null;
			if(templateJoinNode != null)
			{
				// Size after the previous pass, used to stop the loop once a pass adds no table.
				long previousSize = tableSet.size();

				// repeat until no further tables are added for the join
				boolean addTableForJoin = true;
				while(addTableForJoin)
				{
					IJoinNode templateNodeClone;
					try
					{
						// Each pass gives DependencyGraph its own clone, so every pass starts from
						// the template, which is still passed unchanged to addTablesForJoin.
						templateNodeClone = (IJoinNode)templateJoinNode.clone();
					}
					catch(CloneNotSupportedException e)
					{
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
					}

					DependencyGraph dependencyGraph = new DependencyGraph(this.session, false);
					dependencyGraph.setJoinNode(templateNodeClone);
					dependencyGraph.setTables(tableSet);
					dependencyGraph.addDependencies(tableSet);

					DependencyResult dependencyResult = dependencyGraph.selectResult(dependencyGraph.buildJoinTrees(tableSet));
					if(dependencyResult == null)
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
					TreeSet<ITable> removedTables = new TreeSet<ITable>();
					dependencyResult.collectRemovedTables(removedTables);
					// May grow tableSet with tables the chosen result dropped; for example 2
					// tables growing to 3 repeats the loop, and a following pass that leaves 3
					// ends it.
					dependencyGraph.addTablesForJoin(templateJoinNode, removedTables, tableSet);
					if(tableSet.size() != previousSize)
						previousSize = tableSet.size();
					else
						addTableForJoin = false;
					// Only the join node from the final pass is kept.
					joinNode = dependencyResult.getJoinNode();
					if(!addTableForJoin)
					{
						// On the final pass the join tree has its links pushed down; with no join
						// tree, the single unused table becomes a join node holding just a left
						// table.
						if(joinNode != null)
							JoinNode.pushDownLinks(joinNode);
						else
						{
							SortedSet<ITable> unusedTables = dependencyResult.getUnusedTables();
							CrystalAssert.assertTrue(unusedTables.size() == 1);
							if(!unusedTables.isEmpty())
							{
								ITable table = unusedTables.first();
								if(table == null)
								{
									CrystalAssert.assertTrue(false);
									throw new QueryEngineException(QueryEngineResources.getFactory(),
											"UnexpectedQueryEngineError");
								}

								joinNode = this.session.createJoinNode();
								joinNode.setLeftTable(table);
							}
						}
					}
				}
			}
			CrystalAssert.assertTrue(joinNode != null);

			// A fresh JoinGraph rebuilds the join tree from all links, limited to this group's
			// tables and seeded with the chosen join node.
			JoinGraph newJoinGraph = new JoinGraph(this.session);
			SortedSet<ITable> tempJoinTables = new TreeSet<ITable>();
			Iterator<ITable> iter2 = tableSet.iterator();
			while(iter2.hasNext())
			{
				ITable table = iter2.next();
				if(table == null)
				{
					CrystalAssert.assertTrue(false);
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}
				tempJoinTables.add(table);
			}

			IJoinNode tempJoinNode = newJoinGraph.buildJoinTree(allLinks, tempJoinTables, joinNode);
			if(tempJoinNode == null)
				CrystalAssert.assertTrue(false);

			if(tempJoinNode != null)
			{
				// Built with true, this graph produces sections; passing the current rootSection
				// and storing the result lets every group extend the same tree.
				DependencyGraph dependencyGraph = new DependencyGraph(this.session, true);
				dependencyGraph.setJoinNode(tempJoinNode);
				dependencyGraph.setTables(tableSet);

				this.rootSection = dependencyGraph.buildSections(this.rootSection, tableSet);
			}
		}
		allTables.clear();

		// Checked only after every group is planned, since support depends on the finished section
		// tree.
		if(hasGroupFields && !this.rootSection.supportsGroupBy())
			throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidGroupByQuery");
		// Joins are finished before any field is assigned to a section.
		this.rootSection.finishJoins();

		ICollectionBase allFields = queryInfo.getFields();

		// memo and blob fields of such sections are added after all other fields
		List fieldsWithTooLongValues = new ArrayList();

		Iterator<IField> iter3 = allFields.iterator();
		while(iter3.hasNext())
		{
			IField field = iter3.next();
			if(field == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			// A null field or one with no section fails the assertion and is skipped instead of
			// aborting the plan.
			QuerySection section = findSectionForField(field);
			if(section == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			ValueType valueType = field.getValueType();
			// Only sql sections defer memo and blob fields; for fields [memo A, int B] in such a
			// section, B is added first and A in the second loop.
			if(section.getQueryType() == QueryType.sql
					&& (valueType == ValueType.memoType || valueType == ValueType.blobType))
			{
				fieldsWithTooLongValues.add(field);
				continue;
			}
			section.addField(field);
		}

		Iterator<IField> iter4 = fieldsWithTooLongValues.iterator();
		while(iter4.hasNext())
		{
			IField field = iter4.next();
			if(field == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			QuerySection section = findSectionForField(field);
			if(section == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			section.addField(field);
		}

		// Fields and sections are completed before secondary, sort and group fields are attached.
		this.rootSection.completeFields();

		this.rootSection.completeSections();

		Iterator<IField> iter5 = queryInfo.getSecondaryFields().iterator();
		while(iter5.hasNext())
		{
			IField field = iter5.next();
			if(field == null)
				CrystalAssert.assertTrue(false);
			else
			{
				QuerySection section = findSectionForField(field);
				if(section == null)
				{
					CrystalAssert.assertTrue(false);
					continue;
				}
				section.addSecondaryField(field);
			}
		}

		Iterator<ISortField> iter6 = queryInfo.getSortFields().iterator();
		while(iter6.hasNext())
		{
			ISortField sortField = iter6.next();
			if(sortField == null)
				CrystalAssert.assertTrue(false);
			else
			{
				// Sort direction is passed as ascending, the negation of isDescending.
				boolean asc = !sortField.isDescending();
				IField field = sortField.getField();
				if(field == null)
					CrystalAssert.assertTrue(false);
				else
				{
					QuerySection section = findSectionForField(field);
					if(section == null)
					{
						CrystalAssert.assertTrue(false);
						continue;
					}
					section.addSortField(field, asc);
				}
			}
		}

		Iterator<IField> iter7 = queryInfo.getGroupFields().iterator();
		while(iter7.hasNext())
		{
			IField field = iter7.next();
			if(field == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			QuerySection section = findSectionForField(field);
			if(section == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			section.addGroupField(field);
		}

		Iterator<IParameterValue> iter8 = queryInfo.getParameterValues().iterator();
		while(iter8.hasNext())
		{
			IParameterValue parameterValue = iter8.next();
			if(parameterValue == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			IParameter parameter = parameterValue.getParameter();
			if(parameter == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}
			CrystalValue crystalValue = parameterValue.getValue();
			// A parameter with no section of its own falls back to the root section, unless the
			// root's query type is none, in which case it is skipped.
			QuerySection section = findSectionForField(parameter);
			if(section == null)
			{
				if(this.rootSection.getQueryType() == QueryType.none)
				{
					CrystalAssert.assertTrue(false);
					continue;
				}
				section = this.rootSection;
			}
			section.setParameterValue(parameter, crystalValue);
		}

		// links between fields of different sections become parameterized range conditions
		if(extractLinks)
		{
			// Only links whose two fields resolve to two different sections produce conditions;
			// links inside one section are left alone.
			int nLinks = allLinks.size();
			for(int i = 0; i < nLinks; ++i)
			{
				ILink link = (ILink)allLinks.get(i);

				IDatabaseField fieldFromLink1 = link.getLeftField();
				IDatabaseField fieldFromLink2 = link.getRightField();
				LinkOperator oper = link.getOperator();

				fieldFromLink1.getName();
				fieldFromLink2.getName();

				QuerySection section1 = findSectionForField(fieldFromLink1);
				QuerySection section2 = findSectionForField(fieldFromLink2);

				if(section1 != null && section2 != null && section1 != section2)
				{
					String connection1Name = "";
					String connection2Name = "";

					QuerySection sectionForNewConnection = null, sectionForExistingConnection = null;
					IDatabaseField fieldForNewConnection = null, fieldForExistingConnection = null;

					boolean symmetricOperator = true;

					// The dependent section receives the new condition and the section it depends
					// on supplies the value; symmetricOperator turns false when the link's right
					// field is the dependent one, so comparison operators below are mirrored. When
					// neither depends on the other, the link is skipped.
					if(section1.dependsOn(section2))
					{
						sectionForExistingConnection = section2;
						sectionForNewConnection = section1;
						fieldForExistingConnection = fieldFromLink2;
						fieldForNewConnection = fieldFromLink1;
					}
					else
					{
						if(section2.dependsOn(section1))
						{
							sectionForExistingConnection = section1;
							sectionForNewConnection = section2;
							fieldForExistingConnection = fieldFromLink1;
							fieldForNewConnection = fieldFromLink2;
							symmetricOperator = false;
						}
						else
						{
							CrystalAssert.assertTrue(false);
							continue;
						}
					}

					String fullLinkName1 = fieldForNewConnection.getName();
					String fullLinkName2 = fieldForExistingConnection.getName();

					Connection conn2 = sectionForExistingConnection.getConnection();
					if(conn2 != null)
					{
						connection2Name = conn2.getName();
					}

					Connection conn1 = sectionForNewConnection.getConnection();
					if(conn1 != null)
					{
						connection1Name = conn1.getName();
					}

					// Builds "newField op {?existingConnection: existingField}"; for the case
					// appending "<" with symmetric order, fields T1.a and T2.b and connection C2
					// give "T1.a<{?C2: T2.b}". An operator value matching no case appends no
					// operator.
					String tempFieldName = fullLinkName1;
					switch(oper.value())
					{
					case 4:
						tempFieldName += "=";
						break;
					case 8:
						tempFieldName += "!=";
						break;
					case 16:
						if(symmetricOperator)
						{
							tempFieldName += "<";
						}
						else
						{
							tempFieldName += ">";
						}
						break;
					case 32:
						if(symmetricOperator)
						{
							tempFieldName += "<=";
						}
						else
						{
							tempFieldName += ">=";
						}
						break;
					case 64:
						if(symmetricOperator)
						{
							tempFieldName += ">";
						}
						else
						{
							tempFieldName += "<";
						}
						break;
					case 128:
						if(symmetricOperator)
						{
							tempFieldName += ">=";
						}
						else
						{
							tempFieldName += "<=";
						}
						break;
					}
					tempFieldName += ("{?");
					tempFieldName += connection2Name;
					tempFieldName += ": ";
					tempFieldName += fullLinkName2;
					tempFieldName += ("}");
					sectionForNewConnection.addLinkCondition(tempFieldName);

					// A copy of the existing range info is kept so it can be restored if that
					// section turns out unable to use range info.
					IRangeInfoNode orgExistingConnectionNode = sectionForExistingConnection.getRangeInfo();
					IRangeInfoNode orgExistingConnectionNodeClone = null;
					if(orgExistingConnectionNode != null)
						orgExistingConnectionNodeClone = RangeInfoNode.copyNode(orgExistingConnectionNode);

					ITable theBaseTable = fieldForNewConnection.getTable();
					if(theBaseTable == null)
					{
						CrystalAssert.assertTrue(false);
						continue;
					}

					// The parameter is named "newConnection: newField" and takes its type,
					// precision, kind, scale and size from the dependent field, attached to that
					// field's table.
					String parameterName = connection1Name + ": ";

					parameterName += fullLinkName1;

					FieldInfo parameterInfo = new FieldInfo();
					parameterInfo.valueType = fieldForNewConnection.getValueType();
					parameterInfo.precision = fieldForNewConnection.getPrecision();
					parameterInfo.kind = fieldForNewConnection.getFieldKind();
					parameterInfo.scale = fieldForNewConnection.getScale();
					parameterInfo.size = fieldForNewConnection.getFieldSize();

					Parameter param = new Parameter(this.session, theBaseTable, parameterInfo);
					param.setName(parameterName);

					IRangeInfoNode node = this.session.createRangeInfoNode();
					// Chosen by the same operator cases as the condition string; an operator value
					// matching no case leaves EQUAL.
					RangeOperator rangeOperator = RangeOperator.EQUAL;
					switch(oper.value())
					{
					case 4:
						rangeOperator = RangeOperator.EQUAL;
						break;
					case 8:
						rangeOperator = RangeOperator.NOT_EQUAL;
						break;
					case 16:
						if(symmetricOperator)
						{
							rangeOperator = RangeOperator.LESS;
						}
						else
						{
							rangeOperator = RangeOperator.GREATER;
						}
						break;
					case 32:
						if(symmetricOperator)
						{
							rangeOperator = RangeOperator.LESS_EQUAL;
						}
						else
						{
							rangeOperator = RangeOperator.GREATER_EQUAL;
						}
						break;
					case 64:
						if(symmetricOperator)
						{
							rangeOperator = RangeOperator.GREATER;
						}
						else
						{
							rangeOperator = RangeOperator.LESS;
						}
						break;
					case 128:
						if(symmetricOperator)
						{
							rangeOperator = RangeOperator.GREATER_EQUAL;
						}
						else
						{
							rangeOperator = RangeOperator.LESS_EQUAL;
						}
						break;
					}

					ParameterInfoValue parameterValue = ParameterInfoValue.of(param);

					// The node compares the existing section's field with the new parameter and
					// becomes that section's range info or a child of the range info it already
					// has.
					node.setField(fieldForExistingConnection);
					node.setValue(parameterValue);
					node.setNodeType(RangeNodeType.CASE);
					node.setOperator(rangeOperator);

					if(orgExistingConnectionNode == null)
						sectionForExistingConnection.setRangeInfo(node);
					else
						orgExistingConnectionNode.addChild(node);

					// Without range support the saved copy, possibly null, replaces the extended
					// range info, and the mirrored condition goes on the existing section instead;
					// the earlier example yields "T2.b>{?C1: T1.a}" with C1 as the new connection.
					if(!sectionForExistingConnection.supportsRangeInfo())
					{
						sectionForExistingConnection.setRangeInfo(orgExistingConnectionNodeClone);

						tempFieldName = fullLinkName2;
						switch(oper.value())
						{
						case 4:
							tempFieldName += "=";
							break;
						case 8:
							tempFieldName += "!=";
							break;
						case 16:
							if(symmetricOperator)
							{
								tempFieldName += ">";
							}
							else
							{
								tempFieldName += "<";
							}
							break;
						case 32:
							if(symmetricOperator)
							{
								tempFieldName += ">=";
							}
							else
							{
								tempFieldName += "<=";
							}
							break;
						case 64:
							if(symmetricOperator)
							{
								tempFieldName += "<";
							}
							else
							{
								tempFieldName += ">";
							}
							break;
						case 128:
							if(symmetricOperator)
							{
								tempFieldName += "<=";
							}
							else
							{
								tempFieldName += ">=";
							}
							break;
						}
						tempFieldName += ("{?");
						tempFieldName += connection1Name;
						tempFieldName += ": ";
						tempFieldName += fullLinkName1;
						tempFieldName += ("}");
						sectionForExistingConnection.addLinkCondition(tempFieldName);
					}
				}
			}
		}

		// The whole query range tree goes to one section when all its fields share that section;
		// otherwise, for an AND root, each child goes to the section shared by its own fields, and
		// children spanning sections or with no fields are not placed.
		IRangeInfoNode rootRangeInfoNode = queryInfo.getRangeInfo();
		if(rootRangeInfoNode != null)
		{
			QuerySection section = findSectionForRange(rootRangeInfoNode);
			if(section != null)
				section.setRangeInfo(RangeInfoNode.copyNode(rootRangeInfoNode));
			else if(rootRangeInfoNode.getNodeType() == RangeNodeType.AND)
			{
				Iterator<IRangeInfoNode> rangeNodeItr = rootRangeInfoNode.getChildren().iterator();
				while(rangeNodeItr.hasNext())
				{
					IRangeInfoNode rangeInfoNode = rangeNodeItr.next();
					CrystalAssert.assertTrue(rangeInfoNode != null);
					if((section = findSectionForRange(rangeInfoNode)) != null)
					{
						rangeInfoNode = RangeInfoNode.copyNode(rangeInfoNode);
						IRangeInfoNode rangeInfoNode2;
						// The first child placed in a section becomes its range info; later ones
						// are added as its children.
						if((rangeInfoNode2 = section.getRangeInfo()) == null)
							section.setRangeInfo(rangeInfoNode);
						else
							rangeInfoNode2.addChild(rangeInfoNode);
					}
				}
			}
		}

		// Runs after all query range nodes have been placed.
		this.rootSection.completeRangeInfo();

		// Group range info cannot be split like the AND case above, so fields from more than one
		// section raise an exception.
		rootRangeInfoNode = queryInfo.getGroupRangeInfo();
		if(rootRangeInfoNode != null)
		{
			QuerySection section = findSectionForRange(rootRangeInfoNode);
			if(section == null)
				throw new QueryEngineException(QueryEngineResources.getFactory(), "RangeInfoUsesFieldsFromMultipleQueries");
			section.setGroupRangeInfo(RangeInfoNode.copyNode(rootRangeInfoNode));
		}

		QueryOptions queryOptions = queryInfo.getQueryOptions();
		this.rootSection.setQueryOptions(queryOptions);

		this.rootSection.getQueryOptions().optionFlag = queryOptions.optionFlag;
	}

	QuerySection getRootSection()
	{
		return this.rootSection;
	}

	boolean isUnplanned()
	{
		return this.rootSection == null;
	}

	boolean hasChildSections()
	{
		// False both when unplanned and when the root section has no children.
		return this.rootSection == null ? false : !this.rootSection.getChildSections().isEmpty();
	}

	/**
	 * Depth-first search from the given section, or from rootSection when null, comparing
	 * connections by identity and returning the first match in pre-order.
	 */
	QuerySection findSection(IConnection connection, QuerySection rootSection)
	{
		if(this.rootSection == null)
		{
			return null;
		}

		if(rootSection == null)
		{
			rootSection = this.rootSection;
		}

		if(rootSection.getConnection() == connection)
		{
			return rootSection;
		}

		Iterator<QuerySection> iter = rootSection.getChildSections().iterator();
		while(iter.hasNext())
		{
			QuerySection childSection = (QuerySection)iter.next();
			if(childSection == null)
			{
				CrystalAssert.assertTrue(false);
				continue;
			}

			QuerySection found = findSection(connection, childSection);
			if(found != null)
				return found;
		}
		return null;
	}

	QuerySection findSectionForTable(ITable table)
	{
		if(this.rootSection == null)
		{
			return null;
		}
		return this.rootSection.findSectionForTable(table);
	}

	/**
	 * Picks the lookup by field kind: database fields and parameters by their table, expression
	 * fields by their connection, summary fields by recursing on the summarized field; an unknown
	 * kind fails the assertion and yields null.
	 */
	QuerySection findSectionForField(IField field)
	{
		if(field == null)
		{
			return null;
		}

		QuerySection section = null;

		FieldKind fieldType = field.getFieldKind();
		switch(fieldType.value())
		{
		case 1:
			section = findSectionForTable(((IDatabaseField)field).getTable());
			break;

		case 2:
			section = findSection(((IExpressionField)field).getConnection(), null);
			break;

		case 3:
			section = findSectionForField(((ISummaryField)field).getSummarizedField());
			break;

		case 4:
			section = findSectionForTable(((IParameter)field).getTable());
			break;
		default:
			CrystalAssert.assertTrue(false);
		}

		return section;
	}

	/**
	 * Returns the section shared by every field the range tree uses, or null when the tree uses no
	 * fields or its fields resolve to different sections; fields in S1 and S1 give S1, fields in
	 * S1 and S2 give null.
	 */
	QuerySection findSectionForRange(IRangeInfoNode rootNode)
	{
		if(rootNode == null)
		{
			return null;
		}

		List usedFields = new ArrayList();
		RangeInfoNode.collectFields(rootNode, usedFields, false);

		if(usedFields.size() == 0)
			return null;

		QuerySection section = null;

		Iterator<IField> iter = usedFields.iterator();
		while(iter.hasNext())
		{
			IField field = iter.next();
			QuerySection fieldSection = findSectionForField(field);
			if(section == null)
				section = fieldSection;
			else if(section != fieldSection)
				return null;
		}
		return section;
	}

}
