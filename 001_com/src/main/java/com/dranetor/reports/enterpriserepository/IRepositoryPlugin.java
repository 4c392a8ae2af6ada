package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @exclude 
 * Interface for a repository plugin.
 */
public interface IRepositoryPlugin<T>
{
    String getClassName();

    String getName() throws EnterpriseException;

    String getDescription() throws EnterpriseException;

    String getOwner() throws EnterpriseException;

    String getPath() throws EnterpriseException;

    int getVersion() throws EnterpriseException;

    int getStatus() throws EnterpriseException;

    Date getCreatedDate() throws EnterpriseException;

    Locale getLocale() throws EnterpriseException;

    Object getValue() throws EnterpriseException;

    void setValue(Object value) throws EnterpriseException;

    String getId() throws EnterpriseException;

    int getCount() throws EnterpriseException;

    /**
     * Get EnterpriseRepositoryURI instance for plugin.
     * @return EnterpriseRepositoryURI instance for plugin
     * @throws EnterpriseException 
     */
    EnterpriseRepositoryURI getUri() throws EnterpriseException;

    void initialize() throws EnterpriseException;

    void save() throws EnterpriseException;

    void load() throws EnterpriseException;

    /**
     * Declared separately from the read-only flag taken by the controller's create methods.
     */
    void setReadOnly(boolean readOnly) throws EnterpriseException;

    /**
     * The states a plugin reports through getState. Initialization is recorded separately for
     * loading and for saving.
     */
    enum RepositoryPluginState
    {
        UNINITIALIZED,
        INITIALIZED_FOR_LOADING,
        INITIALIZED_FOR_SAVING,
        LOADED,
        SAVED;
        /**
         * Returns a fresh array on each call, so a caller can change it without affecting the enum
         * or other callers.
         */
        public static RepositoryPluginState[] copyValues()
        {
            return (values().clone());
        }
    }
    
    RepositoryPluginState getState();

    void setName(String name) throws EnterpriseException;

    void setDescription(String description) throws EnterpriseException;

    void setOwner(String owner) throws EnterpriseException;

    /**
     * Set the locale of the current plugin to specified locale.
     * @param localeID
     * @throws EnterpriseException 
     */
    void setLocale(Locale localeID) throws EnterpriseException;

    /**
     * Set the EnterpriseRepositoryURI instance to current plugin
     * @param uri EnterpriseRepositoryURI instance
     * @throws EnterpriseException 
     */
    void setUri(EnterpriseRepositoryURI uri) throws EnterpriseException;

    void setProperties(Map properties)  throws EnterpriseException;

    /**
     * Set relations to current plugin instance.
     * @param relationType set method of plugin relations
     * @param relations the relation set
     * @throws EnterpriseException 
     */
    void setRelations(RelationType.Type relationType, Set relations) throws EnterpriseException;

    /**
     * Unlike the other getters, this declares no EnterpriseException.
     */
    IInfoObject getInfoObject();

    String getCuid() throws EnterpriseException;

    int getObjectId() throws EnterpriseException;

    String getTitle() throws EnterpriseException;

    void setTitle(String title) throws EnterpriseException;

    int getParentId() throws EnterpriseException;

    Date getUpdateTimestamp() throws EnterpriseException;

    String getKind() throws EnterpriseException;

    int getFlags() throws EnterpriseException;

    /** Tells the plugin whether its info object is about to be committed to the server. */
    void setCommitted(boolean committed);

    void setSession(Object session);

    void setPath(String path);

    void onReset() throws EnterpriseException;

    void onStateChanged(boolean isRestored) throws EnterpriseException;

    T getUserData();

    void setUserData(T obj);

    void onRelationsChanged(RelationType.Type relType, Set<Integer> changedUris) throws EnterpriseException;
}
