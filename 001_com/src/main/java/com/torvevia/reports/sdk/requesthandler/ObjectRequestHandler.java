/*
 * Handles repository-object requests for a report document's prompting objects: adding and
 * removing LOV networks and data sources, applying a modified network or data source and returning
 * what it affects, and refreshing every connected network and data source from the enterprise
 * repository. In refresh, connected objects are first gathered by repository URI from the current
 * document, and from each subreport when the root is refreshed with subreports. The agent is then
 * asked for all of them at once, with URIs it misses retried as prompt groups or XI data sources.
 * The results are converted into networks and data sources and written back to each document.
 * Parameter fields are indexed by network UUID before that write-back, so fields whose network was
 * replaced get onLOVNetworkUpdated. The document handed to the base handler is the shared state
 * that every method reads through currentDocument.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVDataSources;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.LOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.LOVNetwork;
import com.torvevia.prompting.objectmodel.common.LOVNetworks;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.torvevia.reports.crprompting.xiobjectmodel.IPrompts;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMParameterFieldBuilder;
import com.torvevia.reports.xicrlov.IXILOVDataSource;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IPromptManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.Fields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Construction goes only through create, which hands the document to the base handler.
 */
class ObjectRequestHandler extends BaseRequestHandler {
   public static ObjectRequestHandler create(ReportDocument document) {
      return new ObjectRequestHandler(document);
   }

   private ObjectRequestHandler(ReportDocument document) {
      super(document);
   }

   /**
    * Dispatches on the runtime type of the request object, testing for a network first, so an
    * object implementing both interfaces is added only as a network; any other type is silently
    * ignored.
    */
   public void addRepositoryObject(AddObjectRequest request) throws CrystalException {
      Object reqObject = request.getReqObject();
      if (reqObject instanceof ILOVNetwork) {
         ILOVNetwork network = (ILOVNetwork)reqObject;
         this.getPromptManager().addLovNetwork(network);
      } else if (reqObject instanceof ILOVDataSource) {
         ILOVDataSource dataSource = (ILOVDataSource)reqObject;
         this.getPromptManager().addLovDataSource(dataSource);
      }

   }

   /**
    * Reads the UUID according to the object's runtime type and removes by that UUID through the
    * current document's prompt manager; objects of any other type are ignored.
    */
   public void removeRepositoryObject(RemoveObjectRequest request) throws CrystalException {
      Object reqObject = request.getReqObject();
      if (reqObject instanceof ILOVNetwork) {
         ILOVNetwork network = (ILOVNetwork)reqObject;
         this.getPromptManager().removeLovNetwork(network.getUUID());
      } else if (reqObject instanceof ILOVDataSource) {
         ILOVDataSource dataSource = (ILOVDataSource)reqObject;
         this.getPromptManager().removeLovNetwork(dataSource.getUUID());
      }

   }

   /**
    * The request object must be an ILOVNetwork, or the cast throws ClassCastException. The network
    * is attached first, and then one built field is returned for each parameter field whose
    * network has the same UUID, in field-manager order.
    */
   public Fields getParameterFieldsForNetwork(ModifyObjectRequest request) throws CrystalException {
      ILOVNetwork network = (ILOVNetwork)request.getReqObject();
      UUID uuid = network.getUUID();
      // Attaching before the scan means matching fields are already notified of the new network
      // when they are rebuilt below.
      this.attachNetwork(network);
      IReportDefinition definition = super.currentDocument.getEngine();
      Fields fields = new Fields();
      List parameterFields = definition.getFieldManager().getParameterFields();
      Iterator iterator = parameterFields.iterator();

      while(iterator.hasNext()) {
         ParameterFieldDefinition fieldDefinition = (ParameterFieldDefinition)iterator.next();
         // Matching is by UUID rather than identity, so a field holding an older network object
         // with the same UUID still counts.
         if (uuid.equals(fieldDefinition.getLOVNetwork().getUUID())) {
            EROMParameterFieldBuilder builder = EROMParameterFieldBuilder.create(super.currentDocument, false, false);
            fields.add(builder.buildParameterField(fieldDefinition));
         }
      }

      return fields;
   }

