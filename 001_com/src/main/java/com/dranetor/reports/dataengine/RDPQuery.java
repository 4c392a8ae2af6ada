package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a design and processing plans in three sets. plans: added but not yet committed.
 * activePlans: in use. pendingPlans: active plans that were replaced and leave activePlans on
 * commit. The id indexes cover plans only.
 */
public final class RDPQuery
{
    private boolean suspended = false;

    // the data foundation design of this query
    private IDFDesign design = null;
    // the runtime object for our DF design object
    private IDFRuntime runtime = null;

    /**
     * Insertion order matters: save and getPlans positions, and the plan indexes stored by
     * QueryDataSourceManager, all depend on it.
     */
    private Set<ProcessingPlan> plans = new LinkedHashSet<ProcessingPlan>();

    // sequence counter of processing plan definitions for this query
    private int sequence = 1;

    /**
     * Set of plans active for the current query.
     */
    private Set<ProcessingPlan> activePlans = new LinkedHashSet<ProcessingPlan>();

    /**
     * Active plans that have been replaced and wait to be removed from activePlans.
     */
    private Set<ProcessingPlan> pendingPlans = new LinkedHashSet<ProcessingPlan>();

    public static final int NO_CONTEXT = -1;
    /**
     * map of <context definition id>-><tt>ContextDefinition</tt>.
     */
    private final Map<Integer, ContextDefinition> definitionsById = new HashMap<Integer, ContextDefinition>();

    /**
     * Context definition id -> plan. If two plans carry the same id, the plan indexed last wins.
     */
    private final Map<Integer, ProcessingPlan> plansById =
            new HashMap<Integer, ProcessingPlan>();
    private DateTimeValue timestamp = null;

    RDPQuery()
    {
    }

    /**
     * Disposes the design of this query.
     */
    void resetDesign()
    {
        // The design reference is kept after it is disposed.
        if(this.design != null)
        {
            design.dispose();
        }
    }

    public IDFDesign getDesign()
    {
        return design;
    }

    private void clearDefinitions()
    {
        if(!this.definitionsById.isEmpty())
        {
            this.definitionsById.clear();
        }

        if(!plansById.isEmpty())
        {
            this.plansById.clear();

        }
    }

    private void indexPlan(ProcessingPlan plan)
    {
        for(ContextDefinition definition : plan.getContexts())
        {
            addDefinition(definition);
            plansById.put(definition.getContextLevel(), plan);
        }
    }

    private void addDefinition(ContextDefinition definition)
    {
        definitionsById.put(definition.getContextLevel(), definition);
    }

    private void rebuildIndexes()
    {
        clearDefinitions();
        for(ProcessingPlan plan : plans)
        {
            indexPlan(plan);
        }
    }

    /**
     * Runtime and sequence are left untouched.
     */
    public void setDesign(IDFDesign design)
    {
        this.design = design;
        // we also need to rip out all the structures related to this design
        this.plans.clear();
        activePlans.clear();
        pendingPlans.clear();
        clearDefinitions();
    }

    public IDFRuntime getRuntime()
    {
        // A runtime whose lock count has dropped to zero is discarded, and a new one is created
        // from the design. design must not be null.
        if(runtime != null && runtime.getReferenceCount() == 0)
        {
            runtime = null;
        }
        if(runtime == null)
        {
            runtime = design.createRuntime();
        }
        // Every call adds one lock.
        runtime.addReference();
        return runtime;
    }

    /**
     * Drops the reference only; the lock count is not changed.
     */
    public void releaseRuntime()
    {
        if(runtime != null)
        {
            runtime = null;
        }
    }

    public boolean hasRuntime()
    {
        return runtime != null;
    }

