package com.dranetor.reports.dsl.fields;

import com.torvevia.reports.datainterface.IHierarchyElement;
import com.torvevia.reports.datainterface.IHierarchyNode;
import com.torvevia.reports.datainterface.fields.DBObjectType;
import com.torvevia.reports.datamodel.DFGroupingContextInfo;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.dranetor.reports.dsl.shared.DSLEngineResources;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Helper class for DSL fields.
 */
class DSLFieldHelper
{
	/**
	 * Creates this {@link DSLFieldHelper} instance.
	 */
	private DSLFieldHelper()
	{
	}

	/**
	 * Validates if the given <code>DSLField</code> <code>f</code> is suitable for the grouping defined in
	 * <code> gci </code>.
	 * 
	 * @param f
	 *            the <code> DSLField </code> to be validated.
	 * @param gci
	 *            the <code>DFGroupingContextInfo</code> object which defines the environment(the grouping) for the
	 *            field.
	 * @return <code>null</code> if the item is suitable, or a localized error message if it is not.
	 */
	public static String validateFieldForGrouping(DSLField f, DFGroupingContextInfo gci)
	{
		// Callers pass only level or attribute fields.
		assert f.getDBFieldKind() == DBObjectType.Level || f.getDBFieldKind() == DBObjectType.Attribute;

		IDFDesign design = gci.dfDesign;
		IDFField[] groups = gci.groupingFields;

		IHierarchyElement fieldAnalysisDimension = findAnalysisDimension(design, f);

		// A field that is not under any analysis or time dimension places no constraint on the
		// grouping.
		if (fieldAnalysisDimension == null)
		{
			return null;
		}

		// Returns on the first match, so the order of the scan does not change the result.
		// Dimensions are compared by identity.
		for (int i = groups.length - 1; i >= 0; --i)
		{
			IDFField df = groups[i];
			IHierarchyElement grpDimension = findAnalysisDimension(design, df);
			if (fieldAnalysisDimension == grpDimension)
			{
				//field is suitable right under the same Level/AnalysisDimension
				return null;
			}
		}

		//return error
		String fieldDisplayName = f.getDisplayName();
		DSLEngineResources resources = DSLEngineResources.getInstance();
		String message = resources.loadMessage("MultipleValuesInGroup", new Object[] { fieldDisplayName });
		return message;
	}

	/**
	 * Find an analysis dimension that belongs to this DI Element
	 * 
	 * @param design
	 * @param field
	 */
	private static IHierarchyElement findAnalysisDimension(IDFDesign design, IDFField field)
	{
		//get all the analysis dimensions
		String connectionName = design.getFirstConnectionUsedInReport().getName();
		LinkedHashSet dimensions = design.getNavigationHierarchy(connectionName);

		//check if there is any AD/Level which is a parent of the passed-in field
		if (dimensions.size() > 0)
		{
			//get the UniverseTable from the connection
			Iterator i = dimensions.iterator();
			while (i.hasNext())
			{
				IHierarchyNode node = (IHierarchyNode) i.next();
				// Only dimensions directly under a universe-table node are considered. The first
				// dimension that contains the field wins.
				if (node.getElement().getDBFieldKind() == DBObjectType.Universe_Table)
				{
					//found universetable. now loop on all the dimensions in the universetable
					Iterator dimiterator = node.getChildren().iterator();
					while (dimiterator.hasNext())
					{
						IHierarchyNode dimNode = (IHierarchyNode) dimiterator.next();
						DBObjectType kind = dimNode.getElement().getDBFieldKind();
						if (kind == DBObjectType.AnalysisDimension || kind == DBObjectType.TimeDimension)
						{
							if (isFieldUnderAnalysisDimension(dimNode.getChildren(), field))
							{
								return dimNode.getElement();
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Utility function to check if a field is contained in a hierarchy of nodes
	 * 
	 * @param children
	 * @param field
	 */
	private static boolean isFieldUnderAnalysisDimension(LinkedHashSet<IHierarchyNode> children, IDFField field)
	{
		//loop through the children
		Iterator i = children.iterator();
		while (i.hasNext())
		{
			IHierarchyNode node = (IHierarchyNode) i.next();
			if (node.getElement() == field)
			{
				return true;
			}

			if (isFieldUnderAnalysisDimension(node.getChildren(), field))
			{
				return true;
			}
		}
		return false;
	}
}
