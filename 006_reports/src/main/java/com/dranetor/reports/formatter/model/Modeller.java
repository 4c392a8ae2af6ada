/*
 * Entry point that pairs a formatted section with a content visitor for building the record
 * content model; create accepts only a ReportSection or a SectionBuilder and rejects anything else
 * with IllegalArgumentException.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportSection;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMObject;

public class Modeller
  implements
    IRCMModeller {
      
  private FormattedObject formatter;
  private ContentVisitor visitor;

  /**
   * The type check lives here because the private constructor accepts any FormattedObject; a null
   * argument fails both instanceof tests and also throws.
   */
  public static Modeller create (FormattedObject rs, ContentVisitor visitor) {
    if (!(rs instanceof ReportSection) && !(rs instanceof SectionBuilder)) {
      throw new IllegalArgumentException();
    }

    return new Modeller(rs, visitor);
  }

  private Modeller (FormattedObject fo, ContentVisitor visitor) {
    this.formatter = fo;
    this.visitor = visitor;
    
  }


  public IRCMObject modelContent (boolean b) throws CrystalException {
    CrystalAssert.check(false, "Incomplete");

    if (formatter instanceof SectionBuilder) {
      ModelFactory.instance().sectionModellerPool().borrow().bind(visitor, (SectionBuilder) formatter);
    }
    if (formatter instanceof ReportSection) {
    }
    return (IRCMObject) null;
  }
}
