package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.sofa.ISCOViewpoint;
import com.dranetor.sofa.JawinSetup;
import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;

/** Utility for creating a synthesized {@link ISCOViewpoint}. */
public class ViewpointHolder {
    /** Read mode passed to {@code ISCOViewpoint.open}. */
    private static final int readMode  = 2;

    /** Write mode passed to {@code ISCOViewpoint.open}. */
    private static final int writeMode = 2;

    /** The viewpoint, or {@code null} */
    private ISCOViewpoint viewpoint = null;

    /**
     * Starts at -1 because nextViewpointName increments before use, so the first generated name
     * ends in 0.
     */
    private static int viewpointCounter = -1;

    /** HRESULT from {@code setName} on which another generated name is tried. */
    static final int duplicateNameHresult = 0x80000003;

    void setViewpoint(ISCOViewpoint viewpoint) {
        this.viewpoint = viewpoint;
    }

    /**
     * initialize viewpoint state from serialized stream
     *
     * @param reader stream containing strings to open viewpoint objects from
     * @throws ArchiveException if a COM call fails
     * @return {@code true} if the viewpoints were read from the stream
     */
    boolean initViewpoint(ITslvInputRecordArchive reader) throws ArchiveException {
        boolean supportedType = false;

        try {
            JawinSetup.initialize();
            // With nothing left in the stream, a single fresh viewpoint is held and false is
            // returned; only a read from the stream returns true.
            if (reader.getNBytesLeftInRecord() > 0) {
                createViewpoints(reader);
                supportedType = true;
            } else {
                // Create a free-floating simple viewpoint.
                viewpoint = new ISCOViewpoint("CrystalOLAP.Viewpoint");
            }
        } catch(COMException ex) {
            throw new ArchiveException(ReportDefinitionResources.getFactory(), "COMException", ex);
        }
        return supportedType;
    }

    /**
     * @param reader stream holding the count of viewpoints followed by one
     *          string per viewpoint
     * @throws ArchiveException if a COM call fails
     */
    private void createViewpoints(ITslvInputRecordArchive reader) throws ArchiveException {
        // Viewpoints are only built from the stream while none is held yet.
        CrystalAssert.check(viewpoint == null);
        int viewpointCount = reader.loadInt32();
        ISCOViewpoint parent = null;
        try {
            // Each viewpoint after the first goes to openViewpoint with the previous one as the
            // target object; the last one built becomes the held viewpoint.
            for(int i = 0; i < viewpointCount; ++i) {
                // create a free-floating simple viewpoint.
                ISCOViewpoint child = new ISCOViewpoint("CrystalOLAP.Viewpoint");
                notImplementedOpen(child, reader.loadString());
                if (parent != null) {
                    openViewpoint(parent, child);
                }
                parent = child;
            }

            // A count of zero or less leaves parent null and fails here.
            CrystalAssert.check(parent != null);
            viewpoint = parent;
        } catch (COMException ex) {
            throw new ArchiveException(ReportDefinitionResources.getFactory(), "COMException", ex);
        }
    }

    /** Not implemented yet; only raises an assertion. */
    static void notImplementedOpen(DispatchPtr viewpoint, String recurrence) throws ArchiveException {
        CrystalAssert.check(false, "to be implemented...");
    }

    private static void openViewpoint(DispatchPtr obj, ISCOViewpoint source) throws COMException {
        CrystalAssert.check(source != null);
        if (obj == null) {
            throw new NullPointerException();
        }

        ISCOViewpoint root = findRootViewpoint(source);
        String name = "";
        // Try generated names until one is accepted
        while (true) {
            // Every try takes a new counter value, so a rejected name is never offered again. Only
            // the duplicate-name HRESULT retries, and there is no retry limit. Any other COM error
            // ends the loop.
            name = nextViewpointName();
            try {
                root.setName(name);
            } catch (COMException ex) {
                if (ex.hresult != duplicateNameHresult)
                {
                    throw ex;
                }
                continue;
            }
            // Runs only once setName has accepted the name, and passes that same name.
            root.open(obj, readMode, writeMode, source, name);
            return;
        }
    }

    /** Follows the viewpoint's sources while the source type is 2 and returns the last one reached. */
    private static ISCOViewpoint findRootViewpoint(ISCOViewpoint source) throws COMException {
        ISCOViewpoint root = source;
        CrystalAssert.check(source != null);
        // Stops at the first viewpoint whose source type is not 2; that viewpoint is returned.
        while (root.getSourceType() == 2) {
            root = (ISCOViewpoint)root.getSource();
        }
        return root;
    }

    /**
     * Synchronized so two callers never get the same counter value.
     */
    private static synchronized String nextViewpointName() {
        ++viewpointCounter;
        return "crwViewpoint"+String.valueOf(viewpointCounter);
    }
}
