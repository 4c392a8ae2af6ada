package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.CatalogItems;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Values;

import java.util.Locale;

/**
 * Browses a data connection: it lists catalog children under a path, reads a table's fields, and
 * samples table records or field values up to a caller-given maximum. getLocale is the only method
 * that declares no ReportSDKException.
 */
public interface IConnectionExplorer {
   Locale getLocale();

   CatalogItems getCatalogItemChildren(Strings path) throws ReportSDKException;

   Fields<IField> getTableFields(ITable table) throws ReportSDKException;

   Records browseTableValues(ITable table, int maxRecords) throws ReportSDKException;

   Values browseFieldValues(ITable table, IField field, int maxValues) throws ReportSDKException;
}
