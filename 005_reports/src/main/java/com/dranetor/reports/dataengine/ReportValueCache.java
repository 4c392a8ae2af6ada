package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.FieldSourceKind;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.collections.ObjectMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.BorderStyle;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.GroupStructure.GroupPart;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.FormatSetter;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Caches the values of one record and the summaries of the current group for report formatting.
 * The FormatSetter setters store this cache's state under other names: setRepeat sets active,
 * setIndent the pending position, setKeep ready, setSuppress done, setPadding depth, setBorder
 * level, setSection the group path and setOption the per-group range flags.
 */
class ReportValueCache implements FormatSetter
{
    /**
     * The engine this server serves
     */
    private final DataSource engine;

    /**
     * Current data stream we are reading
     */
    private FieldKey currentStream = null;

    /**
     * Version of the stream
     */
    private int streamVersion = -1;

    /**
     * The current record position
     */
    private int position = -1;

    /**
     * The pending position
     */
    private int pendingPosition = -1;

    /**
     * Is the cache active or not ?
     */
    private boolean active = false;

    /**
     * Is this record going to be kept
     */
    private boolean ready = false;

    /**
     * Is this record going to be suppressed
     */
    private boolean done = false;

    /**
     * The depth in the area / record tree
     */
    private int depth = 0;

    /**
     * The depth in the group tree
     */
    private int level = 0;

    /**
     * The current summary scope
     */
    private SummaryScope currentScope = null;

    /**
     * The cached records
     */
    private Map cachedValues =
        new ObjectMap ();

    /**
     * The group path
     */
    private IntPath groupPath = null;

    /**
     * Whether any group flag has been set in the range set
     */
    boolean hasRangeValues = false;

    /**
     * The group flags set through setOption
     */
    private BitFlags rangeSet = null;

    /**
     * Constructor
     *
     * @param e the engine
     */
    ReportValueCache (DataSource e)
    {
        engine = e;
        // Entering the first scope raises its level to 1, which marks it as owned by this cache
        // alone.
        setCurrentScope (new SummaryScope(e));
    }

    /**
     * Gets the report definition
     *
     * @return the report definition
     */
    private ReportDefinition getReportDefinition ()
    {
        return engine.getReportDefinition ();
    }

    /**
     * Resets the cache
     */
    void reset ()
    {
        // The group path, the range flags, the stream and the current scope survive a reset.
        // Positions go back to 0, not to the initial -1.
        cachedValues.clear ();
        position = 0;
        pendingPosition = 0;
        active = false;
        ready = false;
        done = false;
        depth = 0;
        level = 0;
    }

    /**
     * Is the field cache active ?
     *
     * @return true if active
     */
    boolean isActive ()
    {
        return active;
    }

    /**
     * Sets the cache state
     *
     * @param s the state of the cache
     */
    public void setRepeat (boolean s)
    {
        active = s;
    }

    /**
     * Resets the cache position
     *
     * @param p the cache position
     */
    void resetPosition (int p)
    {
        // The range flags are dropped together with the group path.
        position = p;
        groupPath = null;
        hasRangeValues = false;
        rangeSet = null;
    }

    /**
     * Sets the position in the cache
     *
     * @param p the cache position
     */
    void setPosition (int p)
    {
        position = p;
    }

    /**
     * Gets the position in the cache
     *
     * @return the cache position
     */
    int getPosition ()
    {
        return position;
    }


    /**
     * Sets the reported position in the cache
     *
     * @param p the cache position
     */
    public void setIndent (int p)
    {
        // The pending position also serves as the stream version, so changing it makes the next
        // stream read refresh the stream.
        pendingPosition = p;
    }

    /**
     * Gets the reported position in the cache
     *
     * @return the cache position
     */
    int getPendingPosition ()
    {
        return pendingPosition;
    }

    /**
     * Is the tree ready ?
     *
     * @return ready ?
     */
    boolean isReady ()
    {
        return ready;
    }

    /**
     * Sets if the tree is ready for section retrieval
     *
     * @param k the keep
     */
    public void setKeep (boolean k)
    {
        ready = k;
    }

    /**
     * Is the current tree suppressed ?
     *
     * @return the suppress state
     */
    boolean isDone ()
    {
        return done;
    }

    /**
     * Sets the suppress state
     *
     * @param s the suppress state
     */
    public void setSuppress (boolean s)
    {
        done = s;
    }

    /**
     * Gets the tree depth
     *
     * @return the depth
     */
    int getDepth ()
    {
        return depth;
    }

