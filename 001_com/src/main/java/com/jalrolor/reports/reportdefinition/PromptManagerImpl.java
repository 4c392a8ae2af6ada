package com.jalrolor.reports.reportdefinition;

import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVDataSources;
import com.renrotor.lov.LOVDataSources;
import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.ILOVNetworks;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptID;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.LOVNetworks;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.CRPromptingException;
import com.renrotor.reports.crprompting.IParameter;
import com.renrotor.reports.crprompting.IPromptMetaObject;
import com.renrotor.reports.crprompting.IPromptMetaObjects;
import com.renrotor.reports.crprompting.Parameter;
import com.renrotor.reports.crprompting.PromptMetaObject;
import com.renrotor.reports.crprompting.PromptMetaObjects;
import com.renrotor.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.renrotor.reports.crprompting.xiobjectmodel.IPromptGroupConstraint;
import com.renrotor.reports.crprompting.xiobjectmodel.IPrompts;
import com.renrotor.reports.crprompting.xiobjectmodel.PromptGroupConstraint;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

class PromptManagerImpl implements IPromptManager
{
    /**
     * Local prompting objects stored in report definition
     */
	 private PromptMetaObjects parameters = null;

    /**
     * Local prompting objects stored in report definition
     */
	 private PromptMetaObjects dataSources = null;

    /**
     * Local prompting objects stored in report definition
     */
	 private PromptMetaObjects networks = null;

    /**
     * All in memory prompting objects for a report are mapped with an unique URI (either server URI or client URI).
     * This map keeps a mapping between a prompting object ID -> URI.
     */
	 private Map<UUID,String> uriById ;

    /**
     * All in memory prompting objects for a report are mapped with an unique URI (either server URI or client URI).
     * This map keeps a mapping between a prompting object ID -> object.
     */
	 private Map<UUID,IPromptID> objectsById;

    /**
     * The reference to the report, to get fields and the modified flag from
     */
	 private ReportDefinition report;

    /**
     * The name of the serialized file data entry.
     */
 	private static final String promptEntryName = "PromptManager";

    /**
     * Creates the prompt manager for the given report.
     */
    public PromptManagerImpl(ReportDefinition report)
    {
        uriById = new HashMap<UUID,String>();
        objectsById = new HashMap<UUID,IPromptID>();

        parameters = new PromptMetaObjects();
        dataSources = new PromptMetaObjects();
        networks = new PromptMetaObjects();
        this.report = report;
    }

