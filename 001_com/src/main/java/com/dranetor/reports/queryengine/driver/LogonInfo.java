/*
 * Plain holder pairing a property set with raw bytes; both fields are null until assigned.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.queryengine.collections.IProperties;

public class LogonInfo {
     public IProperties properties = null;
     public byte[] data = null;

}