    /**
     * Sets the tree depth
     *
     * @param d the depth
     */
    public void setPadding (int d)
    {
        depth = d;
    }

    /**
     * Gets the group level
     *
     * @return the level
     */
    int getLevel ()
    {
        return level;
    }

    /**
     * Sets the group level
     *
     * @param l the level
     */
    public void setBorder (int l)
    {
        level = l;
    }

    /**
     * Sets the group path
     *
     * @param s the group path
     */
    public void setSection (IntPath s)
    {
        groupPath = s;
        hasRangeValues = false;
        rangeSet = null;

        // A scope is only rebound when the path really changes, because rebinding drops summaries.
        if (!s.equals (currentScope.getGroupPath ()))
        {
            // A level above 1 means another cache entered this scope through mergeFrom. It is
            // copied first, so dropping summaries for the new path cannot change what the other
            // cache sees.
            if (currentScope.getLevel () > 1)
            {
                setCurrentScope (new SummaryScope(currentScope));
            }
            // This drops the summaries of the groups whose path entries changed before the new
            // path is bound.
            currentScope.setGroupPath (s);
        }
    }

    /**
     * Gets the group path
     *
     * @return the group path
     */
    IntPath getGroupPath ()
    {
        return groupPath;
    }

    /**
     * Sets or clears the flag of a group
     *
     * @param index the group index
     * @param v the flag value
     */
    public void setOption (int index, boolean v)
    {
        // The bit set is sized from the group path on first use, so setSection must have set a
        // path before the first flag. It is dropped whenever the path or position is reset.
        if (rangeSet == null)
            rangeSet = new BitFlags(groupPath.getDepth ());

        if (v)
        {
            hasRangeValues = true;
            rangeSet.set (index);
        }
        else
            rangeSet.clear (index);
    }

    /**
     * Gets the flag state of a group
     *
     * @param i the group
     * @return is the group flag set
     */
    public boolean isRangeSet (int i)
    {
        // Checking hasRangeValues first means rangeSet is never read while it is still null, as
        // long as no flag was set to true.
        return (hasRangeValues && rangeSet.isSet (i));
    }




    /**
     * Sets the current summary scope
     *
     * @param s the summary scope
     */
    private void setCurrentScope (SummaryScope s)
    {
        // Don't reset if the same
        if (currentScope == s)
            return;

        // If it's not null then unlink it
        if (currentScope != null)
        {
            // Scopes are reference counted through their level: leaving one decrements it and
            // entering one increments it. Each scope's level is the number of caches using it.
            currentScope.exit();
        }
        currentScope = s;
        if (currentScope != null)
        {
            currentScope.enter ();
        }
    }

    /**
     * Gets the pointer to the current data stream
     *
     * @return the pointer to the current data stream
     * @throws com.dranetor.reports.reportdefinition.FormatException
     */
    private FieldKey getCurrentStream ()
                    throws FormatException
    {
        // Refresh the data stream as needed
        if (streamVersion != pendingPosition)
        {
            // The stream is refreshed at most once per pending position. The refreshed key
            // replaces the old one.
            currentStream = engine.refreshStream (currentStream, pendingPosition);
            streamVersion = pendingPosition;
        }
        return currentStream;
    }

    /**
     * Resolves this field to a value
     *
     * @param f THe unknown field
     * @return the field value
     * @throws com.dranetor.reports.reportdefinition.FormatException
     *
     */
    Value resolveValueWithFlag (CellValue f, boolean isGroupNameCacheable, FormulaContext fc)
                    throws FormatException
    {
        // Order matters here. Stream fields are read before the optimized summary check, so a
        // report object only reads from the stream when the caller allows it and the engine has
        // already evaluated it.
        FieldSourceKind result = engine.getFieldSource (f);

        /*
        * When the cache is active, stream fields, report objects and group name
        * fields are not resolved here; null is returned for them.
        */
        if (isActive () &&
            (result == FieldSourceKind.STREAM ||
             f instanceof ReportObject ||
             f instanceof GroupNameField))
        {
            return null;
        }

        // Get the value from the totaller or the cache ?
        if (result == FieldSourceKind.STREAM)
        {
            // Evaluating a group name passes false, so report objects inside the group's fields go
            // through the summary scope instead of the stream.
            return getCurrentStream ().readValue (f);
        }
        else if (result == FieldSourceKind.SUMMARY)
        {
            // A summary field
            return engine.getSummaryValue (f);
        }
        else if (f instanceof ReportObject && isGroupNameCacheable && engine.isOptimizedSummary((ReportObject)f))
        {
            // The engine has already evaluated this report object, so read it from the stream
            return getCurrentStream ().readValue (f);
        }
        else if (result == FieldSourceKind.CACHED)
        {
            // A cached type
            return resolveValue (f, fc);
        }

        // Wrong type
        CrystalAssert.check (false);
        // Any other source kind fails the assertion; with assertions off the value is null.
        return null;
    }

