/*
 * A report object of kind chart that combines a ChartDefinition (the data setup), a chart style
 * and a GraphicInstance that draws the chart. syncedChartStyle is a deep copy of the style taken
 * when it was last filled from the graphic, and isChartStyleChangedSinceSync compares the style
 * against it. The section code packs the report area in the thousands, a middle part, and a group
 * index below 25. Changes run through the inherited controllableMixin, and controller edits are
 * forwarded to the report definition controller.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;
import com.dranetor.sdk.occa.report.definition.visualization.VisualizationEngine;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ChartObject
  extends ReportObject
  implements IChartObject, IClone
{
    /**
     * Typed as the concrete class: setChartDefinition casts to it, so another IChartDefinition
     * implementation fails with ClassCastException when the change runs.
     */
    private ChartDefinition chartDefinition = null;

    private IChartStyle chartStyle = null;

    private GraphicInstance graphicInstance = null;
    /**
     * Set only by resyncChartStyleFromGraphic, updateSyncedChartStyle and copyTo. It is neither
     * serialized nor visited by enumerateMembers.
     */
    private IChartStyle syncedChartStyle = null;


    /**
     * Runs the default constructor first, so kind and default size are set before v's values are
     * copied over them.
     */
    public ChartObject (IChartObject v)
    {
        this ();
        v.copyTo (this,true);
    }


    public ChartObject ()
    {
        setKind (ReportObjectKind.chart);
        setWidth (5760);
        setHeight (2880);
    }


    public Object clone (boolean recurse)
    {
        ChartObject newV = new ChartObject ();
        this.copyTo (newV,recurse);
        return newV;
    }


    /**
     * The base class copies its members before the type check. The style is copied into
     * v.chartStyle as it stands, without the getter, so the target's style is not created lazily.
     */
    public void copyTo (Object _oid, boolean recurse)
    {
        super.copyTo (_oid,recurse);

        if (!(_oid instanceof ChartObject))
            throw new ClassCastException ();

        final ChartObject v = (ChartObject) _oid;

        // -- chart definition ---------------------------------------------------
        if ((chartDefinition != null) & recurse)
        {
          if (com.dranetor.client.helper.CloneUtil.canCopyTo (chartDefinition, v.getChartDefinition ()))
          {
            chartDefinition.copyTo (v.getChartDefinition (), recurse);
          }
          else
          {
              v.setChartDefinition ((IChartDefinition)chartDefinition.clone (recurse));
          }
        }
        else
          v.setChartDefinition (chartDefinition);

        // -- chart style --------------------------------------------------------
        if ((chartStyle != null) & recurse)
        {
          if (com.dranetor.client.helper.CloneUtil.canCopyTo (chartStyle, v.chartStyle))
          {
            chartStyle.copyTo (v.chartStyle,recurse);
          }
          else
          {
              v.setChartStyle ((IChartStyle)chartStyle.clone (recurse));
          }
        }
        else
          v.setChartStyle (chartStyle);

        //Copying synced chart Style
        if ((syncedChartStyle != null) & recurse)
         {
           if (com.dranetor.client.helper.CloneUtil.canCopyTo (syncedChartStyle, v.syncedChartStyle))
           {
             syncedChartStyle.copyTo (v.syncedChartStyle,recurse);
           }
           else
           {
               // The snapshot is assigned directly, not through makeChange.
               v.syncedChartStyle  = (IChartStyle)syncedChartStyle.clone (recurse);
           }
         }
         else
           v.syncedChartStyle  = syncedChartStyle;

        if(graphicInstance != null & recurse)
        {
          if(null != v.graphicInstance)
          {
            graphicInstance.copyTo (v.graphicInstance);
          }
          else
          {
            // setGraphicInstance throws when the target has an enabled controller, and it binds
            // the graphic to the target. With recurse false the shared instance is bound to the
            // target too.
            v.setGraphicInstance (graphicInstance.clone ());
          }
        }
        else
          v.setGraphicInstance (graphicInstance);

    }


    /**
     * ChartDefinition and GraphicInstance are assigned directly from the created object. Every
     * other member name is handled by ReportObject.
     */
    public Object createMember (String memberName,
                                Attributes attributes,
                                final XMLSerializationContext context,
                                final Map UIDToObjectMap,
                                boolean [] priorityObjectHint)
    {
        Object rVal = null;

        if (memberName.equals ("ChartDefinition"))
        {
            rVal = ClassFactory.createObject (attributes, context, priorityObjectHint);
            if (rVal != null)
              chartDefinition = (ChartDefinition)rVal;
        }
        else if(memberName.equals("GraphicInstance"))
        {
          rVal = ClassFactory.createObject (attributes, context, priorityObjectHint);
          if (rVal != null)
            graphicInstance = (GraphicInstance)rVal;
        }
        else
        {
            rVal = super.createMember(memberName,attributes,context,UIDToObjectMap,priorityObjectHint);
        }

        return rVal;
    }
    public void endElement(String memberName,Map UIDToObjectMap){};



    public ChartDefinition getChartDefinition ()
    {
        if (chartDefinition == null)
        {
          chartDefinition = new ChartDefinition();
          controllableMixin.propagateController (chartDefinition);
        }
        return chartDefinition;
    }


    /**
     * Group index is the section code modulo 25. Example: section code 3057 gives 7.
     */
    public int getChartGroupIndex ()
    {
        return getSectionCode() % 25;
    }


    /**
     * Area is the section code divided by 1000. Example: 3057 gives from_int(3).
     */
    public AreaSectionKind getChartReportArea ()
    {
        return AreaSectionKind.from_int (getSectionCode() / 1000);
    }


    /**
     * The style is assigned before the resync because resyncChartStyleFromGraphic returns early
     * while chartStyle is null. The resync may create the default graphic.
     */
    public IChartStyle getChartStyle ()
    {
        if (chartStyle == null)
        {
          chartStyle = new ChartStyle();
          resyncChartStyleFromGraphic();
          controllableMixin.propagateController (chartStyle);
        }
        return chartStyle;
    }


    /**
     * The getters create a definition, style and default graphic on this side if none exist.
     * Graphic instances are compared by content when both are present, and otherwise match only
     * when both are null.
     */
    public boolean hasContent (Object _oid)
    {
        if (_oid == null)
          return false;

        if (!(_oid instanceof IChartObject))
          return false;

        final IChartObject v = (IChartObject)_oid;
        if (!super.hasContent(v))
            return false;

        if (!com.dranetor.client.helper.CloneUtil.hasContent (getChartDefinition (), v.getChartDefinition ()))
          return false;

        if (!com.dranetor.client.helper.CloneUtil.hasContent (getChartStyle (), v.getChartStyle ()))
          return false;

        if(getGraphicInstance() != null && v.getGraphicInstance() != null)
        {
          if(!getGraphicInstance().hasContent(v.getGraphicInstance()))
            return false;
        }
        else if(getGraphicInstance() != v.getGraphicInstance())
          return false;

        return true;

    }

    public void readElement(String memberName, String textValue, Attributes attributes, Map UIDToObjectMap)
    {
      super.readElement(memberName, textValue, attributes, UIDToObjectMap);
    }



    public void save (XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String objectName = this.getClass ().getName ();
        writer.writeStartElement ("PriteRio.ChartObject",
                                         XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName (objectName)));
      this.saveContents(writer,context);
      writer.writeEndElement ("PriteRio.ChartObject");
    }

    public void save (XMLWriter writer, String memberName, final XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement (memberName, "2", this, context);

        this.saveContents(writer,context);

        writer.writeEndElement (memberName);
    }





    /**
     * Neither style is written; after loading, the first getChartStyle call rebuilds the style
     * from the loaded graphic.
     */
    public void saveContents (final XMLWriter writer, final XMLSerializationContext context) throws IOException
    {
        super.saveContents (writer, context);
        writer.writeObjectElement (chartDefinition, "ChartDefinition", context);
        writer.writeObjectElement(graphicInstance, "GraphicInstance", context);
    }


    public void setChartDefinition(final IChartDefinition value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run() {
                ChartObject.this.chartDefinition = (ChartDefinition)value;
            }
        });
    }


    /**
     * Keeps the area and middle part and replaces only the low part. Example: 3057 has area 3 and
     * middle (3057/25)%40 = 2, so value 4 gives 3000 + 4 + 50 = 3054, and 3054 % 25 = 4.
     */
    public void setChartGroupIndex (int value)
    {
        int sectionCode = getSectionCode();
        int areaPart = sectionCode / 1000;
        int middlePart = (sectionCode / 25) % 40;
        sectionCode = areaPart*1000 + value%25 + middlePart*25;
        setSectionCode (sectionCode);
    }


    /**
     * Only a different area is written, and it resets the middle part and group index to zero.
     * Example: 3057 moved to an area whose value is 5 becomes 5000.
     */
    public void setChartReportArea (AreaSectionKind newVal)
    {
        if (this.getChartReportArea() != newVal)
          this.setSectionCode (newVal.value () * 1000);
    }


    /**
     * syncedChartStyle is left as it was, so isChartStyleChangedSinceSync then compares the new
     * style with the old snapshot.
     */
    public void setChartStyle(final IChartStyle value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run() {
                ChartObject.this.chartStyle = value;
            }
        });
    }

    public void startElement(String memberName, Map UIDToObjectMap, Attributes attributes){};


    public void doControllerModification(Object newObject) throws ReportSDKException
    {
      // Assumes the controller interface is an IEROMControllerInterface; the report definition
      // controller applies the new chart object in place of this one.
      IChartObject newChartObject = (IChartObject)newObject;
      ((IEROMControllerInterface)controllableMixin.getControllerInterface()).
          getReportDefController().modifyChartObject(this, newChartObject);
    }

    /**
     * graphicInstance and syncedChartStyle are not visited.
     */
    public void enumerateMembers(IMemberVisitor visitor) {
     super.enumerateMembers(visitor);
     chartDefinition = visitor.visit(chartDefinition, true);
     chartStyle = visitor.visit(chartStyle, true);
    }

    /**
     * On first use, builds the default bar graphic from the visualization engine for the
     * controller's locale, or the JVM default locale when there is no controller. It then binds
     * the graphic to this chart.
     */
    public GraphicInstance getGraphicInstance()
    {
      if(graphicInstance == null)
      {
        Locale locale;
        if (controllableMixin.getControllerInterface() == null)
        {
          locale = Locale.getDefault();
        }
        else
        {
          locale = controllableMixin.getControllerInterface().getLocale();
        }

        graphicInstance = VisualizationEngine.getInstance().getLocalizedEngine(locale).getGraphicInstance("pfjgraphics/bar");
        graphicInstance.setChartObject(this);
      }
      return graphicInstance;
    }

    public void setGraphicInstance(GraphicInstance gi)
    {
      // Setting the current instance again returns before the controller check, so it is allowed
      // even while a controller is enabled.
      if (gi == graphicInstance)
        return;

      if (ControllableHelper.hasEnabledController (this)) {
        final String s = SDKResourceManager.getString("Error_CannotChangeGraphicInstance", controllableMixin.getControllerInterface().getLocale());
        throw new ReportSDKRuntimeException(s);
      }
      graphicInstance = gi;
      // Null is accepted; the next getGraphicInstance call then builds the default graphic.
      if(graphicInstance != null)
        graphicInstance.setChartObject(this);
    }

    public boolean isChartStyleChangedSinceSync()
    {
      // True when the style differs from the last snapshot. A null snapshot with an existing style
      // also counts as changed, as far as CloneUtil.hasContent reports it.
      return !com.dranetor.client.helper.CloneUtil.hasContent(syncedChartStyle, chartStyle);
    }
    public void resyncChartStyleFromGraphic()
    {
      if(chartStyle == null)
      {
        return;
      }
      GraphicInstance gi = getGraphicInstance();
      if(gi.getGraphic().getId().startsWith("pfjlite") == true)
      {
        // the style is not synced from pfjlite graphics
        return;
      }
      // Fills the style from the graphic's properties, then stores a deep copy as the new
      // baseline.
      ChartStyleConverter.updateChartStyleFromGraphic(chartStyle, gi.getGraphic());
      syncedChartStyle = (IChartStyle)chartStyle.clone(true);
    }


    public void updateSyncedChartStyle()
    {
      // Takes a snapshot without reading the graphic; chartStyle must be non-null, or clone throws
      // NullPointerException.
      syncedChartStyle = (IChartStyle)chartStyle.clone(true);
    }

}
