/*
 * Carries changes between dependent summary instances across the levels of a subtotaller tree.
 * Push-method dependants sit at upper levels and are fed by one source, while pull-method
 * dependants sit at the same or deeper levels. The upward and downward walks locate concrete
 * instances through the SummaryManager and hand each pair to a DependencyVisitor, while
 * visitDependees walks the reverse way. onSummaryChanged invalidates sources, then updates pending
 * counts and values. Recalculation tags summaries with the recalcMarker identity token, so
 * enterRecalculationMode must come before propagateRecalculation and recalculate, and
 * exitRecalculationMode after them.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.ITotallerEventListener;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totaller90.TotallerEvent;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;

class SummaryDependencyPropagator
{
    /**
     * Callback invoked once per matched pair, with the dependee first and the dependant second
     * whichever direction the walk runs.
     */
    static interface DependencyVisitor
    {
        void visit(Summary source, Summary dependant, SummaryDependency relation) throws TotallerException;
    }

    /**
     * Resolves the concrete summary instance for a subtotaller and summary id; every walk below
     * goes through it.
     */
    final SummaryManager summaryManager;

    SummaryDependencyPropagator(SummaryManager summaryManager)
    {
        this.summaryManager = summaryManager;
    }

    /**
     * Visits push-method dependants only; each must sit strictly above the source and be fed by
     * this one source. Level numbers grow downward, so a source at level 3 with a dependant at
     * level 1 gives depth 2, and the dependant instance lives on the grandparent subtotaller.
     */
    private void propagateUpward(Summary source, final DependencyVisitor visitor) throws TotallerException
    {
        SummaryInfo summaryInfo = source.getInfo();
        final int dependencyCount = summaryInfo.getDependencyCount();
        if (dependencyCount > 0)
        {
            Subtotaller subtotaller = source.getSubtotaller();
            int dependeeLevel = subtotaller.getLevel();
            for (int i = 0; i < dependencyCount; ++i)
            {
                SummaryDependency dependency = summaryInfo.getDependency(i);
                final SummaryInfo dependantSummaryInfo = dependency.dependent;
                if (dependantSummaryInfo.getCalculationMethod().isPush())
                {
                    if (dependency.instanceRelation != SummaryDependency.InstanceRelation.UPPER_LEVEL)
                        throw new IllegalStateException("Programming error, incorrect instance relation!");
                    if (dependantSummaryInfo.getSourceCount() != 1)
                        throw new IllegalStateException("Programming error, incorrect dependency relation!");

                    int dependantLevel = dependantSummaryInfo.getLevel();
                    int depth = dependeeLevel - dependantLevel;
                    if (depth <= 0)
                        throw new IllegalStateException("Programming error, dependants can only be upper level!");
                    Subtotaller dependant = TotallerUtilities.getAncestor(subtotaller, depth);
                    visitor.visit(source, summaryManager.getSummary(dependant, dependantSummaryInfo.getSummaryId()), dependency);
                }
            }
        }
    }

    /**
     * Visits pull-method dependants at the same or a deeper level, which needs the source's
     * subtotaller group to be complete so that all its descendants are known.
     */
    private void propagateDownward(final Summary source, final DependencyVisitor visitor) throws TotallerException
    {
        SummaryInfo summaryInfo = source.getInfo();
        final int dependencyCount = summaryInfo.getDependencyCount();
        if (dependencyCount > 0)
        {
            Subtotaller subtotaller = source.getSubtotaller();
            if (!subtotaller.isComplete())
                throw new IllegalStateException(
                    "Programming error, the subtotaller group must be complete at this point!");

            int dependeeLevel = subtotaller.getLevel();
            for (int i = 0; i < dependencyCount; ++i)
            {
                final SummaryDependency dependency = summaryInfo.getDependency(i);
                final SummaryInfo dependantSummaryInfo = dependency.dependent;
                if (dependantSummaryInfo.getCalculationMethod().isPull())
                {
                    final int dependantLevel = dependantSummaryInfo.getLevel();
                    int depth = dependantLevel - dependeeLevel;
                    if (depth < 0)
                        throw new IllegalStateException("Programming error, dependants can only be lower or the same level!");

                    TotallerUtilities.visitSubtotallersPostOrder(subtotaller, depth, new TotallerUtilities.ISubtotallerHandler()
                    {

                        public void handle(Subtotaller subtotaller) throws TotallerException
                        {
                            // Subtotallers the walk reaches at other levels hold no instance of
                            // this dependant and are skipped.
                            if (subtotaller.getLevel() != dependantLevel)
                                return;

                            Summary dependant = summaryManager.getSummary(subtotaller, dependantSummaryInfo.getSummaryId());
                            visitor.visit(source, dependant, dependency);
                        }
                    });
                }
            }
        }
    }

    /**
     * Upward runs before downward, so push dependants above are visited before pull dependants at
     * or below.
     */
    private void propagateDependencies(Summary source, DependencyVisitor visitor) throws TotallerException
    {
        propagateUpward(source, visitor);
        propagateDownward(source, visitor);
    }

    /**
     * Reverse of propagateDependencies: walks from a dependant to the instances it reads from.
     * DETAIL summaries have no dependees and are rejected.
     */
    private void visitDependees(final Summary source, final DependencyVisitor visitor) throws TotallerException
    {
        SummaryInfo summaryInfo = source.getInfo();
        if (summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL)
            throw new IllegalStateException("Programming error, cannot access detail summary's dependees!");

        if (summaryInfo.getCalculationMethod().isPush())
        {
            int dependantLevel = summaryInfo.getLevel();
            if (summaryInfo.getSourceCount() != 1)
                throw new IllegalStateException("Programming error, push method summary can only depend on one summary!");

            final SummaryDependency dependency = summaryInfo.getSourceDependency(0);
            final SummaryInfo dependeeInfo = dependency.dependee;
            int dependeeLevel = dependeeInfo.getLevel();
            // A push summary aggregates its single source across every descendant group; e.g. a
            // summary at level 1 with a source at level 3 gets depth 2, and each level-3 instance
            // below it is visited.
            int depth = dependeeLevel - dependantLevel;
            if (depth <= 0)
                throw new IllegalStateException("Programming error, dependees must be at lower level!");

            final int dependeeLevelFinal = dependeeLevel;
            TotallerUtilities.ISubtotallerHandler handler = new TotallerUtilities.ISubtotallerHandler()
            {

                public void handle(Subtotaller subtotaller) throws TotallerException
                {
                    if (subtotaller.getLevel() != dependeeLevelFinal)
                        return;
                    Summary dependee = summaryManager.getSummary(subtotaller, dependeeInfo.getSummaryId());
                    visitor.visit(dependee, source, dependency);
                }

            };
            TotallerUtilities.visitSubtotallersPostOrder(source.getSubtotaller(), depth, handler);
        }
        else if (summaryInfo.getCalculationMethod().isPull())
        {
            int sourcesCount = summaryInfo.getSourceCount();
            // Pull summaries address their sources by index through Summary.getDependee.
            for (int i = 0; i < sourcesCount; ++i)
                visitor.visit(Summary.getDependee(source, i), source, summaryInfo.getSourceDependency(i));
        }
        else
            throw new UnsupportedOperationException("Programming error, the calculation method is not supported");
    }

    /**
     * Sets a summary's pending count from the number of groups beneath a subtotaller. It also
     * serves as an event listener when that number cannot be known yet because the group is
     * incomplete.
     */
    static class SummaryValueSetter implements ITotallerEventListener
    {
        static void setSummaryValue(Summary summary, Subtotaller subtotaller, int depth) throws TotallerException
        {
            if (!subtotaller.isComplete())
                throw new IllegalStateException("Programming error, the subtotaller group is not complete!");
            // The pending count becomes the number of subtotallers depth levels below, one per
            // group whose value has yet to arrive.
            summary.setPendingCount(TotallerUtilities.countSubtotallersAtLevel(subtotaller, depth));
        }

        final Summary summary;
        final Subtotaller subtotaller;
        /**
         * Holds the depth passed in by updateUpperLevels, not an absolute level.
         */
        final int level;

        SummaryValueSetter(Summary summary, Subtotaller subtotaller, int level)
        {
            this.summary = summary;
            this.subtotaller = subtotaller;
            this.level = level;
        }

        /**
         * This is the implementation of the ITotallerEventListener interface.
         */
        public void handleEvent(TotallerEvent event) throws TotallerException
        {
            setSummaryValue(summary, subtotaller, level);
        }

        /**
         * Equal only when both refer to the very same summary and subtotaller objects and the same
         * depth.
         */
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof SummaryValueSetter))
                return false;

            SummaryValueSetter other = (SummaryValueSetter)obj;
            return (other.summary == summary && other.subtotaller == subtotaller && other.level == level);
        }

        public int hashCode()
        {
            // Equality is defined but hashing is refused, so putting a setter into a hash-based
            // collection fails at once with this exception.
            throw new IllegalStateException("Programming error, this object should never be put into a hash map");
        }
    }

    /**
     * NOTIFY only tells the dependant that its source changed. VALUE feeds the source's current
     * value through applyValue with the dependant's info. Any other content relation does nothing.
     */
    static void applyDependency(Summary source, Summary dependant, SummaryDependency relation) throws TotallerException
    {
        if (relation.contentRelation == SummaryDependency.ContentRelation.NOTIFY)
            dependant.onSourceChanged(source);
        else if (relation.contentRelation == SummaryDependency.ContentRelation.VALUE)
        {
            dependant.applyValue(relation.dependent, source.getValue(), null);
        }
    }

    /**
     * For each push dependant above the source, sets its pending count, applies the source's value
     * and commits it, then flushes the source.
     */
    private void updateUpperLevels(final Summary source) throws TotallerException
    {
        // update all summaries of which subtotallers are at upper levels
        final int level = source.getInfo().getLevel();
        propagateUpward(source, new DependencyVisitor()
        {
            public void visit(Summary dependee, Summary dependant, SummaryDependency relation) throws TotallerException
            {
                if (dependee != source)
                    throw new IllegalStateException("Programming error, summaries mismatch!");

                int dependeeLevel = relation.dependent.getLevel();
                // Depth counts from the dependant down to the source's level; e.g. a source at
                // level 2 and a dependant at level 0 give depth 2, so the pending count is the
                // number of level-2 groups under the dependant.
                int depth = level - dependeeLevel;
                if (depth <= 0)
                    throw new IllegalStateException("Programming error, dependants can only be upper level!");

                // set the pending count of the dependant to the count of the
                // current level sub-totallers
                // as the upper-level sub-totallers are basically counting the
                // groups from the current level

                // if the subtotaller group is not complete, simply add an event
                // listener and do the update later
                Subtotaller subtotaller = dependant.getSubtotaller();
                // An incomplete group may still gain children, so its count is left to a
                // SummaryValueSetter listener that runs on completion. A complete group sets the
                // count now, unless the dependant is already queued.
                if (subtotaller.isComplete())
                {
                    if (!dependant.isQueued()) // don't set the pending count again
                                               // if the summary is already queued
                        SummaryValueSetter.setSummaryValue(dependant, subtotaller, depth);
                }
                else
                    subtotaller.addEventListener(new SummaryValueSetter(dependant, subtotaller, depth), true);

                // The value is applied and committed whether or not the pending count could be set
                // yet.
                applyDependency(source, dependant, relation);
                dependant.commit();
            }
        });
        source.flush();
    }

    /**
     * Adds to the source's pending count one unit per instance of its pull-method dependants, then
     * clears each such instance's pending state. These dependencies must be LOWER_LEVEL with VALUE
     * content.
     */
    private void propagateCounts(final Summary source) throws TotallerException
    {
        // check if we have any dependencies
        SummaryInfo summaryInfo = source.getInfo();
        int dependencyCount = summaryInfo.getDependencyCount();
        if (dependencyCount <= 0)
            return;

        Subtotaller subtotaller = source.getSubtotaller();
        if (!subtotaller.isComplete())
            throw new IllegalStateException("Programming error, the subtotaller group must be complete at this point!");
        int dependeeLevel = subtotaller.getLevel();
        int pendingCount = 0;

        // find all pull-method instances
        for (int i = 0; i < dependencyCount; ++i)
        {
            SummaryDependency relation = summaryInfo.getDependency(i);
            SummaryInfo dependantSummaryInfo = relation.dependent;
            if (dependantSummaryInfo.getCalculationMethod().isPull())
            {
                if (relation.instanceRelation != SummaryDependency.InstanceRelation.LOWER_LEVEL)
                    throw new IllegalStateException("Programming error, incorrect instance relation!");

                if (relation.contentRelation != SummaryDependency.ContentRelation.VALUE)
                    throw new IllegalStateException("Programming error, incorrect content relation!");

                int dependantLevel = dependantSummaryInfo.getLevel();
                int depth = dependantLevel - dependeeLevel;
                if (depth < 0)
                    throw new IllegalStateException("Programming error, dependants can only be lower or the same level!");

                // E.g. one pull dependant one level down over 3 groups and another two levels down
                // over 5 groups raise the pending count by 8.
                int subtotallerCount = TotallerUtilities.countSubtotallersAtLevel(subtotaller, depth);
                pendingCount += subtotallerCount;
            }
        }

        // With no pull dependants, or no groups at their levels, there is nothing pending, and
        // both the source and its dependants are left unchanged.
        if (pendingCount <= 0)
            return;

        // update pending count for this summary
        source.addPendingCount(pendingCount);

        // clear the pending state for the dependant instances
        propagateDownward(source, new DependencyVisitor()
        {
            public void visit(Summary dependee, Summary dependant, SummaryDependency relation) throws TotallerException
            {
                if (dependee != source)
                    throw new IllegalStateException("Programming error, summaries mismatch!");

                dependant.clearPending();
            }
        });
    }

    private void updateDependencies(Summary source) throws TotallerException
    {
        updateUpperLevels(source);
        propagateCounts(source);
    }

    /**
     * Only pull-method summaries act here, by invalidating each of their source instances; push
     * and DETAIL summaries return without effect.
     */
    private void notifyDependents(Summary source) throws TotallerException
    {
        SummaryInfo summaryInfo = source.getInfo();

        if (summaryInfo.getCalculationMethod().isPush() || summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL)
            return;

        if (summaryInfo.getCalculationMethod().isPull())
        {
            int sourcesCount = summaryInfo.getSourceCount();
            for (int i = 0; i < sourcesCount; ++i)
            {
                // invalidate the source summary for all the instances
                Summary sourceSummary = Summary.getDependee(source, i);
                // Outside recalculation mode every source is invalidated; inside it, only sources
                // marked in the current pass are.
                if (recalcMarker == null || sourceSummary.getRecalcMarker() == recalcMarker) // only mark and notify
                                                                                             // the dependents that were
                                                                                             // marked during the
                                                                                             // recalc propagation phase
                    sourceSummary.invalidate();
            }
        }
        else
            throw new UnsupportedOperationException("Programming error, the calculation method is not supported");
    }

    /**
     * Invalidation runs before counts and values are updated.
     */
    void onSummaryChanged(Summary summary) throws TotallerException
    {
        notifyDependents(summary);
        updateDependencies(summary);
    }

    /**
     * Object whose identity tags the summaries touched in the current recalculation pass; null
     * outside a pass. A fresh object per pass means marks left by earlier passes never match.
     */
    private FormattedGridComponent recalcMarker = null;

    /**
     * Not reentrant: a second call before exitRecalculationMode throws.
     */
    void enterRecalculationMode()
    {
        if (recalcMarker != null)
            throw new IllegalStateException("Programming error, cannot enter recalculation mode more than once at the same time!");
        recalcMarker = FormattedGridComponent.create();
    }

    void exitRecalculationMode()
    {
        if (recalcMarker == null)
            throw new IllegalStateException("Programming error, this function can only be called in recalculation mode!");
        recalcMarker = null;
    }

    private void markForRecalculation(Summary summary) throws TotallerException
    {
        // The identity check stops revisits, so a summary reached by several dependency paths is
        // scheduled once and the recursion in propagateRecalculation ends. With no pass active, a
        // summary whose marker is null counts as already marked.
        if (summary.getRecalcMarker() == recalcMarker)
            return; // already marked, won't mark it twice

        summary.setRecalcMarker(recalcMarker);
        if (summary.getInfo().getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL)
            throw new IllegalStateException("Programming error, cannot recalculate detail summary!");

        summary.scheduleRecalculation();
    }

    /**
     * Marks the summary and then, depth first, every summary reachable through its upward and
     * downward dependants.
     */
    void propagateRecalculation(final Summary summary) throws TotallerException
    {
        markForRecalculation(summary);
        propagateDependencies(summary, new DependencyVisitor()
        {
            public void visit(Summary source, Summary dependant, SummaryDependency relation) throws TotallerException
            {
                propagateRecalculation(dependant);
            }
        });
    }

    /**
     * Rebuilds a marked summary's state from its dependees; a summary already finished is left as
     * it is.
     */
    private void recalculateSummary(final Summary summary) throws TotallerException
    {
        if (summary.getRecalcMarker() != recalcMarker)
            throw new IllegalStateException("Programming error, this sumary must has been marked!");
        if (summary.getState().isFinished())
            return; // no need to recalculate

        final SummaryInfo.SummaryCalculationMethod method = summary.getInfo().getCalculationMethod();
        if (method == SummaryInfo.SummaryCalculationMethod.DETAIL)
            throw new IllegalStateException("Programming error, cannot recalculate detail summary!");

        // the following code resets pending count, and re-applies dependee
        // summaries' values and adjust pending count if the dependee summary is
        // finished
        final MutableInteger count = new MutableInteger(0);
        // Tallies the push dependee instances visited, each of which contributes one pending unit.
        visitDependees(summary, new DependencyVisitor()
        {
            public void visit(Summary dependee, Summary dependant, SummaryDependency relation) throws TotallerException
            {
                if (dependant != summary)
                    throw new IllegalStateException("Programming error, summaries mismatch!");

                if (method.isPush())
                {
                    // Every dependee adds one, finished or not, but only finished ones have their
                    // value reapplied; e.g. 4 dependees with 1 finished end with that value
                    // applied and a pending count of 4.
                    count.setValue(count.getValue() + 1);
                    if (!dependee.getState().isFinished())
                        return;

                    applyDependency(dependee, dependant, relation);
                    dependant.commit();
                }
                else if (method.isPull())
                {
                    // For a pull summary, each finished dependee clears the pending state.
                    if (dependee.getState().isFinished())
                        summary.clearPending();
                }
                else
                    throw new IllegalStateException("Programming error, upsupported calculation method!");
            }
        });

        if (method.isPush())
            summary.setPendingCount(count.getValue());
    }

    /**
     * Recalculates this summary, then recurses into its dependants in both directions.
     * recalculateSummary throws for any summary not marked in the current pass, so
     * propagateRecalculation must have reached it first.
     */
    void recalculate(final Summary summary) throws TotallerException
    {
        recalculateSummary(summary);
        propagateDependencies(summary, new DependencyVisitor()
        {
            public void visit(Summary source, Summary dependant, SummaryDependency relation) throws TotallerException
            {
                recalculate(dependant);
            }
        });
    }
}
