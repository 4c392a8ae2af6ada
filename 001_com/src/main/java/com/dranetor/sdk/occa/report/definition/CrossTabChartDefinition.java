/*
 * Describes a cross-tab chart with three extra settings on top of the base chart definition: the
 * cross-tab object's name, an orientation and an index into the cross-tab's summary fields. The
 * orientation decides which row or column groups feed the chart's groups and series.
 * syncWithCrossTab rebuilds the inherited groups, series and data fields from an
 * ICrossTabDefinition. Before it picks groups, chooseOrientation moves the orientation to one that
 * the current row and column group counts can fill. copyTo, clone, hasContent, readElement and
 * saveContents run the base class logic first, then handle the three extra fields; pivot and
 * updateSummary change the orientation and the summary index in place.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabChartDefinition extends ChartDefinition
{
   private String crossTabObjectName = null;
   /**
    * Starts at firstRow; pivot, chooseOrientation and syncWithCrossTab all read and overwrite this
    * one field.
    */
   private CrossTabChartOrientation chartOrientation = CrossTabChartOrientation.firstRow;
   /**
    * Position in crossTabDef.getSummaryFields(); updateSummary sets it to -1 when its summary is
    * removed, and syncWithCrossTab then adds no data field.
    */
   private int summaryFieldIndex = 0;

   private final static String crossTabObjectNameKey = "CrossTabObjectName";
   private final static String chartOrientationKey = "ChartOrientation";
   private final static String summaryFieldIndexKey = "SummaryFieldIndex";

   public CrossTabChartDefinition()
   {
      // clone builds its copy with this constructor, so every clone starts with the crossTab chart
      // type before copyTo runs.
      this.setChartType(ChartType.crossTab);
   }
   public CrossTabChartDefinition(IChartDefinition chartDef)
   {
      super(chartDef);
      // Set after the base constructor so this instance reports crossTab whatever the base
      // constructor leaves in place.
      this.setChartType(ChartType.crossTab);
   }
   public void copyTo(Object target, boolean deep)
   {
      if ( target == null )
      {
         throw new NullPointerException();
      }
      if ( !(target instanceof CrossTabChartDefinition) )
      {
         throw new ClassCastException();
      }
      // The deep flag only matters for the base fields; the three fields below are a String, a
      // shared orientation constant and an int, so they are copied the same way either way.
      super.copyTo(target, deep);

      CrossTabChartDefinition cs = (CrossTabChartDefinition)target;
      cs.setCrossTabObjectName( this.getCrossTabName() );
      cs.setChartOrientation( this.getChartOrientation() );
      cs.setSummaryFieldIndex( this.getSummaryFieldIndex() );
   }
   public Object clone(boolean deep)
   {
      CrossTabChartDefinition cs = new CrossTabChartDefinition();
      copyTo(cs, deep);
      return cs;
   }
   public boolean hasContent(Object obj)
   {
      if ( obj == null )
      {
         return false;
      }
      if ( !(obj instanceof CrossTabChartDefinition) )
      {
         return false;
      }
      if ( !super.hasContent(obj) )
      {
         return false;
      }

      CrossTabChartDefinition cs = (CrossTabChartDefinition)obj;

      if ( !CloneUtil.equalStrings(cs.getCrossTabName(), this.getCrossTabName()) )
         return false;

       // Comparing by reference works because CrossTabChartOrientation has a private constructor,
       // so each orientation exists as exactly one static instance.
       if ( cs.getChartOrientation() != this.getChartOrientation() )
         return false;

      if ( cs.getSummaryFieldIndex() != this.getSummaryFieldIndex() )
         return false;

      return true;
   }
   public void readElement(String name, String text, Attributes attributes, Map context)
   {
      // The base class sees every element first; each of the three names below is then matched
      // exactly.
      super.readElement( name, text, attributes, context );
      if ( name.equals( crossTabObjectNameKey ) )
      {
        this.setCrossTabObjectName( text );
      }
      else if ( name.equals( chartOrientationKey ) )
      {
          // from_string throws IndexOutOfBoundsException on a name it does not know, so an unknown
          // orientation fails the read.
          this.setChartOrientation( CrossTabChartOrientation.from_string(text) );
      }
      else if ( name.equals( summaryFieldIndexKey ) )
      {
          // Non-numeric text makes Integer.parseInt throw NumberFormatException.
          this.setSummaryFieldIndex( Integer.parseInt(text) );
      }
   }

   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
     // Base content is written first and the three elements follow; reading matches by element
     // name, not position.
     super.saveContents( xmlWriter, context );
      xmlWriter.writeTextElement( crossTabObjectNameKey, this.getCrossTabName(), null );
     xmlWriter.writeEnumElement( chartOrientationKey, this.getChartOrientation(), null );
      xmlWriter.writeIntElement( summaryFieldIndexKey, this.getSummaryFieldIndex(), null );
   }
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // The element name comes from the runtime class name, so a subclass saved through this
      // method gets its own element name.
      String clsid = XMLConverter.getXMLFromClassName( this.getClass().getName() );
      writer.writeStartElement( clsid, XMLSerializationHelper.getHeaderAttributes(clsid) );
      saveContents(writer, context);
      writer.writeEndElement( clsid );
   }
   public void setCrossTabObjectName(String crossTabName)
   {
      crossTabObjectName = crossTabName;
   }
   public String getCrossTabName()
   {
      return this.crossTabObjectName;
   }
   public void setChartOrientation(CrossTabChartOrientation orientation)
   {
      chartOrientation = orientation;
   }
   public CrossTabChartOrientation getChartOrientation()
   {
      return this.chartOrientation;
   }
   public int getSummaryFieldIndex()
   {
      return this.summaryFieldIndex;
   }
   public void setSummaryFieldIndex(int summaryIndex)
   {
    summaryFieldIndex = summaryIndex;
   }
   public void pivot()
   {
    // Swaps the row and column roles: firstRow and firstColumn trade places, bothRows and
    // bothColumns trade, and the two mixed forms trade. noData has no case and stays unchanged.
    int newOrientationType = getChartOrientation().value();

    switch( newOrientationType )
    {
      case CrossTabChartOrientation._firstRow:
        setChartOrientation( CrossTabChartOrientation.firstColumn );
        break;
      case CrossTabChartOrientation._firstColumn:
        setChartOrientation( CrossTabChartOrientation.firstRow );
        break;
      case CrossTabChartOrientation._mixedRowColumn:
        setChartOrientation( CrossTabChartOrientation.mixedColumnRow );
        break;
      case CrossTabChartOrientation._bothColumns:
        setChartOrientation( CrossTabChartOrientation.bothRows );
        break;
      case CrossTabChartOrientation._mixedColumnRow:
        setChartOrientation( CrossTabChartOrientation.mixedRowColumn );
        break;
      case CrossTabChartOrientation._bothRows:
        setChartOrientation( CrossTabChartOrientation.bothColumns );
        break;
    }
   }
   /**
    * Decides which orientation is correct based on the current number of row and column
    * @return returns true if an orientation was determined
    */
   private boolean chooseOrientation(int rowCount, int colCount )
   {
        // Returns true only when the current orientation no longer fits the counts and a new one
        // was set; false leaves it alone. Example: bothColumns with colCount 1 and rowCount 2
        // becomes mixedColumnRow, and with colCount 0 and rowCount 1 it becomes firstRow.
        int currentOrientationType = getChartOrientation().value();

        switch( currentOrientationType )
        {
            case CrossTabChartOrientation._firstRow:
                // firstRow needs at least one row group; without one it falls back to the first
                // column group, or to noData when there are no groups at all.
                if ( rowCount == 0 )
                    {
                        if ( colCount >= 1 )
                            setChartOrientation( CrossTabChartOrientation.firstColumn );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                        return true;
                    }
                    break;

            case CrossTabChartOrientation._firstColumn:
                if ( colCount == 0 )
                    {
                        if ( rowCount >= 1 )
                            setChartOrientation( CrossTabChartOrientation.firstRow );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                        return true;
                    }
                    break;

            case CrossTabChartOrientation._bothColumns:
                // bothColumns needs two column groups. With only one left, it keeps that one and
                // takes a row group as the series if there is one.
                if ( colCount == 1 )
                    {
                        if ( rowCount >= 1 )
                            setChartOrientation( CrossTabChartOrientation.mixedColumnRow );
                        else
                            setChartOrientation( CrossTabChartOrientation.firstColumn );
                        return true;
                    }
                    else if ( colCount == 0 )
                    {
                        if ( rowCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothRows );
                        else if ( rowCount == 1 )
                            setChartOrientation( CrossTabChartOrientation.firstRow );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                        return true;
                    }
                    break;

            case CrossTabChartOrientation._bothRows:
                if ( rowCount == 1 )
                    {
                        if ( colCount >= 1 )
                            setChartOrientation( CrossTabChartOrientation.mixedRowColumn );
                        else
                            setChartOrientation( CrossTabChartOrientation.firstRow );
                        return true;
                    }
                    else if ( rowCount == 0 )
                    {
                        if ( colCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothColumns );
                        else if ( colCount == 1 )
                            setChartOrientation( CrossTabChartOrientation.firstColumn );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                        return true;
                    }
                    break;

            case CrossTabChartOrientation._mixedRowColumn:
                // A mixed orientation stays only while there is at least one row group and one
                // column group; otherwise it falls back to whichever side still has groups.
                if ( ( rowCount >= 1 ) && ( colCount == 0 ) )
                    {
                        if ( rowCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothRows );
                        else
                            setChartOrientation( CrossTabChartOrientation.firstRow );
                        return true;
                    }
                    else if ( rowCount == 0 )
                    {
                        if ( colCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothColumns );
                        else if ( colCount == 1 )
                            setChartOrientation( CrossTabChartOrientation.firstColumn );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                        return true;
                    }
                    break;
            case CrossTabChartOrientation._mixedColumnRow:
                if ( ( colCount >= 1 ) && ( rowCount == 0 ) )
                    {
                        if ( colCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothColumns );
                        else
                            setChartOrientation( CrossTabChartOrientation.firstColumn );
                    return true;
                    }
                    else if ( colCount == 0 )
                    {
                        if ( rowCount >= 2 )
                            setChartOrientation( CrossTabChartOrientation.bothRows );
                        else if ( rowCount == 1 )
                            setChartOrientation( CrossTabChartOrientation.firstRow );
                        else
                            setChartOrientation( CrossTabChartOrientation.noData );
                    return true;
                    }
                    break;
            case CrossTabChartOrientation._noData:
                // When groups reappear, row groups are preferred over column groups.
                if ( rowCount >= 1 )
                    {
                        setChartOrientation( CrossTabChartOrientation.firstRow );
                        return true;
                    }
                    else if ( colCount >= 1 )
                    {
                        setChartOrientation( CrossTabChartOrientation.firstColumn );
                        return true;
                    }
                    break;
        }

        // Reached when the current orientation still fits the counts, for example firstRow with
        // rowCount 3.
        return false;
    }
    /**
    * Sync the chart definition with the cross tab groups object
    * @param crossTabDef
    */
   public void syncWithCrossTab( ICrossTabDefinition crossTabDef )
   {
      // Cleared first so that groups from an earlier sync never survive alongside the new ones.
      getGroups().removeAllElements();
      getSeries().removeAllElements();

      // The return value is ignored; only the orientation it leaves behind matters to the switch
      // below.
      chooseOrientation(crossTabDef.getRowGroups().size(), crossTabDef.getColumnGroups().size());

          int newOrientationType = getChartOrientation().value();

          // After chooseOrientation, every group index read here exists for the counts passed in;
          // for example, bothRows remains only when rowCount is 2 or more. noData has no case, so
          // groups and series stay empty.
          switch( newOrientationType )
          {
          case CrossTabChartOrientation._firstRow:
            getGroups().add( crossTabDef.getRowGroups().getGroup(0) );
            break;
          case CrossTabChartOrientation._bothRows:
            getGroups().add( crossTabDef.getRowGroups().getGroup(0) );
            getSeries().add( crossTabDef.getRowGroups().getGroup(1) );
            break;
          case CrossTabChartOrientation._firstColumn:
            getGroups().add( crossTabDef.getColumnGroups().getGroup(0) );
            break;
          case CrossTabChartOrientation._bothColumns:
            getGroups().add( crossTabDef.getColumnGroups().getGroup(0) );
            getSeries().add( crossTabDef.getColumnGroups().getGroup(1) );
            break;
          case CrossTabChartOrientation._mixedRowColumn:
            getGroups().add( crossTabDef.getRowGroups().getGroup(0) );
            getSeries().add( crossTabDef.getColumnGroups().getGroup(0) );
            break;
          case CrossTabChartOrientation._mixedColumnRow:
            getGroups().add( crossTabDef.getColumnGroups().getGroup(0) );
            getSeries().add( crossTabDef.getRowGroups().getGroup(0) );
            break;
          }

   getDataFields().removeAllElements();

   // A negative index leaves the data fields empty. Any other value must be a valid position in
   // the cross-tab's summaries.
   int summaryIndex = getSummaryFieldIndex();
   if ( summaryIndex >= 0 )
   {
       getDataFields().add( crossTabDef.getSummaryFields().getSummary(summaryIndex).getSummaryField() );
   }
   }

   /**
    * Updates the summary field index used in a cross tab chart.
    * @param index index of the summary field that is being added or removed
    * @param add   true if summary field is added, false if removed
    * @return true if the summary field index is at or after the given index
    */
   public boolean updateSummary(int index, boolean add)
   {
    // Keeps the index on the same summary as the list shifts. Example: current 3, summary 1
    // removed → 2; current 2, summary inserted at 2 → 3; current summary removed → -1. A summary
    // before the change point needs no shift and yields false, and -1 stays -1 for any index of 0
    // or more.
    int summaryIndex = this.getSummaryFieldIndex();
      if (summaryIndex < index)
      {
      return false;
      }

      if (add)
      {
          this.setSummaryFieldIndex(summaryIndex + 1);
      }
      else
      {
          if ( summaryIndex > index )
         {
            this.setSummaryFieldIndex(summaryIndex - 1);
         }
         else if ( summaryIndex == index )
         {
            this.setSummaryFieldIndex(-1);
         }
      }
      return true;
    }
    public void enumerateMembers(IMemberVisitor mv)
    {
        // the inherited chart members are visited as immutable
        groups = mv.visit( groups, false );
        // The value each visit returns replaces the field, so the visitor can substitute the
        // collection.
        series = mv.visit( series, false );
        dataFields = mv.visit( dataFields, false );
    }

}