    /**
     * Save
     *
     * @param output The archive where the report will be saved.
     * @param directory The storage directory entry.
     * @throws SaveLoadException If a fault occurs
     */
    void save(ITslvOutputRecordArchive output, DirectoryEntry directory)
            throws SaveLoadException, ArchiveException
    {
        // Create the block record for the prompt manager.
        output.startRecord(365, 1792, 1);

        // Convert the networks to the new object model
        IPromptMetaObjects convertedNetworks = null;

        try
        {
            // convert the local hierarchical networks to prompt groups
            // which the prompt engine can then understand
            convertedNetworks = convertToNetworks(networks);

            // add all hierarchical parameters to the local repository
            addHierarchicalParameters();
        }
        catch (PromptingException ex)
        {
            // pass on the failure as a save exception
            throw new SaveLoadException("JRC12001337", ex.getMessage(),
                    ReportDefinitionResources.getFactory(),
                    "FailedToSavePromptingObjectToLocalRepository");
        }

        // convert all local prompt datasource objects to group objects
        // which the prompt engine can then understand
        IPromptMetaObjects convertedDataSources = PromptingUtils.toXiiMetaObjects(dataSources);

        // Get the number of objects in each list.
        int parameterCount           = parameters == null ? 0 : parameters.size();
        int networkCount             = convertedNetworks == null ? 0 : convertedNetworks.size();
        int convertedDataSourceCount = convertedDataSources == null ? 0 : convertedDataSources.size();

        ByteArrayOutputStream baos = null;
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compressed = true;
        options.encryption.useIntegrity = true; // the flag StreamBuilder.openStreamAt decrypts on
        options.encryption.key = Rijndael.DEFAULT_KEY;
        options.encryption.initVector = Rijndael.DEFAULT_INIT_VECTOR;
        int parStart = 0, parCount = 0;
        int netStart = 0, netCount = 0;
        int netPicklistStart = 0, netPicklistCount = 0;
        int dataStart = 0, dataCount = 0;
        int startByte = 0;

        baos = new ByteArrayOutputStream();

        // Save the parameters.
        if(parameterCount > 0)
        {
            try
            {
                parStart = startByte;
                parCount = writeSerialized(baos,parameters,options);
                startByte += parCount;
            }
            catch (IOException ioe)
            {
                throw new SaveLoadException("JRC12001337", "", ReportDefinitionResources.getFactory(),
                        "FailedToSavePromptingObjectToLocalRepository", ioe);
            }
        }

        // Save the networks.
        if(networkCount > 0)
        {
            try
            {
                netStart = startByte;
                netCount = writeSerialized(baos,convertedNetworks,options);
                startByte += netCount;
            }
            catch (IOException ioe)
            {
                throw new SaveLoadException("JRC12001338", "", ReportDefinitionResources.getFactory(),
                        "FailedToSavePromptingObjectToLocalRepository", ioe);
            }
        }

        // Save the converted data sources.
        if( convertedDataSourceCount > 0)
        {
            try
            {
                dataStart = startByte;
                dataCount = writeSerialized(baos,convertedDataSources,options);
                startByte += dataCount;
            }
            catch (IOException ioe)
            {
                throw new SaveLoadException("JRC12001339", "", ReportDefinitionResources.getFactory(),
                        "FailedToSavePromptingObjectToLocalRepository", ioe);
            }
        }

        // Unless networks with stripped picklists are saved below, this block is the network block.
        netPicklistStart = netStart;
        netPicklistCount = netCount;

        //strip out picklists stored locally, if any, and save them in a map keyed by the parent prompt object.
        Map<IPrompt,IPromptPickList> pickLists = new HashMap<IPrompt,IPromptPickList>();
        stripPickLists(convertedNetworks,pickLists);
        if ( (networkCount > 0) && (pickLists.size() > 0) )
        {
            try
            {
                netPicklistStart = startByte;
                netPicklistCount = writeSerialized(baos,convertedNetworks,options);
                startByte += netPicklistCount;
            }
            catch (IOException ioe)
            {
                throw new SaveLoadException("JRC12001340", "", ReportDefinitionResources.getFactory(),
                        "FailedToSavePromptingObjectToLocalRepository", ioe);
            }
        }
        //Restore the picklists back to their parent prompts.
        restorePickLists(convertedNetworks,pickLists);

        // Save out the collection of all prompting objects.
        if(startByte > 0)
        {
            try
            {
                baos.flush();
                StreamBuilder.addDocument(directory, "PromptManager", new ByteArrayInputStream(baos.toByteArray()));

            }
            catch (IOException ioe)
            {
                throw new SaveLoadException("JRC12001343", "", ReportDefinitionResources.getFactory(),
                        "FailedToSavePromptingObjectToLocalRepository", ioe);
            }
        }

        // Write the sizes/number of objects.
        output.storeInt32(parStart);
        output.storeInt32(parCount);

        output.storeInt32(netStart);
        output.storeInt32(netCount);

        output.storeInt32(dataStart);
        output.storeInt32(dataCount);

        output.storeInt32(netPicklistStart);
        output.storeInt32(netPicklistCount);

        // End the block.
        output.endRecord();

        // After the prompting objects are added to the local repository, clear all locally stored parameters
        parameters.clear();
    }


    private void stripPickLists(IPromptMetaObjects networks, Map<IPrompt,IPromptPickList> pickLists)
    {
        int networksCount = networks.size();

        IPromptMetaObject  parent       = null;
        IPromptGroup group        = null;

        for (int parentNum = 0; parentNum < networksCount; parentNum++)
        {
            //1.Extract prompt group
            parent= networks.get(parentNum);

            group = (IPromptGroup) parent.getObject();

            //Only groups defined locally are handled
            if ( PromptingUtils.isEnterpriseObject(group) )
            {
                continue;
            }

            //Iterate through all prompts
            IPrompts prompts = group.getPrompts();
            IPrompt  prompt  = null;
            int      promptsCount = prompts.size();

            for ( int promptNum = 0; promptNum < promptsCount; promptNum++)
            {
                //1.Extract prompt
                prompt = prompts.get(promptNum);

                //2.Does it have a picklist saved locally in the report
                IPromptPickList pl = prompt.getPickList();
                if (pl != null)
                {
                    //3.yes, save out ref to the picklist and zero the one held in the prompt
                    pickLists.put(prompt,pl);
                    prompt.setPickList(null);

                }
            }
        }
    }

