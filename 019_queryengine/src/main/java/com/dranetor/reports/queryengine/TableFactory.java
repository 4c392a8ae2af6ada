package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.io.OutputStream;

/**
 *  TableFactory implements the TableSource interface, for saving objects
 *  to an output stream.
 */
public class TableFactory extends QueryBase implements TableSource {

    /**
     * The export format to be used.
     */
    protected String label = null;

    /**
     * The output stream for writing the saved object.
     */
    protected OutputStream outputStream = null;


    /**
     *  The pending object save operation:
     */
    protected DependencyTracker pendingSave = null;

    public TableFactory(QuerySession session)
    {
        super(session);
    }

    //--------- TableSource implementation ----------//

    public String getFormat()
    {
        return label;
    }

    public void setFormat(String val) throws QueryEngineException {
        label = val;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    public void setOutputStream(OutputStream val) throws QueryEngineException {
        outputStream = val;
    }


    /**
     *  save the given objects to the output stream of this TableFactory, in
     *  the format set for it.  If the save fails, the pending save is finished.
     *
     *  @param  objects  The objects to be saved.
     *  @param  flags    The flags indicating what save options are to be performed:
     *      <br>
     *      1: save records as a flat table
     */
    public void writeRows(Object[] objects, int inactiveFieldCount, int flags)
        throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.storage.StorageException, QueryEngineException {

        boolean flatten;

        // Only one save may be pending; finish clears it.
        if (pendingSave != null) {
            throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(), "PreviousSaveNotFinished");
        }

        // Only bit 0x01 (flatten) is read; other flag bits are ignored. For example, flags 3 still
        // just flattens.
        flatten = ((flags & 0x01) != 0);
        boolean saved = false;

        try {
            ObjectExporter handlers = new ObjectExporter(session, this, flatten, objects);
            handlers.export(inactiveFieldCount, label, outputStream);
            saved = true;
        } finally {
            // finish runs only when export throws, so a failed save does not block the next
            // writeRows. On success nothing is cleared here.
            if (!saved) {
                finish();
            }
        }

        return;
    } // save

    /**
     * beginSave -- prepare for a series of save operations
     *
     */
    void beginSave(com.dranetor.reports.common.storage.StorageWriter message, boolean flags, Object[] objects)
        throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.storage.StorageException, QueryEngineException {

        // set up which records we will visit
        pendingSave = new DependencyTracker(session, flags, message);

        // process all of the objects
        persistObjects(objects);
        //now save the marked rows
        session.writeRecords(pendingSave);
    } //beginSave

    /**
     * Ends the pending save, which lets writeRows start a new one.
     */
    public void finish() throws QueryEngineException
    {
        pendingSave = null;
    }

    public int writeRow(Object object) throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.storage.StorageException, QueryEngineException {

        // With no object or no pending save, nothing is written and 0 is returned.
        if (object == null || pendingSave == null) {
            Assert.assertTrue(false);
            return 0;
        }

        // verify that the object is one which can participate
        if (!(object instanceof Dependent)) {
            throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
        }

        Dependent value = (Dependent)object;

        // see if we told to write the object
        if (!pendingSave.isMarked(value)) {
            // Only objects marked while persistObjects ran can be written.
            throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(), "ObjectWasNotSaved");
        }

        // write all of the marked records for the object
        return pendingSave.writeObject(value);
    } // save

    /**
     * persistObjects  -- has each object describe its dependencies to the
     * pending save.
     */
    void persistObjects(Object[] objects) throws QueryEngineException, com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.storage.StorageException
    {
        // if caller didn't start, then fail
        Assert.assertTrue(pendingSave != null);
        // add all of the objects
        if (objects == null) {
            // A null array is treated as an empty one.
            return;
        }

        for (int ii = 0; ii < objects.length; ii++) {

            Object object = objects[ii];
            // Null entries are skipped, and the rest of the array is still processed.
            if (object == null) {
                Assert.assertTrue(false);
                continue;
            }

            // verify that the object is one which can participate
            if (!(object instanceof Dependent)) {
                // A non-Dependent stops the loop; objects before it have already been accepted by
                // the pending save.
                throw new com.dranetor.reports.common.SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }

            ((Dependent)object).accept(pendingSave);
        }
    } // persistObjects

}  //TableFactory
