/*
 * Carries the options of a request for prompting information: the report name, report state, a bag
 * of extra request options and flags that narrow which parameters are included. Instances are
 * copied with clone or copyTo, compared field by field with hasContent, and written to or read
 * from XML. Reading is split in two: createMember builds the nested ReportStateInfo and
 * RequestOptions objects, while readElement parses the plain text and boolean elements.
 * startElement and endElement do nothing, so each field is final as soon as its element has been
 * read.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingRequestInfo implements IPromptingRequestInfo, IClone, IXMLSerializable {
   /**
    * The four boolean flags all start false, and a missing XML element leaves them false.
    */
   private boolean all = false;
   private boolean includeOndemandSubreport = false;
   private String reportName = null;
   private IReportStateInfo reportStateInfo = null;
   /**
    * Can stay null; copyTo and saveContents pass null through without creating an empty bag.
    */
   private PropertyBag requestOptions = null;
   private boolean showOnPanelOnly = false;
   private boolean withoutCurrentValueOnly = false;
   private static final String classTag = "PriteRio.PromptingRequestInfo";
   private static final String allTag = "All";
   private static final String includeOndemandSubreportTag = "IncludeOndemandSubreport";
   private static final String reportNameTag = "ReportName";
   private static final String reportStateInfoTag = "ReportStateInfo";
   private static final String requestOptionsTag = "RequestOptions";
   private static final String showOnPanelOnlyTag = "ShowOnPanelParametersOnly";
   private static final String withoutCurrentValueOnlyTag = "ParametersWithoutCurrentValueOnly";


   /**
    * Copies from the given info with deep set to true, so the report state and request options are
    * cloned, not shared; a null info throws NullPointerException.
    */
   public PromptingRequestInfo(IPromptingRequestInfo info) {
      info.copyTo(this, true);
   }

   public PromptingRequestInfo() {
   }

   public Object clone(boolean deep) {
      IPromptingRequestInfo copy = new PromptingRequestInfo();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * All fields are copied through the target's setters. With deep false, or when a value is null,
    * the report state and request options are shared by reference; with deep true each non-null
    * one is replaced by its own clone(true). The report name is a String and is always shared.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IPromptingRequestInfo)) {
         throw new ClassCastException();
      } else {
         IPromptingRequestInfo info = (IPromptingRequestInfo)target;
         info.setAll(this.all);
         info.setIncludeOndemandSubreport(this.includeOndemandSubreport);
         info.setReportName(this.reportName);
         if (this.reportStateInfo != null && deep) {
            info.setReportStateInfo((IReportStateInfo)this.reportStateInfo.clone(deep));
         } else {
            info.setReportStateInfo(this.reportStateInfo);
         }

         if (this.requestOptions != null && deep) {
            info.setRequestOptions((PropertyBag)this.requestOptions.clone(deep));
         } else {
            info.setRequestOptions(this.requestOptions);
         }

         info.setShowOnPanelOnly(this.showOnPanelOnly);
         info.setWithoutCurrentValueOnly(this.withoutCurrentValueOnly);
      }
   }

   public boolean getAll() {
      return this.all;
   }

   public boolean getIncludeOndemandSubreport() {
      return this.includeOndemandSubreport;
   }

   public boolean getShowOnPanelOnly() {
      return this.showOnPanelOnly;
   }

   public boolean getWithoutCurrentValueOnly() {
      return this.withoutCurrentValueOnly;
   }

   public String getReportName() {
      return this.reportName;
   }

   public IReportStateInfo getReportStateInfo() {
      return this.reportStateInfo;
   }

   /**
    * Checks every field that copyTo sets. Strings go through CloneUtil.equalStrings and the two
    * nested objects through CloneUtil.hasContent, so they are compared by content, not identity.
    * For example, two infos that differ only in ShowOnPanelParametersOnly, true against false,
    * return false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IPromptingRequestInfo)) {
         return false;
      } else {
         IPromptingRequestInfo info = (IPromptingRequestInfo)other;
         if (this.all != info.getAll()) {
            return false;
         } else if (this.includeOndemandSubreport != info.getIncludeOndemandSubreport()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.reportName, info.getReportName())) {
            return false;
         } else if (!CloneUtil.hasContent(this.reportStateInfo, info.getReportStateInfo())) {
            return false;
         } else if (!CloneUtil.hasContent(this.requestOptions, info.getRequestOptions())) {
            return false;
         } else if (this.showOnPanelOnly != info.getShowOnPanelOnly()) {
            return false;
         } else if (this.withoutCurrentValueOnly != info.getWithoutCurrentValueOnly()) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setAll(boolean all) {
      this.all = all;
   }

   public void setIncludeOndemandSubreport(boolean includeOndemandSubreport) {
      this.includeOndemandSubreport = includeOndemandSubreport;
   }

   public void setShowOnPanelOnly(boolean showOnPanelOnly) {
      this.showOnPanelOnly = showOnPanelOnly;
   }

   public void setWithoutCurrentValueOnly(boolean withoutCurrentValueOnly) {
      this.withoutCurrentValueOnly = withoutCurrentValueOnly;
   }

   public void setReportName(String reportName) {
      this.reportName = reportName;
   }

   public void setReportStateInfo(IReportStateInfo reportStateInfo) {
      this.reportStateInfo = reportStateInfo;
   }

   /**
    * A member object is made for each nested element from its XML attributes whatever its name;
    * only the ReportStateInfo and RequestOptions elements are kept, and the object is still
    * returned to the reader for the others.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("ReportStateInfo")) {
         this.reportStateInfo = (IReportStateInfo)member;
      } else if (name.equals("RequestOptions")) {
         this.requestOptions = (PropertyBag)member;
      }

      return member;
   }

   /**
    * Booleans go through XMLConverter.getBooleanValue; the report name is stored as the raw text.
    * Names not listed here, including the object elements handled by createMember, are ignored.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("ReportName")) {
         this.reportName = value;
      } else if (name.equals("IncludeOndemandSubreport")) {
         this.includeOndemandSubreport = XMLConverter.getBooleanValue(value);
      } else if (name.equals("All")) {
         this.all = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ShowOnPanelParametersOnly")) {
         this.showOnPanelOnly = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ParametersWithoutCurrentValueOnly")) {
         this.withoutCurrentValueOnly = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Writes a root element tagged with this object's runtime class name and then the contents.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.PromptingRequestInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.PromptingRequestInfo");
   }

   /**
    * Used when this info is nested inside another object, under the element name the caller
    * chooses.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Element names here must match the ones checked in readElement and createMember, or a saved
    * value will not be read back; the two flag tags differ from the field names.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeBooleanElement("All", this.all, null);
      writer.writeBooleanElement("IncludeOndemandSubreport", this.includeOndemandSubreport, null);
      writer.writeTextElement("ReportName", this.reportName, null);
      writer.writeObjectElement((IXMLSerializable)this.reportStateInfo, "ReportStateInfo", context);
      writer.writeObjectElement(this.requestOptions, "RequestOptions", context);
      writer.writeBooleanElement("ShowOnPanelParametersOnly", this.showOnPanelOnly, null);
      writer.writeBooleanElement("ParametersWithoutCurrentValueOnly", this.withoutCurrentValueOnly, null);
   }

   /**
    * No work is done at element start; all fields are set from readElement and createMember.
    */
   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }

   public PropertyBag getRequestOptions() {
      return this.requestOptions;
   }

   public void setRequestOptions(PropertyBag requestOptions) {
      this.requestOptions = requestOptions;
   }
}
