package com.jalrolor.sdk.occa.report.application;

/**
 * What part of a client document an AdvancedClientDocumentEvent reports as changed. The
 * constants are compared by identity.
 */
public enum ClientDocumentChangeType
{
    unknown,
    area,
    areaPair,
    connectionInfo,
    customFunction,
    dataSource,
    designerProperties,
    fieldName,
    filter,
    formulaField,
    group,
    groupSort,
    parameterField,
    printOptions,
    recordSort,
    reportDefinition,
    reportObject,
    reportOptions,
    resultField,
    runningTotalField,
    section,
    summaryField,
    summaryInfo,
    table,
    tableLink
}
