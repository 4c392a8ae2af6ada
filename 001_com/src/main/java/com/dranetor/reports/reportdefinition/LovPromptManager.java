/*
 * Keeps one report definition's list-of-values networks and data sources in two maps keyed by
 * UUID, along with an ordered list of parameter groups, and writes serialized XML content to
 * streams. Every add or remove of a network or data source marks the report document modified. The
 * sharing checks count references. A network is shared when more than one parameter field of the
 * report's data definition points at it, and a data source is shared when more than one registered
 * network uses it. The remove-if-unused methods drop an entry only when these counts show one
 * reference or none.
 */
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

class LovPromptManager implements IPromptManager {
   
   /**
    * Networks keyed by their own UUID; filled only by addLovNetwork.
    */
   private Map<UUID, ILOVNetwork> networks;
   /**
    * Data sources keyed by their own UUID; filled only by addLovDataSource.
    */
   private Map<UUID, ILOVDataSource> dataSources;
   private ReportDefinitionModel reportDefinition;

   public LovPromptManager( ReportDefinitionModel def) {
      networks = new HashMap<UUID, ILOVNetwork>();
      dataSources = new HashMap<UUID, ILOVDataSource>();
      reportDefinition=def;
   }

   void saveRecords(ITslvOutputRecordArchive archive, DirectoryEntry pmngEntry)
                 throws SaveLoadException, ArchiveException { 
       
   }
   
   void loadRecords(ITslvInputRecordArchive archive, DirectoryEntry pmngEntry)
                 throws SaveLoadException, ArchiveException {
     
   }
   
   // Serializes the content as XML, optionally encrypted and compressed; returns the number of bytes written.
   public static int writeSerialized(OutputStream stream, IXMLSerializable content, StreamBuilder.StreamOptions options) throws IOException
   {
      // When the caller passes a ByteArrayOutputStream, the XML is appended to it directly;
      // otherwise it is buffered here and copied to stream at the end, so the byte count below is
      // always taken from a byte array.
      ByteArrayOutputStream ba;
      if(stream instanceof ByteArrayOutputStream){
          ba=(ByteArrayOutputStream)stream;
      }
      else
        ba = new ByteArrayOutputStream();
      // Starting size of the buffer: one that already holds 100 bytes and ends at 160 gives a
      // return value of 60.
      int c0 = ba.size();
      
      OutputStream os = ba;
      // Encryption wraps the buffer first and compression wraps that, so the XML is deflated
      // before it is encrypted; a reader has to decrypt and then inflate.
      if(options.encryption.legacyFlag){
          os = new RijndaelEncryptionOutputStream(os, options.encryption.defaultKey, options.encryption.salt);
      }
      Deflater def=null;
      DeflaterOutputStream defflateStream=null;
      if(options.compress){
          def=new Deflater();
          os = defflateStream= new DeflaterOutputStream(os, def);
      }
          
      XMLObjectSerializer XMLfactory=new XMLObjectSerializer();
      try{
          
          XMLfactory.save(content, os);
      }
      finally
      {
        // finish writes the deflater's remaining compressed bytes before the flush, and without it
        // the output would be cut short; end then frees the Deflater's native memory. This runs
        // even when save throws.
        if(defflateStream!=null)
            defflateStream.finish();
          os.flush();
          if(def!=null)
              def.end();
      }
      // Reached only when save succeeded, after the finally block has pushed every byte into ba.
      if(ba!=stream){
          ba.writeTo(stream);
      }
      // The count is taken after compression and encryption, so it is the number of bytes that
      // reached the buffer, not the size of the XML text.
      return ba.size() - c0;
   }
   /**
    * Walks the data definition's parameter fields and stops at the second field whose LOV network
    * has this UUID; zero or one reference means not shared.
    */
   public boolean isNetworkShared(UUID lovNetwork){
    int count=0;
       for (Iterator i = reportDefinition.getDataDefinition().getParameterFields().iterator(); i.hasNext(); ) {
      ParameterFieldDefinition field = (ParameterFieldDefinition)i.next();
      if(lovNetwork.equals(field.getLOVNetwork().getUUID())){
        if(++count>1 )
            return true;
      }
       }
       return false;
   }
   
   /**
    * Unlike isNetworkShared, this counts the networks registered here rather than parameter
    * fields, skips networks with no data source, and returns true at the second match.
    */
   public boolean isDataSourceShared(UUID lovDs){
    int count=0;
       for (Iterator i = networks.values().iterator(); i.hasNext(); ) {
      ILOVNetwork network = (ILOVNetwork)i.next();
      ILOVDataSource ds=network.getLOVDataSource();
      if(ds!=null && lovDs.equals(ds.getUUID()))
          if(++count>1 )
            return true;
       }
       return false;
   }
   /**
    * Removes the UUID from both maps, so the same call serves for a network UUID and a data source
    * UUID; the report is marked modified even if neither map held it.
    */
   public void removeLovNetwork(UUID uuid)
   {
       networks.remove(uuid);
       dataSources.remove(uuid);
       reportDefinition.getReportDocument().setModified( true);
   }

