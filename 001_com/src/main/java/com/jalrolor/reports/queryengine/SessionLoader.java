/*
 * Loads a saved session from a file or an input stream into its session, and keeps the resulting
 * load state so loaded objects can be looked up by id or listed afterwards. seek performs the load
 * through LoadHelper and Session.readState. loadSession clears the state and must be called before
 * another seek, which otherwise fails with PreviousLoadNotFinished.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.QEObjects;

import java.io.InputStream;
import java.util.List;

public class SessionLoader extends QEBase implements ISessionLoader {
	private String fileName;
	private InputStream inputStream;
	/**
	 * Non-null from a finished seek until loadSession; readRecord and getObjects read from it.
	 */
	private LoadState loadState;

	public SessionLoader(Session session) {
		super(session);
		this.fileName = null;
		this.inputStream = null;
		this.loadState = null;
	}

	@Override
	public String getSourceName() {
		return this.fileName;
	}

	@Override
	public void setSourceName(String fileName) throws SaveLoadException, ArchiveException, QueryEngineException {
		this.fileName = fileName;
	}

	@Override
	public InputStream getInputStream() {
		return this.inputStream;
	}

	@Override
	public void setInputStream(InputStream inputStream) throws SaveLoadException, ArchiveException, QueryEngineException {
		this.inputStream = inputStream;
	}

	@Override
	public void seek(int options) throws SaveLoadException, ArchiveException, QueryEngineException {
		if(this.loadState != null) {
			throw new SaveLoadException(QueryEngineResources.getFactory(), "PreviousLoadNotFinished");
		} else {
			boolean succeeded = false;

			try {
				LoadHelper helper = new LoadHelper(super.session, options);

				try {
					// A file name takes precedence over the input stream
					if(this.fileName != null && this.fileName.length() > 0) {
						helper.loadFromFile(this.fileName);
					} else {
						helper.load(this.inputStream);
					}

					IInputRecordArchive archive = helper.getArchive();
					CrystalAssert.assertTrue(archive != null);
					// The state is created before reading so that objects read so far are recorded
					// in it; on failure the outer finally discards it.
					this.loadState = new LoadState(super.session);
					super.session.readState(this.loadState, archive);
				} finally {
					// The archive is closed whether or not reading succeeded.
					helper.closeArchive();
				}

				succeeded = true;
			} finally {
				// Any failure, including one in opening the source, resets loadState so a new seek
				// can start; the exception still propagates.
				if(!succeeded) {
					this.loadSession();
				}

			}

		}
	}

	@Override
	public void loadSession() throws SaveLoadException, ArchiveException, QueryEngineException {
		this.loadState = null;
	}

	@Override
	public Object readRecord(int id) throws SaveLoadException, ArchiveException, QueryEngineException {
		// Returns null when nothing is loaded or the id is unknown.
		return this.loadState != null && this.loadState.containsId(id)?this.loadState.getObjectForId(id):null;
	}

	@Override
	public ICollectionBase getObjects() throws SaveLoadException, ArchiveException, QueryEngineException {
		QEObjects objects = new QEObjects();
		// With nothing loaded the list is empty.
		if (this.loadState == null)
			return objects;
		List persists = this.loadState.getPersists();
		// The collection is writable only while it is filled and is made read-only again before it
		// is returned.
		objects.setReadOnly(false);
		objects.addAll(persists);
		objects.setReadOnly(true);
		return objects;
	}
}
