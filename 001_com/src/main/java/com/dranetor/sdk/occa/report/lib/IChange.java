/*
 * One unit of work, handed to ControllableMixin.makeChange and executed through run.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IChange {
   void run();
}
