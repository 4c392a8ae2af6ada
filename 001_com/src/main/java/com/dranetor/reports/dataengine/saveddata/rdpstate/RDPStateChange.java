package com.dranetor.reports.dataengine.saveddata.rdpstate;

import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a state change sent to the RDP: a set of flags
 * together with the crosstabs and analysis objects that are affected.
 */
public final class RDPStateChange
{
    // flags to change within the RDP.
    private final boolean forFlag;
    private final boolean byteFlag;
    private final boolean ifFlag;
    private final boolean doFlag;
    private final boolean intFlag;
    private final boolean newFlag;

    /**
     * These lists never leave the class; callers read them only through the count and index
     * getters, so their contents stay as copied in the constructor.
     */
    private final List<CrossTabObject> crossTabObjects;
    private final List<AnalysisObject> analysisObjects;
    private final List<AnalysisObject> otherAnalysisObjects;

    /**
     * Each list argument must be non-null, since the ArrayList copy constructor throws
     * NullPointerException on null; null elements inside a list are kept.
     */
    public RDPStateChange(boolean theForFlag, boolean theByteFlag,
                          boolean theIfFlag, boolean theDoFlag,
                          boolean theIntFlag, boolean theNewFlag,
                          List<CrossTabObject> theCrossTabObjects,
                          List<AnalysisObject> theAnalysisObjects,
                          List<AnalysisObject> theOtherAnalysisObjects)
    {

        forFlag = theForFlag;
        byteFlag = theByteFlag;
        ifFlag = theIfFlag;
        doFlag = theDoFlag;
        intFlag = theIntFlag;
        newFlag = theNewFlag;

        // the lists are copied so later changes to the caller's lists do not affect this change
        crossTabObjects = new ArrayList<>(theCrossTabObjects);
        analysisObjects = new ArrayList<>(theAnalysisObjects);
        otherAnalysisObjects = new ArrayList<>(theOtherAnalysisObjects);
    }

    // an empty change: no flags set and no objects.
    public static final RDPStateChange EMPTY = new RDPStateChange(false, // forFlag
                                                                  false, // byteFlag
                                                                  false, // ifFlag
                                                                  false, // doFlag
                                                                  false, // intFlag
                                                                  false, // newFlag
                                                                  new ArrayList<>(), // crossTabs
                                                                  new ArrayList<>(), // analysisObjects
                                                                  new ArrayList<>()); // other analysisObjects


    /**
     * Returns true if any flag is set or any of the object lists
     * is non-empty.
     */
    public boolean hasAnyState()
    {
        // The EMPTY instance returns false; any single flag or one object in any list makes it
        // true.
        return forFlag || byteFlag || ifFlag || doFlag || intFlag || newFlag
            || crossTabObjects.size() > 0 || analysisObjects.size() > 0 || otherAnalysisObjects.size() > 0;
    }

    /** This returns true if the data flags are set */
    public boolean hasDataFlags()
    {
        // Only the byte, if and new flags count here; a change carrying just the for, do or int
        // flag returns false while hasAnyState returns true.
        return byteFlag || ifFlag || newFlag;
    }

    /**
     * Returns true if the if flag or the new flag is set.
     */
    public boolean hasLinkedState()
    {
        // Both flags are also data flags, so whenever this is true hasDataFlags is true too.
        return isIfFlag() || isNewFlag();
    }

    public boolean isForFlag()
    {
        return forFlag;
    }

    public boolean isByteFlag()
    {
        return byteFlag;
    }

    public boolean isIfFlag()
    {
        return ifFlag;
    }

    public boolean isDoFlag()
    {
        return doFlag;
    }

    public boolean isIntFlag()
    {
        return intFlag;
    }

    public boolean isNewFlag()
    {
        return newFlag;
    }

    public int getCrossTabCount()
    {
        return crossTabObjects.size();
    }

    public CrossTabObject getCrossTab(final int index)
    {
        // Valid indexes run from 0 to getCrossTabCount() - 1; others throw
        // IndexOutOfBoundsException.
        return crossTabObjects.get(index);
    }

    public int getAnalysisCount()
    {
        return analysisObjects.size();
    }

    public AnalysisObject getAnalysisObject(final int index)
    {
        return analysisObjects.get(index);
    }

    public int getOtherAnalysisCount()
    {
        return otherAnalysisObjects.size();
    }

    public AnalysisObject getOtherAnalysisObject(final int index)
    {
        return otherAnalysisObjects.get(index);
    }
}