    /**
     * Merges a cache into this cache.
     *
     * @param c The cache to merge
     */
    void mergeFrom (ReportValueCache c, boolean copyData)
    {
        // If the group paths match then use the summary scope
        if (copyData && groupPath != null && groupPath.equals (c.groupPath))
        {
            // Sharing the scope raises its level, so a later setSection on either cache copies it
            // instead of changing it in place.
            setCurrentScope (c.currentScope);
        }

        if (copyData)
        {
            List list = engine.getDataContext ().getFieldSet ().getPreservedFields ();
            // Keep the values of the preserved fields
            if (list.size () != 0)
            {
                // Only the preserved fields found in c are kept. Preserved fields missing from c
                // are dropped.
                cachedValues.clear();
                for (int i=0 , n=list.size(); i<n; i++)
                {
                    CellValue cv = (CellValue) list.get (i);
                    if (c.cachedValues.containsKey (cv))
                    {
                        Value v = (Value) c.cachedValues.get (cv);
                        cachedValues.put (cv, v);
                    }
                }
            }

            // Swap the cached values
            Map v = cachedValues;
            // After the swap this cache holds all of c's values, and c holds only the preserved
            // subset, or this cache's old map when no field is preserved.
            cachedValues = c.cachedValues;
            c.cachedValues = v;

        }
    }


    /**
     * Resolves this field to a value
     *
     * @param f THe unknown field
     * @return the field value
     * @throws com.dranetor.reports.reportdefinition.FormatException
     *
     */
    Value resolveValue (CellValue f, FormulaContext fc)
                    throws FormatException
    {
    FormulaValue value = null;

    // Report object values always come from the scope and are never placed in cachedValues.
    if (f instanceof ReportObject)
    {
        // Evaluate summary field
        return currentScope.getSummary (f, groupPath);
    }
    else if (f instanceof GroupNameField)
    {
        // A group name is computed at most once per scope, until invalidation removes it.
        Value result = currentScope.getSummary (f, groupPath);
        if (result == null)
        {
            // If the scope missed then compute the result on the fly and remember
            // for this scope
            result = evaluateSummaryField((GroupNameField)f, fc);
            currentScope.storeSummary (f, result);
        }
        return result;
    }

    // containsKey is used so that a cached null still counts as a hit and is not evaluated again.
    if (cachedValues != null &&
        cachedValues.containsKey(f))
    {
        return (Value) cachedValues.get (f);
    }
    else
    {
        // Formula fields
        if (f instanceof FormulaUtil)
        {
            FormulaUtil ff = (FormulaUtil) f;
            // Only print-time and format-time formulas are evaluated here. Other formula fields
            // must already be in the cache.
            if (ff.isPrintTimeFormula() || ff.isFormatTimeFormula())
            {
                try
                {
                    // These formulas need a formula context; evaluation errors are rethrown as
                    // FormatException.
                    CrystalAssert.check(fc != null);

                    value = ff.evaluate(fc);
                }
                catch (FormulaException e)
                {
                    throw new FormatException(e);
                }
            }
            else
                {
                    CrystalAssert.check (false);
            }
        }
        // Special fields
        else if (f instanceof SpecialVarField)
        {
            // Special fields without a cached value resolve to null, which cacheValue may turn
            // into a typed null.
            value = null;
        }

        else
        {
            // Not handled or unknown
            CrystalAssert.check (false);
        }

        return cacheValue(f, value);
    }
    }


