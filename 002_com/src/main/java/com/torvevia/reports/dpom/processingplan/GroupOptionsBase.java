/*
 * Builds the grouping condition value that each data row carries for a group and then orders,
 * prunes and, when the options ask for it, arranges sibling groups into a parent/child tree.
 * getGroupingConditionValue wraps the primary field value (plus a secondary value in
 * specified-order mode) together with an optional instance-ID/parent-ID pair, and every comparator
 * and search below reads those same wrappers. doSiblingGroupSetProcessing takes either a flat path
 * (sort, then Top N or top percentage) or a hierarchical one. The hierarchical path wraps groups
 * in HierarchyNode trees linked by binary search, sums chosen summaries from leaves to roots,
 * sorts or prunes each sibling set, and rewrites the caller's list in depth-first order.
 * HierarchyInfo objects attached to the groups hold the level, child, descendant and row counts.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.IHierarchyValueStore;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.GroupingType;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupInstance;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.IGroupingConditionValue;
import com.torvevia.reports.dpom.IGroupingConditionValueProvider;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.IHierarchyProvider;
import com.torvevia.reports.dpom.ISort;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Option accessors such as getGroupingType, getDirection, getTopNInfo and the condition field
 * getters are not defined in this class; subclasses supply them, and every method here reads them
 * on each call rather than caching them, except the grouping value comparator.
 */
public abstract class GroupOptionsBase implements IGroupOptions {

    /**
     * The kind of value returned must match what the comparators and
     * compatibleGroupingConditionValueTypes cast to under the same options: a
     * PrimarySecondaryGroupingConditionValue in specified-order mode with separable unspecified
     * values, otherwise a SingleGroupingConditionValue. Hierarchy values stay null for
     * non-hierarchical grouping, so getInstanceIDValue and getParentIDValue later return null for
     * such groups.
     */
    public IGroupingConditionValue getGroupingConditionValue(IRow row, IHierarchyProvider hierProvider) {

        CrystalValue hierarchyValue = null;

        CrystalValue primaryValue = row.getValue(getPrimaryConditionField());
        PrimarySecondaryGroupingConditionValue hierValues = null;

        if (getGroupingType() == GroupingType.serverHierarchy) {
            // Without a hierarchy value store for the condition field the row gets no hierarchy
            // pair, so its group cannot be linked to a parent by ID.
            IHierarchyValueStore hvs = hierProvider.getHierarchyValueStore(getConditionField().getName());
            if (hvs != null) {
                hierarchyValue = row.getValue(getConditionField());
                CrystalValue parentIDValue;
                // In server hierarchy mode the parent ID comes from the store, looked up by the
                // row's own condition value, not from a field of the row.
                parentIDValue = hvs.getParentIDValue(hierarchyValue);

                hierValues = new PrimarySecondaryGroupingConditionValue(hierarchyValue, parentIDValue);
            }
        } else if (getGroupingType() == GroupingType.parentFieldHierarchy) {
            hierValues = new PrimarySecondaryGroupingConditionValue(row.getValue(getInstanceIDField()), row
                .getValue(getParentIDField()));
        }

        if (getDirection() == SortDirection.specifiedOrder && canSeparateUnspecifiedValues()) {
            CrystalValue secondaryValue = null;

            // In this mode the primary field holds a numeric order, and the cast on the next line
            // relies on that.
            CrystalAssert.ASSERT(primaryValue.getValueType().isNumber());

            int order = ((NumericValue)primaryValue).getInt();

            // The secondary field is read only for rows whose order equals separateValues; all
            // other rows get a null secondary, so they tie on it and are ordered by the primary
            // value alone.
            if (order == UnspecifiedValuesType.separateValues.intValue()) {
                secondaryValue = row.getValue(getSecondaryConditionField());
            }
            PrimarySecondaryGroupingConditionValue gcv;

            gcv = new PrimarySecondaryGroupingConditionValue(primaryValue, secondaryValue);

            gcv.setHierarchyValues(hierValues);

            return gcv;
        }

        SingleGroupingConditionValue gcv;
        gcv = new SingleGroupingConditionValue(primaryValue);
        gcv.setHierarchyValues(hierValues);

        return gcv;

    }

    public Comparator<IGroupingConditionValueProvider> getGroupingConditionValueComparator(Comparator<String> stringComparator) {

        // Built once and kept in the field, so the stringComparator passed on later calls has no
        // effect on the returned comparator.
        if (groupingConditionValueComparator == null) {
            if (getDirection() == SortDirection.specifiedOrder && canSeparateUnspecifiedValues()) {
                // Specified order is never reversed; the order numbers themselves fix the
                // sequence.
                boolean swapDirection = false;
                groupingConditionValueComparator = new GroupingValueComparatorPrimarySecondary(new ConditionCrystalValueComparator(
                    stringComparator,
                    getGroupCondition()),
                    swapDirection);
            } else {
                // Only descending order reverses the comparison; every other direction keeps it
                // ascending.
                boolean swapDirection = getDirection() == SortDirection.descendingOrder;
                groupingConditionValueComparator = new GroupingValueComparatorSingle(new ConditionCrystalValueComparator(
                    stringComparator,
                    getGroupCondition()),
                    swapDirection);
            }
        }

        return groupingConditionValueComparator;
    }

    /**
     * Two values are compatible when gcv2's class can be assigned to gcv1's class and both their
     * primary and their secondary values have the same value type. Example: two single values
     * holding numbers give true, a number against a string gives false, and a null primary matches
     * only another null primary.
     */
    public boolean compatibleGroupingConditionValueTypes(IGroupingConditionValue gcv1, IGroupingConditionValue gcv2) {
        // Because a PrimarySecondaryGroupingConditionValue is a SingleGroupingConditionValue, a
        // pair in gcv2 passes this test against a single value in gcv1, but not the other way
        // round.
        if (!gcv1.getClass().isAssignableFrom(gcv2.getClass())) {
            return false;
        }

        CrystalValue sv1, sv2, ov1, ov2;
        // The casts assume both values were built by getGroupingConditionValue under the current
        // options, which pick the same branch.
        if (getDirection() == SortDirection.specifiedOrder && canSeparateUnspecifiedValues()) {
            sv1 = ((PrimarySecondaryGroupingConditionValue)gcv1).getPrimaryValue();
            sv2 = ((PrimarySecondaryGroupingConditionValue)gcv2).getPrimaryValue();
            ov1 = ((PrimarySecondaryGroupingConditionValue)gcv1).getSecondaryValue();
            ov2 = ((PrimarySecondaryGroupingConditionValue)gcv2).getSecondaryValue();
        } else {
            sv1 = ((SingleGroupingConditionValue)gcv1).getPrimaryValue();
            sv2 = ((SingleGroupingConditionValue)gcv2).getPrimaryValue();
            ov1 = ov2 = null;
        }

        // A null value yields a null type, so two nulls count as the same type.
        ValueType vt1 = sv1 != null ? sv1.getValueType() : null, vt2 = sv2 != null ? sv2.getValueType() : null;

        if (vt1 != vt2) {
            return false;
        }

        vt1 = ov1 != null ? ov1.getValueType() : null;
        vt2 = ov2 != null ? ov2.getValueType() : null;

        return vt1 == vt2;
    }

