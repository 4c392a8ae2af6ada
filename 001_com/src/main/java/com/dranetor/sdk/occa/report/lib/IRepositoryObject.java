package com.dranetor.sdk.occa.report.lib;

/**
 * Repository-object link that can report whether it is connected, disconnect or refresh.
 */
public interface IRepositoryObject {
   boolean isConnected();

   void disconnect();

   void refresh();
}
