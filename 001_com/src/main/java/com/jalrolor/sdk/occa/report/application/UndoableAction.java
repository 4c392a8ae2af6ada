/*
 * An empty subclass of ReportAction that adds no members.
 */
package com.jalrolor.sdk.occa.report.application;

class UndoableAction extends ReportAction
{
}
