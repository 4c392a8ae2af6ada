package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVDataSources;
import com.torvevia.lov.LOVDataSources;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;
import com.torvevia.prompting.objectmodel.common.LOVNetworks;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps the LOV networks and LOV data sources used by parameter prompts.
 */
class PromptManagerImpl implements IPromptManager {
    private static final String PROMPT_MANAGER_NAME = "PromptManager";
    private Map<UUID, ILOVNetwork> networks = new HashMap<UUID, ILOVNetwork>();
    private Map<UUID, ILOVDataSource> dataSources = new HashMap<UUID, ILOVDataSource>();
    private ReportDefinitionModel document;
    /**
     * The parameter groups in prompting order. Each group registers itself when it is built and
     * leaves when its last parameter is removed.
     */
    private List<ParameterGroupDefinition> parameterGroups = new ArrayList<ParameterGroupDefinition>();

    /**
     * Creates a new {@code PromptManagerImpl}.
     * @param document {@code ReportDefinitionModel} used to manage this {@code PromptManager}
     */
    public PromptManagerImpl(ReportDefinitionModel document) {
        this.document = document;
    }

    /**
     * Writes nothing; the prompt manager has no archive records.
     */
    void saveRecords(ITslvOutputRecordArchive output, DirectoryEntry storage)
            throws SaveLoadException, ArchiveException {
    }

    /**
     * Reads nothing; the prompt manager has no archive records.
     */
    void loadRecords(ITslvInputRecordArchive input, DirectoryEntry storage)
            throws SaveLoadException, ArchiveException {
    }

    /**
     * Serializes {@link IXMLSerializable} object {@code obj} to output stream {@code os}.
     *
     * <p> This method take care of {@link DeflaterOutputStream} and {@link RijndaelEncryptionOutputStream}
     * configuration. Additionally this method flushes the stream after serialization is performed.</p>
     *
     * @param os output stream to write {@link IXMLSerializable} object
     * @param obj {@link IXMLSerializable} object to serialize
     * @param streamOption stream options used for serialization
     * @return number of bytes of serialized stream written to the object {@code os}
     * @throws IOException if any IO error occurs
     */
    public static int writeSerialized(OutputStream os, IXMLSerializable obj, StreamBuilder.StreamOptions streamOption)
            throws IOException {

        ByteArrayOutputStream bo;

        if (os instanceof ByteArrayOutputStream) {
            bo = (ByteArrayOutputStream) os;
        } else {
            bo = new ByteArrayOutputStream();
        }

        int oLen = bo.size();
        OutputStream s1 = bo;
        if (streamOption.encryption.legacyFlag) {
            s1 = new RijndaelEncryptionOutputStream(bo, streamOption.encryption.defaultKey, streamOption.encryption.salt);
        }
        Deflater deflater = null;
        DeflaterOutputStream deflaterOutputStream = null;
        if (streamOption.compress) {
            deflater = new Deflater();
            deflaterOutputStream = new DeflaterOutputStream(s1, deflater);
            s1 = deflaterOutputStream;
        }

        XMLObjectSerializer serializerByName = new XMLObjectSerializer();
        try {
            serializerByName.save(obj, s1);
        } finally {
            if (deflaterOutputStream != null) {
                deflaterOutputStream.finish();
            }
            s1.flush();
            if (deflater != null) {
                deflater.end();
            }
        }

        if (bo != os) {
            bo.writeTo(os);
        }
        return bo.size() - oLen;
    }