   /**
    * The request object must be an ILOVDataSource. The data source is stored and stale prompt
    * links are cleared. The result holds clones of every network in the current document whose
    * data source has the same UUID, not the document's own network objects.
    */
   public ILOVNetworks getNetworksForDataSource(ModifyObjectRequest request) throws CrystalException {
      ILOVDataSource dataSource = (ILOVDataSource)request.getReqObject();
      UUID uuid = dataSource.getUUID();
      this.updateNetworkPrompts(dataSource);
      // The prompt state was just changed by updateNetworkPrompts, so the document is flagged as
      // modified.
      super.currentDocument.setModified(true);
      IReportDefinition definition = super.currentDocument.getEngine();
      ILOVNetworks result = new LOVNetworks();
      List<ILOVNetwork> networkList = definition.getPromptManager().getLovNetworks();
      Iterator iterator = networkList.iterator();

      while(iterator.hasNext()) {
         ILOVNetwork network = (ILOVNetwork)iterator.next();
         // Networks without a data source are skipped, and the null check must come before the
         // UUID is read.
         if (network.getLOVDataSource() != null && uuid.equals(network.getLOVDataSource().getUUID())) {
            result.add((ILOVNetwork)network.clone(true));
         }
      }

      return result;
   }

   /**
    * includeSubreports matters only when the current document is the root. Subreport data is
    * gathered into lists in getSubDocuments order, and the write-back loop relies on that order by
    * indexing those lists.
    */
   public void refresh(boolean includeSubreports, EnterpriseRepositoryAgent agent) throws CrystalException {
      Map<EnterpriseRepositoryURI, ILOVNetwork> networks = new HashMap();
      Map<EnterpriseRepositoryURI, ILOVDataSource> dataSources = new HashMap();
      HashMap<UUID, List<ParameterFieldDefinition>> fieldsByNetwork = new HashMap();
      List<Map<EnterpriseRepositoryURI, ILOVNetwork>> subNetworks = null;
      List<Map<EnterpriseRepositoryURI, ILOVDataSource>> subDataSources = null;
      List<Map<UUID, List<ParameterFieldDefinition>>> subFieldsByNetwork = null;
      this.collectPromptObjects(super.currentDocument, networks, dataSources);
      this.mapFieldsByNetwork(super.currentDocument, fieldsByNetwork);
      if (super.currentDocument.isRoot() && includeSubreports) {
         subFieldsByNetwork = new ArrayList();
         subNetworks = new ArrayList();
         subDataSources = new ArrayList();

         // The three sub lists grow in step, one entry per subreport, so position i in each of
         // them describes the same subreport.
         for(Document subDocument : super.currentDocument.getSubDocuments()) {
            ReportDocument subReport = (ReportDocument)subDocument;
            Map<UUID, List<ParameterFieldDefinition>> subFields = new HashMap();
            Map<EnterpriseRepositoryURI, ILOVNetwork> subNetworkMap = new HashMap();
            Map<EnterpriseRepositoryURI, ILOVDataSource> subDataSourceMap = new HashMap();
            this.collectPromptObjects(subReport, subNetworkMap, subDataSourceMap);
            this.mapFieldsByNetwork(subReport, subFields);
            subFieldsByNetwork.add(subFields);
            subNetworks.add(subNetworkMap);
            subDataSources.add(subDataSourceMap);
         }
      }

      Object unusedNetworks = null;
      Object unusedPromptGroups = null;
      Object unusedDataSources = null;
      Object unusedXIDataSources = null;
      // A copy is taken so the removeAll below leaves the root map's keys untouched. Taking the
      // union means one agent call covers every document, and a URI used by both the root and a
      // subreport is requested once.
      Set<EnterpriseRepositoryURI> networkUris = new HashSet(networks.keySet());
      if (subNetworks != null) {
         Iterator subNetworkIterator = subNetworks.iterator();

         while(subNetworkIterator.hasNext()) {
            Map subNetworkMap = (Map)subNetworkIterator.next();
            networkUris.addAll(subNetworkMap.keySet());
         }
      }

      Object unusedRefreshResult = null;
      Map networkPlugins = agent.getObjectsByUris(networkUris, ILOVNetwork.class);
      // A null answer from the agent is treated as nothing found, so every URI goes on to the
      // prompt-group lookup.
      Set foundNetworkUris = networkPlugins == null ? null : networkPlugins.keySet();
      if (foundNetworkUris != null) {
         // After this, networkUris holds only the URIs the agent did not return as LOV networks.
         networkUris.removeAll(foundNetworkUris);
      }

      // URIs not found as LOV networks are looked up as prompt groups
      Map promptGroupPlugins = agent.getObjectsByUris(networkUris, IPromptGroup.class);
      Set<EnterpriseRepositoryURI> dataSourceUris = new HashSet(dataSources.keySet());
      if (subDataSources != null) {
         Iterator subDataSourceIterator = subDataSources.iterator();

         while(subDataSourceIterator.hasNext()) {
            Map subDataSourceMap = (Map)subDataSourceIterator.next();
            dataSourceUris.addAll(subDataSourceMap.keySet());
         }
      }

      // As with networks, a null result means no URI was found, so all of them go on to the XI
      // lookup.
      Map dataSourcePlugins = agent.getObjectsByUris(dataSourceUris, ILOVDataSource.class);
      Set foundDataSourceUris = dataSourcePlugins == null ? null : dataSourcePlugins.keySet();
      if (foundDataSourceUris != null) {
         dataSourceUris.removeAll(foundDataSourceUris);
      }

      // URIs not found as LOV data sources are looked up as XI data sources
      Map<EnterpriseRepositoryURI, IRepositoryPlugin<IXILOVDataSource>> xiDataSourcePlugins = agent.getObjectsByUris(dataSourceUris, IXILOVDataSource.class);
      // Data sources are converted first because converting prompt groups needs them to link
      // prompts to LOV objects.
      Map refreshedDataSources = this.collectDataSourcePlugins(dataSourcePlugins, xiDataSourcePlugins);
      Map refreshedNetworks = this.collectNetworkPlugins(networkPlugins, promptGroupPlugins, refreshedDataSources);
      // The same refreshed maps are applied to the root and to each subreport, but each document
      // uses its own field index.
      this.applyNetworkUris(super.currentDocument, refreshedNetworks, fieldsByNetwork);
      this.applyDataSourceUris(super.currentDocument, refreshedDataSources);
      if (super.currentDocument.isRoot() && includeSubreports) {
         int subDocumentCount = super.currentDocument.getSubDocuments().size();

         for(int index = 0; index < subDocumentCount; ++index) {
            // Index i selects the same subreport that filled position i of subFieldsByNetwork in
            // the collection loop.
            ReportDocument subReport = (ReportDocument)super.currentDocument.getSubDocuments().get(index);
            this.applyNetworkUris(subReport, refreshedNetworks, (Map)subFieldsByNetwork.get(index));
            this.applyDataSourceUris(subReport, refreshedDataSources);
         }
      }

   }

