/*
 * Name-keyed collection of server function arguments; only IServerFunctionArgument items are
 * accepted, and each is found by the name the argument reports.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.queryengine.IServerFunctionArgument;

public class ServerFunctionArguments extends CollectionWithNameLookup {
  @Override
  protected String getName(Object item) {
    IServerFunctionArgument argument = (IServerFunctionArgument)item;
    return argument.getName();
  }

  @Override
  protected boolean isValid(Object item) {
    return item instanceof IServerFunctionArgument;
  }
}
