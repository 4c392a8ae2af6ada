package com.dranetor.data.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfoHolder;
import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbLogonInfo;
import OCA.OCAdbdll.DbLogonInfoHolder;
import OCA.OCAdbdll.DbQueryDefinition1;
import OCA.OCAdbdll.DbQueryDefinition2;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.SeqDbFieldInfosHolder;
import OCA.OCAdbdll.SeqDbTableInfosHolder;
import OCA.OCAdbdll.SeqDbValuesHolder;
import OCA.OCAdbdll.SeqRowDataHolder;
import OCA.OCAdbdll.SeqWstringHolder;
import OCA.OCAdbdll.datum_value;

import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRDB_XMLImplTest {
   private static DbLogonInfo logon(String properties) {
      DbLogonInfo info = new DbLogonInfo();
      info.logonProperties = properties;
      return info;
   }

   @Test
   void readsTheRecordsOfALocalDocument(@TempDir Path dir) throws Exception {
      Path xml = dir.resolve("shop.xml");
      Files.write(xml, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><shop>"
         + "<order id=\"1\"><customer>Ann</customer><total>12.5</total></order>"
         + "<order id=\"2\"><customer>Bob</customer></order></shop>").getBytes(StandardCharsets.UTF_8));
      CRDB_XMLImpl driver = new CRDB_XMLImpl();
      DbErrorInfoHolder error = new DbErrorInfoHolder();
      IntHolder server = new IntHolder(1);
      DbError rc = driver.DbLogonServer(
         logon("XMLDataSourceType=FromLocal\u0006XmlUrl=" + xml), new DbLogonInfoHolder(), "", "en", server, error);
      assertEquals(DbError.DbErr_NoError, rc);

      SeqDbTableInfosHolder tables = new SeqDbTableInfosHolder();
      driver.DbFetchTableList(1, null, "", false, tables, new IntHolder(), error);
      assertEquals(1, tables.value.length);
      DbTableInfo order = tables.value[0];
      assertEquals("order", order.tableName);

      SeqDbFieldInfosHolder fields = new SeqDbFieldInfosHolder();
      driver.DbFetchTableFields(1, order, 0, null, null, new IntHolder(), fields, error);
      assertEquals(3, fields.value.length);
      assertEquals(DbValueType.numberValue, fields.value[2].fieldType);

      DbQueryDefinition1 query = new DbQueryDefinition1();
      query.tables = new DbTableInfo[] { order };
      query.nRequiredFields = 3;
      query.requiredFields = fields.value;
      IntHolder rowset = new IntHolder(7);
      rc = driver.DbExecuteQuery(1, null, query, new DbQueryDefinition2(), null, "", null, rowset,
         new SeqDbValuesHolder(), error);
      assertEquals(DbError.DbErr_NoError, rc);

      SeqRowDataHolder rows = new SeqRowDataHolder();
      IntHolder count = new IntHolder();
      driver.DbReadNRecords(7, 5, rows, count, new BooleanHolder(), error);
      assertEquals(2, count.value);
      datum_value[] second = rows.value[1];
      assertEquals(2, second[0].s32());
      assertEquals("Bob", second[1].text());
      assertTrue(second[2]._null());
      assertEquals(12.5, rows.value[0][2].number());
   }

   @Test
   void reportsAMissingDocumentAndAnUnknownSourceType(@TempDir Path dir) {
      CRDB_XMLImpl driver = new CRDB_XMLImpl();
      DbErrorInfoHolder error = new DbErrorInfoHolder();
      DbError rc = driver.DbLogonServer(
         logon("XMLDataSourceType=FromLocal\u0006XmlUrl=" + dir.resolve("none.xml")), new DbLogonInfoHolder(), "", "en",
         new IntHolder(1), error);
      assertEquals(DbError.DbErr_InvalidArgument, rc);
      assertTrue(error.value.errmsg.startsWith("The XML document could not be opened."));

      rc = driver.DbLogonServer(logon("XMLDataSourceType=FromFtp"), new DbLogonInfoHolder(), "", "en", new IntHolder(2), error);
      assertEquals(DbError.DbErr_InvalidArgument, rc);
   }

   @Test
   void logsOnWithATrueValidateXmlAndReportsAMissingSourceType(@TempDir Path dir) throws Exception {
      Path xml = dir.resolve("shop.xml");
      Files.write(xml, "<shop><order><customer>Ann</customer></order></shop>".getBytes(StandardCharsets.UTF_8));
      CRDB_XMLImpl driver = new CRDB_XMLImpl();
      DbErrorInfoHolder error = new DbErrorInfoHolder();
      DbError rc = driver.DbLogonServer(logon("XMLDataSourceType=FromLocal\u0006ValidateXML=true\u0006XmlUrl=" + xml),
         new DbLogonInfoHolder(), "", "en", new IntHolder(1), error);
      assertEquals(DbError.DbErr_NoError, rc);

      rc = driver.DbLogonServer(logon("XmlUrl=" + xml), new DbLogonInfoHolder(), "", "en", new IntHolder(2), error);
      assertEquals(DbError.DbErr_InvalidArgument, rc);
   }

   @Test
   void fetchesTheQualifiersUnderAPrefixedParent(@TempDir Path dir) throws Exception {
      Path xml = dir.resolve("shop.xml");
      Files.write(xml, ("<s:shop xmlns:s=\"urn:shop\"><s:dept><s:order><s:customer>Ann</s:customer></s:order></s:dept>"
         + "</s:shop>").getBytes(StandardCharsets.UTF_8));
      CRDB_XMLImpl driver = new CRDB_XMLImpl();
      DbErrorInfoHolder error = new DbErrorInfoHolder();
      driver.DbLogonServer(logon("XMLDataSourceType=FromLocal\u0006XmlUrl=" + xml), new DbLogonInfoHolder(), "", "en",
         new IntHolder(1), error);
      SeqWstringHolder qualifiers = new SeqWstringHolder();
      driver.DbFetchTableQualifiers(1, null, "s:shop", qualifiers, new IntHolder(), error);
      assertEquals(1, qualifiers.value.length);
      assertEquals("s:dept", qualifiers.value[0]);
   }
}
