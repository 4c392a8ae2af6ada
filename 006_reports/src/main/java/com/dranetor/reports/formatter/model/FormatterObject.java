/*
 * Base for report objects whose base formatter is their ObjectFormatter, so subclasses implement
 * only getObjectFormatter.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;

abstract class FormatterObject extends ReportObject {
  protected FormatterObject() {
  }
  
  protected abstract ObjectFormatter getObjectFormatter();
  
  protected FormattedObject getBaseFormatter() {
    return getObjectFormatter();
  }
}
