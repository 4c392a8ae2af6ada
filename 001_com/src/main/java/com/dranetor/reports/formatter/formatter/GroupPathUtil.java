package com.dranetor.reports.formatter.formatter;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.VisualizationContext;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.formatter.formatter.lightmodel.XGroupPath;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>GroupPathUtil</code> class provides a set of static method
 * for creating and resolving group paths. This includes conversion between
 * internal group paths, external group paths, group names, and group values.
 */
public final class GroupPathUtil {

    private GroupPathUtil() {
    }

    /**
     * Resolves an external group path to an internal group path. This will return the
     * internal group path, <code>GroupPath.ROOT_GROUP_PATH</code> for the an external
     * group path that doesn't exist in the Data Engine. It is expected that callers
     * will check for a return value of <code>GroupPath.ROOT_GROUP_PATH</code> and
     * handle it accordingly.
     *
     * @param xGroupPath the external group path containing the group names or group values.
     * @param contextNode the context node from the Data Engine, used for resolving the group
     * names from the external group path to internal group path.
     * @return returns the internal group path, or <code>GroupPath.ROOT_GROUP_PATH</code>
     * if the external group path does not exist in the Data Engine or is null.
     */
    public static GroupPath getGroupPath(IXGroupPath xGroupPath,
                                         IFetchContextNode contextNode) {
        // A null path and a path that cannot be resolved give the same root result, so callers
        // cannot tell them apart.
        if (xGroupPath == null) {
            return GroupPath.ROOT_GROUP_PATH;
        }

        // Is the original data set?
        GroupPath origData = xGroupPath.getOriginalData();
        // Fast path: if the path was built from an internal path that still maps to the same
        // names, that internal path is reused without walking the tree.
        if (origData != null) {
            // Is the original data the same as the given data?
            IXGroupPath xGP = getXGroupPath(origData, contextNode);
            if (EqualsUtil.areEqual(xGP, xGroupPath)) {
                return origData;
            }
        }
        List gpath = new ArrayList();
        try {
            IReportContextNode currentNode =
                      contextNode.getContextNode(GroupPath.ROOT_GROUP_PATH);
            if (currentNode == null) {
                return GroupPath.ROOT_GROUP_PATH;
            }
            // find the the current path from the beginning
            Iterator gnames = xGroupPath.getGroupNames().iterator();
            while (gnames.hasNext()) {
                String gname = (String) gnames.next();
                // check that this group exists
                int index = indexOfGroupName(currentNode, gname);
                // Stops at the first missing name and keeps the prefix found so far, so a partly
                // stale path resolves to its deepest surviving ancestor.
                if (index == -1) {
                    // this node in the external group path no longer
                    // exists in the Data Engine so just leave it
                    // off the internal group path
                    break;
                }
                gpath.add(Integer.valueOf(index));
                currentNode = currentNode.getChild(index);
            }
        }
        catch (DataEngineException e) {
            // Data engine errors assert in debug runs and otherwise fall back to the root path.
            assert(false) : e;
            return GroupPath.ROOT_GROUP_PATH;
        }
        catch (FieldFetchException e) {
            assert(false) : e;
            return GroupPath.ROOT_GROUP_PATH;
        }

        // If the given group path is not the same as the original
        // group path and the group path is not valid at the top
        // level, return the root group path.
        if (gpath.size() == 0) {
            return GroupPath.ROOT_GROUP_PATH;
        }

        // Convert the group path to a int[]
        int[] pathValues = new int[gpath.size()];
        for (int i = 0; i < pathValues.length; ++i) {
            pathValues[i] = ((Integer) gpath.get(i)).intValue();
        }
        return new GroupPath(pathValues);
    }

    /*
     * Resolves an internal group path to an external data context.
     *
     * @param gpath the group path
     * @param contextNode a DataEngine context node.
     * @return returns the group path in external form, or <code>null</code>
     * if the group path does not exist in the Data Engine.
     */
    public static IXGroupPath getXGroupPath(GroupPath gpath,
                                            IFetchContextNode contextNode) {
        // The root group has no names, so it maps to null, which getGroupPath maps back to the
        // root.
        if (GroupPath.ROOT_GROUP_PATH.equals(gpath)) {
            return null;
        }

        // Obtain the group value for each level in the group path
        List gnames = new LinkedList();
        try {
            IReportContextNode currentNode = contextNode.getContextNode(gpath);
            if (currentNode == null) {
                return null;
            }
            IReportContextNode parent = null;
            IReportContextNode child = null;
            // Collects natural values from the node up to the root, inserting each at the front so
            // the list reads top-down.
            while (currentNode != null) {
                StringValue naturalValue = currentNode.getGroupValue();
                String value;
                if (naturalValue == null) {
                    // A null natural value is stored as an empty name, the same as in
                    // indexOfGroupName, so lookups by name still match.
                    value = ""; //$NON-NLS-1$
                }
                else {
                    value = naturalValue.getString();
                }
                gnames.add(0, value);

                // Advance to the parent node
                currentNode = currentNode.getParent();
            }
        }
        catch (FieldFetchException e) {
            assert(false) : e;
            return null;
        }
        catch (DataEngineException e) {
            assert(false) : e;
            return null;
        }
        // Remove the top group name as it is implicit
        if (gnames.size() > 0) {
            // The first entry comes from the root node, which has no name in an external path;
            // after removal there is one name per group level.
            gnames.remove(0);
        }
        assert(gnames.size() == gpath.getGroupLevel());

        return new XGroupPath(gnames, gpath);
    }

