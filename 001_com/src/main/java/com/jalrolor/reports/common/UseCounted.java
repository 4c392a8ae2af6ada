/*
 * Declares adding, removing and reading a count of users.
 */
package com.jalrolor.reports.common;

public interface UseCounted {
   void addUse();

   void removeUse();

   int getUseCount();
}
