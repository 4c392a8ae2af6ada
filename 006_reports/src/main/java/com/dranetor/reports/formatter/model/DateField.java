/*
 * Content-model view of a formatted date value, built on TextObject2 and handed out by
 * DateFieldPool. The date and simple-text property views are borrowed lazily from their own pools
 * on first request and cached. Release hands both back, clears the inherited caches through
 * TextObject2, and only then recycles this object. The day, month, year and OLE date accessors
 * read the formatter's current value on every call rather than caching it.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.objectformatter.TextFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateProperties;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;

class DateField extends TextObject2 implements IRCMDateField {
  /**
   * The formatter supplies the value, the date format and the simple-text format; everything in
   * this class reads through it.
   */
  private TextFormatter formatter = null;
  private DateProperties dateProperties = null;
  private SimpleTextProperties simpleTextProperties;
  private final DateFieldPool pool;
  private final DateProperties.Pool datePropertiesPool;
  private final SimpleTextProperties.Pool stringPropertiesPool;


  private DateField() {
    simpleTextProperties = null;
    this.pool = ModelFactory.instance().dateFieldPool();
    this.datePropertiesPool = ModelFactory.instance().datePropertiesPool();
    this.stringPropertiesPool = ModelFactory.instance().stringPropertiesPool();
  }
  
  
  /**
   * Called on each borrow: super.reset clears the inherited adornment, size, content and field
   * caches, and the two property caches are dropped so the next request rebuilds them from the new
   * formatter.
   */
  DateField bind(TextFormatter value) {
    super.reset();
    this.formatter = value;
    this.dateProperties = null;
    this.simpleTextProperties = null;
    return this;
  }
  
  
  /**
   * The first call borrows a DateProperties bound to the formatter's date format; later calls
   * return the same instance until release.
   */
  public IRCMDateProperties dateProperties() {
    if (dateProperties == null) {
      dateProperties = datePropertiesPool.borrow().bind(formatter.getDateFormat());
    }
    
    return dateProperties;
  }


  protected TextFormatter getTextFormatter() {
    return formatter;
  }
  
  public IRCMStringProperties getSimpleTextProperties() {
    if (simpleTextProperties == null) {
      simpleTextProperties = stringPropertiesPool.borrow().bind(formatter.getSimpleTextFormat());
    }
    
    return simpleTextProperties;
  }

  /**
   * The value is expected to be a DateValue; any other type is reported through CrystalAssert
   * before the cast.
   */
  public int getDay() {
    Value cv = formatter.getValue();
    if (!(cv instanceof DateValue)) {
      CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
    }
    
    return ((DateValue) cv).getDay();
  }
  
  public int getMonth() {
    Value cv = formatter.getValue();
    if (!(cv instanceof DateValue)) {
      CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
    }
    
    return ((DateValue) cv).getMonth();
  }
  
  public int getYear() {
    Value cv = formatter.getValue();
    if (!(cv instanceof DateValue)) {
      CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
    }
    
    return ((DateValue) cv).getYear();
  }
  
  public double getOleDate() {
    Value cv = formatter.getValue();
    if (!(cv instanceof DateValue)) {
      CrystalAssert.check(false, "unexpected CrystalValue type: " + cv.getValueType().toString());
    }
    
    return ((DateValue) cv).getOleDate();
  }

  /**
   * A date field holds no nested or container-level objects, so the counts are zero and lookups
   * return null for every index.
   */
  public int getContainedObjectCount() throws CrystalException {
    return 0;
  }

  public IRCMContentObject getContainedObject(int index) throws CrystalException {
    return null;
  }

  public int getContainerLevelObjectCount() throws CrystalException {
    return 0;
  }

  public IRCMContentObject getContainerLevelObject(int index) throws CrystalException {
    return null;
  }

  /**
   * Both property views are released and their fields nulled before recycling, so a reused
   * DateField never hands out views from its previous binding.
   */
  protected void release() {
    super.release();
    if (dateProperties != null) {
      dateProperties.release();
      dateProperties = null;
    }
    
    if (this.simpleTextProperties != null) {
      this.simpleTextProperties.release();
      this.simpleTextProperties = null;
    }
    
    this.pool.recycle(this);
  }
  
  static class DateFieldPool extends ObjectPool {
    protected PooledObject create() {
      return new DateField();
    }
    
    DateField borrow() {
      return (DateField) super.acquire();
    }
    
    void recycle(DateField item) {
      super.release(item);
    }
  }
}
