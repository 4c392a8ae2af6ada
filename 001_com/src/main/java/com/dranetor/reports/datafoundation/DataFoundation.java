/*
 * Holds a report's data design on top of one query-engine Session: tables in a list and in a map
 * keyed by lower-cased, trimmed alias, table joins, a flat list of field links, and SQL expression
 * fields. Adding a table takes a reference on its connection. Removing one releases that
 * reference, and a connection that is no longer referenced is closed and dropped from the session.
 * collectStreams saves the design as a session part and a record-archive part. serialize
 * multiplexes the two parts, and loadFrom and loadParts read them back, the session part first.
 * getFieldLinks rebuilds the flat link list from the joins and may reorder it according to
 * connection settings.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFMSQLExpressionField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.ExpressionField;
import com.dranetor.reports.queryengine.IConnection;
import com.dranetor.reports.queryengine.IProperty;
import com.dranetor.reports.queryengine.Session;
import com.dranetor.reports.queryengine.SessionLoader;
import com.dranetor.reports.queryengine.SessionSaver;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.priterio.sdk.enums.ResyncChanges;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every table, connection and field created here belongs to the one Session given to the
 * constructor, and duplicate builds its copy on that same Session.
 */
public class DataFoundation implements IDFDesign {
   /**
    * The constructor passes this same string to setDatabase as a literal.
    */
   private static final String sessionGuid = "{D438F301-3448-11d6-BF2B-00609708411E}";
   /**
    * Shared with any copy made by duplicate, so connections and their reference counts are shared
    * between the two designs.
    */
   protected final Session session;
   /**
    * Kept in the order the joins were added, and saved and loaded in that order.
    */
   protected List<IDFMTableJoin> tableJoins = new ArrayList();
   /**
    * A flat, ordered view of the links held by all joins. syncFieldLinks brings it up to date when
    * getFieldLinks is called, and setFieldLinks or orderLinks may rearrange it. It is not saved in
    * the archive, so a loaded design rebuilds it from the joins.
    */
   private List<IDFFieldLink> fieldLinks = new ArrayList();
   /**
    * Keys are alias.toLowerCase().trim(), so " Orders" and "orders" share one key; every add,
    * rename and remove must update this map and the tables list together.
    */
   private Map<String, Table> tablesByName = new HashMap();
   /**
    * The order is significant: it is the order written to the archive, and getFirstConnection uses
    * element 0.
    */
   private List<Table> tables = new ArrayList();
   private List<IDFSQLExpressionField> expressionFields = new ArrayList();
   /**
    * When true, getFieldLinks leaves the link order alone. The flag is saved in and loaded from
    * archive record 1000.
    */
   private boolean userOrdered = false;
   /** The report this design belongs to, as DFAdapter hands it over. */
   private ReportDefinitionModel reportContext;

