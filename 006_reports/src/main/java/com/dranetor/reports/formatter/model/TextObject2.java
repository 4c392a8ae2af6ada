/*
 * Shared base for text-valued content objects: subclasses supply a TextFormatter, and every text,
 * value, alignment and fixed-part accessor reads through it. The formatted content and the wrapped
 * field definition are built on first request and cached until reset or release. Release returns
 * both, after the superclass has returned its adornments.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.HorizontalAlignment;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayoutResult;
import com.dranetor.reports.formatter.formatter.objectformatter.TextFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFontInfo;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;

abstract class TextObject2
  extends
    ReportObject
  implements
    IRCMSimpleTextContent {
      
  /**
   * Caches filled lazily; each holds a pooled object owned by this instance and handed back in
   * release.
   */
  private FormattedTextContent formattedContent = null;
  private FieldObject fieldDefinition = null;

  private final FontInfo.FontInfoPool fontInfoPool;
  private final FormattedTextContent.FormattedTextFactory formattedTextFactory;


  protected abstract TextFormatter getTextFormatter();


  protected TextObject2() {
    this.fontInfoPool = ModelFactory.instance().fontInfoPool();
    this.formattedTextFactory = ModelFactory.instance().formattedTextFactory();
  }

  /**
   * Drops the caches without releasing them; the base reset also clears the adornments and the
   * minimum size.
   */
  protected ReportObject reset() {
    super.reset();
    formattedContent = null;
    fieldDefinition = null;
    return this;
  }
  
  
  protected FormattedObject getBaseFormatter() {
    return getTextFormatter();
  }


  public String getText() {
    return getTextFormatter().getText();
  }


  /**
   * Each call borrows a fresh FontInfo; this object neither caches nor releases it.
   */
  public IRCMFontInfo fontInfo() {
    return fontInfoPool.borrow().bind(getTextFormatter().getFontDefinition());
  }


  public Value getValueHolder() {
    return getTextFormatter().getValueHolder();
  }

  public ValueType getTextValueType() {
    return getTextFormatter().getValueType();
  }

  public HorizontalAlignment getHorizontalAlignment() {
    return getTextFormatter().getAlignment();
  }

  public IRCMSimpleTextContent getSimpleContent() throws CrystalException {
    return this;
  }

  /**
   * The paragraph layout, the format context's value and the alignment are taken from the
   * formatter on the first call; later calls return the cached object until reset or release.
   */
  public IRCMFormattedTextContent getFormattedContent() throws CrystalException {
    if (null == formattedContent) {
      ParagraphLayoutResult pl = getTextFormatter().getParagraphLayout();
      formattedContent = formattedTextFactory.borrow().bind(
          pl, 
          getTextFormatter().getFormatContext().getValue(), 
          getTextFormatter().getAlignment());

    }    
    return formattedContent;
  }

  /**
   * Wraps the definition held by the formatter's field holder through
   * ReportObject.wrapFieldDefinition, which picks the pooled wrapper by definition class.
   */
  public IRCMFieldDefinition getFieldDefinition() {
    if (null == fieldDefinition) {
      fieldDefinition = wrapFieldDefinition(getTextFormatter().getFieldHolder().getFieldDefinition());
    }
    return fieldDefinition;
  }

  /**
   * A null value holder is what marks the field as having no value.
   */
  public boolean isNullValue() {
    return null == getTextFormatter().getValueHolder();
  }

  public String getFixedLeft(boolean useFormat) {
    return getTextFormatter().getFixedLeft(useFormat);
  }

  public String getFixedRight(boolean useFormat) {
    return getTextFormatter().getFixedRight(useFormat);
  }

  public String getPrefix(boolean useFormat) {
    return getTextFormatter().getPrefix(useFormat);
  }

  public String getValueString() {
    return getTextFormatter().getValueString();
  }

  public String getSuffix(boolean useFormat) {
    return getTextFormatter().getSuffix(useFormat);
  }
  
  
  protected void release() {
    super.release();
    
    if (this.formattedContent != null) {
      this.formattedContent.release();
      this.formattedContent = null;
    }
    
    if (this.fieldDefinition != null) {
      this.fieldDefinition.release();
      this.fieldDefinition = null;
    }
  }
}