   /**
    * A null map does nothing. For each entry, the network is stamped with the URI it was fetched
    * under and added to the document's prompt manager. Fields indexed under that network's UUID
    * are then notified. Fields indexed under a different UUID are not notified.
    */
   private void applyNetworkUris(ReportDocument document, Map<EnterpriseRepositoryURI, ILOVNetwork> networks, Map<UUID, List<ParameterFieldDefinition>> fieldsByNetwork) throws EnterpriseException, CrystalException {
      if (networks != null) {
         Iterator iterator = networks.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<EnterpriseRepositoryURI, ILOVNetwork> entry = (Map.Entry)iterator.next();
            ILOVNetwork network = entry.getValue();
            network.setEnterpriseURI(entry.getKey().getURI());
            document.getEngine().getPromptManager().addLovNetwork(network);
            List<ParameterFieldDefinition> fieldList = fieldsByNetwork.get(network.getUUID());
            if (fieldList != null) {
               for (ParameterFieldDefinition fieldDefinition : fieldList) {
                  fieldDefinition.onLOVNetworkUpdated();
               }
            }
         }
      }

   }

   /**
    * dataSources must not be null; collectDataSourcePlugins always returns a map. Each data source
    * is stamped with its lookup URI and stored through updateNetworkPrompts, which also unlinks
    * prompts from LOV objects the new version lacks.
    */
   private void applyDataSourceUris(ReportDocument document, Map<EnterpriseRepositoryURI, ILOVDataSource> dataSources) throws EnterpriseException, CrystalException {
      IPromptManager promptManager = document.getEngine().getPromptManager();
      Map<UUID, List<ILOVNetwork>> networksByDataSource = new HashMap();
      this.groupNetworksByDataSource(networksByDataSource, promptManager.getLovNetworks());
      Iterator iterator = dataSources.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<EnterpriseRepositoryURI, ILOVDataSource> entry = (Map.Entry)iterator.next();
         ILOVDataSource dataSource = entry.getValue();
         dataSource.setEnterpriseURI(entry.getKey().getURI());
         this.updateNetworkPrompts(promptManager, dataSource);
      }

   }

   /**
    * Groups parameter fields by their network's UUID and keeps field order within each group. For
    * example, fields A and B on network N1 and field C on N2 give {N1: [A, B], N2: [C]}.
    * getLOVNetwork() is dereferenced unchecked, so every field is expected to have a network.
    */
   private void mapFieldsByNetwork(ReportDocument document, Map<UUID, List<ParameterFieldDefinition>> fieldsByNetwork) {
      IFieldManager fieldManager = document.getEngine().getFieldManager();
      Iterator iterator = fieldManager.getParameterFields().iterator();

      while(iterator.hasNext()) {
         ParameterFieldDefinition fieldDefinition = (ParameterFieldDefinition)iterator.next();
         ILOVNetwork network = fieldDefinition.getLOVNetwork();
         List fieldList = (List)fieldsByNetwork.get(network.getUUID());
         if (fieldList == null) {
            fieldList = new ArrayList();
            fieldsByNetwork.put(network.getUUID(), fieldList);
         }

         fieldList.add(fieldDefinition);
      }

   }

   /**
    * Fills both maps with the document's connected networks and data sources keyed by repository
    * URI; a duplicate URI within this document aborts with GeneralException.
    */
   private void collectPromptObjects(ReportDocument document, Map<EnterpriseRepositoryURI, ILOVNetwork> networks, Map<EnterpriseRepositoryURI, ILOVDataSource> dataSources) throws EnterpriseException {
      IPromptManager promptManager = document.getEngine().getPromptManager();
      ILOVNetworks networkList = promptManager.getLovNetworks();
      ILOVDataSources dataSourceList = promptManager.getLovDataSources();
      this.collectConnectedNetworks(networks, networkList);
      this.collectConnectedDataSources(dataSources, dataSourceList);
   }

   /**
    * Networks without a data source are left out; the others are listed under their data source's
    * UUID in iteration order.
    */
   private void groupNetworksByDataSource(Map<UUID, List<ILOVNetwork>> networksByDataSource, List<ILOVNetwork> networkList) {
      Iterator iterator = networkList.iterator();

      while(iterator.hasNext()) {
         ILOVNetwork network = (ILOVNetwork)iterator.next();
         ILOVDataSource dataSource = network.getLOVDataSource();
         if (dataSource != null) {
            UUID uuid = dataSource.getUUID();
            List groupedNetworks = (List)networksByDataSource.get(uuid);
            if (groupedNetworks == null) {
               groupedNetworks = new ArrayList();
               networksByDataSource.put(uuid, groupedNetworks);
            }

            groupedNetworks.add(network);
         }
      }

   }

   /**
    * Only connected networks are collected. Because put returns the earlier value, a second
    * network with the same URI throws after the map entry has already been overwritten. refresh
    * gives each document its own map, so the same URI in the root and in a subreport is accepted.
    */
   private void collectConnectedNetworks(Map<EnterpriseRepositoryURI, ILOVNetwork> networks, List<ILOVNetwork> networkList) throws EnterpriseException {
      Iterator iterator = networkList.iterator();

      while(iterator.hasNext()) {
         ILOVNetwork network = (ILOVNetwork)iterator.next();
         if (network.isConnected()) {
            String enterpriseURI = network.getEnterpriseURI();
            // The wrapped URI is the key later passed to the agent lookups and used to write URIs
            // back.
            EnterpriseRepositoryURI uri = new EnterpriseRepositoryURI(enterpriseURI);
            ILOVNetwork previous = networks.put(uri, network);
            if (previous != null) {
               String message = "multiple objects point to same enterprise uri";
               throw new GeneralException("JRC00003437", message, JRCAdapterResources.getFactory(), "InvalidPromptingObjectURIs");
            }
         }
      }

   }

   /**
    * Follows the same rules as collectConnectedNetworks: only connected data sources, and a
    * repeated URI within one call throws.
    */
   private void collectConnectedDataSources(Map<EnterpriseRepositoryURI, ILOVDataSource> dataSources, List<ILOVDataSource> dataSourceList) throws EnterpriseException {
      Iterator iterator = dataSourceList.iterator();

      while(iterator.hasNext()) {
         ILOVDataSource dataSource = (ILOVDataSource)iterator.next();
         if (dataSource.isConnected()) {
            String enterpriseURI = dataSource.getEnterpriseURI();
            EnterpriseRepositoryURI uri = new EnterpriseRepositoryURI(enterpriseURI);
            ILOVDataSource previous = dataSources.put(uri, dataSource);
            if (previous != null) {
               String message = "multiple objects point to same enterprise uri";
               throw new GeneralException("JRC00003437", message, JRCAdapterResources.getFactory(), "InvalidPromptingObjectURIs");
            }
         }
      }

   }

   /**
    * Unwraps each plugin's user data; XI data sources are converted with toXIILOVDataSource. The
    * XI lookup ran only on URIs the plain lookup missed. If both inputs are null, the result is an
    * empty map.
    */
   private Map<EnterpriseRepositoryURI, ILOVDataSource> collectDataSourcePlugins(Map<EnterpriseRepositoryURI, IRepositoryPlugin<ILOVDataSource>> dataSourcePlugins, Map<EnterpriseRepositoryURI, IRepositoryPlugin<IXILOVDataSource>> xiDataSourcePlugins) throws EnterpriseException {
      Map result = new HashMap();
      Iterator iterator;
      Map.Entry entry;
      if (dataSourcePlugins != null) {
         iterator = dataSourcePlugins.entrySet().iterator();

         while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            IRepositoryPlugin plugin = (IRepositoryPlugin)entry.getValue();
            result.put((EnterpriseRepositoryURI)entry.getKey(), (ILOVDataSource)plugin.getUserData());
         }
      }

      if (xiDataSourcePlugins != null) {
         iterator = xiDataSourcePlugins.entrySet().iterator();

         while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            IRepositoryPlugin plugin = (IRepositoryPlugin)entry.getValue();
            IXILOVDataSource xiDataSource = (IXILOVDataSource)plugin.getUserData();
            result.put((EnterpriseRepositoryURI)entry.getKey(), xiDataSource.toXIILOVDataSource());
         }
      }

      return result;
   }

   /**
    * Plain networks are unwrapped directly. Each prompt group is turned into a new network stored
    * under the group's URI, after its prompts are linked to the LOV objects of the data source
    * fetched for the group's LOV URI. If that URI was not fetched, the prompts stay unlinked at
    * this step.
    */
   private Map<EnterpriseRepositoryURI, ILOVNetwork> collectNetworkPlugins(Map<EnterpriseRepositoryURI, IRepositoryPlugin<ILOVNetwork>> networkPlugins, Map<EnterpriseRepositoryURI, IRepositoryPlugin<IPromptGroup>> promptGroupPlugins, Map<EnterpriseRepositoryURI, ILOVDataSource> dataSources) throws EnterpriseException {
      Map result = new HashMap();
      Iterator iterator;
      Map.Entry entry;
      if (networkPlugins != null) {
         iterator = networkPlugins.entrySet().iterator();

         while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            IRepositoryPlugin plugin = (IRepositoryPlugin)entry.getValue();
            result.put((EnterpriseRepositoryURI)entry.getKey(), (ILOVNetwork)plugin.getUserData());
         }
      }

      if (promptGroupPlugins != null) {
         iterator = promptGroupPlugins.entrySet().iterator();

         while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            EnterpriseRepositoryURI key = (EnterpriseRepositoryURI)entry.getKey();
            IRepositoryPlugin plugin = (IRepositoryPlugin)entry.getValue();
            IPromptGroup promptGroup = (IPromptGroup)plugin.getUserData();
            // When the group's LOV URI matches a URI fetched in the data source lookup, prompts and
            // LOV objects are paired by position, so the data source needs at least as many LOV
            // objects as the group has prompts.
            ILOVDataSource dataSource = dataSources.get(new EnterpriseRepositoryURI(promptGroup.getLOVURI()));
            List prompts = promptGroup.getPrompts();
            // lovObjects is read only when a data source was found, and the loop condition below
            // checks dataSource on every pass.
            List lovObjects = dataSource == null ? null : dataSource.getLOVObjects();

            // Prompts are linked to the data source's LOV objects by position
            for(int index = 0; dataSource != null && index < prompts.size(); ++index) {
               IPrompt prompt = (IPrompt)prompts.get(index);
               ILOVObject lovObject = (ILOVObject)lovObjects.get(index);
               prompt.setLOVObjectUUID(lovObject.getUUID());
            }

            ILOVNetwork network = this.createNetworkFromGroup((IPromptManager)null, promptGroup);
            result.put(key, network);
         }
      }

      return result;
   }

   /**
    * Chains the prompts into a cascade and then picks a data source by the kind of LOV URI. A
    * local URI takes the prompt manager's data source keyed by the group's CUID and links prompts
    * to its LOV objects by position. A repository URI gets a NullLOVDataSource that carries the
    * URI. Any other URI leaves the data source null. The group must have at least one prompt.
    */
   private ILOVNetwork createNetworkFromGroup(IPromptManager promptManager, IPromptGroup promptGroup) {
      IPrompts prompts = promptGroup.getPrompts();
      IPrompt previousPrompt = prompts.get(0);

      // Each prompt requires the one before it, forming a cascade
      for(int index = 1; index < prompts.size(); ++index) {
         IPrompt prompt = prompts.get(index);
         // Each prompt gets a new list, so no two prompts share one requirement list.
         List requiredCUIDs = new ArrayList();
         requiredCUIDs.add(previousPrompt.getUUID());
         prompt.setRequiredPromptCUIDs(requiredCUIDs);
         previousPrompt = prompt;
      }

      ILOVDataSource dataSource = null;
      String lovURI = promptGroup.getLOVURI();
      if (PromptingUtils.isLocalURI(lovURI)) {
         dataSource = promptManager.getLovDataSource(promptGroup.getCUID());
         List lovObjects = dataSource.getLOVObjects();

         // This loop runs over the LOV objects, so the group needs at least as many prompts as the
         // data source has LOV objects.
         for(int index = 0; index < lovObjects.size(); ++index) {
            ILOVObject lovObject = (ILOVObject)lovObjects.get(index);
            IPrompt prompt = prompts.get(index);
            prompt.setLOVObjectUUID(lovObject.getUUID());
         }
      } else if (PromptingUtils.isCEURI(lovURI)) {
         dataSource = new LOVDataSource.NullLOVDataSource();
         dataSource.setEnterpriseURI(lovURI);
      }

      LOVNetwork network = new LOVNetwork(promptGroup.getName(), dataSource, prompts, (String)null);
      return network;
   }

   /**
    * Adds the network to the current document and notifies every parameter field whose network has
    * the same UUID, so dependent fields follow the replacement.
    */
   private void attachNetwork(ILOVNetwork network) {
      IReportDefinition definition = super.currentDocument.getEngine();
      IPromptManager promptManager = definition.getPromptManager();
      promptManager.addLovNetwork(network);
      IFieldManager fieldManager = definition.getFieldManager();
      int fieldCount = fieldManager.getParameterFieldCount();

      for(int index = 0; index < fieldCount; ++index) {
         ParameterFieldDefinition fieldDefinition = fieldManager.getParameterFieldAt(index);
         if (network.getUUID().equals(fieldDefinition.getLOVNetwork().getUUID())) {
            fieldDefinition.onLOVNetworkUpdated();
         }
      }

   }

   // Stores the data source and clears prompt references to LOV objects it no longer contains
   private void updateNetworkPrompts(ILOVDataSource dataSource) {
      // Uses the current document's prompt manager; refresh instead calls the two-argument form
      // with each subreport's own manager.
      this.updateNetworkPrompts(this.getPromptManager(), dataSource);
   }

   /**
    * Stores the data source and then visits only networks whose data source has the same UUID. In
    * each such network, every prompt whose LOV object UUID matches none of the data source's LOV
    * objects is cleared. For example, with objects {A, B} and prompts linked to A, C and null, A
    * is kept, C becomes null and null stays null.
    */
   private void updateNetworkPrompts(IPromptManager promptManager, ILOVDataSource dataSource) {
      promptManager.addLovDataSource(dataSource);
      List lovObjects = dataSource.getLOVObjects();
      UUID uuid = dataSource.getUUID();
      List networkList = promptManager.getLovNetworks();
      Iterator networkIterator = networkList.iterator();

      // The nested do-while loops skip networks with no data source or with another data source's
      // UUID, and the method returns once the networks run out.
      while(true) {
         ILOVNetwork network;
         do {
            do {
               if (!networkIterator.hasNext()) {
                  return;
               }

               network = (ILOVNetwork)networkIterator.next();
            } while(network.getLOVDataSource() == null);
         } while(!network.getLOVDataSource().getUUID().equals(uuid));

         List allPrompts = network.getAllPrompts();
         Iterator promptIterator = allPrompts.iterator();

         while(promptIterator.hasNext()) {
            IPrompt prompt = (IPrompt)promptIterator.next();
            UUID lovObjectUUID = prompt.getLOVObjectUUID();
            ILOVObject matchingObject = null;
            // Each prompt is matched by a linear scan of the LOV objects, so the cost grows with
            // prompts times LOV objects.
            if (lovObjectUUID != null) {
               Iterator lovObjectIterator = lovObjects.iterator();

               while(lovObjectIterator.hasNext()) {
                  ILOVObject lovObject = (ILOVObject)lovObjectIterator.next();
                  if (lovObject.getUUID().equals(lovObjectUUID)) {
                     matchingObject = lovObject;
                     break;
                  }
               }
            }

            if (matchingObject == null) {
               prompt.setLOVObjectUUID((UUID)null);
            }
         }
      }
   }

   /**
    * The engine is read again on each call, so the manager returned always belongs to the current
    * document's engine.
    */
   private IPromptManager getPromptManager() {
      IReportDefinition definition = super.currentDocument.getEngine();
      return definition.getPromptManager();
   }
}