   /**
    * The cast means only a Session works here; any other IDFSession implementation fails with
    * ClassCastException.
    */
   protected DataFoundation(IDFSession dfSession) {
      this.session = (Session)dfSession;

      // The checked QueryEngineException from setDatabase is rethrown as an unchecked DFException,
      // so callers see no checked exception from construction.
      try {
         this.session.setDatabase("{D438F301-3448-11d6-BF2B-00609708411E}");
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * The view is read-only but live, so joins added later show up through an iterator obtained
    * earlier.
    */
   @Override
   public Collection<IDFMTableJoin> getTableJoins() {
      return Collections.unmodifiableCollection(this.tableJoins);
   }

   @Override
   public Collection<? extends IDFMConnection> getConnections() {
      // The session's connections are copied into a new list, so callers such as clear can remove
      // connections from the session while iterating this result.
      List connections = new ArrayList();
      connections.addAll(this.session.getConnections());
      return Collections.unmodifiableCollection(connections);
   }

   @Override
   public List<Table> getTables() {
      // This is a read-only, live view of the tables list, which duplicate iterates while building
      // its copy.
      return Collections.unmodifiableList(this.tables);
   }

   @Override
   public void clear() {
      // Joins are dropped first because removeTable throws TableInUse for any table a join still
      // refers to. fieldLinks is left as is; the next syncFieldLinks removes the links no join
      // holds.
      this.tableJoins.clear();

      // The iterator is fetched again after each removal because removeTable changes the tables
      // list, and reusing the old iterator would raise ConcurrentModificationException. The loop
      // ends once the list is empty.
      for(Iterator iterator = this.tables.iterator(); iterator.hasNext(); iterator = this.tables.iterator()) {
         Table table = (Table)iterator.next();
         this.removeTable(table.getAlias());
      }

      // Connections that tables were using were already released in removeTable. This pass also
      // closes and removes connections that no one references, and leaves referenced ones in the
      // session.
      Iterator connectionIterator = this.getConnections().iterator();

      while(connectionIterator.hasNext()) {
         IConnection connection = (IConnection)connectionIterator.next();
         if (!connection.isReferenced()) {
            if (connection.isOpen()) {
               connection.close();
            }

            this.session.removeConnection(connection.getName());
         }
      }

   }

   // Appends _1, _2, ... to the alias until no other table uses it.
   private void makeUniqueName(Table table) {
      // Lookups go through the normalized key, so clashes ignore case and surrounding spaces. For
      // example, "Orders" with "orders" and "orders_1" already present becomes "Orders_2". The
      // table itself must not yet be in the map under its own alias, or its own alias counts as a
      // clash.
      String alias = table.getAlias();

      for(int suffix = 1; this.tablesByName.containsKey(alias.toLowerCase().trim()); alias = table.getAlias() + "_" + Integer.toString(suffix++)) {
         ;
      }

      table.setAlias(alias);
   }

   /**
    * Only the engine's own Table class is accepted; any other IDFTable causes
    * IllegalArgumentException, and nothing is registered. The table is appended, its alias is made
    * unique, and its connection gains a reference.
    */
   @Override
   public void addTable(IDFTable table) {
      Object result = null;
      if (table instanceof Table) {
         Table added = (Table)table;
         this.makeUniqueName(added);
         added.getConnection().addReference();
         this.tables.add(added);
         this.tablesByName.put(table.getAlias().toLowerCase().trim(), added);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * index -1 appends, and 0 through tables.size() inserts at that position. Any other value
    * throws IndexOutOfBoundsException before a connection reference is taken. The assert compares
    * sessions only when assertions are enabled.
    */
   @Override
   public Table addDatabaseTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      assert ((Connection)connection).getSession() == this.session;

      if (index <= this.tables.size() && index >= -1) {
         ((Connection)connection).addReference();
         Table table = new Table(this.session, (Connection)connection);
         // asAlias chooses between setAlias and setAliasValue. The alias is then checked for
         // clashes in either case.
         if (asAlias) {
            table.setAlias(alias);
         } else {
            table.setAliasValue(alias);
         }

         table.setType(TableType.baseTable);
         table.setTableName(tableName);
         table.setQualifiedName(qualifiedName);
         table.setDescription(description);
         table.setLinkable(true);
         // Only a clashing alias gets a suffix; otherwise the alias given is kept as it is.
         if (this.tablesByName.containsKey(table.getAlias().toLowerCase().trim())) {
            this.makeUniqueName(table);
         }

         if (index == -1) {
            this.tables.add(table);
         } else {
            this.tables.add(index, table);
         }

         // Registered under the key of the alias it ended with, which may carry a suffix from
         // makeUniqueName.
         this.tablesByName.put(table.getAlias().toLowerCase().trim(), table);
         return table;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.tables.size());
      }
   }

   /**
    * Built as a base table first, including the reference, the unique alias and the position, and
    * then retyped. Stored procedures are marked not linkable.
    */
   @Override
   public IDFMParameterizedTable addStoredProcedure(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      Table table = this.addDatabaseTable(connection, alias, tableName, qualifiedName, description, index, asAlias);
      table.setType(TableType.storedProc);
      table.setLinkable(false);
      return table;
   }

   /**
    * The same steps as addStoredProcedure, but the table is typed as a rowset table. Command
    * tables are also marked not linkable.
    */
   @Override
   public IDFMSQLCommandTable addCommandTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      Table table = this.addDatabaseTable(connection, alias, tableName, qualifiedName, description, index, asAlias);
      table.setType(TableType.rowsetTable);
      table.setLinkable(false);
      return table;
   }

   @Override
   public IDFMSQLExpressionField addSQLExpressionField(String text, String name, ValueType valueType, int length, boolean flag) {
      // Only null text is rejected, with the EmptySQLExpressionFieldText resource. The field gets
      // this design and the session, and is appended to expressionFields in call order.
      if (text == null) {
         throw new DFException("JRC99999999", null, DFResources.getFactory(), "EmptySQLExpressionFieldText");
      } else {
         ExpressionField field = new ExpressionField(this, this.session, text, name, valueType, length, flag);
         this.expressionFields.add(field);
         return field;
      }
   }

   @Override
   public List<IDFSQLExpressionField> getSQLExpressionFields() {
      return Collections.unmodifiableList(this.expressionFields);
   }

   /**
    * The QueryEngineException from the session is wrapped in an unchecked DFException, the same
    * way the constructor wraps it.
    */
   @Override
   public IDFMConnection openConnection(String name) {
      try {
         return this.session.openConnection(name);
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * The session removes the connection by name. Neither reference counts nor tables using it are
    * checked here.
    */
   @Override
   public void removeConnection(String name) {
      this.session.removeConnection(name);
   }

   /**
    * dispose and reset both run the same teardown as clear.
    */
   @Override
   public void dispose() {
      // Disposing releases the tables, joins and unused connections, as clear does.
      this.clear();
   }

   /**
    * Each call returns a new DFRuntime over this design; getRuntime calls it as well.
    */
   @Override
   public IDFRuntime createRuntime() {
      return new DFRuntime(this);
   }

   /**
    * The result is a plain Object list so that saveSessionStream can hand writeObjects an Object[]
    * of the tables in list order.
    */
   private List<Object> tableObjects() {
      List objects = new ArrayList();
      objects.addAll(this.tables);
      return objects;
   }

   /**
    * The copy is made by round-tripping through the saved streams into a new design on the same
    * session. Two things are then added by hand: the field-link order, and connection properties
    * of pointer type. SaveLoadException is wrapped in DFException.
    */
   protected DataFoundation duplicate() {
      LinkedHashMap streams = null;

      DataFoundation copy;
      try {
         streams = this.collectStreams();
         copy = new DataFoundation(this.session);
         copy.loadParts(streams);
         // loadParts never fills fieldLinks, and clearing it makes sure the copy's list is built
         // only from the matches below.
         copy.fieldLinks.clear();
         // For each link of this design in its current order, every copied join is scanned for
         // links with the same left and right field names and table aliases, ignoring case. The
         // copy's list therefore follows this design's order and may include user ordering, though
         // the link objects are new.
         Iterator linkIterator = this.fieldLinks.iterator();

         while(linkIterator.hasNext()) {
            IDFFieldLink link = (IDFFieldLink)linkIterator.next();
            Iterator joinIterator = copy.tableJoins.iterator();

            while(joinIterator.hasNext()) {
               IDFMTableJoin join = (IDFMTableJoin)joinIterator.next();
               Iterator copiedLinkIterator = join.getFieldLinks().iterator();

               while(copiedLinkIterator.hasNext()) {
                  IDFFieldLink copiedLink = (IDFFieldLink)copiedLinkIterator.next();
                  if (link.getLeftField().getName().equalsIgnoreCase(copiedLink.getLeftField().getName()) && link.getRightField().getName().equalsIgnoreCase(copiedLink.getRightField().getName()) && link.getLeftField().getTableAlias().equalsIgnoreCase(copiedLink.getLeftField().getTableAlias()) && link.getRightField().getTableAlias().equalsIgnoreCase(copiedLink.getRightField().getTableAlias())) {
                     copy.fieldLinks.add(copiedLink);
                  }
               }
            }
         }

         // Each distinct connection is handled once, through the first table in list order that
         // uses it. The copied table with the same alias leads to the copied connection.
         Set visitedConnections = new HashSet();
         Iterator tableIterator = this.getTables().iterator();

         while(tableIterator.hasNext()) {
            Table table = (Table)tableIterator.next();
            IConnection connection = table.getConnection();
            if (!visitedConnections.contains(connection)) {
               visitedConnections.add(connection);
               Table copiedTable = (Table)copy.findTable(table.getAlias());
               IDFMConnection copiedConnection = copiedTable.getConnection();
               Iterator propertyIterator = ((Iterable<IProperty>)connection.getProperties()).iterator();

               while(propertyIterator.hasNext()) {
                  IProperty property = (IProperty)propertyIterator.next();
                  IDFMProperty copiedProperty = copiedConnection.getProperty(property.getName());
                  // Only properties of type pointer are copied here. The value goes to the copied
                  // connection's property of the same name, and the property is also set on the
                  // copied table.
                  if (property.getDataType() == ValueType.pointer) {
                     copiedProperty.setValue(property.getValue());
                     copiedTable.setProperty(property);
                  }
               }
            }
         }
      } catch (SaveLoadException e) {
         throw new DFException("JRC99999999", null, e);
      } finally {
         // The copied streams are closed whether or not the copy succeeded. When collecting them
         // failed there are none, and the failure is what propagates.
         try {
            // streams stays null when collectStreams fails, and then there is nothing to close.
            Iterator streamIterator = streams == null ? Collections.emptyIterator() : streams.values().iterator();

            while(streamIterator.hasNext()) {
               InputStream stream = (InputStream)streamIterator.next();
               stream.close();
            }
         } catch (IOException e) {
            throw new DFException("JRC99999999", null, e);
         }

      }

      return copy;
   }

   /**
    * The stream is split into two temporary buffers keyed by the StreamPart codes. The session
    * part is loaded first so that the loader knows the saved objects. loadArchive then turns the
    * integer ids stored in the archive back into those objects. Tables, joins and fields are
    * appended to whatever this design already holds.
    */
   public void loadFrom(InputStream stream) throws SaveLoadException {
      SessionLoader loader = new SessionLoader(this.session);
      Map parts = new HashMap(3);
      parts.put(DataFoundation.StreamPart.Session.getCode(), new TempOutputStream());
      parts.put(StreamPart.Archive.getCode(), new TempOutputStream());
      List openedStreams = new ArrayList(2);

      // Both QueryEngineException and IOException become SaveLoadException. The finally block
      // still runs either way.
      try {
         try {
            MultiplexedInputStream.demultiplex(stream, parts);
            InputStream inputStream = ((TempOutputStream)parts.get(StreamPart.Session.getCode())).getInputStream();
            openedStreams.add(inputStream);
            loader.load(inputStream);
            this.loadSession(loader);
            inputStream = ((TempOutputStream)parts.get(StreamPart.Archive.getCode())).getInputStream();
            openedStreams.add(inputStream);
            this.loadArchive(loader, inputStream);
         } catch (QueryEngineException e) {
            throw new SaveLoadException("JRC99999999", null, e);
         } catch (IOException e) {
            throw new SaveLoadException("JRC99999999", null, e);
         }
      } finally {
         // The input streams opened so far are closed first, and then both temporary output
         // buffers. A failure while closing replaces any exception already in flight.
         try {
            Iterator streamIterator = openedStreams.iterator();

            while(streamIterator.hasNext()) {
               InputStream inputStream = (InputStream)streamIterator.next();
               inputStream.close();
            }

            streamIterator = parts.values().iterator();

            while(streamIterator.hasNext()) {
               OutputStream outputStream = (OutputStream)streamIterator.next();
               outputStream.close();
            }
         } catch (IOException e) {
            throw new SaveLoadException("JRC99999999", null, e);
         }

      }

   }

   /**
    * This does what loadFrom does, without demultiplexing, for parts already split. It uses the
    * same session-then-archive order. The caller owns the streams and closes them, as duplicate
    * does.
    */
   private void loadParts(Map<Integer, InputStream> parts) throws SaveLoadException {
      SessionLoader loader = new SessionLoader(this.session);
      Object result = null;

      try {
         loader.load(parts.get(StreamPart.Session.getCode()));
         this.loadSession(loader);
         this.loadArchive(loader, parts.get(StreamPart.Archive.getCode()));
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The archive layout is as follows. Record 1000 holds the table count, one saver id per table,
    * the join count, the expression-field count and userOrdered. Each join follows as records 1002
    * and 1003, with its link records 1004 and 1005 nested inside 1002. Each field follows as
    * records 1006 and 1007. An empty record 1001 closes the archive. loadArchive reads exactly
    * this order.
    */
   private InputStream saveArchive(SessionSaver saver) throws SaveLoadException {
      RandomAccessStorage storage = new TempRandomAccessStorage();
      ITslvOutputRecordArchive archive = null;

      InputStream result;
      try {
         try {
            EncryptionInfo encryptionInfo = new EncryptionInfo();
            archive = StreamBuilder.createStorageRecordArchive(storage, 3072, encryptionInfo);
            archive.startRecord(1000, 3072, 4);
            archive.storeInt32(this.tables.size());
            Iterator iterator = this.tables.iterator();

            while(iterator.hasNext()) {
               IDFTable table = (IDFTable)iterator.next();
               // The integer stored is the one saveObject returns for the table. The loader
               // resolves it back to the object, so the saver must be the one that wrote the
               // session part.
               archive.storeInt32(saver.saveObject(table));
            }

            // Only the counts go in record 1000. The joins and fields come in their own records
            // after endRecord, so the counts tell loadArchive how many to read.
            archive.storeInt32(this.tableJoins.size());
            archive.storeInt32(this.expressionFields.size());
            archive.storeBoolean(this.userOrdered);
            archive.endRecord();
            iterator = this.tableJoins.iterator();

            while(iterator.hasNext()) {
               IDFTableJoin join = (IDFTableJoin)iterator.next();
               saveJoin(archive, saver, join);
            }

            iterator = this.expressionFields.iterator();

            while(iterator.hasNext()) {
               IDFSQLExpressionField field = (IDFSQLExpressionField)iterator.next();
               saveExpressionField(archive, saver, field);
            }

            // This empty closing record is the one loadArchive expects at the end.
            archive.startRecord(1001, 3072, 0);
            archive.endRecord();
            TempRandomAccessStorage archiveStorage = new TempRandomAccessStorage();
            // The stream header is copied as written and the records after it compressed (and
            // encrypted as the header says), which is what loadArchive's readRecordArchive reads.
            ((TslvOutputRecordArchive)archive).saveToStream(archiveStorage);
            // The returned stream reads from archiveStorage and closes it when the stream is
            // closed. Only the working storage is closed below.
            result = RandomAccessStorages.asInputStream(archiveStorage, 0L, true);
         } catch (QueryEngineException e) {
            throw new SaveLoadException("JRC99999999", null, e);
         } catch (IOException e) {
            throw new SaveLoadException("JRC99999999", null, e);
         }
      } finally {
         // The archive is closed whether or not saving succeeded. The working storage is closed
         // after it, and a failure there is reported with its own error code.
         if (archive != null) {
            archive.close();
         }

         try {
            if (storage != null) {
               storage.close();
            }
         } catch (IOException e) {
            throw new SaveLoadException("JRC00003032", null, e);
         }

      }

      return result;
   }

   /**
    * Tables come back in saved order and go into both collections. As in addTable, each one adds a
    * reference on its connection, but its alias is not made unique here.
    */
   private void loadArchive(SessionLoader loader, InputStream stream) throws SaveLoadException {
      ITslvInputRecordArchive archive = StreamBuilder.readRecordArchive(stream, 3072, 3072, new StreamBuilder.StreamOptions());

      try {
         // The record is read up to the fields this code knows. skipRestOfRecord then moves past
         // any remaining bytes in record 1000 before the join records.
         archive.loadNextRecord(1000, 3072, 1001);
         int tableCount = archive.loadInt32();

         for(int i = 0; i < tableCount; ++i) {
            Table table = (Table)loader.readObject(archive.loadInt32());
            table.getConnection().addReference();
            this.tablesByName.put(table.getAlias().toLowerCase().trim(), table);
            this.tables.add(table);
         }

         // The join and field counts must be read in the order saveArchive wrote them. userOrdered
         // sits between them and the end of the record.
         int joinCount = archive.loadInt32();
         int fieldCount = archive.loadInt32();
         this.userOrdered = archive.loadBoolean();
         archive.skipRestOfRecord();

         for(int i = 0; i < joinCount; ++i) {
            IDFMTableJoin join = loadJoin(archive, loader);
            this.tableJoins.add(join);
         }

         for(int i = 0; i < fieldCount; ++i) {
            // loadExpressionField registers the field through addSQLExpressionField
            this.loadExpressionField(archive, loader);
         }

         // The empty record 1001 written last by saveArchive is consumed here.
         archive.loadNextRecord(1001, 3072, 1001);
         archive.skipRestOfRecord();
         Iterator tableIterator = this.tablesByName.values().iterator();

         while(tableIterator.hasNext()) {
            Table table = (Table)tableIterator.next();
            table.getConnection();
         }
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The right table is written before the left. loadJoin reads the first id as toTable and the
    * second as fromTable, so the two orders must change together.
    */
   private static void saveJoin(ITslvOutputRecordArchive archive, SessionSaver saver, IDFTableJoin join) throws SaveLoadException {
      try {
         archive.startRecord(1002, 3072, 4);
         archive.storeInt32(saver.saveObject(join.getRightTable()));
         archive.storeInt32(saver.saveObject(join.getLeftTable()));
         // The enforce and join types are stored as their integer getValue codes, and loadJoin
         // maps them back with valueOf.
         archive.storeInt32(join.getEnforceType().getValue());
         archive.storeInt32(join.getJoinType().getValue());
         // The link count comes before the link records, which are nested inside this join's
         // record 1002 before it ends.
         archive.storeInt32(join.getFieldLinks().size());
         Iterator linkIterator = join.getFieldLinks().iterator();

         while(linkIterator.hasNext()) {
            IDFFieldLink link = (IDFFieldLink)linkIterator.next();
            saveFieldLink(archive, saver, link);
         }

         archive.endRecord();
         // Each join is followed by an empty record 1003 that loadJoin skips.
         archive.startRecord(1003, 3072, 0);
         archive.endRecord();
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * This mirrors saveJoin. It reads the to-table, the from-table, the two type codes, the link
    * count and that many nested link records. It then skips the remainder of record 1002 and the
    * trailing record 1003.
    */
   private static DFTableJoin loadJoin(ITslvInputRecordArchive archive, SessionLoader loader) throws SaveLoadException {
      try {
         archive.loadNextRecord(1002, 3072, 1003);
         Table toTable = (Table)loader.readObject(archive.loadInt32());
         Table fromTable = (Table)loader.readObject(archive.loadInt32());
         IDFTableJoin.EnforceType enforceType = IDFTableJoin.EnforceType.valueOf(archive.loadInt32());
         IDFTableJoin.JoinType joinType = IDFTableJoin.JoinType.valueOf(archive.loadInt32());
         // The join is built as from, to, the same argument order addTableJoin uses, so the saved
         // left and right tables return to their places.
         DFTableJoin join = new DFTableJoin(fromTable, toTable, enforceType, joinType);
         int linkCount = archive.loadInt32();

         for(int i = 0; i < linkCount; ++i) {
            DFFieldLink link = loadFieldLink(archive, loader);
            join.addFieldLink(link);
         }

         archive.skipRestOfRecord();
         archive.loadNextRecord(1003, 3072, 1003);
         archive.skipRestOfRecord();
         return join;
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * This writes the left field's id, the right field's id and the link type code in record 1004,
    * followed by an empty record 1005.
    */
   private static void saveFieldLink(ITslvOutputRecordArchive archive, SessionSaver saver, IDFFieldLink link) throws SaveLoadException {
      try {
         archive.startRecord(1004, 3072, 4);
         archive.storeInt32(saver.saveObject(link.getLeftField()));
         archive.storeInt32(saver.saveObject(link.getRightField()));
         archive.storeInt32(link.getLinkType().getValue());
         archive.endRecord();
         archive.startRecord(1005, 3072, 0);
         archive.endRecord();
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The first id becomes fromField, which is the field saved from getLeftField, so the link keeps
    * its left and right sides.
    */
   private static DFFieldLink loadFieldLink(ITslvInputRecordArchive archive, SessionLoader loader) throws SaveLoadException {
      try {
         archive.loadNextRecord(1004, 3072, 1005);
         IDFField fromField = (IDFField)loader.readObject(archive.loadInt32());
         IDFField toField = (IDFField)loader.readObject(archive.loadInt32());
         IDFFieldLink.LinkType linkType = IDFFieldLink.LinkType.valueOf(archive.loadInt32());
         DFFieldLink link = new DFFieldLink(fromField, toField, linkType);
         archive.skipRestOfRecord();
         archive.loadNextRecord(1005, 3072, 1005);
         archive.skipRestOfRecord();
         return link;
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The name, the SQL text, the value type and the field size are stored as data, not as saver
    * ids. The validate flag given when the field was created is not stored.
    */
   private static void saveExpressionField(ITslvOutputRecordArchive archive, SessionSaver saver, IDFSQLExpressionField field) throws SaveLoadException {
      try {
         archive.startRecord(1006, 3072, 4);
         archive.storeString(field.getName());
         archive.storeString(field.getSQLExpression());
         archive.storeEnum(field.getValueType().value());
         archive.storeInt32(field.getFieldSize());
         archive.endRecord();
         archive.startRecord(1007, 3072, 0);
         archive.endRecord();
      } catch (ArchiveException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The values are read back in the order they were written and re-registered through
    * addSQLExpressionField with flag set to true. A DFException from that call passes through
    * unwrapped, since only ArchiveException is caught.
    */
   private IDFMSQLExpressionField loadExpressionField(ITslvInputRecordArchive archive, SessionLoader loader) throws SaveLoadException {
      try {
         archive.loadNextRecord(1006, 3072, 1007);
         String name = archive.loadString();
         String text = archive.loadString();
         ValueType valueType = ValueType.fromInt(archive.loadEnum());
         int length = archive.loadInt32();
         archive.skipRestOfRecord();
         archive.loadNextRecord(1007, 3072, 1007);
         archive.skipRestOfRecord();
         return this.addSQLExpressionField(text, name, valueType, length, true);
      } catch (ArchiveException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * The tables are written through the saver into temporary storage. The output stream is opened
    * with closeWithStream false, so closing it in finally leaves the storage open. The returned
    * input stream is opened with true and closes the storage when the caller closes it.
    */
   private InputStream saveSessionStream(SessionSaver saver) {
      TempRandomAccessStorage storage = new TempRandomAccessStorage();
      OutputStream outputStream = null;
      InputStream inputStream = null;

      InputStream result;
      try {
         outputStream = RandomAccessStorages.asOutputStream(storage, false);
         saver.begin(outputStream);
         saver.writeObjects(this.tableObjects().toArray(), 1, 1);
         boolean closeWithStream = true;
         int offset = 0;
         inputStream = RandomAccessStorages.asInputStream(storage, 0L, closeWithStream);
         result = inputStream;
      } catch (QueryEngineException e) {
         this.closeStorage(storage, inputStream);
         throw new DFException("JRC99999999", null, e);
      } catch (SaveLoadException e) {
         this.closeStorage(storage, inputStream);
         throw new DFException("JRC99999999", null, e);
      } catch (IOException e) {
         this.closeStorage(storage, inputStream);
         throw new DFException("JRC99999999", null, e);
      } finally {
         try {
            if (outputStream != null) {
               outputStream.close();
            }
         } catch (IOException e) {
            throw new DFException("JRC99999999", null, e);
         }

      }

      return result;
   }

   /**
    * When the input stream exists, closing it also closes the storage, which was opened with
    * closeWithStream true. Otherwise the storage is closed directly, so it is closed exactly once.
    */
   private void closeStorage(RandomAccessStorage storage, InputStream stream) throws DFException {
      try {
         if (stream != null) {
            stream.close();
         } else {
            storage.close();
         }

      } catch (IOException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * Called right after loader.load on the session part, by both loadFrom and loadParts.
    */
   private void loadSession(SessionLoader loader) throws SaveLoadException {
      try {
         loader.loadVersion(1);
      } catch (QueryEngineException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * Returns the session part followed by the archive part as one multiplexed stream. The caller
    * owns it and must close it to release the temporary storage behind the parts.
    */
   public InputStream serialize() throws SaveLoadException {
      try {
         LinkedHashMap streams = new LinkedHashMap(2);
         streams = this.collectStreams();
         MultiplexedInputStream multiplexed = new MultiplexedInputStream(streams);
         return multiplexed;
      } catch (IOException e) {
         throw new SaveLoadException("JRC99999999", null, e);
      }
   }

   /**
    * One saver serves both parts, so the ids that saveArchive stores come from the saver that
    * wrote the tables. The session part is produced first. The LinkedHashMap keeps the
    * session-then-archive order for multiplexing.
    */
   private LinkedHashMap<Integer, InputStream> collectStreams() throws SaveLoadException {
      SessionSaver saver = new SessionSaver(this.session);
      LinkedHashMap streams = new LinkedHashMap(2);
      streams.put(StreamPart.Session.getCode(), this.saveSessionStream(saver));
      streams.put(StreamPart.Archive.getCode(), this.saveArchive(saver));
      return streams;
   }

   @Override
   public void removeTable(String alias) {
      // A table that any join refers to is refused with TableInUse, so its joins must be removed
      // first. An unknown alias is ignored without error.
      if (this.isTableInUse(alias)) {
         throw new DFException("JRC99999999", null, DFResources.getFactory(), "TableInUse");
      } else {
         Table table = this.tablesByName.get(alias.toLowerCase().trim());
         if (table == null) {
            return;
         }

         IConnection connection = table.getConnection();
         // The reference is released first. If none remain, the connection is closed when open and
         // removed from the session by name.
         connection.releaseReference();
         if (!connection.isReferenced()) {
            if (table.getConnection().isOpen()) {
               connection.close();
            }

            this.session.removeConnection(connection.getName());
         }

         ((Connection)table.getConnection()).unregisterTable(table);
         this.tablesByName.remove(table.getAlias().toLowerCase().trim());
         this.tables.remove(table);
      }
   }

   @Override
   public void renameTable(String oldAlias, String newAlias) {
      // An unknown old alias is ignored. The table is re-keyed under the new alias, suffixed as
      // makeUniqueName does when another table uses it, and keeps its position in the tables list.
      Table table = this.tablesByName.remove(oldAlias.toLowerCase().trim());
      if (table == null) {
         return;
      }

      // The table was taken out of the map above, so its old key no longer counts as a clash. For
      // example, renaming "a" to "b" while "B" exists gives "b_1".
      table.setAlias(newAlias);
      this.makeUniqueName(table);
      this.tablesByName.put(table.getAlias().toLowerCase().trim(), table);
   }

   @Override
   public IDFMConnection findConnection(String name) {
      // The session looks the connection up by name; this design keeps no connection list of its
      // own.
      return this.session.findConnection(name);
   }

   @Override
   public IDFMTable findTable(String alias) {
      // The alias is normalized the same way as on insert, so the lookup ignores case and
      // surrounding spaces. alias must not be null.
      return this.tablesByName.get(alias.toLowerCase().trim());
   }

   /**
    * Direction matters: fromTable is matched against the left table and toTable against the right,
    * both through EqualsUtil on the aliases. The reverse pair is not found, and null is returned
    * when there is no match.
    */
   private IDFMTableJoin findJoin(IDFTable fromTable, IDFTable toTable) {
      Iterator joinIterator = this.tableJoins.iterator();

      IDFMTableJoin join;
      do {
         if (!joinIterator.hasNext()) {
            return null;
         }

         join = (IDFMTableJoin)joinIterator.next();
      } while(!EqualsUtil.areEqual(join.getLeftTable().getAlias(), fromTable.getAlias()) || !EqualsUtil.areEqual(join.getRightTable().getAlias(), toTable.getAlias()));

      return join;
   }

   /**
    * A join already existing for the same from/to pair is updated in place and returned instead of
    * being duplicated. Otherwise a new join is appended.
    */
   @Override
   public IDFMTableJoin addTableJoin(IDFTable fromTable, IDFTable toTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType) {
      IDFMTableJoin existing = this.findJoin(fromTable, toTable);
      if (existing != null) {
         existing.setEnforceType(enforceType);
         existing.setJoinType(joinType);
         return existing;
      } else {
         DFTableJoin join = new DFTableJoin(fromTable, toTable, enforceType, joinType);
         this.tableJoins.add(join);
         return join;
      }
   }

   @Override
   public void removeTableJoin(IDFTableJoin join) {
      // Only a join actually held here has its links removed from fieldLinks, matched by equals.
      if (this.tableJoins.remove(join)) {
         Iterator linkIterator = join.getFieldLinks().iterator();

         while(linkIterator.hasNext()) {
            IDFFieldLink link = (IDFFieldLink)linkIterator.next();
            this.fieldLinks.remove(link);
         }
      }

   }

   /**
    * Stored-procedure and command tables are searched first, then connections. Tables are visited
    * in HashMap value order, which is not defined, so when two tables share a parameter name
    * either may be returned. EqualsUtil.areEqual decides name matches, and null means not found.
    */
   @Override
   public IDFParameter findParameter(String name) {
      Iterator tableIterator = this.tablesByName.values().iterator();

      while(tableIterator.hasNext()) {
         IDFTable table = (IDFTable)tableIterator.next();
         if (table.getTableType() == DFTableType.STORED_PROC || table.getTableType() == DFTableType.ROWSET_TABLE) {
            IDFParameterizedTable parameterizedTable = (IDFParameterizedTable)table;
            Iterator parameterIterator = parameterizedTable.getParameters().iterator();

            while(parameterIterator.hasNext()) {
               IDFParameter parameter = (IDFParameter)parameterIterator.next();
               if (EqualsUtil.areEqual(parameter.getName(), name)) {
                  return parameter;
               }
            }
         }
      }

      Iterator connectionIterator = this.getConnections().iterator();

      while(connectionIterator.hasNext()) {
         IDFConnection connection = (IDFConnection)connectionIterator.next();
         Iterator parameterIterator = connection.getParameters().iterator();

         while(parameterIterator.hasNext()) {
            IDFParameter parameter = (IDFParameter)parameterIterator.next();
            if (EqualsUtil.areEqual(parameter.getName(), name)) {
               return parameter;
            }
         }
      }

      return null;
   }

   @Override
   public boolean isTableInUse(String alias) {
      // An unknown alias gives a null table, and equals(null) is false, so the result is false.
      IDFTable table = this.tablesByName.get(alias.toLowerCase().trim());
      Iterator joinIterator = this.tableJoins.iterator();

      IDFTableJoin join;
      do {
         if (!joinIterator.hasNext()) {
            return false;
         }

         join = (IDFTableJoin)joinIterator.next();
      } while(!join.getLeftTable().equals(table) && !join.getRightTable().equals(table));

      return true;
   }

   @Override
   public IDFMConnection getFirstConnection() {
      // Returns the connection of the first table in list order, or null when there are no tables.
      return this.tables.isEmpty() ? null : this.tables.get(0).getConnection();
   }

   /**
    * Each table, or only those with a data source when onlyWithDataSource is set, is cloned, and
    * the clone is refreshed. The design itself is not changed. Results go into the caller's
    * collections: removed aliases into removedTables, and refreshed clones, keyed by the original
    * alias, into changedTables.
    */
   @Override
   public void resyncTables(boolean onlyWithDataSource, List<String> removedTables, Map<String, IDFTable> changedTables) throws LogonFailureException {
      Iterator tableIterator = this.tables.iterator();

      while(tableIterator.hasNext()) {
         Table table = (Table)tableIterator.next();
         if (!onlyWithDataSource || this.hasDataSource(table)) {
            Table resynced = table.clone();
            // A null clone stops the whole resync with failedToCloneTable, even if some tables
            // were already reported.
            if (resynced == null) {
               throw new DFException("JRC99999999", null, DFResources.getFactory(), "failedToCloneTable");
            }

            ResyncChanges changes = resynced.refresh();
            // A table reported as removed whose name contains ';' is tried once more from a fresh
            // clone. Both its table name and its qualified name are cut before the first ';'
            // (character 59). For example, "Proc;1" becomes "Proc".
            if (changes == ResyncChanges.TableRemoved && table.getTableName().contains(";")) {
               resynced = table.clone();
               String name = table.getTableName();
               resynced.setTableName(name.substring(0, name.indexOf(59)));
               name = resynced.getQualifiedName();
               resynced.setQualifiedName(name.substring(0, name.indexOf(59)));
               changes = resynced.refresh();
            }

            String alias = table.getAlias();
            if (changes != ResyncChanges.None) {
               if (changes == ResyncChanges.TableRemoved) {
                  removedTables.add(alias);
               } else {
                  // makeUniqueName checks the clone's alias against the tables still registered,
                  // and the original table is among them.
                  this.makeUniqueName(resynced);
                  changedTables.put(alias, resynced);
               }
            }
         }
      }
   }

   /**
    * Only the two connection types whose dll name is checked here, ignoring case, can report a
    * data source: they need the named property present with a non-null value (the data set or result
    * set is held as the property's object, DataConnectionAdapter's raw property). Any other
    * connection gives false.
    */
   private boolean hasDataSource(Table table) {
      IConnection connection = table.getConnection();
      String dllName = connection.getDatabaseDriverName();
      IProperty property = null;
      if ("crdb_xml.dll".equalsIgnoreCase(dllName)) {
         property = connection.getLogonProperties().getByName(DataConnectionProperty.XML_DATASET_OBJECT.toString());
      }

      if ("crdb_javabeans.dll".equalsIgnoreCase(dllName)) {
         property = connection.getLogonProperties().getByName(DataConnectionProperty.JAVA_RESULT_SET.toString());
      }

      return property != null && property.getObjectValue() != null;
   }

   /**
    * The order is recomputed only when syncFieldLinks added or dropped a link. A list set through
    * setFieldLinks therefore stays until the joins change. userOrdered also turns the automatic
    * ordering off.
    */
   public List<IDFFieldLink> getFieldLinks() {
      if (this.syncFieldLinks()) {
         boolean innerJoinsFirst = false;
         boolean sortByJoinType = false;
         boolean sortByLevel = false;
         boolean reorder = false;
         if (!this.userOrdered) {
            // Connections are scanned until the first one with any of the three settings. Earlier
            // connections set none, so in effect that first connection decides all three flags. A
            // property that is missing or cannot be read as a boolean counts as false.
            Iterator connectionIterator = this.session.getConnections().iterator();

            while(connectionIterator.hasNext()) {
               IConnection connection = (IConnection)connectionIterator.next();
               IDFProperty innerJoinsFirstProperty = connection.getDatabaseInfoProperty(DatabaseInfoType.applyInnerJoinsFirst.getDescription());
               boolean enabled;
               if (innerJoinsFirstProperty == null) {
                  enabled = false;
               } else {
                  enabled = BooleanValue.getAsBoolean(innerJoinsFirstProperty.getValue(), false);
               }

               if (enabled) {
                  innerJoinsFirst = true;
               }

               IDFProperty joinTypeProperty = connection.getDatabaseInfoProperty(DatabaseInfoType.sortLinksByJoinType.getDescription());
               if (joinTypeProperty == null) {
                  enabled = false;
               } else {
                  enabled = BooleanValue.getAsBoolean(joinTypeProperty.getValue(), false);
               }

               if (enabled) {
                  sortByJoinType = true;
               }

               IDFProperty levelProperty = connection.getDatabaseInfoProperty(DatabaseInfoType.sortLinksByLevel.getDescription());
               if (levelProperty == null) {
                  enabled = false;
               } else {
                  enabled = BooleanValue.getAsBoolean(levelProperty.getValue(), false);
               }

               if (enabled) {
                  sortByLevel = true;
               }

               if (innerJoinsFirst || sortByJoinType || sortByLevel) {
                  reorder = true;
                  break;
               }
            }
         }

         // orderLinks rejects sortByJoinType and sortByLevel together with
         // IllegalArgumentException. A connection enabling both would make this call throw.
         if (reorder) {
            this.orderLinks(innerJoinsFirst, sortByJoinType, sortByLevel);
         }
      }

      return Collections.unmodifiableList(this.fieldLinks);
   }

   /**
    * First pass: each link held by a join either replaces, at the same index, an equivalent link
    * with the same field names and table aliases, or is appended. A replacement does not count as
    * a change. Second pass: links that no join contains, by equals, are removed. Returns true when
    * anything was appended or removed.
    */
   private boolean syncFieldLinks() {
      boolean changed = false;
      Iterator joinIterator = this.tableJoins.iterator();

      Iterator linkIterator;
      while(joinIterator.hasNext()) {
         IDFMTableJoin join = (IDFMTableJoin)joinIterator.next();
         linkIterator = join.getFieldLinks().iterator();

         while(linkIterator.hasNext()) {
            IDFFieldLink link = (IDFFieldLink)linkIterator.next();
            IDFFieldLink equivalent = this.findEquivalentLink(link);
            if (equivalent != null) {
               if (!equivalent.equals(link)) {
                  int index = this.fieldLinks.indexOf(equivalent);
                  this.fieldLinks.remove(index);
                  this.fieldLinks.add(index, link);
               }
            } else {
               this.fieldLinks.add(link);
               changed = true;
            }
         }
      }

      int index = 0;

      while(true) {
         // index moves forward only when the current link is kept. After a removal the next link
         // has shifted into the same index.
         while(index < this.fieldLinks.size()) {
            boolean found = false;
            IDFFieldLink link = this.fieldLinks.get(index);
            Iterator remainingJoins = this.tableJoins.iterator();

            IDFMTableJoin join;
            while(remainingJoins.hasNext()) {
               join = (IDFMTableJoin)remainingJoins.next();
               if (join.getFieldLinks().contains(link)) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               this.fieldLinks.remove(link);
               changed = true;
            } else {
               ++index;
            }
         }

         return changed;
      }
   }

   /**
    * Matches on left and right field names and table aliases, ignoring case, and returns the first
    * such link in fieldLinks or null.
    */
   private IDFFieldLink findEquivalentLink(IDFFieldLink link) {
      Iterator linkIterator = this.fieldLinks.iterator();

      IDFFieldLink other;
      do {
         if (!linkIterator.hasNext()) {
            return null;
         }

         other = (IDFFieldLink)linkIterator.next();
      } while(!link.getLeftField().getName().equalsIgnoreCase(other.getLeftField().getName()) || !link.getRightField().getName().equalsIgnoreCase(other.getRightField().getName()) || !link.getLeftField().getTableAlias().equalsIgnoreCase(other.getLeftField().getTableAlias()) || !link.getRightField().getTableAlias().equalsIgnoreCase(other.getRightField().getTableAlias()));

      return other;
   }

   // Groups the field links by table pair and table chain, then optionally sorts them by join type or by level.
   private void orderLinks(boolean innerJoinsFirst, boolean sortByJoinType, boolean sortByLevel) {
      // sortByJoinType and sortByLevel are exclusive, and an empty list is left as it is.
      if (sortByJoinType && sortByLevel) {
         throw new IllegalArgumentException();
      } else if (this.fieldLinks.size() == 0) {
         return;
      } else {
         // Chain building: links move from pending into ordered. Each placement tries these rules
         // in turn: after the run with the same table pair, then within the run with the same left
         // table (inner joins ahead of others when innerJoinsFirst), then after the run of the
         // link whose right table is this link's left table, then before the first link leaving
         // this link's right table. With A→B, C→D and B→C, ordered becomes A→B, B→C, C→D.
         List ordered = new ArrayList();
         List pending = new ArrayList();
         pending.addAll(this.fieldLinks);
         boolean justPlaced = false;

         while(pending.size() > 0) {
            // A new chain is seeded at the front only after a full pass that placed nothing.
            // Otherwise pending is scanned again, since earlier links may now have a neighbour.
            if (!justPlaced) {
               ordered.add(0, pending.remove(0));
            } else {
               justPlaced = false;
            }

            int pendingIndex = 0;

            while(pendingIndex < pending.size()) {
               IDFFieldLink link = (IDFFieldLink)pending.get(pendingIndex);
               if (link == null) {
                  assert false;
                  ++pendingIndex;
                  continue;
               }

               String fromTable = link.getLeftField().getTableAlias();
               String toTable = link.getRightField().getTableAlias();
               IDFTableJoin.JoinType joinType = this.findJoinForLink(link).getJoinType();
               boolean placed = false;
               boolean samePairFound = false;
               int tieCount = 0;

               int position;
               for(position = 0; position < ordered.size(); ++position) {
                  IDFFieldLink other = (IDFFieldLink)ordered.get(position);
                  if (other == null) {
                     assert false;
                  } else {
                     String otherFrom = other.getLeftField().getTableAlias();
                     String otherTo = other.getRightField().getTableAlias();
                     if (samePairFound) {
                        if (!fromTable.equalsIgnoreCase(otherFrom) || !toTable.equalsIgnoreCase(otherTo)) {
                           ordered.add(position, pending.remove(pendingIndex));
                           placed = true;
                           justPlaced = true;
                           break;
                        }
                     } else if (fromTable.equalsIgnoreCase(otherFrom) && toTable.equalsIgnoreCase(otherTo)) {
                        samePairFound = true;
                     }
                  }
               }

               // The pair's run reaches the end of ordered, so the link is appended. The break
               // restarts the pending scan from its first link.
               if (samePairFound && !placed) {
                  ordered.add(position, pending.remove(pendingIndex));
                  boolean sameFromFound = true;
                  justPlaced = true;
                  break;
               }

               if (!placed) {
                  boolean sameFromFound = false;

                  int fromPosition;
                  for(fromPosition = 0; fromPosition < ordered.size(); ++fromPosition) {
                     IDFFieldLink other = (IDFFieldLink)ordered.get(fromPosition);
                     String otherFrom = other.getLeftField().getTableAlias();
                     IDFTableJoin.JoinType otherJoinType = this.findJoinForLink(other).getJoinType();
                     if (sameFromFound) {
                        if (!otherFrom.equalsIgnoreCase(fromTable)) {
                           ordered.add(fromPosition, pending.remove(pendingIndex));
                           placed = true;
                           justPlaced = true;
                           break;
                        }

                        if (innerJoinsFirst && joinType == IDFTableJoin.JoinType.InnerJoin && otherJoinType != IDFTableJoin.JoinType.InnerJoin) {
                           ordered.add(fromPosition, pending.remove(pendingIndex));
                           placed = true;
                           justPlaced = true;
                           break;
                        }
                     } else if (fromTable.equalsIgnoreCase(otherFrom)) {
                        sameFromFound = true;
                        if (innerJoinsFirst && joinType == IDFTableJoin.JoinType.InnerJoin && otherJoinType != IDFTableJoin.JoinType.InnerJoin) {
                           ordered.add(fromPosition, pending.remove(pendingIndex));
                           placed = true;
                           justPlaced = true;
                           break;
                        }
                     }
                  }

                  if (sameFromFound && !placed) {
                     ordered.add(fromPosition, pending.remove(pendingIndex));
                     placed = true;
                     justPlaced = true;
                  }

                  // Parent rule: the first ordered link whose right table equals this link's left
                  // table. The new link goes after the run of links that share that parent's left
                  // table.
                  if (!placed) {
                     boolean parentFound = false;
                     String parentFrom = "";

                     int parentPosition;
                     for(parentPosition = 0; parentPosition < ordered.size(); ++parentPosition) {
                        IDFFieldLink other = (IDFFieldLink)ordered.get(parentPosition);
                        String otherFrom = other.getLeftField().getTableAlias();
                        String otherTo = other.getRightField().getTableAlias();
                        if (parentFound) {
                           if (!otherFrom.equalsIgnoreCase(parentFrom)) {
                              ordered.add(parentPosition, pending.remove(pendingIndex));
                              placed = true;
                              justPlaced = true;
                              break;
                           }
                        } else if (otherTo.equalsIgnoreCase(fromTable)) {
                           parentFound = true;
                           parentFrom = otherFrom;
                        }
                     }

                     if (parentFound && !placed) {
                        ordered.add(parentPosition, pending.remove(pendingIndex));
                        placed = true;
                        justPlaced = true;
                     }

                     // Child rule: the link goes before the first ordered link that leaves this
                     // link's right table. A link matching no rule stays pending for a later pass.
                     if (!placed) {
                        for(int childPosition = 0; childPosition < ordered.size(); ++childPosition) {
                           IDFFieldLink other = (IDFFieldLink)ordered.get(childPosition);
                           if (other == null) {
                              assert false;
                           } else if (other.getLeftField().getTableAlias().equalsIgnoreCase(toTable)) {
                              ordered.add(childPosition, pending.remove(pendingIndex));
                              placed = true;
                              justPlaced = true;
                              break;
                           }
                        }
                     }
                  }
               }

               if (!placed) {
                  ++pendingIndex;
               }
            }
         }

         List result = new ArrayList();
         if (!sortByJoinType && !sortByLevel) {
            result.addAll(ordered);
         } else if (sortByJoinType) {
            for(int pass = 0; pass < 2; ++pass) {
               if (pass == 0 && innerJoinsFirst || pass == 1 && !innerJoinsFirst) {
                  Iterator linkIterator = this.fieldLinks.iterator();

                  while(linkIterator.hasNext()) {
                     IDFFieldLink candidate = (IDFFieldLink)linkIterator.next();
                     if (this.findJoinForLink(candidate).getJoinType() == IDFTableJoin.JoinType.InnerJoin) {
                        result.add(candidate);
                     }
                  }
               }

               if (pass == 1 && innerJoinsFirst || pass == 0 && !innerJoinsFirst) {
                  Iterator linkIterator = this.fieldLinks.iterator();

                  while(linkIterator.hasNext()) {
                     IDFFieldLink candidate = (IDFFieldLink)linkIterator.next();
                     if (this.findJoinForLink(candidate).getJoinType() != IDFTableJoin.JoinType.InnerJoin) {
                        result.add(candidate);
                     }
                  }
               }
            }
         } else {
            // Level order walks outward from the first remaining link's left table. All links
            // leaving the current table are moved into leveled, and then the right table of each
            // leveled link becomes the current table in turn. For example, [A→B, B→C, A→D] becomes
            // [A→B, A→D, B→C]. Links not reached start a new walk.
            List remaining = ordered;
            List leveled = new ArrayList();

            while(remaining.size() > 0) {
               String currentTable = ((IDFFieldLink)remaining.get(0)).getLeftField().getTableAlias();
               int levelIndex = leveled.size() - 1;

               do {
                  int index = 0;

                  while(index < remaining.size()) {
                     IDFFieldLink link = (IDFFieldLink)remaining.get(index);
                     String fromTable = link.getLeftField().getTableAlias();
                     IDFTableJoin.JoinType joinType = this.findJoinForLink(link).getJoinType();
                     if (fromTable.equalsIgnoreCase(currentTable)) {
                        // With innerJoinsFirst, an inner-join link is placed by scanning back from
                        // the end of leveled. It stops at a link with a different left table or at
                        // an inner-join link that blocks it under the link-type tests, and goes
                        // right after that point.
                        if (innerJoinsFirst && joinType == IDFTableJoin.JoinType.InnerJoin) {
                           int scanned = 0;

                           int insertAt;
                           for(insertAt = leveled.size() - 1; insertAt >= 0; --insertAt) {
                              IDFFieldLink other = (IDFFieldLink)leveled.get(insertAt);
                              String otherFrom = other.getLeftField().getTableAlias();
                              IDFTableJoin.JoinType otherJoinType = this.findJoinForLink(other).getJoinType();
                              if (!fromTable.equalsIgnoreCase(otherFrom) || otherJoinType == IDFTableJoin.JoinType.InnerJoin && link.getLinkType() != IDFFieldLink.LinkType.Equal || otherJoinType == IDFTableJoin.JoinType.InnerJoin && other.getLinkType() == IDFFieldLink.LinkType.Equal) {
                                 break;
                              }
                           }

                           leveled.add(insertAt + 1, remaining.remove(index));
                           continue;
                        }

                        leveled.add(remaining.remove(index));
                        continue;
                     }

                     ++index;
                  }

                  ++levelIndex;
                  if (levelIndex < leveled.size()) {
                     currentTable = ((IDFFieldLink)leveled.get(levelIndex)).getRightField().getTableAlias();
                  }
               } while(levelIndex < leveled.size());
            }

            result.addAll(leveled);
         }

         // The list is refilled in place, so views from getFieldLinks see the new order.
         this.fieldLinks.clear();
         this.fieldLinks.addAll(result);
      }
   }

   /**
    * Returns the first join holding a link with the same field names and aliases, ignoring case,
    * or null when no join does.
    */
   private IDFMTableJoin findJoinForLink(IDFFieldLink link) {
      Iterator joinIterator = this.tableJoins.iterator();

      while(true) {
         IDFMTableJoin join;
         do {
            if (!joinIterator.hasNext()) {
               return null;
            }

            join = (IDFMTableJoin)joinIterator.next();
         } while(!this.joinContainsLink(join, link));

         return join;
      }
   }

   /**
    * Matches by names and aliases, as findEquivalentLink does, unlike containsLink, which uses
    * equals.
    */
   private boolean joinContainsLink(IDFMTableJoin join, IDFFieldLink link) {
      Iterator linkIterator = join.getFieldLinks().iterator();

      IDFFieldLink other;
      do {
         if (!linkIterator.hasNext()) {
            return false;
         }

         other = (IDFFieldLink)linkIterator.next();
      } while(!link.getLeftField().getName().equalsIgnoreCase(other.getLeftField().getName()) || !link.getRightField().getName().equalsIgnoreCase(other.getRightField().getName()) || !link.getLeftField().getTableAlias().equalsIgnoreCase(other.getLeftField().getTableAlias()) || !link.getRightField().getTableAlias().equalsIgnoreCase(other.getRightField().getTableAlias()));

      return true;
   }

   /**
    * The list must have as many entries as all joins hold together, and every entry must be equal
    * to a link of some join. Otherwise IllegalArgumentException is thrown and fieldLinks is
    * unchanged. userOrdered is not set here; setUserOrdered does that.
    */
   public void setFieldLinks(List<IDFFieldLink> links) {
      if (links.size() != this.countLinks()) {
         throw new IllegalArgumentException();
      } else {
         Iterator linkIterator = links.iterator();

         IDFFieldLink link;
         do {
            if (!linkIterator.hasNext()) {
               this.fieldLinks.clear();
               this.fieldLinks.addAll(links);
               return;
            }

            link = (IDFFieldLink)linkIterator.next();
         } while(this.containsLink(link));

         throw new IllegalArgumentException();
      }
   }

   /**
    * Uses equals on the link objects, so an equivalent link built separately may not count.
    */
   private boolean containsLink(IDFFieldLink link) {
      boolean found = false;
      Iterator joinIterator = this.tableJoins.iterator();

      while(joinIterator.hasNext()) {
         IDFMTableJoin join = (IDFMTableJoin)joinIterator.next();
         Iterator linkIterator = join.getFieldLinks().iterator();

         while(linkIterator.hasNext()) {
            IDFFieldLink other = (IDFFieldLink)linkIterator.next();
            if (other.equals(link)) {
               return true;
            }
         }
      }

      return found;
   }

   /**
    * The sum of getFieldLinks().size() over all joins, the count setFieldLinks requires.
    */
   private int countLinks() {
      int count = 0;
      Iterator joinIterator = this.tableJoins.iterator();

      while(joinIterator.hasNext()) {
         IDFMTableJoin join = (IDFMTableJoin)joinIterator.next();
         count += join.getFieldLinks().size();
      }

      return count;
   }

   @Override
   public void setUserOrdered(boolean userOrdered) {
      // Takes effect the next time getFieldLinks would reorder, and is saved with the archive.
      this.userOrdered = userOrdered;
   }

   @Override
   public void setReportContext(ReportDefinitionModel reportContext) {
      this.reportContext = reportContext;
   }

   @Override
   public void reset() {
      this.clear();
   }

   @Override
   public IDFMConnection getDefaultConnection() {
      return this.getFirstConnection();
   }

   @Override
   public IDFMConnection getConnection(String name) {
      return this.findConnection(name);
   }

   @Override
   public IDFMTable getTable(String alias) {
      return this.findTable(alias);
   }

   @Override
   public IDFParameter getParameter(String name) {
      return this.findParameter(name);
   }

   /**
    * The answer comes from isTableInUse, so it is true only for a table some join refers to; an
    * alias held by an unjoined table gives false.
    */
   @Override
   public boolean isNameInUse(String alias) {
      return this.isTableInUse(alias);
   }

   @Override
   public void removeTable(IDFTable table) {
      // Removes by the table's alias, with the same TableInUse check and connection release.
      this.removeTable(table.getAlias());
   }

   @Override
   public IDFMTableJoin createTableJoin(IDFTable fromTable, IDFTable toTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType) {
      return this.addTableJoin(fromTable, toTable, enforceType, joinType);
   }

   @Override
   public IDFMSQLExpressionField createSQLExpressionField(String text, String name, ValueType valueType, int length, boolean validate) {
      return this.addSQLExpressionField(text, name, valueType, length, validate);
   }

   @Override
   public IDFMTable createTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      return this.addDatabaseTable(connection, alias, tableName, qualifiedName, description, index, asAlias);
   }

   @Override
   public IDFMParameterizedTable createParameterizedTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      return this.addStoredProcedure(connection, alias, tableName, qualifiedName, description, index, asAlias);
   }

   @Override
   public IDFMSQLCommandTable createSQLCommandTable(IDFConnection connection, String alias, String tableName, String qualifiedName, String description, int index, boolean asAlias) {
      return this.addCommandTable(connection, alias, tableName, qualifiedName, description, index, asAlias);
   }

   @Override
   public void resync(boolean onlyWithDataSource, List<String> removedTables, Map<String, IDFTable> changedTables) throws LogonFailureException {
      this.resyncTables(onlyWithDataSource, removedTables, changedTables);
   }

   /** The design keeps no runtime of its own: each call gives a new runtime over a copy of it. */
   @Override
   public IDFRuntime getRuntime() {
      return this.createRuntime();
   }

   @Override
   public void setModified(boolean modified) {
      // The modified state is kept only as the session's dirty flag.
      this.session.setDirty(modified);
   }

   /**
    * Removes the named parameter from the stored procedure or command table, or else the
    * connection, that findParameter finds it in. An unknown name is ignored.
    */
   @Override
   public void removeParameter(String name) {
      IDFParameter parameter = this.findParameter(name);
      if (parameter == null) {
         return;
      }

      for (Table table : this.tables) {
         if ((table.getTableType() == DFTableType.STORED_PROC || table.getTableType() == DFTableType.ROWSET_TABLE) && table.getParameters().remove(parameter)) {
            return;
         }
      }

      for (IDFMConnection connection : this.getConnections()) {
         if (connection.getParameters().remove(parameter)) {
            return;
         }
      }
   }

   /**
    * The codes key the parts inside the multiplexed stream. loadFrom looks parts up by these same
    * codes, so they must match what serialize wrote.
    */
   private static enum StreamPart {
      Session(0),
      Archive(1);

      private final Integer code;

      public static StreamPart[] all() {
         return values().clone();
      }

      private StreamPart(Integer code) {
         this.code = code;
      }

      public Integer getCode() {
         return this.code;
      }
   }
}