   /**
    * The uuid must be registered in networks, or getLovNetwork returns null and the next line
    * dereferences it.
    */
   void removeNetworkIfUnused(UUID uuid) {
       if(isNetworkShared(uuid)){
           return;       
       }
       ILOVNetwork network=getLovNetwork(uuid);
       ILOVDataSource lovds=network.getLOVDataSource();
       removeDataSourceIfUnused(lovds);
       removeLovNetwork(uuid);
    }
   /**
    * A null data source is ignored. When removeNetworkIfUnused calls this, the network being
    * removed is still registered and counts as one user, so the data source stays only if at least
    * one other network also uses it.
    */
   void removeDataSourceIfUnused(ILOVDataSource lovds) {
       if(lovds==null){
           return;
       }
       UUID uuid=lovds.getUUID();
       if(isDataSourceShared(uuid)){
           return;       
       }
       removeLovNetwork(uuid);
   }
   
   
   /**
    * Builds a new collection on each call, in the hash map's iteration order, which need not be
    * the order of addition.
    */
   public ILOVNetworks getLovNetworks(){
       ILOVNetworks nlist=new LOVNetworks();
       for (Iterator i = networks.values().iterator(); i.hasNext(); ) {
            nlist.add((ILOVNetwork)i.next());
         }
       return nlist;
   }
    
   public ILOVDataSources getLovDataSources(){
       ILOVDataSources dsList =new LOVDataSources();
       for (Iterator i = dataSources.values().iterator(); i.hasNext(); ) {
            dsList.add((ILOVDataSource)i.next());
         }
       return dsList;
   }
    
   /**
    * A data source whose UUID is already present replaces the earlier entry.
    */
   public void addLovDataSource(ILOVDataSource dataSource){

       dataSources.put(dataSource.getUUID(),dataSource);
       reportDefinition.getReportDocument().setModified( true);
   }

   
   public void addLovNetwork(ILOVNetwork network){
       networks.put(network.getUUID(), network);
       reportDefinition.getReportDocument().setModified( true);
   }
   
   /**
    * Returns null for a UUID that was never added or has been removed.
    */
   public ILOVDataSource getLovDataSource(UUID guid){
       
       return dataSources.get(guid);
   }
   
   public ILOVNetwork getLovNetwork(UUID guid)
   {
       
       return networks.get(guid);
   }
    
   
   /**
    * The parameter groups in prompting order; every group registers itself when it is built.
    */
   private List<ParameterGroupDefinition> parameterGroups = new ArrayList<ParameterGroupDefinition>();

   /**
    * Duplicates are not rejected; a group added twice appears twice.
    */
   public void addParameterGroupDefinition(ParameterGroupDefinition group){
       parameterGroups.add(group);
   }

   /**
    * Removes only the first equal occurrence.
    */
   public void removeParameterGroupDefinition(ParameterGroupDefinition group){
       parameterGroups.remove(group);
   }

   /**
    * Returns a copy, so callers can change the order or contents only through these methods.
    */
   public List<ParameterGroupDefinition> getParameterGroupDefinitions(){
       return new ArrayList<ParameterGroupDefinition>(parameterGroups);
   }

   /**
    * Puts the groups in the order of the given UUIDs; groups not listed keep their order after
    * the listed ones.
    */
   public void setParameterGroupDefinitionOrder(List<UUID> order){
       // Example: with groups A, B, C and order [C, X, A, C] the result is C, A, B. X matches no
       // group, and the second C is skipped by the contains check.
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
       // Assigned only after both passes, so the field never holds a partly built list.
       parameterGroups = ordered;
   }

   /**
    * The parameter field whose prompt has the given UUID, or null.
    */
   public ParameterFieldDefinition getParameterFieldDefinition(UUID promptUUID){
       // promptUUID must not be null, since equals is called on it; the first field whose prompt
       // UUID matches is returned.
       for (Iterator i = reportDefinition.getDataDefinition().getParameterFields().iterator(); i.hasNext(); ) {
           ParameterFieldDefinition field = (ParameterFieldDefinition)i.next();
           if (promptUUID.equals(field.getPromptUUID()))
               return field;
       }
       return null;
   }

   private static final String managerName = "PromptManager";
}