    /**
     * Returns {@code true} if more than one parameter field uses the network {@code uuid}.
     */
    @Override
    public boolean isNetworkShared(UUID uuid) {
        int nObjects = 0;
        Iterator iterator = document.getDataDefinition().getParameterFields().iterator();
        for (; iterator.hasNext(); ) {
            ParameterFieldDefinition pfd = (ParameterFieldDefinition) iterator.next();
            UUID lovNetworkUUID = pfd.getLOVNetwork().getUUID();
            if (uuid.equals(lovNetworkUUID)) {
                nObjects++;
                if (nObjects > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if more than one network uses the data source {@code uuid}.
     */
    @Override
    public boolean isDataSourceShared(UUID uuid) {
        int nObjects = 0;
        Iterator iterator = networks.values().iterator();
        for (; iterator.hasNext(); ) {
            ILOVNetwork network = (ILOVNetwork) iterator.next();
            ILOVDataSource lovDataSource = network.getLOVDataSource();
            if (lovDataSource == null) {
                continue;
            }
            UUID sourceUUID = lovDataSource.getUUID();
            if (uuid.equals(sourceUUID)) {
                nObjects++;
                if (nObjects > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void removeLovNetwork(UUID uuid) {
        networks.remove(uuid);
        dataSources.remove(uuid);
        document.getReportDocument().setModified(true);
    }

    /**
     * Removes related {@link ILOVNetwork} with {@code networkUUID} if not used by other parameter
     * fields.
     * <p/>
     * <p>This method also take cares the {@link ILOVDataSource} for the {@link ILOVNetwork} being
     * removed if it is not used by other {@link ILOVNetwork}.</p>
     *
     * @param networkUUID {@link UUID} for the {@link ILOVNetwork} to be removed if it is not referenced
     *                    by other parameter field
     */
    void removeUnusedNetwork(UUID networkUUID) {
        if (isNetworkShared(networkUUID)) {
            return; // used by other prompt, thus not removing it.
        }

        ILOVNetwork network = getLovNetwork(networkUUID);
        ILOVDataSource dataSource = network.getLOVDataSource();
        removeUnusedDataSource(dataSource);

        removeLovNetwork(networkUUID);
    }

    /**
     * Removes {@link ILOVDataSource} from the prompt manager if it is not used by any
     * {@link ILOVNetwork}.
     *
     * @param dataSource {@link ILOVDataSource} to remove
     */
    void removeUnusedDataSource(ILOVDataSource dataSource) {
        if (dataSource == null) {
            return;
        }

        UUID dsUUID = dataSource.getUUID();
        if (isDataSourceShared(dsUUID)) {
            return; // used by other prompt; thus not removing it.
        }

        removeLovNetwork(dsUUID);
    }

    @Override
    public ILOVNetworks getLovNetworks() {
        ILOVNetworks copy = new LOVNetworks();
        Iterator iterator = networks.values().iterator();
        for (; iterator.hasNext(); ) {
            ILOVNetwork network = (ILOVNetwork) iterator.next();
            copy.add(network);
        }
        return copy;
    }

    @Override
    public ILOVDataSources getLovDataSources() {
        ILOVDataSources copy = new LOVDataSources();
        Iterator iterator = dataSources.values().iterator();
        for (; iterator.hasNext(); ) {
            ILOVDataSource foo = (ILOVDataSource) iterator.next();
            copy.add(foo);
        }
        return copy;
    }

    @Override
    public void addLovDataSource(ILOVDataSource source) {
        dataSources.put(source.getUUID(), source);
        document.getReportDocument().setModified(true);
    }

    @Override
    public void addLovNetwork(ILOVNetwork network) {
        networks.put(network.getUUID(), network);
        document.getReportDocument().setModified(true);
    }

    @Override
    public ILOVDataSource getLovDataSource(UUID uuid) {
        return dataSources.get(uuid);
    }

    @Override
    public ILOVNetwork getLovNetwork(UUID uuid) {
        return networks.get(uuid);
    }

    public void addParameterGroupDefinition(ParameterGroupDefinition group) {
        parameterGroups.add(group);
    }

    public void removeParameterGroupDefinition(ParameterGroupDefinition group) {
        parameterGroups.remove(group);
    }

    /**
     * @return a copy of the parameter groups in prompting order
     */
    public List<ParameterGroupDefinition> getParameterGroupDefinitions() {
        return new ArrayList<ParameterGroupDefinition>(parameterGroups);
    }

    /**
     * Puts the groups in the order of the given group UUIDs. Groups whose UUID is not in the list
     * keep their relative order after the listed ones.
     */
    public void setParameterGroupDefinitionOrder(List<UUID> order) {
        List<ParameterGroupDefinition> ordered = new ArrayList<ParameterGroupDefinition>(parameterGroups.size());
        for (UUID uuid : order) {
            for (ParameterGroupDefinition group : parameterGroups) {
                if (group.getUUID().equals(uuid) && !ordered.contains(group)) {
                    ordered.add(group);
                    break;
                }
            }
        }
        for (ParameterGroupDefinition group : parameterGroups) {
            if (!ordered.contains(group)) {
                ordered.add(group);
            }
        }
        parameterGroups = ordered;
    }

    /**
     * @return the parameter field whose prompt has the given UUID, or null
     */
    public ParameterFieldDefinition getParameterFieldDefinition(UUID promptUUID) {
        for (ParameterFieldDefinition parameter : document.getFieldManager().getParameterFields()) {
            if (promptUUID.equals(parameter.getPromptUUID())) {
                return parameter;
            }
        }
        return null;
    }
}