    /**
     * Sorts and applies Top N to a set of sibling groups. In the recursive
     * (hierarchical) case the summaries of child nodes are merged into their
     * parents first.
     */
    public void doSiblingGroupSetProcessing(List<IGroupInstance> groups, List<ISort> sorts, Comparator<String> stringComparator, IHierarchyProvider hierProvider) throws CrystalException {

        boolean doHierarchy = isGroupedHierarchically();
        if (doHierarchy && getGroupingType() == GroupingType.parentFieldHierarchy && getParentIDField() == null) {
            doHierarchy = false; // special case for normally grouped groups
                                 // which
                                 // have recursive processing options even
                                 // though they aren't truly recursive.
        }
        // The hierarchical path replaces the contents of groups; the flat path reorders and trims
        // it in place.
        if (doHierarchy) {
            doHierarchicalSiblingGroupSetProcessing(groups, sorts, stringComparator, hierProvider);
        } else {
            doNonHierarchicalSiblingGroupSetProcessing(groups, sorts, stringComparator);
        }

    }

    private void doNonHierarchicalSiblingGroupSetProcessing(List<IGroupInstance> groups, List<ISort> sorts, Comparator<String> stringComparator) throws CrystalException {
        // With no sorts the group order is left untouched and Top N is skipped even when
        // configured, because Top N counts from the front of a sorted list.
        if (sorts.size() > 0) {
            sortGroups(groups, sorts, stringComparator);
            // A positive group count or a positive percentage switches Top N on; calcNGroupsToKeep
            // gives the percentage precedence when both are set.
            if (getTopNInfo().getNIndividualGroups() > 0 || getTopNInfo().getTopPercentageValue() > 0) {
                doTopN(groups, sorts);
            }
        }
    }

    private void doHierarchicalSiblingGroupSetProcessing(List<IGroupInstance> groups, List<ISort> sorts, Comparator<String> stringComparator, IHierarchyProvider hierProvider) throws CrystalException {
        // Each group gets a fresh HierarchyInfo here, and the returned roots own every node
        // through their children lists.
        List hierarchyRoots = buildInstanceIDParentIDHierarchy(groups, stringComparator, hierProvider);

        // Summaries are summed up the tree before any sorting, so sibling sets are sorted on the
        // summed values.
        for (Iterator iter = hierarchyRoots.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            updateHierarchicalSummaries(node);
        }

        int level = 0;
        boolean updateHierarchyInfo = false;

        // doHierarchyTopN sorts each sibling set itself before pruning, so only the else branch
        // needs the separate sort pass.
        if (sorts.size() > 0 && (getTopNInfo().getNIndividualGroups() > 0 || getTopNInfo().getTopPercentageValue() > 0)) {
            updateHierarchyInfo = true;
            doHierarchyTopN(hierarchyRoots, sorts, stringComparator);
        } else {
            // Maps each parent node (null for the root level) to its list of children; the lists
            // are the nodes' own children lists, so sorting them in place reorders the trees.
            Map nodeGroupSets = new LinkedHashMap();
            List roots = hierarchyRoots;
            nodeGroupSets.put(null, roots);
            for (Iterator it = roots.iterator(); it.hasNext();) {
                HierarchyNode node = (HierarchyNode)it.next();
                buildListOfGroupSets(node, nodeGroupSets);
            }
            for (Iterator iter = nodeGroupSets.values().iterator(); iter.hasNext();) {
                List children = (List)iter.next();
                // With an empty sort list this restores the input order inside each sibling set,
                // which linking had changed by sorting on parent ID.
                sortGroups(children, sorts, stringComparator);
            }
        }

        // The caller's list is refilled with the wrapped groups, not the nodes, in depth-first
        // order with each parent ahead of its children; after Top N it holds merged groups in
        // place of the ones they replaced.
        groups.clear();

        int iRoot = 0;
        int index = 0;
        for (Iterator iter = hierarchyRoots.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            index = addToList(node, groups, index);

            // Counts are recomputed only after Top N, because removals and merges changed the
            // trees; plain sorting leaves the counts from linking valid.
            if (updateHierarchyInfo) {
                setupHierarchyInfo(node, level);
            }

            ++iRoot;
        }
    }

    /**
     * A non-empty sort list compares summary values field by field; an empty one falls back to the
     * original input order of hierarchy nodes.
     */
    private void sortGroups(List<? extends IGroupInstance> groups, List<ISort> sorts, Comparator<String> stringComparator) {
        Comparator groupSortComparator;
        if (sorts.size() > 0) {
            groupSortComparator = new GroupSortComparator(sorts, stringComparator);
        } else {
            groupSortComparator = new HierarchyNodeOriginalOrderComparator();
        }
        // Collections.sort is stable, so groups that compare equal keep their previous relative
        // order.
        Collections.sort(groups, groupSortComparator);
    }

    /**
     * Inserts the node's group at index and then its subtree, returning the next free index.
     * Example: root A with children B and C, where B has child D, yields A, B, D, C.
     */
    private int addToList(HierarchyNode node, List<IGroupInstance> groups, int index) {
        groups.add(index++, node.group);
        for (Iterator iter = node.children.iterator(); iter.hasNext();) {
            HierarchyNode child = (HierarchyNode)iter.next();
            index = addToList(child, groups, index);
        }
        return index;
    }

