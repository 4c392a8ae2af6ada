/*
 * A field defined by expression text on a connection, with the tables it uses and an explicit
 * parse step.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.queryengine.collections.ITables;

public interface IExpressionField extends IField {

  IConnection getConnection();


  ITables getTables();


  String getExpressionText();


  boolean isParsed();


  void parse() throws QueryEngineException;
}
