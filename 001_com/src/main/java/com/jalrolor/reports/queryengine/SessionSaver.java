/*
 * Writes the session and any extra objects to a file or an output stream. writeObjects hands the
 * work to SessionSaveHelper. saveToArchive creates the save state, registers the caller's objects
 * and then lets the session write itself. While that state exists, writeObject maps an already
 * saved object to its archive id. flush discards the state and must be called before another
 * writeObjects, which otherwise fails with PreviousSaveNotFinished.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.OutputStream;

public class SessionSaver extends QEBase implements ISessionSaver {
	protected String fileName;
	protected OutputStream outputStream;
	protected SaveState saveState;

	public SessionSaver(Session session) {
		super(session);
		this.fileName = null;
		this.outputStream = null;
		this.saveState = null;
	}

	@Override
	public String getTargetName() {
		return this.fileName;
	}

	@Override
	public void setTargetName(String fileName) throws QueryEngineException {
		this.fileName = fileName;
	}

	@Override
	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	@Override
	public void setOutputStream(OutputStream outputStream) throws QueryEngineException {
		this.outputStream = outputStream;
	}

	@Override
	public void writeObjects(Object[] objects, int options, int flags) throws SaveLoadException, ArchiveException, QueryEngineException {
		if(this.saveState != null) {
			throw new SaveLoadException(QueryEngineResources.getFactory(), "PreviousSaveNotFinished");
		} else {
			// Only bit 1 of flags is used; it is passed through the helper into the save state.
			boolean saveFlag = (flags & 1) != 0;
			boolean succeeded = false;

			try {
				SessionSaveHelper helper = new SessionSaveHelper(super.session, this, saveFlag, objects);
				helper.save(options, this.fileName, this.outputStream);
				succeeded = true;
			} finally {
				// A failed save clears the state at once so the saver can be used again; the
				// exception still propagates.
				if(!succeeded) {
					this.flush();
				}

			}

		}
	}

	void saveToArchive(IOutputRecordArchive archive, boolean saveFlag, Object[] objects) throws SaveLoadException, ArchiveException, QueryEngineException {
		this.saveState = new SaveState(super.session, saveFlag, archive);
		// Objects are registered before the session writes, so their dependencies are already in
		// the state when the archive is produced.
		this.saveObjects(objects);
		super.session.writeToArchive(this.saveState);
	}

	@Override
	public void flush() throws QueryEngineException {
		this.saveState = null;
	}

	@Override
	public int writeObject(Object object) throws SaveLoadException, ArchiveException, QueryEngineException {
		// A null object, or no save in progress, is asserted and answered with 0.
		if(object != null && this.saveState != null) {
			if(!(object instanceof IQEPersist)) {
				throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
			} else {
				IQEPersist persist = (IQEPersist)object;
				// Only objects registered during this save have an id; any other persistable
				// object is rejected.
				if(!this.saveState.isSaved(persist)) {
					throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectWasNotSaved");
				} else {
					return this.saveState.getId(persist);
				}
			}
		} else {
			CrystalAssert.assertTrue(false);
			return 0;
		}
	}

	void saveObjects(Object[] objects) throws QueryEngineException, SaveLoadException, ArchiveException {
		CrystalAssert.assertTrue(this.saveState != null);
		if(objects != null) {
			for(int index = 0; index < objects.length; ++index) {
				Object object = objects[index];
				// Null entries are asserted and skipped, while a non-persistable entry aborts the
				// whole save.
				if(object == null) {
					CrystalAssert.assertTrue(false);
				} else if(!(object instanceof IQEPersist)) {
					throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
				} else {
					((IQEPersist)object).registerDependencies(this.saveState);
				}
			}
		}

	}
}
