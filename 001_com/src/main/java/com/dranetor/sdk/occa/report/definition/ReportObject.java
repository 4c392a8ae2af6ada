/*
 * Models one positioned report element: its section, bounds, name, kind, repository link and
 * version, plus format, border, bookmark and replacement-formula parts that are created on first
 * access. Most setters apply their change through the shared ControllableMixin's makeChange, while
 * XML reading in createMember and readElement assigns fields directly. copyTo carries state for
 * the copy constructor and clone, and hasContent compares the same fields one by one.
 * doControllerModification sends an edit to the report-object or cross-tab controller, depending
 * on the nearest enclosing container, and getBorderMargins derives per-side margins from the
 * border's line styles and drop shadow.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ReportObject implements IReportObject, IClone, IXMLSerializable, IControllable
{
   private int sectionCode;
   private ReportObjectKind kind;
   private String name;
   private IObjectFormat format;
   private IBorder border;
   private int left;
   private int top;
   private int width;
   private int height;
   private String sectionName;
   private String linkedURI;
   private int version;
   private IReportPartBookmark reportPartBookmark;
   private ObjectReplacementConditionFormulas replacementConditionFormulas;
   /**
    * Shared by every makeChange-based setter. The lazy getters also use it to propagate this
    * object's controller to each part they create.
    */
   protected final ControllableMixin controllableMixin;

   protected static final int twipsPerInch = 1440;
   /**
    * Equals the literal 20 that getBorderMargins adds to each adjusted side.
    */
   protected static final int lineStyleMargin = 20;

   /**
    * Sets the same defaults as the no-argument constructor, then deep-copies from copyFrom through
    * copyFrom's own copyTo. When the source is a ReportObject, kind is not part of copyTo, so it
    * stays invalid here.
    */
   public ReportObject(IReportObject copyFrom)
   {
      this.sectionCode = 0;
      this.kind = ReportObjectKind.invalid;
      this.name = null;
      this.format = null;
      this.border = null;
      this.left = 0;
      this.top = 0;
      this.width = 0;
      this.height = 0;
      this.sectionName = null;
      this.linkedURI = null;
      this.version = -1;
      this.reportPartBookmark = null;
      this.replacementConditionFormulas = null;
      // The mixin must exist before copyTo runs, because copyTo calls setters that apply their
      // changes through it.
      this.controllableMixin = new ControllableMixin(this);
      copyFrom.copyTo(this, true);
   }

   public ReportObject()
   {
      this.sectionCode = 0;
      this.kind = ReportObjectKind.invalid;
      this.name = null;
      this.format = null;
      this.border = null;
      this.left = 0;
      this.top = 0;
      this.width = 0;
      this.height = 0;
      this.sectionName = null;
      this.linkedURI = null;
      this.version = -1;
      this.reportPartBookmark = null;
      this.replacementConditionFormulas = null;
      this.controllableMixin = new ControllableMixin(this);
   }

   /**
    * copyTo leaves kind alone, so the kind is set on the copy afterwards. setKind assigns
    * directly, so this step does not go through the mixin.
    */
   public Object clone(boolean deep)
   {
      ReportObject copy = new ReportObject();
      this.copyTo(copy, deep);
      copy.setKind(this.kind);
      return copy;
   }

   /**
    * Copies the position, size, name and section fields through the target's setters, then the
    * four parts, either shared (shallow) or copied (deep). A null target throws
    * NullPointerException, and a target that is not an IReportObject throws ClassCastException.
    */
   public void copyTo(Object target, boolean deep)
   {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IReportObject)) {
         throw new ClassCastException();
      } else {
         IReportObject copyTo = (IReportObject)target;
         copyTo.setSectionCode(this.sectionCode);
         copyTo.setLeft(this.left);
         copyTo.setTop(this.top);
         copyTo.setWidth(this.width);
         copyTo.setHeight(this.height);
         copyTo.setName(this.name);
         copyTo.setSectionName(this.sectionName);
         // The linked URI and version are copied only when the target is an
         // IRepositoryObjectInternal. Other targets keep their own values.
         if (copyTo instanceof IRepositoryObjectInternal) {
            ((IRepositoryObjectInternal)copyTo).setLinkedURI(this.linkedURI);
            ((IRepositoryObjectInternal)copyTo).setVersion(this.version);
         }

         // In deep mode the target's existing format is overwritten in place when
         // CloneUtil.canCopyTo allows it, otherwise the target gets a clone. getFormat creates a
         // default on either side, so both objects end up with a format even if neither had one.
         if (deep) {
            if (CloneUtil.canCopyTo(this.getFormat(), copyTo.getFormat())) {
               this.getFormat().copyTo(copyTo.getFormat(), deep);
            } else {
               copyTo.setFormat((IObjectFormat)this.getFormat().clone(deep));
            }
         } else {
            // A shallow copy shares the same format instance between source and target.
            copyTo.setFormat(this.getFormat());
         }

         if (deep) {
            if (CloneUtil.canCopyTo(this.getBorder(), copyTo.getBorder())) {
               this.getBorder().copyTo(copyTo.getBorder(), deep);
            } else {
               copyTo.setBorder((IBorder)this.getBorder().clone(deep));
            }
         } else {
            copyTo.setBorder(this.getBorder());
         }

         // A null source bookmark, or a shallow copy, sets the target's reference to this one's,
         // so a null here clears the target's bookmark.
         if (this.reportPartBookmark != null && deep) {
            if (CloneUtil.canCopyTo(this.reportPartBookmark, copyTo.getReportPartBookmark())) {
               this.reportPartBookmark.copyTo(copyTo.getReportPartBookmark(), deep);
            } else {
               copyTo.setReportPartBookmark((IReportPartBookmark)this.reportPartBookmark.clone(deep));
            }
         } else {
            copyTo.setReportPartBookmark(this.reportPartBookmark);
         }

         // Formulas are handled the same way as the bookmark: deep copy only when present,
         // otherwise the reference (possibly null) is passed on.
         if (this.replacementConditionFormulas != null && deep) {
            if (CloneUtil.canCopyTo(this.replacementConditionFormulas, copyTo.getReplacementConditionFormulas())) {
               this.replacementConditionFormulas.copyTo(copyTo.getReplacementConditionFormulas(), deep);
            } else {
               copyTo.setReplacementConditionFormulas((ObjectReplacementConditionFormulas)this.replacementConditionFormulas.clone(deep));
            }
         } else {
            copyTo.setReplacementConditionFormulas(this.replacementConditionFormulas);
         }

      }
   }

   /**
    * Builds the child through ClassFactory and stores it in the field matching the element name. A
    * null result leaves the field unchanged, and an unrecognised name returns the object without
    * storing it.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map fixups, boolean[] resolvedFlags)
   {
      Object r = ClassFactory.createObject(attributes, context, resolvedFlags);
      if (name.equals("ObjectFormat")) {
         if (r != null) {
            this.format = (IObjectFormat)r;
         }
      } else if (name.equals("Border")) {
         if (r != null) {
            this.border = (IBorder)r;
         }
      } else if (name.equals("ReportPartBookmark")) {
         if (r != null) {
            this.reportPartBookmark = (IReportPartBookmark)r;
         }
      } else if (name.equals("ConditionFormulas")) {
         r = ClassFactory.createObject(attributes, context, resolvedFlags);
         if (r != null) {
            this.replacementConditionFormulas = (ObjectReplacementConditionFormulas)r;
         }
      }

      return r;
   }

   public void endElement(String name, Map fixups)
   {
   }

   /**
    * Creates and attaches a default Border on first access, so this getter never returns null but
    * can change state.
    */
   public IBorder getBorder()
   {
      if (this.border == null) {
         this.border = new Border();
         this.controllableMixin.propagateController(this.border);
      }

      return this.border;
   }

   /**
    * Lazily creates an empty formula collection with the controller attached. Callers that must
    * not trigger creation use peekReplacementConditionFormulas.
    */
   public ObjectReplacementConditionFormulas getReplacementConditionFormulas()
   {
      if (this.replacementConditionFormulas == null) {
         this.replacementConditionFormulas = new ObjectReplacementConditionFormulas();
         this.controllableMixin.propagateController(this.replacementConditionFormulas);
      }

      return this.replacementConditionFormulas;
   }

   /**
    * Like getBorder: creates a default ObjectFormat on first call and propagates the controller to
    * it.
    */
   public IObjectFormat getFormat()
   {
      if (this.format == null) {
         this.format = new ObjectFormat();
         this.controllableMixin.propagateController(this.format);
      }

      return this.format;
   }

   public int getHeight()
   {
      return this.height;
   }

   public ReportObjectKind getKind()
   {
      return this.kind;
   }

   public int getLeft()
   {
      return this.left;
   }

   public String getLinkedURI()
   {
      return this.linkedURI;
   }

   public int getVersion()
   {
      return this.version;
   }

   public String getName()
   {
      return this.name;
   }

   public IReportPartBookmark getReportPartBookmark()
   {
      return this.reportPartBookmark;
   }

   public int getSectionCode()
   {
      return this.sectionCode;
   }

   public String getSectionName()
   {
      return this.sectionName;
   }

   public int getTop()
   {
      return this.top;
   }

   public int getWidth()
   {
      return this.width;
   }

   /**
    * Returns false at the first differing field, checking in order: section code, bounds, kind,
    * name, repository fields, section name, then the parts. A null argument or one that is not an
    * IReportObject gives false.
    */
   public boolean hasContent(Object other)
   {
      if (other == null) {
         return false;
      } else if (!(other instanceof IReportObject)) {
         return false;
      } else {
         IReportObject ro = (IReportObject)other;
         if (this.sectionCode != ro.getSectionCode()) {
            return false;
         } else if (this.left != ro.getLeft()) {
            return false;
         } else if (this.top != ro.getTop()) {
            return false;
         } else if (this.width != ro.getWidth()) {
            return false;
         } else if (this.kind != ro.getKind()) {
            return false;
         } else if (this.height != ro.getHeight()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.getName(), ro.getName())) {
            return false;
         } else {
            // The URI and version are compared only when this object is an
            // IRepositoryObjectInternal. The other object is then cast to that interface.
            if (this instanceof IRepositoryObjectInternal) {
               if (!CloneUtil.equalStrings(this.linkedURI, ((IRepositoryObjectInternal)ro).getLinkedURI())) {
                  return false;
               }

               if (this.version != ((IRepositoryObjectInternal)ro).getVersion()) {
                  return false;
               }
            }

            if (!CloneUtil.equalStrings(this.sectionName, ro.getSectionName())) {
               return false;
            } else if (!CloneUtil.hasContent(this.getFormat(), ro.getFormat())) {
               return false;
            } else if (!CloneUtil.hasContent(this.getBorder(), ro.getBorder())) {
               return false;
            } else if (!CloneUtil.hasContent(this.getReportPartBookmark(), ro.getReportPartBookmark())) {
               return false;
            } else {
               // For a ReportObject, the other's formula field is read without the lazy getter, so
               // the comparison creates no collection. This object's field is also read directly,
               // so either side may be null.
               ObjectReplacementConditionFormulas ff = null;
               if (ro instanceof ReportObject) {
                  ff = ((ReportObject)ro).peekReplacementConditionFormulas();
               } else {
                  ff = ro.getReplacementConditionFormulas();
               }

               return CloneUtil.hasContent(this.replacementConditionFormulas, ff);
            }
         }
      }
   }

   private ObjectReplacementConditionFormulas peekReplacementConditionFormulas()
   {
      return this.replacementConditionFormulas;
   }

   /**
    * Sets one scalar field from an element's text, keyed by element name, so the element order in
    * the XML does not matter. Unrecognised names are ignored.
    */
   public void readElement(String name, String text, Attributes attributes, Map fixups)
   {
      if (name.equals("SectionCode")) {
         this.sectionCode = XMLConverter.getInt(text);
      } else if (name.equals("Kind")) {
         this.kind = ReportObjectKind.from_string(text);
      } else if (name.equals("ObjectName")) {
         this.name = text;
      } else if (name.equals("Left")) {
         this.left = XMLConverter.getInt(text);
      } else if (name.equals("Top")) {
         this.top = XMLConverter.getInt(text);
      } else if (name.equals("Width")) {
         this.width = XMLConverter.getInt(text);
      } else if (name.equals("Height")) {
         this.height = XMLConverter.getInt(text);
      } else if (name.equals("SectionName")) {
         this.sectionName = text;
      } else if (name.equals("LinkedURI")) {
         this.linkedURI = text;
      } else if (name.equals("Version")) {
         this.version = XMLConverter.getInt(text);
      }

   }

   /**
    * Writes a complete root element with header attributes derived from the runtime class name, so
    * subclasses get their own header.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement("PriteRio.ReportObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ReportObject");
   }

   /**
    * Writes this object as a nested element under the caller's name, with the same contents as the
    * root form.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Border and format are written from the fields, not the getters, so parts never accessed are
    * passed as null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeIntElement("SectionCode", this.sectionCode, (Properties)null);
      writer.writeTextElement("SectionName", this.getSectionName(), (Properties)null);
      writer.writeIntElement("Top", this.top, (Properties)null);
      writer.writeIntElement("Left", this.left, (Properties)null);
      writer.writeIntElement("Width", this.width, (Properties)null);
      writer.writeIntElement("Height", this.height, (Properties)null);
      writer.writeEnumElement("Kind", this.kind, (Properties)null);
      writer.writeTextElement("ObjectName", this.name, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.border, "Border", context);
      writer.writeObjectElement((IXMLSerializable)this.format, "ObjectFormat", context);
      writer.writeTextElement("LinkedURI", this.getLinkedURI(), (Properties)null);
      // The version is written only for IRepositoryObject instances, although the linked URI is
      // always written.
      if (this instanceof IRepositoryObject) {
         writer.writeIntElement("Version", this.getVersion(), (Properties)null);
      }

      writer.writeObjectElement((IXMLSerializable)this.reportPartBookmark, "ReportPartBookmark", context);
      // An absent or empty formula collection is passed as null, so an empty collection is not
      // written out as data.
      writer.writeObjectElement(this.replacementConditionFormulas != null && this.replacementConditionFormulas.count() > 0 ? this.replacementConditionFormulas : null, "ConditionFormulas", context);
   }

   /**
    * A null border is rejected with IllegalArgumentException. The assignment runs inside the
    * IChange that makeChange receives.
    */
   public void setBorder(final IBorder border)
   {
      if (border == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllableMixin.makeChange(new IChange() {
            public void run() {
               ReportObject.this.border = border;
            }
         });
      }
   }

   /**
    * Unlike setBorder and setFormat, this setter accepts null.
    */
   public void setReplacementConditionFormulas(final ObjectReplacementConditionFormulas replacementConditionFormulas)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.replacementConditionFormulas = replacementConditionFormulas;
         }
      });
   }

   public void setFormat(final IObjectFormat format)
   {
      if (format == null) {
         throw new IllegalArgumentException();
      } else {
         this.controllableMixin.makeChange(new IChange() {
            public void run() {
               ReportObject.this.format = format;
            }
         });
      }
   }

   public void setHeight(final int height)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.height = height;
         }
      });
   }

   /**
    * A null kind is rejected. The assignment is direct, not routed through makeChange like the
    * other setters.
    */
   public void setKind(ReportObjectKind kind)
   {
      if (kind == null) {
         throw new IllegalArgumentException();
      } else {
         this.kind = kind;
      }
   }

   public void setLeft(final int left)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.left = left;
         }
      });
   }

   public void setLinkedURI(final String linkedURI)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.linkedURI = linkedURI;
         }
      });
   }

   /**
    * Assigns directly, without makeChange.
    */
   public void setVersion(int version)
   {
      this.version = version;
   }

   public void setName(final String name)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.name = name;
         }
      });
   }

   public void setReportPartBookmark(final IReportPartBookmark reportPartBookmark)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.reportPartBookmark = reportPartBookmark;
         }
      });
   }

   public void setSectionCode(final int sectionCode)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.sectionCode = sectionCode;
         }
      });
   }

   public void setSectionName(final String sectionName)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.sectionName = sectionName;
         }
      });
   }

   public void setTop(final int top)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.top = top;
         }
      });
   }

   public void setWidth(final int width)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            ReportObject.this.width = width;
         }
      });
   }

   public void startElement(String name, Map fixups, Attributes attributes)
   {
   }

   public ControllableMixin getControllableMixin()
   {
      return this.controllableMixin;
   }

   /**
    * Passes the whole object plus the delta to a controller chosen by the nearest enclosing
    * section or cross-tab.
    */
   public void doControllerModification(Object delta) throws ReportSDKException
   {
      assert this.isDirectlyControllable();

      IReportObject deltaReportObject = (IReportObject)delta;
      Object container = null;

      // Walk up the ancestors until a section or cross-tab container is found.
      int i;
      // Because of the post-increment, the search starts at ancestor 0. It stops at the first
      // ISection or ICrossTabObject, or with container null when the chain runs out first, in
      // which case neither branch below matches.
      for(i = 0; (container = this.controllableMixin.getAncestor(i++)) != null && !(container instanceof ISection) && !(container instanceof ICrossTabObject); )
         ;
      IEROMControllerInterface controllerInterface = (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
      if (container instanceof ISection) {
         controllerInterface.getReportObjectController().modify(this, deltaReportObject);
      } else if (container instanceof ICrossTabObject) {
         // The cross-tab found by the walk: a summary cell is nearer to it than a group label.
         controllerInterface.getCrossTabObjectController().modifyEmbeddedObject((ICrossTabObject)container, this, deltaReportObject);
      } else {
         assert false;
      }

   }

   public boolean isDirectlyControllable()
   {
      return true;
   }

   /**
    * Hands each part to the visitor and stores what it returns, so the visitor can replace or
    * clear a part.
    */
   public void enumerateMembers(IMemberVisitor visitor)
   {
      this.border = visitor.visit(this.border, true);
      this.format = visitor.visit(this.format, true);
      this.replacementConditionFormulas = visitor.visit(this.replacementConditionFormulas, true);
      this.reportPartBookmark = visitor.visit(this.reportPartBookmark, true);
   }

   /**
    * Each side starts from its line-style margin. When margins are adjusted, 20 is added to each
    * side that has a line, and to the right and bottom sides when there is a shadow. A shadow then
    * adds 60 more to the right and bottom. For example, all four sides of style value 1 with a
    * shadow give top 40, left 40, right 100, bottom 100. No lines but a shadow gives 0, 0, 80, 80.
    */
   public BorderMargins getBorderMargins()
   {
      IBorder border = this.getBorder();
      LineStyle leftStyle = border.getLeftLineStyle();
      LineStyle rightStyle = border.getRightLineStyle();
      LineStyle topStyle = border.getTopLineStyle();
      LineStyle bottomStyle = border.getBottomLineStyle();
      boolean needToAddShadow = border.getHasDropShadow();
      int topMargin = getLineStyleMargin(topStyle);
      int leftMargin = getLineStyleMargin(leftStyle);
      int rightMargin = getLineStyleMargin(rightStyle);
      int bottomMargin = getLineStyleMargin(bottomStyle);
      if (this.isMarginAdjusted()) {
         if (leftStyle != LineStyle.noLine) {
            leftMargin += 20;
         }

         if (topStyle != LineStyle.noLine) {
            topMargin += 20;
         }

         if (rightStyle != LineStyle.noLine || needToAddShadow) {
            rightMargin += 20;
         }

         if (bottomStyle != LineStyle.noLine || needToAddShadow) {
            bottomMargin += 20;
         }
      }

      if (needToAddShadow) {
         rightMargin += 60;
         bottomMargin += 60;
      }

      return new BorderMargins(topMargin, leftMargin, bottomMargin, rightMargin);
   }

   /**
    * Package-private hook that getBorderMargins consults. Here it is always true, so the
    * adjustment above always applies to a ReportObject.
    */
   boolean isMarginAdjusted()
   {
      return true;
   }

   /**
    * Maps the style's numeric value: 1, 3 and 4 give 20, 2 gives 60, and 0 or any other value
    * gives 0.
    */
   private static int getLineStyleMargin(LineStyle style)
   {
      switch(style.value()) {
      case 0:
      default:
         return 0;
      case 1:
      case 3:
      case 4:
         return 20;
      case 2:
         return 60;
      }
   }
}
