/*
 * Writes chosen query-engine objects to an output stream as a record archive. begin sets the
 * stream, and writeObjects runs a SessionSaveTask. saveRecords does the two passes: each object's
 * save registers it in a new SaveState, endCollectingPass closes that phase, and Session.load
 * writes the records. The SaveState is kept after success so saveObject can return ids, and finish
 * clears it before the next writeObjects.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.OutputStream;

public class SessionSaver extends QEBase implements ISessionSaver {

    protected OutputStream outputStream = null;
    /**
     * Set by saveRecords and cleared by finish; while it is set, writeObjects refuses to start.
     */
    protected com.dranetor.reports.queryengine.SaveState saveState = null;

    public SessionSaver(Session session) {
        super(session);
    }

    @Override
    public OutputStream getStream() {
        return outputStream;
    }

    @Override
    public void begin(OutputStream out) throws QueryEngineException {
        this.outputStream = out;
    }

    @Override
    public void writeObjects(Object[] objs, int version, int options) throws SaveLoadException, ArchiveException, QueryEngineException {

        if (saveState != null) {
            throw new SaveLoadException("JRC00000848", "", QueryEngineResources.getFactory(), "PreviousSaveNotFinished");
        }


        boolean compress = (options & 1) != 0;
        boolean doFinish = false;

        try {
            SessionSaveTask write = new SessionSaveTask(session, this, compress, objs);

            write.save(version, outputStream);

            doFinish = true;
        } finally {
            if (doFinish == false) {
                finish();
            }
        }
    }

    void saveRecords(IOutputRecordArchive archive, boolean compress, Object[] objs) throws SaveLoadException, ArchiveException, QueryEngineException {
		saveState = new SaveState(session, compress, archive);
		saveObjects(objs);
		saveState.endCollectingPass();
		session.load(saveState);
	}

	@Override
	public void finish() throws QueryEngineException {
		saveState = null;
	}

	/**
	 * Returns the id an object received in the current save. It returns 0, after an assert, when
	 * obj is null or no save state exists, and throws if the object is not persistable or was
	 * never saved.
	 */
	@Override
	public int saveObject(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
		if (obj == null || saveState == null) {
			CrystalAssert.ASSERT(false);
			return 0;
		}
		if (!(obj instanceof IQEPersist)) {
			throw new SaveLoadException("JRC00000849", "", QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
		} else {
			IQEPersist qePersistantObject = (IQEPersist)obj;
			if (!saveState.hasId(qePersistantObject)) {
				throw new SaveLoadException("JRC00000850", "", QueryEngineResources.getFactory(), "ObjectWasNotSaved");
			}
			return saveState.getId(qePersistantObject);
		}
	}

	/**
	 * A null array saves nothing. Null elements are asserted and skipped, while a non-persistable
	 * element throws and stops the loop, leaving the earlier objects registered.
	 */
	void saveObjects(Object objs[]) throws QueryEngineException, SaveLoadException, ArchiveException {
		CrystalAssert.ASSERT(saveState != null);
		if (objs == null) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == null) {
				CrystalAssert.ASSERT(false);
			} else {
				if (!(objs[i] instanceof IQEPersist)) {
					throw new SaveLoadException("JRC00000851", "", QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
				}
				IQEPersist qePersistObject = (IQEPersist)objs[i];
				qePersistObject.save(saveState);
			}
		}
	}

}
