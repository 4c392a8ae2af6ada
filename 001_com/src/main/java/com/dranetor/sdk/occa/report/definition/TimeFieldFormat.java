/*
 * Holds the settings that decide how a time value is formatted: a time base, enum choices for the
 * AM/PM marker, hour, minute and second, the AM and PM strings, two separators, and optional
 * per-setting condition formulas. Every public setter routes its assignment through the
 * ControllableMixin as an IChange, whereas XML loading through readElement and createMember writes
 * fields directly. copyTo is the one copying path, used by both the copy constructor and clone.
 * saveContents writes the element names that readElement and createMember read back. The formulas
 * are created lazily by getConditionFormulas and left absent by peekConditionFormulas, hasContent
 * and saveContents.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class TimeFieldFormat implements ITimeFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable {
   /**
    * Owned by this instance. Setters hand their IChange objects to it, and getConditionFormulas
    * uses it to pass the controller on to newly built formulas.
    */
   protected final ControllableMixin controllable = new ControllableMixin(this);
   /**
    * Starts as TimeBase.TwelveHour; only the copy constructor changes it at construction, through
    * copyTo.
    */
   private TimeBase timeBase = TimeBase.TwelveHour;
   private AMPMFormat ampmFormat;
   private HourFormat hourFormat;
   private MinuteFormat minuteFormat;
   private SecondFormat secondFormat;
   private String pmString;
   private String amString;
   private String minuteSecondSeparator;
   private String hourMinuteSeparator;
   /**
    * Stays null until getConditionFormulas, setConditionFormulas, copyTo or XML loading supplies
    * it. Code that must not create it reads the field or peekConditionFormulas instead.
    */
   private TimeFieldFormatConditionFormulas conditionFormulas;

   public TimeFieldFormat() {
      this.ampmFormat = AMPMFormat.after;
      this.hourFormat = HourFormat.numericHour;
      this.minuteFormat = MinuteFormat.numericMinute;
      this.secondFormat = SecondFormat.numericSecond;
      this.pmString = null;
      this.amString = null;
      this.minuteSecondSeparator = null;
      this.hourMinuteSeparator = null;
      this.conditionFormulas = null;
   }

   /**
    * Starts from the same defaults as the no-argument constructor, then lets the source push its
    * values in with a deep copyTo. A null source throws NullPointerException.
    */
   public TimeFieldFormat(ITimeFieldFormat format) {
      this.ampmFormat = AMPMFormat.after;
      this.hourFormat = HourFormat.numericHour;
      this.minuteFormat = MinuteFormat.numericMinute;
      this.secondFormat = SecondFormat.numericSecond;
      this.pmString = null;
      this.amString = null;
      this.minuteSecondSeparator = null;
      this.hourMinuteSeparator = null;
      this.conditionFormulas = null;
      format.copyTo(this, true);
   }

   /**
    * Both separators become ":", and the AM and PM strings come from indexes 0 and 1 of
    * DateFormatSymbols.getAmPmStrings for the locale, for example "AM" and "PM" for Locale.US. The
    * null assignments just before are overwritten.
    */
   public TimeFieldFormat(Locale locale) {
      this.ampmFormat = AMPMFormat.after;
      this.hourFormat = HourFormat.numericHour;
      this.minuteFormat = MinuteFormat.numericMinute;
      this.secondFormat = SecondFormat.numericSecond;
      this.pmString = null;
      this.amString = null;
      this.minuteSecondSeparator = null;
      this.hourMinuteSeparator = null;
      this.conditionFormulas = null;
      this.minuteSecondSeparator = ":";
      this.hourMinuteSeparator = ":";
      DateFormatSymbols symbols = new DateFormatSymbols(locale);
      this.amString = symbols.getAmPmStrings()[0];
      this.pmString = symbols.getAmPmStrings()[1];
   }

   /**
    * Builds a default instance and copies into it. The clone's formulas are therefore shared when
    * deep is false and copied when deep is true.
    */
   public Object clone(boolean deep) {
      TimeFieldFormat copy = new TimeFieldFormat();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Copies every setting through the target's setters, so a TimeFieldFormat target sees each
    * change pass through its own mixin. A null target throws NullPointerException, and a target
    * that is not an ITimeFieldFormat throws ClassCastException.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof ITimeFieldFormat)) {
         throw new ClassCastException();
      } else {
         ITimeFieldFormat format = (ITimeFieldFormat)target;
         format.setPMString(this.pmString);
         format.setAMString(this.amString);
         format.setMinuteSecondSeparator(this.minuteSecondSeparator);
         format.setHourMinuteSeparator(this.hourMinuteSeparator);
         format.setTimeBase(this.timeBase);
         format.setAMPMFormat(this.ampmFormat);
         format.setHourFormat(this.hourFormat);
         format.setMinuteFormat(this.minuteFormat);
         format.setSecondFormat(this.secondFormat);
         // Formulas are copied only on a deep copy of non-null formulas. When CloneUtil.canCopyTo
         // accepts the target's formulas they are filled in place; otherwise a clone replaces
         // them. Asking a TimeFieldFormat target for its formulas creates them if it had none.
         if (this.conditionFormulas != null && deep) {
            if (CloneUtil.canCopyTo(this.conditionFormulas, format.getConditionFormulas())) {
               this.conditionFormulas.copyTo(format.getConditionFormulas(), deep);
            } else {
               format.setConditionFormulas((TimeFieldFormatConditionFormulas)this.conditionFormulas.clone(deep));
            }
         } else {
            // A shallow copy hands over the same formulas instance, so later edits to it show
            // through both objects. A null source field clears the target's formulas even on a
            // deep copy.
            format.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   /**
    * Only the ConditionFormulas element is recognised. The object that ClassFactory builds is
    * stored straight into the field without going through the mixin, and any other name returns
    * null.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = null;
      if (name.equals("ConditionFormulas")) {
         member = ClassFactory.createObject(attributes, context, created);
         if (member != null) {
            this.conditionFormulas = (TimeFieldFormatConditionFormulas)member;
         }
      }

      return member;
   }

   public void endElement(String name, Map map) {
   }

   public AMPMFormat getAMPMFormat() {
      return this.ampmFormat;
   }

   public String getAMString() {
      return this.amString;
   }

   /**
    * On the first call this creates empty formulas and passes this object's controller to them
    * before returning, so callers always get a non-null map. The creation itself is not wrapped in
    * an IChange.
    */
   public TimeFieldFormatConditionFormulas getConditionFormulas() {
      if (this.conditionFormulas == null) {
         this.conditionFormulas = new TimeFieldFormatConditionFormulas();
         this.controllable.propagateController(this.conditionFormulas);
      }

      return this.conditionFormulas;
   }

   public HourFormat getHourFormat() {
      return this.hourFormat;
   }

   public String getHourMinuteSeparator() {
      return this.hourMinuteSeparator;
   }

   public MinuteFormat getMinuteFormat() {
      return this.minuteFormat;
   }

   public String getMinuteSecondSeparator() {
      return this.minuteSecondSeparator;
   }

   public String getPMString() {
      return this.pmString;
   }

   public SecondFormat getSecondFormat() {
      return this.secondFormat;
   }

   public TimeBase getTimeBase() {
      return this.timeBase;
   }

   /**
    * Returns false at the first difference. Enums are compared by reference, strings through
    * CloneUtil.equalStrings, and the formulas through CloneUtil.hasContent. A null or
    * non-ITimeFieldFormat argument returns false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof ITimeFieldFormat)) {
         return false;
      } else {
         ITimeFieldFormat format = (ITimeFieldFormat)other;
         if (this.timeBase != format.getTimeBase()) {
            return false;
         } else if (this.ampmFormat != format.getAMPMFormat()) {
            return false;
         } else if (this.hourFormat != format.getHourFormat()) {
            return false;
         } else if (this.minuteFormat != format.getMinuteFormat()) {
            return false;
         } else if (this.secondFormat != format.getSecondFormat()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.pmString, format.getPMString())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.amString, format.getAMString())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.minuteSecondSeparator, format.getMinuteSecondSeparator())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.hourMinuteSeparator, format.getHourMinuteSeparator())) {
            return false;
         } else {
            // For another TimeFieldFormat, peekConditionFormulas keeps the comparison from
            // creating empty formulas on that object. Other implementations are asked through
            // their getter.
            TimeFieldFormatConditionFormulas formulas = null;
            if (format instanceof TimeFieldFormat) {
               formulas = ((TimeFieldFormat)format).peekConditionFormulas();
            } else {
               formulas = format.getConditionFormulas();
            }

            return CloneUtil.hasContent(this.conditionFormulas, formulas);
         }
      }
   }

   // Returns the formulas without creating them on demand.
   TimeFieldFormatConditionFormulas peekConditionFormulas() {
      return this.conditionFormulas;
   }

   /**
    * Enum values are parsed by each type's from_string, strings are stored as read, and unknown
    * names are ignored. Fields are assigned directly, bypassing the mixin.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("TimeBase")) {
         this.timeBase = TimeBase.from_string(value);
      } else if (name.equals("AMPMFormat")) {
         this.ampmFormat = AMPMFormat.from_string(value);
      } else if (name.equals("HourFormat")) {
         this.hourFormat = HourFormat.from_string(value);
      } else if (name.equals("MinuteFormat")) {
         this.minuteFormat = MinuteFormat.from_string(value);
      } else if (name.equals("SecondFormat")) {
         this.secondFormat = SecondFormat.from_string(value);
      } else if (name.equals("PMString")) {
         this.pmString = value;
      } else if (name.equals("AMString")) {
         this.amString = value;
      } else if (name.equals("MinuteSecondSeparator")) {
         this.minuteSecondSeparator = value;
      } else if (name.equals("HourMinuteSeparator")) {
         this.hourMinuteSeparator = value;
      }

   }

   /**
    * Writes this object as a root element whose header attributes come from the class name, then
    * the shared contents.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String elementName = "PriteRio.TimeFieldFormat";
      writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes this object as a nested element under the caller's chosen name; both save methods
    * share saveContents for the body.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("PMString", this.pmString, null);
      writer.writeTextElement("AMString", this.amString, null);
      writer.writeTextElement("MinuteSecondSeparator", this.minuteSecondSeparator, null);
      writer.writeTextElement("HourMinuteSeparator", this.hourMinuteSeparator, null);
      writer.writeEnumElement("TimeBase", this.timeBase, null);
      writer.writeEnumElement("AMPMFormat", this.ampmFormat, null);
      writer.writeEnumElement("HourFormat", this.hourFormat, null);
      writer.writeEnumElement("MinuteFormat", this.minuteFormat, null);
      writer.writeEnumElement("SecondFormat", this.secondFormat, null);
      // Formulas with a count of zero are written as null, so they save the same as formulas that
      // were never created.
      writer.writeObjectElement(this.conditionFormulas != null && this.conditionFormulas.count() > 0 ? this.conditionFormulas : null, "ConditionFormulas", context);
   }

   /**
    * Rejects null with IllegalArgumentException before any change is made; the field is written
    * only when the mixin runs the IChange. The other enum setters follow the same pattern.
    */
   public void setAMPMFormat(final AMPMFormat value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllable.makeChange(new IChange() {
            public void run() {
               TimeFieldFormat.this.ampmFormat = value;
            }
         });
      }
   }

   /**
    * Unlike the enum setters, the string setters accept null.
    */
   public void setAMString(String value) {
      final String newValue = value;
      this.controllable.makeChange(new IChange() {
         public void run() {
            TimeFieldFormat.this.amString = newValue;
         }
      });
   }

   /**
    * Accepts null, which leaves the format without formulas until getConditionFormulas builds new
    * ones. The value is stored as given.
    */
   public void setConditionFormulas(TimeFieldFormatConditionFormulas value) {
      final TimeFieldFormatConditionFormulas newValue = value;
      this.controllable.makeChange(new IChange() {
         public void run() {
            TimeFieldFormat.this.conditionFormulas = newValue;
         }
      });
   }

   public void setHourFormat(final HourFormat value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllable.makeChange(new IChange() {
            public void run() {
               TimeFieldFormat.this.hourFormat = value;
            }
         });
      }
   }

   public void setHourMinuteSeparator(String value) {
      final String newValue = value;
      this.controllable.makeChange(new IChange() {
         public void run() {
            TimeFieldFormat.this.hourMinuteSeparator = newValue;
         }
      });
   }

   public void setMinuteFormat(final MinuteFormat value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllable.makeChange(new IChange() {
            public void run() {
               TimeFieldFormat.this.minuteFormat = value;
            }
         });
      }
   }

   public void setMinuteSecondSeparator(String value) {
      final String newValue = value;
      this.controllable.makeChange(new IChange() {
         public void run() {
            TimeFieldFormat.this.minuteSecondSeparator = newValue;
         }
      });
   }

   public void setPMString(String value) {
      final String newValue = value;
      this.controllable.makeChange(new IChange() {
         public void run() {
            TimeFieldFormat.this.pmString = newValue;
         }
      });
   }

   public void setSecondFormat(final SecondFormat value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllable.makeChange(new IChange() {
            public void run() {
               TimeFieldFormat.this.secondFormat = value;
            }
         });
      }
   }

   public void setTimeBase(final TimeBase value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllable.makeChange(new IChange() {
            public void run() {
               TimeFieldFormat.this.timeBase = value;
            }
         });
      }
   }

   public boolean skipWritingIdenticalObject() {
      return true;
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   /**
    * A controller never modifies this object directly, which is why doControllerModification only
    * asserts.
    */
   public boolean isDirectlyControllable() {
      return false;
   }

   public void doControllerModification(Object modification) {
      assert false : "never directly controllable";

   }

   /**
    * The visitor receives the formulas, possibly null, and its return value replaces the field, so
    * a visitor can swap or clear them.
    */
   public void enumerateMembers(IMemberVisitor visitor) {
      this.conditionFormulas = visitor.visit(this.conditionFormulas, true);
   }

   public ControllableMixin getControllableMixin() {
      return this.controllable;
   }
}