    private void restorePickLists(IPromptMetaObjects networks, Map pickLists)
    {
        int networksCount = networks.size();
        IPromptMetaObject  knParent       = null;
        IPromptGroup group        = null;

        for (int parentNum = 0; parentNum < networksCount; parentNum++)
        {
            //1.Extract prompt group
            knParent= networks.get(parentNum);

            group = (IPromptGroup) knParent.getObject();

            //Only groups defined locally are handled
            if ( PromptingUtils.isEnterpriseObject(group) )
            {
                continue;
            }

            //Iterate through all prompts
            IPrompts prompts = group.getPrompts();
            IPrompt  prompt  = null;
            int      promptsCount = prompts.size();

            for ( int promptNum = 0; promptNum < promptsCount; promptNum++)
            {
                //1.Extract prompt
                prompt = prompts.get(promptNum);

                //2.Is there a picklist saved for this prompt
                IPromptPickList picklist = (IPromptPickList) pickLists.get(prompt);
                if (picklist != null)
                {
                    //3.yes, restore i.e. add it back into the prompt
                    prompt.setPickList(picklist);
                }
            }
        }
    }

    /**
     * Load
     *
     * @param input The archive where the report is saved.
     * @param directory The storage directory entry.
     * @throws SaveLoadException If a fault occurs
     */
   void load(ITslvInputRecordArchive input, DirectoryEntry directory)
            throws SaveLoadException, ArchiveException
    {
        // Block start offsets and counts.
        int parStart = 0, parCount = 0;
        int netStart = 0, netCount = 0;
        int netPicklistStart = 0, netPicklistCount = 0;
        int dataStart = 0, dataCount = 0;

        // Read the start offsets and counts.
        parStart = input.loadInt32();
        parCount = input.loadInt32();

        netStart = input.loadInt32();
        netCount = input.loadInt32();

        dataStart = input.loadInt32();
        dataCount = input.loadInt32();

        // if present, load the networks from the block saved with stripped picklists.
        if (input.getRemainingRecordLength() > 0)
        {
            netPicklistStart = input.loadInt32();
            netPicklistCount = input.loadInt32();
            netStart = netPicklistStart;
            netCount = netPicklistCount;
        }

        // Stop bytes reading from the stream.
        input.endRecord();

        // Nothing was saved.
        if ( ((parStart == 0) && (parCount == 0)) &&
             ((netStart == 0) && (netCount == 0)) &&
             ((dataStart == 0) && (dataCount == 0)) )
        {
            return;
        }

        // Initialize stream.
        InputStream stream = null;
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compressed = true;
        options.encryption.useIntegrity = true; // the flag StreamBuilder.openStreamAt decrypts on
        options.encryption.key = Rijndael.DEFAULT_KEY;
        options.encryption.initVector = Rijndael.DEFAULT_INIT_VECTOR;

        // Load parameters.
        if( (parStart != 0) || (parCount != 0) )
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();

            try
            {
                stream = StreamBuilder.openStreamAt(directory,"PromptManager",parStart,options);

                parameters = (PromptMetaObjects) serializer.load(stream);
            }
            catch (Exception cnfe)
            {
                throw new SaveLoadException("JRC12999999", "", ReportDefinitionResources.getFactory(),
                        "FailedToLoadPromptingObjectFromLocalRepository", cnfe);
            }
            finally
            {
                try
                {
                    if(stream != null)
                        stream.close();
                }
                catch (IOException ioe)
                {
                    throw new SaveLoadException(ioe);
                }
            }
        }

        // Load networks.
        IPromptMetaObjects networks = null;
        if( (netStart != 0) || (netCount != 0) )
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();

