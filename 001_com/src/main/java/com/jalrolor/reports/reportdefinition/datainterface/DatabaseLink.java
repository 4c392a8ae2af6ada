/*
 * Pairs an engine ILink with its data interface, so that DatabaseQuery.addDatabaseLink can hand
 * the bare link to the query.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.queryengine.ILink;

public class DatabaseLink {
   private final DataInterface dataInterface;
   private final ILink link;

   public DatabaseLink(DataInterface dataInterface, ILink link) {
      this.dataInterface = dataInterface;
      this.link = link;
   }

   public ILink getLink() {
      return this.link;
   }
}