    /**
     * Post-order recursion: every child has already absorbed its own descendants before it is
     * merged into this node, so one pass handles any depth.
     */
    private void updateHierarchicalSummaries(HierarchyNode node, Collection<IAdvancedSummaryField> sumFields) throws CrystalException {

        for (Iterator iter = node.children.iterator(); iter.hasNext();) {
            HierarchyNode child = (HierarchyNode)iter.next();
            updateHierarchicalSummaries(child, sumFields);
        }
        // now merge the summaries - note we do this by updating the parent
        // nodes from the leaves toward the root as that automatically will
        // compute the summaries correctly regardless of the number of levels of
        // recursion in the hierarchy.
        for (Iterator iter = node.children.iterator(); iter.hasNext();) {
            HierarchyNode child = (HierarchyNode)iter.next();
            node.group.mergeSummaries(child.group, sumFields);
        }
    }

    /**
     * The sum-across-hierarchy fields are taken from the root's summary fields, and that one set
     * is then merged at every level of the root's tree.
     */
    private void updateHierarchicalSummaries(HierarchyNode node) throws CrystalException {
        Iterator fieldsIter = node.getSummaryFields();
        HashSet sumFields = new HashSet();
        while (fieldsIter.hasNext()) {
            IAdvancedSummaryField field = (IAdvancedSummaryField)fieldsIter.next();
            if (field.getHierarchicalSummaryType() == HierarchicalSummaryType.sumAcrossHierarchy) {
                sumFields.add(field);
            }
        }
        updateHierarchicalSummaries(node, sumFields);
    }

    /**
     * Expects groups already sorted. Example: five groups with k of 2 and others kept: the group
     * at index 2 absorbs those at 3 and 4, giving g0, g1, others; with others discarded the result
     * is g0, g1.
     */
    private void doTopN(List<IGroupInstance> groups, List<ISort> sorts) throws CrystalException {
        int k = calcNGroupsToKeep(groups, sorts);

        int n = groups.size();
        if (k < n) {
            IGroupInstance othersGroup = null;
            if (!getTopNInfo().getDiscardOtherGroups()) {
                // create the OTHERS group
                othersGroup = groups.get(k);
                if (k == n - 1) {
                    // A single leftover group still goes through mergeWithGroup, so the others
                    // slot always holds a group returned by a merge call.
                    othersGroup = othersGroup.mergeWithGroup(null);
                } else {
                    for (int i = k + 1; i < groups.size(); i++) {
                        othersGroup = othersGroup.mergeWithGroup(groups.get(i));
                    }
                }
            }
            if (othersGroup != null) {
                groups.set(k, othersGroup);
                ++k;
            }
            // Drops everything past the kept groups and the others group from the tail.
            while (groups.size() > k) {
                groups.remove(groups.size() - 1);
            }
        }
    }

    /**
     * Returns how many leading groups to keep. Percentage example: sort values 50, 30, 20 and
     * target 60: after the first group the running share is 50 percent, after the second 80
     * percent, which reaches the target, so k is 2.
     */
    private int calcNGroupsToKeep(List<? extends IGroupInstance> groups, List<ISort> sorts) {
        int n = groups.size();

        // Percentage mode wins whenever a non-zero percentage is set, regardless of the individual
        // group count.
        boolean percentage = getTopNInfo().getTopPercentageValue() != 0;
        boolean keepWithTies = getTopNInfo().getWithTies();
        int nIndivGroups = getTopNInfo().getNIndividualGroups();

        int k;

        if (percentage) {
            // Both modes expect exactly one sort, on a numeric summary field.
            assert sorts.size() == 1;
            IAdvancedSummaryField sortField = ((IAdvancedSummaryField)sorts.get(0).getField());
            assert sortField.getBaseValueType().isNumeric();

            double doneSoFar = 0;
            double total = 0;
            double targetPct = getTopNInfo().getTopPercentageValue();

            // count up the total
            for (Iterator iter = groups.iterator(); iter.hasNext();) {
                IGroupInstance group = (IGroupInstance)iter.next();
                NumericValue val = (NumericValue)group.getValue(sortField);
                if (val != null) {
                    total += val.getDouble();
                }
            }

            // A zero total would make the share undefined, so all groups are kept; null values
            // count as nothing toward the total.
            if (total == 0) {
                return n;
            }

            NumericValue lastKeptValue = null;
            k = 0;
            for (Iterator iter = groups.iterator(); iter.hasNext();) {
                IGroupInstance group = (IGroupInstance)iter.next();
                NumericValue val = (NumericValue)group.getValue(sortField);
                if (val != null) {
                    doneSoFar += val.getDouble();
                }
                ++k;
                // If the target is never reached (for example a target above 100), the loop runs
                // to the end, k becomes n and nothing is cut.
                if (doneSoFar / total * 100 >= targetPct) {
                    lastKeptValue = val;
                    break;
                }
            }
            if (keepWithTies) {
                for (; k < n; ++k) {
                    IGroupInstance group = groups.get(k);
                    NumericValue val = (NumericValue)group.getValue(sortField);
                    // Two values tie when they are the same reference, including both null, or
                    // have equal double values; the first non-tie ends the extension.
                    if (!(val == lastKeptValue) && !(lastKeptValue != null && val != null && lastKeptValue.getDouble() == val.getDouble())) {
                        // didn't tie
                        break;
                    }
                }
            }
        } else if (nIndivGroups > 0) {
            assert sorts.size() == 1;
            IAdvancedSummaryField sortField = ((IAdvancedSummaryField)sorts.get(0).getField());
            // Asking for at least as many groups as exist keeps them all without a tie check.
            if (nIndivGroups >= n) {
                k = n;
            } else if (!keepWithTies) {
                k = nIndivGroups;
            } else {
                assert sortField.getBaseValueType().isNumeric();
                // The tie reference is the value of the last group inside the count. Example:
                // count 2 with values 9, 7, 7, 5 keeps three groups.
                NumericValue lastKeptValue = (NumericValue)(groups.get(nIndivGroups - 1)).getValue(sortField);
                for (k = nIndivGroups; k < n; ++k) {
                    IGroupInstance group = groups.get(k);
                    NumericValue val = (NumericValue)group.getValue(sortField);
                    if (!(val == lastKeptValue) && !(lastKeptValue != null && val != null && lastKeptValue.getDouble() == val.getDouble())) {
                        // didn't tie
                        break;
                    }
                }
            }
        } else {
            k = n;
        }
        return k;
    }