    // Caches the value of the field if the field is used and returns it,
    // replacing a null value by the null value of the field's type when
    // the print filter asks for it.
    Value cacheValue(CellValue field, Value value)
    {
        // Values of unused fields are returned without caching
        if (getReportDefinition().usesField(field) == false)
        {
            // Fields the report does not use are neither cached nor converted from null.
            return value;
        }

        if (value == null && getReportDefinition().getPrintFilter().convertsNulls())
        {
            // convert null to the null value appropriate for that type.
            value = Value.nullFor(field.getValueType ());
        }

        // Print-time and format-time formulas are never stored, so they are evaluated again on
        // each call. Special fields are stored only when they are cacheable.
        if ((field instanceof FormulaUtil && !((FormulaUtil)field).isPrintTimeFormula() && !((FormulaUtil)field).isFormatTimeFormula())
            || (field instanceof SpecialVarField && field.isCacheable ()))
            {
                cachedValues.put(field, value);
            }

        return value;
    }
    /**
     * Evaluates a summary field
     *
     * @param gnf the group name field
     * @return the summary
     */
    StringValue evaluateSummaryField (GroupNameField gnf, FormulaContext fc)
    throws FormatException
{
    // Only group names with this border style are computed here; the others go through the summary
    // path.
    CrystalAssert.check (gnf.getBorderStyle () == BorderStyle.KIND_0_VALUE);
    return evaluateSummary (gnf.getGroupIndex (), gnf.getFieldProperties (), fc);
}


    /**
     * Use the totaller to evaluate a summary field
     *
     * @param g the group that we are evaluating for
     * @param p the field properties
     * @return the group name
     */
    private StringValue evaluateSummary (int g, FieldProperties p, FormulaContext fc)
    throws FormatException
{
ReportDefinition rd = getReportDefinition ();

// Get the group
GroupPart gp = rd.getGroupAt (g);
// A group index with no group gives a null name, which the caller stores in the scope.
if (gp == null)
    return null;
GroupDefinition2 gd = gp.getGroupDefinition ();

// Get the fields
CellValue cf = gd.getConditionField ();
FormulaUtil nf = gd.getGroupNameFormula ();
FormulaUtil of = gd.getGroupOrderFormula ();

// Get the values
Value cfv = null;
Value nv = null;
Value ov = null;

if (cf != null)
{
    // A false flag keeps report objects in these fields out of the stream. While the cache is
    // active, stream fields resolve to null here.
    cfv = resolveValueWithFlag(cf,false, fc);
}

if(nf != null)
{
    nv = resolveValueWithFlag(nf,false, fc);
}

// The order value is only read when the group needs sorting; otherwise it stays null.
if (of != null && gd.requiresSorting())
{
    ov = resolveValueWithFlag(of,false, fc);
}

// Format group name
return ValueFormatter.formatGroupName(ov, cfv, nv, gd, true, isRangeSet(g), p,
      getReportDefinition ().getLocale ());
}

    /**
     * This class stores summary scoped information to speed cache accesses
     */
    private class SummaryScope implements ColorSink
    {
        /**
         * The engine this server serves
         */
        private final DataSource engine;

        /**
         * The summary values
         */
        private final Map summaries =
            new ObjectMap ();

        /**
         * The group path of the scope
         */
        private IntPath groupPath = null;

        /**
         * The scope level
         */
        private int level = 0;

        /**
         * Constructor
         *
         * @param e the engine
         */
        SummaryScope(DataSource e)
        {
            // A scope holds the summaries and group names for one group path. A new scope has no
            // path and level 0 until it is entered.
            engine = e;
         }

        /**
         * Constructor
         *
         * @param s the sumary scope
         */
        SummaryScope(SummaryScope s)
        {
            engine = s.engine;

            // The copy takes the path and the entries but not the level, so it starts with no
            // owners. The value objects themselves are shared between the two maps.
            groupPath = s.groupPath;

            // Copy the summary values
            summaries.putAll (s.summaries);
        }

        /**
         * Gets the scope level
         *
         * @return the level
         */
        int getLevel ()
        {
            return level;
        }

        /**
         * Enters a summary scope
         */
        void enter ()
        {
            level++;
        }

        /**
         * Exits a summary scope
         */
        void exit ()
        {
            level--;
        }

        /**
         * Gets the current group
         *
         * @return the current group
         */
        IntPath getGroupPath ()
        {
            return groupPath;
        }

        /**
         * Sets the group path this scope is bound to
         *
         * @param rdp the group path
         */
        void setGroupPath (IntPath rdp)
        {
            // A null path is rejected; drop stale summaries before binding the new path.
            CrystalAssert.check (rdp != null);

            // Kill all summaries bound to invalid groups
            invalidateSummaries(rdp);

            groupPath = rdp;
        }

