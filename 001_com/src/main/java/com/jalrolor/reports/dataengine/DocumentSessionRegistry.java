/*
 * Keeps an ordered list of DataEngineContext sessions. Sessions are looked up by document
 * reference, by parameters, by equality, or by the version of their state, which serves as an id.
 * getOrCreate and register append a session only when no match exists, so lookups return the
 * earliest matching entry in list order. The removal methods walk the list from the end. nextId
 * hands out ids in a wrapping range from 0 to 65534, and removeTemporary and ensureIdAbove move
 * its counter.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

class DocumentSessionRegistry {
    private List sessions = new ArrayList();
    /**
     * Next candidate id. ensureIdAbove can push it to 65535 or beyond, and nextId then wraps it
     * back to 0.
     */
    private int idCounter = 0;

    public DocumentSessionRegistry() {
    }

    void clear() {
        this.sessions.clear();
    }

    int count() {
        return this.sessions.size();
    }

    DataEngineContext getSession(int i) {
        return (DataEngineContext) this.sessions.get(i);
    }

    /**
     * Matches a session whose state equals the given parameters. If none does, a session built
     * from those parameters is appended.
     */
    public DataEngineContext getOrCreate(ReportParameters reportParameterSet) throws DataEngineException {
        DataEngineContext session = findByParameters(reportParameterSet);
        if (null == session) {
            session = new DataEngineContext(reportParameterSet);
            this.sessions.add(session);
        }
        return session;
    }

    /**
     * Applies the same filters as find. If no session passes, a new one is created from the
     * document, even when a filtered-out session for that document exists.
     */
    DataEngineContext getOrCreate(ReportDocument reportDocument, boolean z, boolean z2) throws DataEngineException {
        DataEngineContext session = find(reportDocument, z, z2);
        if (null == session) {
            session = DataEngineContext.create(reportDocument);
            this.sessions.add(session);
        }
        return session;
    }

    DataEngineContext findActive(ReportDocument reportDocument) {
        return find(reportDocument, true, true);
    }

    /**
     * Compares against each session's state version and returns the first match in list order, or
     * null.
     */
    DataEngineContext findById(int id) {
        int size = this.sessions.size();
        for (int index = 0; index < size; index++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(index);
            if (documentSession.getState().getVersion() == id) {
                return documentSession;
            }
        }
        return null;
    }

    DataEngineContext find(ReportDocument reportDocument, boolean z, boolean z2) {
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i);
            // z skips closed sessions (those whose entry still has drill-down parameters pending)
            // and z2 skips those whose state has pending changes. The document is matched by identity.
            if (documentSession.getDocument() == reportDocument && (!z || !documentSession.hasPendingDataSource()) && (!z2 || !documentSession.isNewState())) {
                return documentSession;
            }
        }
        return null;
    }

    /**
     * When an equal session is already registered, that one is returned instead of the argument,
     * so callers must use the return value. A null argument returns null.
     */
    DataEngineContext register(DataEngineContext documentSession) {
        if (null == documentSession) {
            return null;
        }
        DataEngineContext existing = findEqual(documentSession);
        if (null == existing) {
            this.sessions.add(documentSession);
        } else {
            documentSession = existing;
        }
        return documentSession;
    }

    /**
     * Only sessions that are not ready (stale) are removed, and only the last occurrence found in
     * the list.
     */
    void remove(DataEngineContext documentSession) {
        if (null != documentSession) {
            if (!documentSession.isStale()) {
                return;
            }
            int size = this.sessions.size();
            for (int i = size; 0 < i; i--) {
                if ((DataEngineContext) this.sessions.get(i - 1) == documentSession) {
                    this.sessions.remove(i - 1);
                    return;
                }
            }
        }
    }

    void removeTemporary() {
        int size = this.sessions.size();
        for (int i = size; 0 < i; i--) {
            if (((DataEngineContext) this.sessions.get(i - 1)).isStale()) {
                this.sessions.remove(i - 1);
            }
        }
        // Ids restart from 0 once stale sessions are gone. nextId still skips any id a
        // remaining session holds.
        this.idCounter = 0;
    }

    void removeNonPersistent() {
        int size = this.sessions.size();
        // The backward loop matters here: removing at i - 1 shifts only entries that were already
        // visited, so none are skipped.
        for (int i = size; 0 < i; i--) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i - 1);
            // Stale sessions are removed unless they still can load their data source.
            if (!documentSession.isLoadable() && documentSession.isStale()) {
                this.sessions.remove(i - 1);
            }
        }
    }

    /**
     * Resets each session whose loaded data source is this exact instance. loadDataSource is
     * called on every session and can throw, which stops the loop partway through.
     */
    void commitAll(AbstractDataSource reportProcessor) throws DataEngineException {
        if (null == reportProcessor) {
            return;
        }
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i);
            if (documentSession.loadDataSource() == reportProcessor) {
                documentSession.reset();
            }
        }
    }

    /**
     * A null document resets every session. Otherwise only sessions holding that exact document
     * instance are reset.
     */
    void resetFor(ReportDocument reportDocument) {
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i);
            if (null == reportDocument || documentSession.getDocument() == reportDocument) {
                documentSession.reset();
            }
        }
    }

    /**
     * Matches with equals rather than identity, so a separately built but equal session counts as
     * registered.
     */
    private DataEngineContext findEqual(DataEngineContext documentSession) {
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext candidate = (DataEngineContext) this.sessions.get(i);
            if (candidate.equals(documentSession)) {
                return candidate;
            }
        }
        return null;
    }

    private DataEngineContext findByParameters(ReportParameters reportParameterSet) {
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i);
            if (documentSession.getState().equals(reportParameterSet)) {
                return documentSession;
            }
        }
        return null;
    }

    private DataEngineContext findByProcessor(AbstractDataSource reportProcessor) throws DataEngineException {
        int size = this.sessions.size();
        for (int i = 0; i < size; i++) {
            DataEngineContext documentSession = (DataEngineContext) this.sessions.get(i);
            if (documentSession.loadDataSource() == reportProcessor) {
                return documentSession;
            }
        }
        return null;
    }

    // Hands out the next id below 65535 that no registered session uses.
    int nextId() {
        // Wraps the counter back to 0 when it has left the valid range, for example after
        // ensureIdAbove.
        if (this.idCounter < 0 || this.idCounter >= 65535) {
            this.idCounter = 0;
        }
        int id;
        // Takes the counter value and advances it, repeating while a session already holds that id
        // and wrapping to 0 at 65535. For example, a counter of 3 with ids 3 and 4 in use returns
        // 5 and leaves the counter at 6.
        for (id = this.idCounter++; findById(id) != null; id = this.idCounter++) {
            if (this.idCounter < 0 || this.idCounter >= 65535) {
                this.idCounter = 0;
            }
        }
        return id;
    }

    /**
     * Raises the counter to i + 1 so that later ids start after i. It never lowers the counter.
     */
    void ensureIdAbove(int i) {
        if (this.idCounter < i + 1) {
            this.idCounter = i + 1;
        }
    }
}