    /*
     * Returns the index of the given group name from the list of child
     * context nodes.
     *
     * @param parent the context node from which we search for the group name.
     * @param groupName the group name of the child node.
     * @return returns the index for the given group name, or -1 if the group
     * name is not found.
     *
     * @throws DataEngineException
     * @throws FieldFetchException
     */
    private static int indexOfGroupName(IReportContextNode parent,
                                        String groupName)
                                           throws DataEngineException,
                                                  FieldFetchException {
        assert(groupName != null);
        int nrChildren = parent.getChildCount();
        // Returns the first child whose name matches, so duplicate names always resolve to the
        // lower index.
        for (int i = 0; i < nrChildren; ++i) {
            IReportContextNode child = parent.getChild(i);
            StringValue naturalValue = child.getGroupValue();
            String name = naturalValue == null ? "" : naturalValue.getString();
            if (name.equals(groupName)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Returns the group options for each group level as defined in the given
     * report definition.
     *
     * @param rpDoc the report definition.
     * @return returns the group options for each group area.
     */
    private static List<IGroupOptions> getGroupOptions(IReportDefinition rpDoc) {
        // Group options are listed in area-pair order, which is taken as the group nesting order.
        List<IGroupOptions> groupOps = new ArrayList<IGroupOptions>();

        Iterator it = rpDoc.getAreaPairs().iterator();
        while (it.hasNext()) {
            AreaPair ap = (AreaPair) it.next();
            if (ap instanceof AreaPair.GroupAreaPair) {
                groupOps.add(((AreaPair.GroupAreaPair) ap).getGroupOptions());
            }
        }
        return groupOps;
    }

    /**
     * Resolves the nested group path down to the deepest group level for each
     * group area. The proper nesting order for the group path is determined
     * by the group options defined in the report definition.
     *
     * @param group the optional group path describing the parent group
     * context. It can be <code>null</code>.
     * @param dataContext the collection of data context<code>VisualizationContext</code>s
     * with the group field values.
     * @param contextNode the Data Engine context node. This is required
     * for obtaining the group options from the report definition for
     * the correct nesting!
     * @return returns a resolved group path that has a group name for
     * each group level for which a group value can be found. If no groups
     * can be found for the given <code>dataContext</code> then <code>null</code>
     * is returned.
     */
    static public XGroupPath resolveDataContext(IXGroupPath group,
                                                Collection<VisualizationContext> dataContext,
                                                IFetchContextNode contextNode) {
        assert(dataContext != null);

        // Names from the parent group come first; lookup for the rest starts at the level below
        // it.
        List groups = new LinkedList();
        int startPos = 0;

        // if there is a group then copy the group path
        if (group != null) {
            groups.addAll(group.getGroupNames());
            startPos = groups.size();
        }

        appendGroupNames(dataContext, startPos, groups, contextNode);

        // If neither the parent nor the data contexts supply a name, null is returned rather than
        // an empty path.
        if (groups.size() == 0) {
            return null;
        }
        return new XGroupPath(groups);
    }

    /*
     * Appends the group values found in the data contexts, in group
     * order, to the given list of group names.
     *
     * @param dataContexts the collection of {@link VisualizationContext}s
     * containing the group field values.
     * @param startPos the group level where the appending should begin.
     * This will typically be the group path level of the parent group for
     * which the data context is being resolved.
     * @param out the {@link List} to use to store the resulting
     * group path. The method will propagate the group names to the
     * <code>out</code> list.
     * @param contextNode the Data Engine context node. This must be passed
     * to this method to obtain the group options.
     */
    static private void appendGroupNames(
                Collection<VisualizationContext> dataContexts,
                int startPos,
                List<String> out,
                IFetchContextNode contextNode) {
        List groupOptions = getGroupOptions(contextNode.getViewInfo().getReportDefinition());
        // Stops at the first level without a matching context, so the levels after a gap are never
        // added and the path stays contiguous.
        for (int i = startPos; i < groupOptions.size(); ++i) {
            IGroupOptions gop = (IGroupOptions) groupOptions.get(i);
            IField condField = gop.getConditionField();
            VisualizationContext dataContext = findContext(condField, dataContexts);
            if (dataContext == null) {
                break;
            }

            out.add(dataContext.getDataValue());
        }
    }

    /*
     * Returns a group path from the given string representation.
     *
     * @param repr the group path peresented as a string.
     * @return returns the <code>IXGroupPath</code> representation or <code>null</code>
     * if a valid group path cannot be determined from the given string.
     */
    public static IXGroupPath parseGroupPath(String repr) {
        // Splits on single backslashes; empty segments are dropped, so a path such as a\\b or
        // \a\b\ gives a and b.
        String[] names = repr.split("\\\\");
        List parts = new ArrayList();
        for (int i = 0; i < names.length; ++i) {
            if (names[i].length() == 0) {
                continue;
            }
            parts.add(names[i]);
        }
        
        if (parts.size() == 0) {
            return null;
        }
        return new XGroupPath(parts);
    }

    /*
     * Returns the <code>VisualizationContext</code> that corresponds to a field.
     *
     * @param field the field for which we want to find the data
     * context.
     * @param dataContexts the list of candidate data contexts.
     * @return returns the first <code>VisualizationContext</code> corresponding
     * to the field. Returns <code>null</code> if no match is found.
     */
    static private VisualizationContext findContext(IField field,
                                           Collection<VisualizationContext> dataContexts) {
        // Matches a context by comparing its field name with the condition field's formula form;
        // the first match wins.
        String formula = field.getFormulaForm();
        Iterator it = dataContexts.iterator();
        while (it.hasNext()) {
            VisualizationContext context = (VisualizationContext) it.next();
            if (formula.equals(context.getFieldName())) {
                return context;
            }
        }
        return null;
    }
}