    /**
     * Record 0x23f2 holds the design index, sequence and plan count, followed by each plan and an
     * empty 0x23f3 record. Only uncommitted plans are written, so after commitPlans the count is
     * 0.
     */
    public void save(ITslvOutputRecordArchive archive, QueryManager manager) throws SaveLoadException
    {
        archive.startRecord(0x23f2, (short)0xc00, 4);
        {
            int designIndex = manager.indexOfDesign(design);

            if(designIndex < 0)
            {
                throw new SaveLoadException("JRC00003172",
                                            null,
                                            ReportDefinitionResources.getFactory(),
                                            "QueryManagerHasNoDFForRDPQuery"); //$NON-NLS-1$
            }
            archive.storeInt32(designIndex);
            archive.storeInt32(sequence);
            archive.storeInt32(plans.size());
        }
        archive.endRecord();

        for(ProcessingPlan plan : plans)
        {
            plan.save(archive);
        }
        archive.startRecord(0x23f3, (short)0xc00, 4);
        archive.endRecord();
    }

    public static RDPQuery load(ITslvInputRecordArchive archive, QueryManager manager) throws SaveLoadException
    {
        RDPQuery query = new RDPQuery();
        query.loadFrom(archive, manager);
        return query;
    }
    private void loadFrom(ITslvInputRecordArchive archive, QueryManager manager) throws SaveLoadException
    {
        archive.loadNextRecord(0x23f2, (short)0xc00, 0x23f3);
        int designIndex = archive.loadInt32();
        assert designIndex >= 0;
        // An out-of-range index throws before this point, so the null check only catches a null
        // entry.
        design = manager.getDesign(designIndex);
        if(design == null)
        {
            throw new SaveLoadException("JRC00003173",
                                        null,
                                        ReportDefinitionResources.getFactory(),
                                        "QueryManagerHasNoDFForRDPQuery"); //$NON-NLS-1$
        }
        sequence = archive.loadInt32();
        assert sequence >= 1;
        int plansCount = archive.loadInt32();
        assert plansCount >= 0;

        archive.skipRestOfRecord();

        for(int idx = 0; idx < plansCount; idx++)
        {
            ProcessingPlan plan = ProcessingPlan.load(archive);
            plans.add(plan);
        }
        // Loaded plans are both uncommitted and active, and the indexes are rebuilt from them.
        activePlans.addAll(plans);
        rebuildIndexes();
        archive.loadNextRecord(0x23f3, (short)0xc00, 0x23f3);
        archive.skipRestOfRecord();
        return;
    }

    /**
     * Gets the processing plans for this query.
     *
     * @return the list of processing plans for this query.
     */
    public List<ProcessingPlan> getPlans()
    {
        // A snapshot copy; positions follow insertion order.
        return Collections.unmodifiableList(new ArrayList<ProcessingPlan>(plans));
    }

    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    public boolean isSuspended()
    {
        return suspended;
    }

    public int nextSequence()
    {
        // Post-increment: the first call returns 1, the next 2.
        return sequence++;
    }

    /**
     * Null is ignored. Re-adding a plan keeps its position but re-indexes its definitions.
     */
    public void addPlan(ProcessingPlan plan)
    {
        if(plan == null)
        {
            return;
        }
        plans.add(plan);
        indexPlan(plan);
    }

    public ContextDefinition getDefinition(int definitionId)
    {
        return definitionsById.get(definitionId);
    }

    /**
     * Two steps. First, replaced plans leave activePlans, but only when activePlans is not empty.
     * Second, if any plans are uncommitted, they replace activePlans wholesale and the indexes are
     * emptied. After that, getPlanById and getDefinition return null until new plans are added.
     */
    public void commitPlans()
    {
        // remove the pending plans from the active plans set
        if(!activePlans.isEmpty())
        {
            activePlans.removeAll(pendingPlans);
            pendingPlans.clear();
        }

        // move the plans awaiting commit to the active plan set
        if(!this.plans.isEmpty())
        {
            activePlans.clear();
            activePlans.addAll(this.plans);
            this.plans.clear();
            clearDefinitions();
        }
    }

