/*
 * Mutable holder for one connection reference, which starts as null.
 */
package com.jalrolor.reports.queryengine;

class ConnectionHolder
  {
  IConnection connection = null;
  }
