package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.BooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IBooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new report made through the SDK on a PostgreSQL table of items (name, flag boolean: No, Yes, No, Yes, Yes), the
 * name in the details and a group in record order on the flag added with the boolean condition "on every Yes": the
 * text export shows a new group at each Yes item (one No group and three Yes groups, where "any change" makes two of
 * each), and the group keeps its condition; changed to "any change" through the group controller, the export shows
 * two of each. */
class BooleanGroupExportJobTest
{
    private static final String TABLE = "boolgrp_items";

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (name varchar(10), flag boolean)",
                "INSERT INTO " + TABLE + " VALUES ('ant', false), ('bee', true), ('cat', false), ('dog', true),"
                        + " ('eel', true)");
    }

    @AfterAll
    static void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE " + TABLE);
    }

    private static int count(String text, String name)
    {
        return text.split(name, -1).length - 1;
    }

    /** The group's condition as the data definition gives it, and the export's No and Yes group headers. */
    private static void assertGroups(ReportClientDocument doc, BooleanCondition condition, int noGroups, int yesGroups)
            throws Exception
    {
        IGroup group = doc.getDataDefController().getDataDefinition().getGroups().getGroup(0);
        assertSame(condition, ((IBooleanGroupOptions) group.getOptions()).getBooleanCondition());
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
        assertEquals(noGroups, count(text, "False"), text);
        assertEquals(yesGroups, count(text, "True"), text);
        assertTrue(text.indexOf("ant") < text.indexOf("bee") && text.indexOf("dog") < text.indexOf("eel"), text);
    }

    @Test
    void everyYesStartsAGroupAtEachYesItem() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName(TABLE);
            table.setQualifiedName("public." + TABLE);
            table.setAlias(TABLE);
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{" + TABLE + ".name}", "Name");
            IGroup group = new Group();
            group.setConditionField(doc.getDataDefController().findFieldByName("{" + TABLE + ".flag}"));
            BooleanGroupOptions options = new BooleanGroupOptions();
            options.setBooleanCondition(BooleanCondition.onEveryYes);
            group.setOptions(options);
            ISort sort = new Sort();
            sort.setSortField(group.getConditionField());
            sort.setDirection(SortDirection.noSort);
            group.setSort(sort);
            GroupController groups = doc.getDataDefController().getGroupController();
            groups.add(-1, group);
            assertGroups(doc, BooleanCondition.onEveryYes, 1, 3);
            IGroup changed = (IGroup) doc.getDataDefController().getDataDefinition().getGroups().getGroup(0).clone(true);
            ((IBooleanGroupOptions) changed.getOptions()).setBooleanCondition(BooleanCondition.anyChange);
            groups.modify(0, changed);
            assertGroups(doc, BooleanCondition.anyChange, 2, 2);
        }
        finally
        {
            doc.close();
        }
    }
}