    /**
     * Returns true if the query has plans that have not been committed yet.
     *
     * @return true if the query has plans that have not been committed yet.
     */
    public boolean hasPendingPlans()
    {
        return !plans.isEmpty();
    }

    public ProcessingPlan getPlanById(int definitionId)
    {
        return plansById.get(definitionId);
    }

    /**
     * Get the active processing plan that supports the context definition for the
     * provided id.
     *
     * @param definitionId should be unique within an analytic execution context
     * @return the first active processing plan for the given id, or null in case no plan
     * can be found.
     */
    public ProcessingPlan findPlan(int definitionId)
    {

        // Searches only active plans, in insertion order, and returns the first match.
        for(ProcessingPlan plan : this.activePlans)
        {
            if(plan.getContextDefinition(definitionId) != null)
            {
                return plan;
            }
        }
        return null;
    }
    public DateTimeValue getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(DateTimeValue timestamp)
    {
        this.timestamp = timestamp;
    }

    private void removePlan(ProcessingPlan plan)
    {
        if(plan == null)
        {
            return;
        }
        // When nothing is active yet, the removed plan becomes active first, so it stays usable
        // until the next commit.
        if(activePlans.isEmpty())
        {
            activePlans.add(plan);
        }

        plans.remove(plan);
        // rebuild the indexes from the remaining plans
        rebuildIndexes();
    }

    /**
     * Remove a context definition from a processing plan.
     *
     * @param definitionId the id of the definition to remove
     * @return the new processing plan holding the remaining context definitions, or null.
     * @throws DataProcessingException if the new processing plan cannot be created
     */
    ProcessingPlan takePlan(int definitionId) throws DataProcessingException
    {
        ProcessingPlan replacementPlan = null;

        ProcessingPlan plan = getPlanById(definitionId);
        if(plan != null)
        {
            removePlan(plan);
            // take the definition out of the plan, and re-add the plan if there
            // are still definitions left in it.
            ContextDefinition definition = plan.getContextDefinition(definitionId);
            List<ContextDefinition> definitions = plan.getContexts();
            if (definitions.size() > 1)
            {
                definitions = new ArrayList<ContextDefinition>(definitions);
                definitions.remove(definition);
                // The replacement keeps the old plan's options.
                replacementPlan = new ProcessingPlan(definitions, plan.getOptions());
                
                // re-add the plan rebuilding all the indexes and such.
                addPlan(replacementPlan);
            }
            markPending(plan);
        }
        return replacementPlan;
    }
    /**
     * Drops the uncommitted plans and their indexes. Active plans stay until commitPlans.
     */
    void clearPlans()
    {
        this.plans.clear();
        clearDefinitions();
    }

    /**
     * Checks only uncommitted plans, not activePlans.
     */
    boolean containsPlan(ProcessingPlan plan)
    {
        return plans.contains(plan);
    }

    void replacePlan(ProcessingPlan oldPlan, ProcessingPlan replacement)
    {
        removePlan(oldPlan);
        addPlan(replacement);
        // The old plan stays active until commitPlans; a null replacement is ignored by addPlan.
        markPending(oldPlan);
    }

    private void markPending(ProcessingPlan oldPlan)
    {
        if(this.activePlans.contains(oldPlan) && !this.pendingPlans.contains(oldPlan))
        {
            pendingPlans.add(oldPlan);
        }
    }

    void swapActivePlan(ProcessingPlan oldPlan, ProcessingPlan newPlan)
    {
        assert newPlan != null;
        // When oldPlan is null nothing changes, and newPlan is not added.
        if(oldPlan != null)
        {
            // remove the old plan
            this.activePlans.remove(oldPlan);
            this.pendingPlans.remove(oldPlan);
            // add the new plan to the active plans
            this.activePlans.add(newPlan);
        }
    }

    /**
     * Pending plans stay in activePlans, and every uncommitted plan is made active as well.
     */
    void resetPending()
    {
        pendingPlans.clear();
        activePlans.addAll(this.plans);
    }
}