    /**
     * Applies Top N to one sibling set and then recurses into the children of every node still in
     * it, so each level of the tree is sorted and pruned on its own.
     */
    private void doHierarchyTopN(List<HierarchyNode> groups, List<ISort> sorts, Comparator<String> stringComparator) throws CrystalException {

        sortGroups(groups, sorts, stringComparator);

        int k = calcNGroupsToKeep(groups, sorts);

        int n = groups.size();
        if (k < n) {
            if (getTopNInfo().getDiscardOtherGroups()) {
                while (groups.size() > k) {
                    groups.remove(groups.size() - 1);
                }
            } else {
                // create the OTHERS group - note we have to do this differently
                // in the hierarchical case - by merging the excess node
                // (possibly with the nodes children) with the next node created
                HierarchyNode lastCombined = null;
                // Each pass merges the node now at index k with the previous merged node;
                // mergeWithGroup removes both from the list and appends the result. Example: a, b,
                // c, d, e with k of 2 becomes a, b, d, e, C, then a, b, e, DC, then a, b, EDC.
                int nCombine = n - k;
                for (int i = 0; i < nCombine; i++) {
                    lastCombined = groups.get(k).mergeWithGroup(lastCombined, groups);
                }
            }
        }

        // Merged nodes are included here, so the combined children they carry get their own Top N
        // pass.
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            if (node.children != null && node.children.size() > 0) {
                doHierarchyTopN(node.children, sorts, stringComparator);
            }
        }
    }

    /**
     * Collects each node that has children together with its children list, depth first; leaves
     * add no entry.
     */
    private void buildListOfGroupSets(HierarchyNode n, Map<IGroupInstance, List<HierarchyNode>> nodeGroupSets) {
        if (n.children != null && n.children.size() > 0) {
            nodeGroupSets.put(n, n.children);
            for (Iterator iter = n.children.iterator(); iter.hasNext();) {
                HierarchyNode child = (HierarchyNode)iter.next();
                buildListOfGroupSets(child, nodeGroupSets);
            }
        }
    }

    /**
     * The ID comparator is built from the parent ID field's type for parent-field hierarchies and
     * from the condition field's type otherwise.
     */
    private ConditionCrystalValueComparator createCrystalValueComparator(Comparator<String> stringComparator) {
        int conditionType;
        ValueType valType;

        if (getGroupingType() == GroupingType.parentFieldHierarchy) {
            valType = getParentIDField().getBaseValueType();
        } else {
            valType = getConditionField().getBaseValueType();
        }

        // pick the condition type used to compare hierarchy ID values of this
        // value type
        switch (valType.value()) {
        case 8:
            conditionType = 1;
            break;
        case 9:
            conditionType = 0;
            break;
        case 10:
            conditionType = 0;
            break;
        case 15:
            conditionType = 8;
            break;
        // Value types not listed fall back to condition type 0.
        default:
            conditionType = 0;
            break;
        }
        ConditionCrystalValueComparator crystalValueComparator = new ConditionCrystalValueComparator(stringComparator, conditionType);

        return crystalValueComparator;
    }

    /**
     * Sorting by parent ID makes all nodes sharing a parent contiguous, which the binary search
     * and range scan in createChildParentLinks depend on.
     */
    private void sortNodesByParentID(ConditionCrystalValueComparator crystalValueComparator, List<HierarchyNode> nodes) {

        Comparator comparator = new GroupingValueComparatorParentID(crystalValueComparator, false);
        Collections.sort(nodes, comparator);
    }

    /**
     * Nodes get their original index before any sorting, so that order can be restored later. The
     * order of steps matters: fresh infos start at level -1, only nodes reached from a root get a
     * real level, and that lets the later check find nodes caught in parent cycles.
     */
    private List<HierarchyNode> buildInstanceIDParentIDHierarchy(List<IGroupInstance> groups, Comparator<String> stringComparator, IHierarchyProvider hierProvider) {
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            IGroupInstance group = (IGroupInstance)iter.next();
            group.setHierarchyInfo(new HierarchyInfo());
        }

        List<HierarchyNode> allNodes = new ArrayList(groups.size());
        int originalOrderIndex = 0;
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            IGroupInstance group = (IGroupInstance)iter.next();
            allNodes.add(new HierarchyNode(group, originalOrderIndex++));
        }

        ConditionCrystalValueComparator crystalValueComparator = createCrystalValueComparator(stringComparator);

        // allNodes stays sorted by parent ID until bridgeMissingExternalNodes re-sorts it by
        // instance ID.
        sortNodesByParentID(crystalValueComparator, allNodes);

        for (Iterator iter = allNodes.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            // Links are first come: createChildParentLinks skips nodes that already have a parent,
            // so when two nodes share an instance ID the one processed first receives the
            // children.
            createChildParentLinks(node, allNodes, crystalValueComparator);
        }

        List roots = new ArrayList();
        for (Iterator iter = allNodes.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            if (node.parent == null) {
                roots.add(node);
                // Setting up from each root gives a level to every node reachable from it;
                // unreachable nodes keep -1.
                setupHierarchyInfo(node, 0);
            }
        }

        List realRoots = bridgeMissingExternalNodes(roots, allNodes, crystalValueComparator, hierProvider);

        // nodes that were never reached from a root still have level == -1
        // (their parent links form a cycle); they are detached and made roots.
        int rootNodeCt = realRoots.size();

        // Roots plus all their descendants equal the node count only when every node is reachable.
        // Example: six nodes, with one root holding three descendants, give four, so two nodes sit
        // in a cycle.
        for (Iterator iter = realRoots.iterator(); iter.hasNext();) {
            HierarchyNode node = (HierarchyNode)iter.next();
            IHierarchyInfo rHInfo = node.group.getHierarchyInfo();
            rootNodeCt += rHInfo.getNDescendants();
        }

        if (rootNodeCt != allNodes.size()) {
            // now we fix up false roots nodes
            for (Iterator iter = allNodes.iterator(); iter.hasNext();) {
                HierarchyNode node = (HierarchyNode)iter.next();
                // Detaching the first unreached node of a cycle and setting up its subtree also
                // gives levels to the rest of that cycle, so only one node per cycle becomes a
                // root.
                if (node.group.getHierarchyInfo().getLevel() < 0) {
                    // Every node without a parent was already made a root above, so any node still
                    // at level -1 must have one.
                    CrystalAssert.ASSERT(node.parent != null);
                    node.parent.children.remove(node);
                    node.parent = null;
                    setupHierarchyInfo(node, 0);
                    realRoots.add(node);
                }
            }
        }

        return realRoots;
    }

    /**
     * Attaches roots whose parent is not among the groups to the nearest ancestor that is,
     * following parent links held in the hierarchy value store. Without a provider, store or
     * entries the roots come back unchanged.
     */
    private List<HierarchyNode> bridgeMissingExternalNodes(List<HierarchyNode> currentRoots, List<HierarchyNode> allNodes, ConditionCrystalValueComparator crystalValueComparator, IHierarchyProvider hierProvider) {

        if (hierProvider == null) {
            return currentRoots;
        } // nothing that needs bridging => no one needs our help.

        // The re-sort by instance ID happens before the early exits below, so allNodes leaves this
        // method in instance-ID order whenever a provider is given.
        Collections.sort(allNodes, new GroupingValueComparatorInstanceID(crystalValueComparator, false));

        List newRoots = new ArrayList();

        boolean changesMade = false;

        {
            // this block is where we bridge an external hierarchy store.

            IHierarchyValueStore hvs = hierProvider.getHierarchyValueStore(getConditionField().getName());
            if (hvs == null) {
                // nothing needs to be done => quick exit
                return currentRoots;
            }

            if (hvs.getNEntries() == 0) {
                // Nothing to do here, so again, quick exit.
                return currentRoots;
            }

            for (Iterator iter = currentRoots.iterator(); iter.hasNext();) {
                HierarchyNode nextRoot = (HierarchyNode)iter.next();
                if (nextRoot.parent == null && getParentIDValue(nextRoot.getGroupingConditionValue()) != null) {
                    // this is a node which belongs under some external hier
                    // root. We search up the tree via
                    // getParentIDValue()
                    // until we find an ancestor among the nodes and attach
                    // the current node to it.

                    boolean found = false;

                    // A root has no parent, so during linking no node's instance ID matched its
                    // parent ID; the search therefore begins at the next ancestor up.
                    CrystalValue instID = getParentIDValue(nextRoot.getGroupingConditionValue());
                    do {
                        instID = hvs.getParentIDValue(instID);

                        HierarchyNode foundNode;
                        // findGroup needs allNodes sorted by instance ID, which the re-sort above
                        // provides.
                        int iFound = findGroup(instID, allNodes, crystalValueComparator, new InstanceIDExtractor());

                        if (iFound >= 0) {
                            foundNode = allNodes.get(iFound);
                            foundNode.children.add(nextRoot);
                            nextRoot.parent = foundNode;
                            found = true;
                            changesMade = true;
                            break;
                        }
                    } while (instID != null);

                    if (!found) {
                        newRoots.add(nextRoot);
                    }
                } else {
                    newRoots.add(nextRoot);
                }
            }

            // Levels and counts are recomputed from each remaining root only when something was
            // attached, since attached subtrees now sit deeper and their new ancestors gain
            // descendants and rows.
            if (changesMade) {
                for (Iterator iter = newRoots.iterator(); iter.hasNext();) {
                    HierarchyNode nextRoot = (HierarchyNode)iter.next();
                    if (nextRoot.parent == null) {
                        setupHierarchyInfo(nextRoot, 0);
                    }
                }
            }
        }

        // Returns a new list; roots that were attached are left out of it.
        return newRoots;

    }

    /**
     * Post-order: children are set up first so their descendant and row totals can be added here.
     * Example: a node with 4 records and two leaf children with 2 and 3 records gets 2 children, 2
     * descendants and 9 rows.
     */
    private void setupHierarchyInfo(HierarchyNode node, int level) {
        HierarchyInfo hInfo;

        // first level is 0;
        for (Iterator iter = node.children.iterator(); iter.hasNext();) {
            HierarchyNode child = (HierarchyNode)iter.next();
            setupHierarchyInfo(child, level + 1);
        }

        hInfo = (HierarchyInfo)node.group.getHierarchyInfo();
        hInfo.setLevel(level);
        hInfo.setNChildren(node.children.size());
        int descendants = node.children.size();
        int nRows = node.group.getNRecords();
        for (Iterator iter = node.children.iterator(); iter.hasNext();) {
            HierarchyNode child = (HierarchyNode)iter.next();
            IHierarchyInfo childHInfo = child.group.getHierarchyInfo();
            descendants += childHInfo.getNDescendants();
            nRows += childHInfo.getNRows();
        }
        hInfo.setNDescendants(descendants);
        hInfo.setNRows(nRows);
    }

    /**
     * Binary search over allNodes, which must be sorted with the same comparator on the value the
     * extractor reads. It returns the index of some match, not necessarily the first, or -1 when
     * there is none.
     */
    private int findGroup(CrystalValue instID, List<HierarchyNode> allNodes, ConditionCrystalValueComparator comparator, ValueExtractor extractor) {

        boolean matchFound = false;

        int iFound = -1;

        int n = allNodes.size();

        // Standard binary search implementation.

        int x = 0, y = n - 1;
        while (x <= y) {
            int m = (x + y) / 2;

            IGroupingConditionValue gcv = allNodes.get(m).getGroupingConditionValue();
            int compareResult = comparator.compare(instID, extractor.getValue(gcv));

            if (compareResult == 0) {
                matchFound = true;
                iFound = x = m;
                break;
            }

            // A negative result means the sought ID sorts before the middle node, so the upper
            // half is dropped.
            if (compareResult < 0) {
                y = m - 1;
                continue;
            }

            x = m + 1;
        }

        if (!matchFound) {
            return -1;
        }

        return iFound;
    }

    /**
     * Makes prevNode the parent of every node whose parent ID equals prevNode's instance ID;
     * allNodes must be sorted by parent ID. The binary search lands somewhere in the run of
     * matches, and the two scans widen it to the whole run.
     */
    private void createChildParentLinks(HierarchyNode prevNode, List<HierarchyNode> allNodes, ConditionCrystalValueComparator crystalValueComparator) {
        int iFirst, iLast;

        CrystalValue instID = getInstanceIDValue(prevNode.getGroupingConditionValue());

        int iFound = findGroup(instID, allNodes, crystalValueComparator, new ParentIDExtractor());

        if (iFound < 0) {
            return;
        } // no node has this one as its parent

        // else set the node to child relationship; might be done for multiple
        // rows.

        iFirst = iFound;

        while (iFirst > 0) {
            HierarchyNode n;

            n = allNodes.get(iFirst - 1);

            PrimarySecondaryGroupingConditionValue hv;
            // Reads the neighbour's parent ID straight from its hierarchy pair, the same value
            // ParentIDExtractor returns.
            hv = (PrimarySecondaryGroupingConditionValue)((SingleGroupingConditionValue)n.getGroupingConditionValue()).getHierarchyValues();
            if (crystalValueComparator.compare(instID, hv.getSecondaryValue()) == 0) {
                --iFirst;
                continue;
            } else {
                break;
            }
        }

        iLast = iFound;

        while (iLast < allNodes.size() - 1) {
            HierarchyNode n;

            n = allNodes.get(iLast + 1);

            PrimarySecondaryGroupingConditionValue hv;
            hv = (PrimarySecondaryGroupingConditionValue)((SingleGroupingConditionValue)n.getGroupingConditionValue()).getHierarchyValues();
            if (crystalValueComparator.compare(instID, hv.getSecondaryValue()) == 0) {
                ++iLast;
                continue;
            } else {
                break;
            }
        }

        // Example: parent IDs 1, 3, 3, 3, 5 and instance ID 3: the search hits index 2, the scans
        // widen the run to indexes 1 to 3, and those three nodes become children unless they
        // already have a parent.
        for (int i = iFirst; i <= iLast; ++i) {
            HierarchyNode n;
            n = allNodes.get(i);
            if (n.parent == null) {
                n.parent = prevNode;
                prevNode.children.add(n);
            }
        }
    }

    /**
     * Compares groups by each sort's summary field in turn, and the first non-zero result decides;
     * a sort whose direction value is 1 has its result negated.
     */
    private static final class GroupSortComparator implements Comparator<IGroupInstance> {

        private final List<ISort> groupSorts;

        private final Comparator<String> stringComparator;

        GroupSortComparator(List<ISort> groupSorts, Comparator<String> stringComparator) {
            this.groupSorts = groupSorts;
            this.stringComparator = stringComparator;
        }

        public int compare(IGroupInstance group1, IGroupInstance group2) {

            for (Iterator iter = groupSorts.iterator(); iter.hasNext();) {
                ISort groupSort = (ISort)iter.next();
                IAdvancedSummaryField field = (IAdvancedSummaryField)groupSort.getField();
                CrystalValue c1 = group1.getValue(field);
                CrystalValue c2 = group2.getValue(field);

                int result = CrystalValue.compare(c1, c2, stringComparator);

                if (groupSort.getSortDirection().value() == 1) {
                    result *= -1;
                }
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }

    /**
     * Orders nulls first and hierarchy nodes by original index. When o1 is not a hierarchy node
     * the pair counts as equal, and the stable sort keeps its order. Indexes are never negative,
     * so the subtraction cannot overflow, and a node with Integer.MAX_VALUE sorts last.
     */
    private static final class HierarchyNodeOriginalOrderComparator implements Comparator<IGroupInstance> {
        public int compare(IGroupInstance o1, IGroupInstance o2) {
            int result;
            if (o1 == null) {
                if (o2 == null) {
                    result = 0;
                } else {
                    result = -1; // o1 null, o2 not null.
                }
            } else { // o1 non-null.
                if (o2 == null) {
                    result = 1; // o1 non null, o2 null.
                } else {
                    if (!(o1 instanceof HierarchyNode)) {
                        result = 0;
                    } else {
                        result = ((HierarchyNode)o1).originalOrderIndex - (((HierarchyNode)o2).originalOrderIndex);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Holds the primary grouping value and, for hierarchical grouping, a pair whose primary is the
     * instance ID and whose secondary is the parent ID. It returns itself as the provider, so
     * comparators can be applied to the values directly.
     */
    private static class SingleGroupingConditionValue implements IGroupingConditionValue {

        private final CrystalValue primaryValue;

        protected CrystalValue getPrimaryValue() {
            return primaryValue;
        }

        private SingleGroupingConditionValue(CrystalValue primaryValue) {
            this.primaryValue = primaryValue;
        }

        public IGroupingConditionValue getGroupingConditionValue() {
            return this;
        }

        /**
         * Set after construction; stays null when the grouping is not hierarchical or no hierarchy
         * store was found.
         */
        void setHierarchyValues(PrimarySecondaryGroupingConditionValue primarySecondaryGroupingConditionValue) {
            hierarchyValues = primarySecondaryGroupingConditionValue;
        }

        protected IGroupingConditionValue getHierarchyValues() {
            return hierarchyValues;
        }

        private IGroupingConditionValue hierarchyValues;

        public String toString() {
            return getPrimaryValue().toString() + " <" + hierarchyValues + ">";
        }
    }

    /**
     * Serves two roles: the specified-order key (order number plus secondary field value) and the
     * hierarchy pair (instance ID plus parent ID).
     */
    private static final class PrimarySecondaryGroupingConditionValue extends SingleGroupingConditionValue {

        private final CrystalValue secondaryValue;

        protected CrystalValue getSecondaryValue() {
            return secondaryValue;
        }

        private PrimarySecondaryGroupingConditionValue(CrystalValue primaryValue, CrystalValue secondaryValue) {
            super(primaryValue);
            this.secondaryValue = secondaryValue;
        }

        public String toString() {
            return getPrimaryValue().toString() + ", " + getSecondaryValue() + " <" + getHierarchyValues() + ">";
        }
    }

    /**
     * Shared state for the grouping value comparators: the value comparator they delegate to and a
     * flag that negates their results.
     */
    private static abstract class GroupingValueComparatorBase implements Comparator<IGroupingConditionValueProvider> {

        final ConditionCrystalValueComparator crystalValueComparator;
        final boolean swapDirection;

        GroupingValueComparatorBase(ConditionCrystalValueComparator crystalValueComparator, boolean swapDirection) {
            this.crystalValueComparator = crystalValueComparator;
            this.swapDirection = swapDirection;
        }

    }

    private static final class GroupingValueComparatorSingle extends GroupingValueComparatorBase {

        GroupingValueComparatorSingle(ConditionCrystalValueComparator crystalValueComparator, boolean swapDirection) {
            super(crystalValueComparator, swapDirection);
        }

        /**
         * Orders by primary value only, negated when swapDirection is set.
         */
        public int compare(IGroupingConditionValueProvider o1, IGroupingConditionValueProvider o2) {

            CrystalValue sv1 = ((SingleGroupingConditionValue)o1.getGroupingConditionValue()).getPrimaryValue();
            CrystalValue sv2 = ((SingleGroupingConditionValue)o2.getGroupingConditionValue()).getPrimaryValue();

            CrystalValue oc1 = null;
            CrystalValue oc2 = null;

            int result = crystalValueComparator.compare(sv1, sv2);
            if (result == 0) {
                result = crystalValueComparator.compare(oc1, oc2);
            }

            if (swapDirection) {
                // reverse the order of the comparison
                result *= -1;
            }
            return result;
        }

    }

    private static final class GroupingValueComparatorPrimarySecondary extends GroupingValueComparatorBase {

        GroupingValueComparatorPrimarySecondary(ConditionCrystalValueComparator crystalValueComparator, boolean swapDirection) {
            super(crystalValueComparator, swapDirection);
        }

        /**
         * Orders by primary value, and by secondary value when the primaries are equal. Example:
         * two values with order 1 and secondaries b and a are decided by the secondaries.
         */
        public int compare(IGroupingConditionValueProvider o1, IGroupingConditionValueProvider o2) {
            CrystalValue sv1 = ((PrimarySecondaryGroupingConditionValue)o1.getGroupingConditionValue()).getPrimaryValue();
            CrystalValue sv2 = ((PrimarySecondaryGroupingConditionValue)o2.getGroupingConditionValue()).getPrimaryValue();
            CrystalValue oc1 = ((PrimarySecondaryGroupingConditionValue)o1.getGroupingConditionValue()).getSecondaryValue();
            CrystalValue oc2 = ((PrimarySecondaryGroupingConditionValue)o2.getGroupingConditionValue()).getSecondaryValue();

            int result = crystalValueComparator.compare(sv1, sv2);
            if (result == 0) {
                result = crystalValueComparator.compare(oc1, oc2);
            }
            if (swapDirection) {
                // reverse the order of the comparison
                result *= -1;
            }
            return result;
        }
    }

    /**
     * Orders by parent ID; groups without hierarchy values give null IDs and are compared as such.
     */
    private static final class GroupingValueComparatorParentID extends GroupingValueComparatorBase {

        GroupingValueComparatorParentID(ConditionCrystalValueComparator crystalValueComparator, boolean swapDirection) {
            super(crystalValueComparator, swapDirection);
        }

        public int compare(IGroupingConditionValueProvider o1, IGroupingConditionValueProvider o2) {
            CrystalValue c1 = GroupOptionsBase.getParentIDValue(o1.getGroupingConditionValue());
            CrystalValue c2 = GroupOptionsBase.getParentIDValue(o2.getGroupingConditionValue());

            int result = crystalValueComparator.compare(c1, c2);
            if (swapDirection) {
                // reverse the order of the comparison
                result *= -1;
            }
            return result;
        }

    }

    /**
     * Orders by instance ID, the order findGroup needs when searching with InstanceIDExtractor.
     */
    private static final class GroupingValueComparatorInstanceID extends GroupingValueComparatorBase {

        GroupingValueComparatorInstanceID(ConditionCrystalValueComparator crystalValueComparator, boolean swapDirection) {
            super(crystalValueComparator, swapDirection);
        }

        public int compare(IGroupingConditionValueProvider o1, IGroupingConditionValueProvider o2) {
            CrystalValue c1 = GroupOptionsBase.getInstanceIDValue(o1.getGroupingConditionValue());
            CrystalValue c2 = GroupOptionsBase.getInstanceIDValue(o2.getGroupingConditionValue());

            int result = crystalValueComparator.compare(c1, c2);
            if (swapDirection) {
                // reverse the order of the comparison
                result *= -1;
            }
            return result;
        }

    }

    /**
     * Static so the comparators and extractors can call it; it returns null when the value carries
     * no hierarchy pair, and the cast assumes gcv came from getGroupingConditionValue.
     */
    private static final CrystalValue getInstanceIDValue(IGroupingConditionValue gcv) {
        PrimarySecondaryGroupingConditionValue psgcv = (PrimarySecondaryGroupingConditionValue)((SingleGroupingConditionValue)gcv).getHierarchyValues();
        if (psgcv != null) {
            return psgcv.getPrimaryValue();
        }

        return null;
    }

    private static final CrystalValue getParentIDValue(IGroupingConditionValue gcv) {
        PrimarySecondaryGroupingConditionValue psgcv = (PrimarySecondaryGroupingConditionValue)((SingleGroupingConditionValue)gcv).getHierarchyValues();
        if (psgcv != null) {
            return psgcv.getSecondaryValue();
        }

        return null;
    }

    /**
     * Lets one binary search in findGroup match on either the instance ID or the parent ID.
     */
    private static interface ValueExtractor {
        CrystalValue getValue(IGroupingConditionValue o1);
    }

    private static final class ParentIDExtractor implements ValueExtractor {

        public CrystalValue getValue(IGroupingConditionValue gcv) {
            return GroupOptionsBase.getParentIDValue(gcv);
        }
    }

    private static final class InstanceIDExtractor implements ValueExtractor {

        public CrystalValue getValue(IGroupingConditionValue gcv) {
            return GroupOptionsBase.getInstanceIDValue(gcv);
        }
    }

    // Wraps a group instance and links it into the hierarchy via its parent
    // and children.
    private static final class HierarchyNode implements IGroupInstance {

        /**
         * Delegates to the wrapped group, so the ID comparators and findGroup see the group's own
         * values.
         */
        public IGroupingConditionValue getGroupingConditionValue() {
            return group.getGroupingConditionValue();
        }

        IGroupInstance group;
        HierarchyNode parent;
        /**
         * This list is a sibling set in its own right: it is sorted, trimmed and appended to in
         * place during the hierarchical processing.
         */
        private List<HierarchyNode> children = new ArrayList();

        HierarchyNode(IGroupInstance group, int originalOrderIndex) {
            // default-accessible
            this.group = group;
            this.originalOrderIndex = originalOrderIndex;
        }

        public void setHierarchyInfo(IHierarchyInfo hierInfo) {
            group.setHierarchyInfo(hierInfo);
        }

        public IHierarchyInfo getHierarchyInfo() {
            return group.getHierarchyInfo();
        }

        public int getNRecords() {
            return group.getNRecords();
        }

        public CrystalValue getValue(IField field) {
            return group.getValue(field);
        }

        public void mergeSummaries(IGroupInstance otherGroupInstance, Collection<IAdvancedSummaryField> fields) throws CrystalException {
            group.mergeSummaries(otherGroupInstance, fields);
        }

        public Iterator<IAdvancedSummaryField> getSummaryFields() {
            return group.getSummaryFields();
        }

        /**
         * Ignores null and nodes that are not children; otherwise it lowers this group's child
         * count by one and its descendant count by the child's descendants plus one.
         */
        private void removeChild(HierarchyNode node) {
            if (node == null) {
                return;
            }
            if (children.remove(node)) {
                node.parent = null;
                HierarchyInfo hInfo;
                hInfo = (HierarchyInfo)group.getHierarchyInfo();
                hInfo.setNChildren(hInfo.getNChildren() - 1);
                hInfo.setNDescendants(hInfo.getNDescendants() - (node.group.getHierarchyInfo().getNDescendants() + 1));
            }
        }

        /**
         * Example: adding a child that has 2 descendants and 10 rows raises the child count by 1,
         * the descendant count by 3 and the row count by 10.
         */
        private void addChild(HierarchyNode node) {
            if (node == null) {
                return;
            }
            children.add(node);
            node.parent = this;
            HierarchyInfo hInfo;
            hInfo = (HierarchyInfo)group.getHierarchyInfo();
            hInfo.setNChildren(hInfo.getNChildren() + 1);
            hInfo.setNDescendants(hInfo.getNDescendants() + node.group.getHierarchyInfo().getNDescendants() + 1);
            hInfo.setNRows(hInfo.getNRows() + node.group.getHierarchyInfo().getNRows());
        }

        /**
         * Adapter for the IGroupInstance signature; the other group must be null or a hierarchy
         * node.
         */
        public IGroupInstance mergeWithGroup(IGroupInstance otherGroupInstance) throws CrystalException {
            assert otherGroupInstance == null || otherGroupInstance instanceof HierarchyNode;

            return mergeWithGroup((HierarchyNode)otherGroupInstance, null);
        }

        /**
         * Detaches this node and the other from their parent or, at the root level, from groups;
         * merges the wrapped groups; and attaches a new node at the end of the same sibling list.
         * The merged node keeps this node's level, adds up both row counts, takes the children of
         * both, and is returned so callers can chain merges.
         */
        public HierarchyNode mergeWithGroup(HierarchyNode otherGroupInstance, List<HierarchyNode> groups) throws CrystalException {

            assert groups != null;

            HierarchyNode oldParent = parent;

            // Read before merging, because the merged group receives a new HierarchyInfo below.
            IHierarchyInfo hInfo = group.getHierarchyInfo();

            if (oldParent != null) {
                oldParent.removeChild(this);
                oldParent.removeChild(otherGroupInstance);
            } else {
                groups.remove(this);
                groups.remove(otherGroupInstance);
            }

            IGroupInstance mergedGroup;

            {
                // With no other node the group merges with null, which lets a lone excess node
                // become the others group.
                mergedGroup = otherGroupInstance == null ? group.mergeWithGroup((IGroupInstance)null) : group.mergeWithGroup(otherGroupInstance.group);
            }

            HierarchyInfo mergedHInfo = new HierarchyInfo();
            mergedGroup.setHierarchyInfo(mergedHInfo);

            mergedHInfo.setLevel(hInfo.getLevel());

            // the counts are built up as the children are added below
            mergedHInfo.setNChildren(0);
            mergedHInfo.setNDescendants(0);

            mergedHInfo.setNRows(hInfo.getNRows());
            if (otherGroupInstance != null) {
                mergedHInfo.setNRows(mergedHInfo.getNRows() + otherGroupInstance.group.getHierarchyInfo().getNRows());
            }

            // merged node created via merge function of node (not of group)
            HierarchyNode mergedNode = new HierarchyNode(mergedGroup, originalOrderIndex);

            for (Iterator iter = children.iterator(); iter.hasNext();) {
                HierarchyNode child = (HierarchyNode)iter.next();
                // addChild points each child at the merged node; the old nodes still list these
                // children but are no longer part of any tree.
                mergedNode.addChild(child);
            }
            if (otherGroupInstance != null) {
                for (Iterator iter = otherGroupInstance.children.iterator(); iter.hasNext();) {
                    HierarchyNode child = (HierarchyNode)iter.next();
                    mergedNode.addChild(child);
                }
            }

            if (oldParent != null) {
                oldParent.addChild(mergedNode);
            } else {
                groups.add(mergedNode);
            }
            return mergedNode;

        }

        int originalOrderIndex;

        /**
         * Wraps the group's others group in a node with the largest original index so an
         * original-order sort places it last; it points to the same parent but is not added to
         * that parent's children.
         */
        public IGroupInstance getOthersGroup() {
            IGroupInstance othersGroup = group.getOthersGroup();
            HierarchyNode node = new HierarchyNode(othersGroup, Integer.MAX_VALUE);
            node.parent = parent;
            return node;
        }

        public String toString() {
            return group.getGroupingConditionValue().toString();
        }
    }

    /**
     * Level starts at -1 and becomes a real level only when setupHierarchyInfo reaches the group,
     * which is how unreachable nodes are detected. The setters are private but the enclosing class
     * calls them.
     */
    private static final class HierarchyInfo implements IHierarchyInfo {

        private int nRows, nChildren, nDescendants;
        private int level = -1;

        HierarchyInfo() {
        }

        public int getNRows() {
            return nRows;
        }

        private void setNRows(int val) {
            nRows = val;
        }

        public int getNChildren() {
            return nChildren;
        }

        private void setNChildren(int val) {
            nChildren = val;
        }

        public int getNDescendants() {
            return nDescendants;
        }

        private void setNDescendants(int val) {
            nDescendants = val;
        }

        public int getLevel() {
            return level;
        }

        private void setLevel(int val) {
            level = val;
        }
    }

    /**
     * Lazily built by getGroupingConditionValueComparator and kept for the life of these options.
     */
    private Comparator<IGroupingConditionValueProvider> groupingConditionValueComparator;
}
