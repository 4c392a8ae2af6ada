/*
 * Reads a saved session archive into the session this loader was built for. The caller first sets
 * a source with setName or load(stream); loadVersion then opens it through LoadHelper and passes
 * the archive to Session.loadFrom. The LoadState is kept after a successful load so readObject and
 * getObjects can look up loaded objects. finishLoad clears that state and must be called before
 * another loadVersion.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.collections.QEObjects;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class SessionLoader extends QEBase implements com.dranetor.reports.queryengine.ISessionLoader {

	/**
	 * When non-empty, this name takes precedence over the stream in loadVersion.
	 */
	private String      fileName    = null;
    private InputStream stream      = null;
    private LoadState   loadState   = null;

    public SessionLoader(Session session) {
        super(session);
    }

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public void setName(String name) throws SaveLoadException, ArchiveException, QueryEngineException {
		this.fileName = name;
	}

	@Override
	public InputStream getStream() {
		return stream;
	}
	
	@Override
	public void load(InputStream stream) throws SaveLoadException, ArchiveException, QueryEngineException {
		// Only stores the stream; nothing is read until loadVersion.
		this.stream = stream;
	}


	@Override
	public void loadVersion(int version) throws SaveLoadException, ArchiveException, QueryEngineException {
		if (loadState != null) {
			throw new SaveLoadException("JRC00000847", "", QueryEngineResources.getFactory(), "PreviousLoadNotFinished");
		}

		boolean doFinishLoad = false;
		try {
			LoadHelper loadHelper = new LoadHelper(session, version);

			if (fileName != null && fileName.length() > 0) {
				loadHelper.loadFromFile(fileName);
			} else {
				loadHelper.loadFromStream(stream);
			}

			IInputRecordArchive archive = loadHelper.getArchive();
			CrystalAssert.ASSERT(archive != null);
			loadState = new LoadState(session);
			session.loadFrom(loadState, archive);
			
			// At this point, we may have been successful.  If we get here, then we don't
			// want to do the finishLoad() work
			doFinishLoad = true;
		}
		finally {
			if (doFinishLoad == false) {
				finishLoad();
			}
		}

	}


	@Override
	public void finishLoad() throws SaveLoadException, ArchiveException, QueryEngineException {
		loadState = null;
	}


	@Override
	public Object readObject(int ref) throws SaveLoadException, ArchiveException, QueryEngineException {
		// Returns null when no load has run, after finishLoad, or when ref was never registered.
		if (loadState != null && loadState.containsId(ref)) {
			return loadState.getObjectForId(ref);
		}
		return null;
	}

	@Override
	public Collection<IQEBase> getObjects() throws SaveLoadException, ArchiveException, QueryEngineException {
        QEObjects<IQEBase> objects = new QEObjects<IQEBase>();
        // with nothing loaded the list is empty
        if (loadState == null)
            return objects;
        List<IQEPersist> loadedObjects = loadState.getLoadedObjects();

        // The collection is writable only while it is filled, so callers receive a read-only
        // collection.
        objects.setReadOnly(false);
        objects.addAll(loadedObjects);
        objects.setReadOnly(true);

    	return objects;
	}
}