        /**
         * Kills all summaries bound to invalid groups
         *
         * @param rdp the group path to keep
         */
        private void invalidateSummaries (IntPath rdp)
        {
            CrystalAssert.check (rdp != null);
            if (groupPath != null)
            {
                // Find the first level where the paths differ
                int level = 0;
                // Entries 1 to the new depth are compared, and level becomes the first index that
                // differs, or stays 0 when none do. Example: old 1,4,2 and new 1,5,2 give level 2.
                for (int n=1; level==0 && n<=rdp.getDepth (); n++)
                {
                    if (groupPath.get (n) != rdp.get (n))
                    {
                        level = n;
                    }
                }

                if (level > 0)
                {
                    // Remove all summaries at or above this level
                    Iterator i = summaries.entrySet ().iterator ();
                    while (i.hasNext ())
                    {
                        // Get the key
                        Map.Entry e = (Map.Entry) i.next ();
                        CellValue s = (CellValue) e.getKey ();

                        CrystalAssert.check (engine.getFieldSource (s) == FieldSourceKind.CACHED);

                        if (s instanceof GroupNameField)
                        {
                            // Group name indexes count from 0 and levels from 1. With level 2,
                            // group names of index 1 and above are dropped.
                            if (((GroupNameField) s).getGroupIndex () + 1 >= level)
                            {
                                i.remove ();
                            }
                        }

                        else if (s instanceof ReportObject)
                        {
                            // Do not remove if the group level is below the level
                            ReportObject so = (ReportObject) s;
                            int cgl = so.getGroupLevel();
                            // Report objects summarizing a group level below the first changed
                            // level stay valid.
                            if (so.getGroupLevel () >= level)
                            {
                                i.remove ();
                            }
                        }

                        else
                        {
                            // Any other kind of entry is always dropped when the path changes.
                            i.remove ();
                        }
                    }
                }
            }
        }

        /**
         * Gets the value of a summary field
         *
         * @param f the field
         * @param ref the refecence
         * @return the value
         * @throws com.dranetor.reports.reportdefinition.FormatException
         *
         */
        Value getSummary (CellValue f, IntPath ref)
                        throws FormatException
        {
            // Callers must pass the same path the scope is bound to.
            CrystalAssert.check (groupPath != null);
            CrystalAssert.check (groupPath.equals(ref));

            // Let the totaller compute summaries, read the values from the
            // cached summary table
            if (f instanceof ReportObject)
            {
                ReportObject ro = (ReportObject) f;
                CrystalAssert.check (ro.getSummaryKind () == ReportObject.SummaryKind.TOTALLED);

                // Compute all summaries up to the group level of this field
                if (! summaries.containsKey (ro))
                {
                    // A missing summary makes the totaller fill every summary up to that level
                    // through accept. If it supplies nothing for the field, the result is null.
                    fetchSummaries (ro.getGroupLevel());
                }
            }
            // Unoptimized group name
            else if (f instanceof GroupNameField)
            {
                GroupNameField gnf = (GroupNameField) f;
                CrystalAssert.check (gnf.getBorderStyle () == BorderStyle.KIND_0_VALUE);

                // If we have not computed it it will be computed on the fly
                if (! summaries.containsKey (f))
                    return null;
            }

            // Return the value
            return (Value)summaries.get (f);
        }

        /**
         * Fetches summaries for a given group level
         */
        private void fetchSummaries (int level)
                        throws FormatException
        {
            // Fetch a specific level only
            IntPath rs = groupPath;
            // A scope path deeper than the requested level is clipped to the leading entries up to
            // that level before summaries are requested.
            if (groupPath.getDepth () > level)
            {
                // Clip the ref path to the specified group level
                rs = new IntPath(groupPath.toIntArray(), level);
            }

            // Fetch the summary cache
            try
            {
                engine.computeSummaries (rs, this);
            }
            catch (TotallerException te)
            {
                // Totaller failures are rethrown as a format error keyed "FailedToFetchSummaries".
                throw new FormatException (DataEngineResources.getFactory (),
                                           "FailedToFetchSummaries",
                                           te);
            }
        }

        /**
         * Takes the summary values computed by the totaller and
         * transfers them to the summaries table.
         *
         * @param s the summary field
         * @param fv the format value
         */
        public void accept (CellValue s, Value fv)
        {
            storeSummary (s, fv);
        }

        /**
         * Stores a summarized value
         *
         * @param s the field
         * @param fv the value
         */
        void storeSummary (CellValue s, Value fv)
        {
            // Nulls are converted to the typed null in the same way as in cacheValue, so cached
            // and computed summaries agree.
            if (fv == null && getReportDefinition().getPrintFilter().convertsNulls())
            {
                fv = Value.nullFor(s.getValueType ());
            }

            // Add the summary to the list
            summaries.put (s, fv);
        }
    }
}