            try
            {
                stream = StreamBuilder.openStreamAt(directory,"PromptManager",netStart,options);
                networks = (PromptMetaObjects) serializer.load(stream);
            }
            catch (Exception cnfe)
            {
                throw new SaveLoadException("JRC12999999", "", ReportDefinitionResources.getFactory(),
                        "FailedToLoadPromptingObjectFromLocalRepository", cnfe);
            }
            finally
            {
                try
                {
                    if(stream != null)
                        stream.close();
                }
                catch (IOException ioe)
                {
                    throw new SaveLoadException(ioe);
                }
            }
        }

        // Load datasources of networks.
        IPromptMetaObjects dataSources = null;
        if( (dataStart != 0) || (dataCount != 0) )
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();

            try
            {
                stream = StreamBuilder.openStreamAt(directory,"PromptManager",dataStart,options);
                dataSources = (PromptMetaObjects) serializer.load(stream);
            }
            catch (Exception cnfe)
            {
                throw new SaveLoadException("JRC12999999", "", ReportDefinitionResources.getFactory(),
                        "FailedToLoadPromptingObjectFromLocalRepository", cnfe);
            }
            finally
            {
                try
                {
                    if(stream != null)
                        stream.close();
                }
                catch (IOException ioe)
                {
                    throw new SaveLoadException(ioe);
                }
            }
        }

            // convert the loaded groups back to data sources
            this.dataSources = PromptingUtils.toXiMetaObjects(dataSources);

            // Convert the loaded groups back to networks.
            this.networks = convertToDataSources(networks);

            if(dataSources != null) dataSources.clear();
            if(networks != null) networks.clear();


        // Index all prompting objects by ID.
        indexObjects();
    }

    /**
     * Runs once the report is loaded and its sections are rebuilt: the objects are indexed again,
     * so the id lookups hold every network the load put in place.
     */
    void finishLoad()
    {
        indexObjects();
    }

    /**
     * Index objects.
     */
    private void indexObjects()
    {
        Iterator<IPromptMetaObject> iterator = networks.iterator();
        while(iterator.hasNext())
        {
            IPromptMetaObject metaObject = iterator.next();
            IPromptID object = (IPromptID) metaObject.getObject();
            objectsById.put(object.getID(),object);
            uriById.put(object.getID(),metaObject.getURI());
        }

        iterator = dataSources.iterator();
        while(iterator.hasNext())
        {
            IPromptMetaObject metaObject = iterator.next();
            IPromptID object = (IPromptID) metaObject.getObject();
            objectsById.put(object.getID(),object);
            uriById.put(object.getID(),metaObject.getURI());
        }
    }

    /**
     * Write serialized object.
     *
     * @param ostream the output stream where the serialized data need to be written.
     * @param xmlObjectSerializable The object to serialize to the out stream.
     * @param options Controls the encryption and compression options.
     * @return int The number of bytes written out by this operation.
     * @throws java.io.IOException if an I/O operation fails.
     */
    public static int writeSerialized(OutputStream ostream,
                                      IXMLSerializable xmlObjectSerializable,
                                      StreamBuilder.StreamOptions options)
            throws IOException
    {
        ByteArrayOutputStream bos = null;

        // Write directly into the given stream if it is already a byte array stream.
        if (ostream instanceof ByteArrayOutputStream)
            bos = (ByteArrayOutputStream)ostream;
        else
            bos = new ByteArrayOutputStream();

        int startBytes = bos.size();

        OutputStream outputStream = bos;
        // Same flag and argument order as StreamBuilder.openStreamAt, which reads this stream back.
        if (options.encryption.useIntegrity)
            outputStream = new RijndaelEncryptionOutputStream(outputStream,options.encryption.initVector, options.encryption.key);

        java.util.zip.Deflater deflateStreamOutputStream = null;
        java.util.zip.DeflaterOutputStream deflaterStream = null;
        if (options.compressed)
        {
            deflateStreamOutputStream = new java.util.zip.Deflater();
            deflaterStream = new DeflaterOutputStream(outputStream,deflateStreamOutputStream);
            outputStream = deflaterStream;
        }

        // Serialize the data and write this to the stream.
        XMLObjectSerializer dSerializer = new XMLObjectSerializer();
        try
        {
            dSerializer.save(xmlObjectSerializable,outputStream);
        }
        finally
        {
            if (deflaterStream != null)
                deflaterStream.finish();

            outputStream.flush();

            if (deflateStreamOutputStream != null)
                deflateStreamOutputStream.end();
        }

        // Dump the data to the output stream supplied.
        if (bos != ostream)
            bos.writeTo(ostream);

        return bos.size() - startBytes;
    }

    private String generateUri()
    {
        UUID uuid = UUID.randomUUID();
        return "crobj://" + uuid.toString();
    }

    /**
     * Adds a local prompting object to the collection.
     *
     * @param object the object be added to the collection.
     * @throws CRPromptingException is thrown if the object is not unique.
     */
	 public void addPrompt(IPromptID object) throws CRPromptingException
    {
        // check to see if the local repository contains the prompt object
        if (isUnique(object) == false)
        {
            // The object is not unique so throw a generic exception
            throw new CRPromptingException("JRC12001350", "",
                    ReportDefinitionResources.getFactory(),
                    "LocalPromptingObjectNotUnique");
        }
        
        // create the object's meta data
        CRPromptObjectType type = CRPromptObjectType.fromObjectType( object.getObjectType());

        IPromptMetaObject metaObject = new PromptMetaObject(object.getName(), type, object);

        String uri;
        // make sure the prompting objects have a valid URI.
        if(PromptingUtils.isEorUri(object.getEnterpriseURI()))
        {
            uri = object.getEnterpriseURI();
        }
        else
        {
            uri = generateUri();
        }

        metaObject.setURI(uri);

        // Get the list where this prompting object lives in, and add the object there.
        listFor(type).add(metaObject);
        objectsById.put(object.getID(),object);
        uriById.put(object.getID(),uri);
        report.getReportDocument().setModifiedFlag(true);
    }

    /**
     * Checks if a prompting object exists.
     *
     * @param object the object to check.
     * @return false if a prompting object with the same ID is found, otherwise true.
     */
    private boolean isUnique(IPromptID object)
    {
        // have a look in the index and see if there is an object with the same ID
        Object id = objectsById.get(object.getID());

        // no need to check for the same type - just ensure we have a same ID returned by the index
        if (id != null)
        {
            // the contract is to return false if prompting object is not unique
            return(false);
        }
        else
        {
            return(true);
        }
    }

    /**
     * Retrieves the client prompt object with the specified id.
     *
     * @param id The id if the prompting object to be retrieved.
     * @return IPromptID.
     */
    public IPromptID getPromptID(UUID id)
    {
        return objectsById.get(id);
    }

    /**
     * Removes the prompting object with the ID of the given one (see removePrompt(UUID)).
     */
    public void removePrompt(IPromptID promptID)
    {
        removePrompt(promptID.getID());
    }

    /**
     * Removes the client prompt object with the specified id.
     *
     * @param id The id if the prompting object to be removed.
     */
    public void removePrompt(UUID id)
    {

        String uri = uriById.get(id);
        IPromptID promptObject=  objectsById.get(id);
        CRPromptObjectType type = CRPromptObjectType.fromObjectType( promptObject.getObjectType());
        removeByUri(uri,type);
    }

    /**
     * Removes a prompting object from the prompting manager where the URI matches.
     *
     * @param uri The uri of the prompting object to be removed.
     * @param type The prompting object type.
     */
    private void removeByUri(String uri,CRPromptObjectType type)
    {
        // Get the list of objects to search.
        IPromptMetaObjects collection = listFor(type);
        if(collection == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        // iterate over the prompting objects that live in this list
        for(int index = 0; index < collection.size(); index++)
        {
            IPromptMetaObject metaObject = collection.get(index);

            // if the URI's match, remove the object
            if (uri.equals(metaObject.getURI()))
            {
                collection.remove(index);

                // if the prompting object is a network or a data source then we need
                // to update the ID and URI maps of this manager
                if(type == CRPromptObjectType.lovNetwork || type == CRPromptObjectType.lovds)
                {
                    // get the ID of the object just removed, and use that to remove the object
                    // from the ID and URI maps
                    IPromptID id = (IPromptID) metaObject.getObject();
                    objectsById.remove(id.getID());
                    uriById.remove(id.getID());
                }
                
                return;
            }
        }
    }
    
      /**
     * Clears parameters from parameter collection.
     */
    void clearParameters()
    {
        parameters.clear();
    }

    /**
     * Returns the list that contains the objects of that type.
     *
     * @param type The prompting object type.
     * @return PromptMetaObjects, or null for an unsupported type
     */
    private PromptMetaObjects listFor(CRPromptObjectType type)
    {
        switch(type.getCode())
        {
            case 0:
                // Something has gone wrong as there should be a type.
                throw new IllegalArgumentException();
            case 1:
                // Server parameters are not held locally.
                throw new IllegalArgumentException();
            case 2:
                return parameters;
            case 4:
                return networks;
            case 5:
                return dataSources;
            default:
                // Something has gone wrong as there should be a type.
                CrystalAssert.assertTrue(false);
                return null;
        }
    }

    /**
     * Returns the collection of networks that use the local data sources.
     *
     * @return ILOVNetworks
     */
    public ILOVNetworks getNetworks()
    {
        ILOVNetworks modelNetworks = new LOVNetworks();

        Iterator<IPromptMetaObject> iterator = networks.iterator();
        while (iterator.hasNext())
        {
            IPromptMetaObject record = iterator.next();
            ILOVNetwork network = (ILOVNetwork) record.getObject();
            modelNetworks.add(network);
        }

        return modelNetworks;
    }

    /**
     * Returns the collection of local data sources.
     *
     * @return ILOVDataSources
     */
    public ILOVDataSources getDataSources()
    {
        ILOVDataSources model = new LOVDataSources();


        Iterator<IPromptMetaObject> iterator = dataSources.iterator();
        while (iterator.hasNext())
        {
            IPromptMetaObject chunk = iterator.next();
            ILOVDataSource dataSource = (ILOVDataSource) chunk.getObject();
            model.add(dataSource);
        }

        return model;
    }

    /**
     * Adds a prompting object meta data to the prompt manager.
     *
     * @param value the prompting object meta data.
     * @param localdatastore true to give the object a new local URI, false to keep and validate its URI.
     * @return A URI specifying the location of the prompting object.
     * @throws CRPromptingException If unique constraints are violated.
     */
    String addMetaObject(IPromptMetaObject value, boolean localdatastore) throws CRPromptingException
    {
        //check for uniqueness in URI and Name.
        if( !isAvailable(value, !localdatastore) )
        {
            // The object is not unique so throw a generic exception
            throw new CRPromptingException("JRC12001350", "",
                    ReportDefinitionResources.getFactory(),
                    "LocalPromptingObjectNotUnique");
        }

        if(localdatastore)
        {
            value.setURI(generateUri());
        }
        else
        {
            try
            {
                UUID.fromString(PromptingUtils.stripCrObjectPrefix(value.getURI()));
            }
            catch(IllegalArgumentException ex)
            {
                throw new CRPromptingException("JRC12001351", "",
                        ReportDefinitionResources.getFactory(),
                        "PromptMetaObjectURIIsNotValid");
            }
        }

        CRPromptObjectType type = value.getType();

        // Get the list of objects to search, and add the object to this list.
        IPromptMetaObjects collection = listFor(type);
        if(collection == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        // Add the object to this list and update the ID and URI maps.
        collection.add(value);
        if(type == CRPromptObjectType.lovNetwork || type == CRPromptObjectType.lovds)
        {
            IPromptID id = (IPromptID) value.getObject();
            objectsById.put(id.getID(),id);
            uriById.put(id.getID(),value.getURI());
        }

        report.getReportDocument().setModifiedFlag(true);

        // return the URI of the object that was just added
        return value.getURI();
    }
    
    /**
     * Retrieves a prompting object based on uri.
     *
     * @param uri The URI specifying the location of the prompting object.
     * @param type The prompting object type.
     * @return Object The prompting object for client use; Null, if not found.
     */
    public Object getPromptObject(String uri,CRPromptObjectType type)
    {
        if (uri == null)
        {
            return null;
        }

        IPromptMetaObject meta = findMetaObject(uri,type);
        if (meta == null)
        {
            return null;
        }
        else
        {
            return meta.getObject();
        }
    }

    /**
     * Returns the prompting object meta data with the specified URI.
     *
     * @param uri the URI in question.
     * @param type The prompting object type.
     * @return IPromptMetaObject.
     */
    IPromptMetaObject findMetaObject(String uri, CRPromptObjectType type)
    {
        // Get the list of objects to search.
        PromptMetaObjects collection = listFor(type);
        if(collection == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        // iterate over the collection to find the object with the uri.
        // return the object when found
        for(int index = 0; index < collection.size(); index++)
        {
            IPromptMetaObject metaObject = collection.get(index);
            if (metaObject.getURI().equals(uri))
            {
                return metaObject;
            }
        }
        return null;
    }

    /**
     * Returns the URI with the specified ID.
     *
     * @param id The id of the URI.
     * @return String
     */
    public String getUriById(UUID id)
    {
        return uriById.get(id);
    }

    void removeParameter(String uri)
    {
        removeByUri(uri, CRPromptObjectType.parameter);
    }

    //
    //Hierarchical Prompt Support
    //The following methods add all hierarchical LovNetworks to the resource list.
    // This will cause no duplicate prompts, because the unique constraint in this class
    // will reject them.

    /*
     * Adds all hierarchical parameters to the local repository
     */
    private void addHierarchicalParameters() throws PromptingException
    {
        IFieldManager fieldManager = report.getFieldManager();
        ILOVNetwork network;

        // go through each parameter field and add a parameter prompting object for each hierarchical one
        for (int i=0; i < fieldManager.getParameterFieldCount(); i ++)
        {
            ParameterFieldDefinition parameter = fieldManager.getParameterField(i);

            // only parameters with a hierarchical list of values are added
            network = parameter.getLovNetwork();

            if (network.isHierarchical())
            {
                String guid = null;

                // Build the parameter prompting object.
                Parameter newParameter = new Parameter();
                newParameter.setName(parameter.getName());
                newParameter.setDefaultValues(parameter.getPrompt().getDefaultValues());
                newParameter.setValueType(PromptingUtils.toPromptValueType(parameter.getValueType()));   // get the equivalent prompting data type

                int InitialValue = parameter.getFinishingLevel();
                if (network.getLOVDataSource() != null)
                {
                    IPromptGroupConstraint groupConstraint = new PromptGroupConstraint();
                    groupConstraint.setStartingLevel(0) ;
                    groupConstraint.setFinishingLevel( InitialValue) ;
                    newParameter.setPromptGroupConstraint(groupConstraint);
                }

                // Wrap the parameter in a metaobject and add it as a local prompt.
                newParameter.setPromptGroupReference( getUriById(parameter.getLovNetwork().getID()));
                IPromptMetaObject PromptMetaData = new  PromptMetaObject(parameter.getName(),
                        CRPromptObjectType.parameter,
                        newParameter);

                // save the hierarchical parameter properties as well.
                PromptMetaData.setProperty("Boolean_GroupNumber", parameter.getGroupNumber());
                PromptMetaData.setProperty("Boolean_MutuallyExclusiveGroup", parameter.isMutuallyExclusiveGroup());
                PromptMetaData.setProperty("Boolean_PartOfGroup", parameter.isPartOfGroup());
                PromptMetaData.setProperty("Int_ShowOnViewerPanel",parameter.getShowOnViewerPanel().getCode());

                // add the new prompting object to the local repository and
                // store the returned uri in the hierarchical parameter for later use
                try
                {
                    guid = addMetaObject(PromptMetaData, true);

                    // store a reference to the prompting object within the parameter field definition
                    parameter.setPendingEnterpriseUri(guid);
                }
                catch (CRPromptingException e)
                {
                    // duplicates are ignored
                }
            }
        }
    }


    /**
     * Convert all the prompt groups loaded from the local repository back to
     * the corresponding networks and wrap them in the meta object.
     *
     * @param dsobjects Prompt groups to be converted to networks.
     * @return PromptMetaObjects
     */
    private PromptMetaObjects convertToDataSources(IPromptMetaObjects dsobjects)
    {
        PromptMetaObjects output = new PromptMetaObjects();;
        int dsLength = 0;
        int i = 0;

        if(dsobjects == null)
        {
            return output;
        }

        dsLength = dsobjects.size();

        // For each of the groups convert it to a network.
        for (i = 0; i < dsLength; i ++)
        {
            IPromptGroup group = null;
            ILOVNetwork                            network = null;
            IPromptMetaObject dsObject = dsobjects.get(i);

            group = (IPromptGroup) dsObject.getObject();

            // copy the prompting group to a network.
            network = PromptingUtils.bindGroupToLov(this,group);

            network.setDescription(group.getDescription());

            // create the meta object for that network and add it to our list
            IPromptMetaObject  metaObject = new PromptMetaObject();
            metaObject.setName(dsObject.getName());
            metaObject.setObject(network);
            metaObject.setType(CRPromptObjectType.lovNetwork);
            metaObject.setURI(dsObject.getURI());

            // copy all the properties the original was carrying.
            dsObject.copyPropertiesTo(metaObject);

            output.add(metaObject);
        }

        return output;
    }

    /**
     * Converts the local hierarchical networks without an enterprise URI to prompt groups,
     * so that they are saved locally.
     *
     * @param dsobjects Networks to be converted to prompt groups.
     * @return PromptMetaObjects
     */
    private PromptMetaObjects convertToNetworks(IPromptMetaObjects dsobjects) throws PromptingException
    {
        PromptMetaObjects output = new PromptMetaObjects();

        int dsLength = dsobjects.size();

        // For each of the networks convert it to a prompt group.
        for (int i = 0; i < dsLength; i ++)
        {
            IPromptMetaObject dsObject = dsobjects.get(i);

            String uri = dsObject.getURI();

            if (PromptingUtils.isEorUri(uri))
            {
                continue; //do not save locally those datasources that have an enterprise uri.
            }

            IPromptGroup    group = null;
            ILOVNetwork     network = (ILOVNetwork) dsObject.getObject();

            if (!network.isHierarchical())
            {
                continue; //do not save locally those datasources that are not hierarchical
            }

            // convert the network to a prompt group
            group = PromptingUtils.toPromptGroup(this,network);;

            // create the meta object for that prompt group and add it to our list
            IPromptMetaObject    metaObject = new PromptMetaObject();
            metaObject.setName(dsObject.getName());
            metaObject.setObject(group);
            metaObject.setType(CRPromptObjectType.promptGroup);
            metaObject.setURI(uri);

            output.add(metaObject);
        }

        return output;
    }

    /**
     * Checks if the prompting object meta data is available w.r.t URI and Name.
     *
     * @param candidate Prompting object meta data.
     * @param localdatastore true if an existing object with the same URI makes the candidate unavailable.
     * @return boolean
     */
    boolean isAvailable(IPromptMetaObject candidate, boolean localdatastore)
    {
        String uri = candidate.getURI();
        String pName = "";

        // Extract prompt object
        Object pNameCandidate = candidate.getObject();

        // Get name from parameter instance.
        if (pNameCandidate instanceof IParameter)
        {
            pName = ((IParameter) pNameCandidate).getName();
        }
        else if (pNameCandidate instanceof IPromptGroup)
        {
            throw new IllegalArgumentException();
        }
        else if (pNameCandidate instanceof ILOVNetwork)
        {
            pName = ((ILOVNetwork) pNameCandidate).getName();
        }
        else if (pNameCandidate instanceof ILOVDataSource)
        {
            pName = ((ILOVDataSource) pNameCandidate).getName();
        }

        return isUriAndNameAvailable(uri,pName,candidate.getType(),localdatastore);
    }

    /**
     * Checks if the URI and Name is available for a specified prompting object type.
     *
     * @param uri The uri of the prompting object.
     * @param name The name of the prompting object.
     * @param type The prompting object type.
     * @param localdatastore true if an existing object with the same URI makes the uri unavailable.
     * @return boolean
     */
    boolean isUriAndNameAvailable(String uri, String name, CRPromptObjectType type, boolean localdatastore)
    {
        // Get the list of objects to search.
        PromptMetaObjects collection = listFor(type);
        if(collection == null)
        {
            CrystalAssert.assertTrue(false);
            return false;
        }

        // iterate over the prompting objects and check to see if the uri and names are unique.
        for(int index = 0; index < collection.size(); index++)
        {
            PromptMetaObject existingPrompt = (PromptMetaObject)collection.get(index);

            // Check if the uri are the same.
            if (existingPrompt.getURI().equals(uri))
            {
                // Return if the uri has to be unique.
                if (localdatastore)
                {
                    return false;
                }
                continue;
            }

            String existingName = "";
            Object pNameCandidate = existingPrompt.getObject();

            // Get name from parameter instance.
            if (pNameCandidate instanceof IParameter)
            {
                existingName = ((IParameter) pNameCandidate).getName();
            }
            else if (pNameCandidate instanceof IPromptGroup)
            {
                throw new IllegalArgumentException();
            }
            else if (pNameCandidate instanceof ILOVNetwork)
            {
                existingName = ((ILOVNetwork) pNameCandidate).getName();
            }
            else if (pNameCandidate instanceof ILOVDataSource)
            {
                existingName = ((ILOVDataSource) pNameCandidate).getName();
            }

            // Check if the names are the same.
            if (existingName.equals(name))
            {
                return false;
            }
        }
        return true;
    }
}
