/*
 * Identifies one section instance in report data by four parts: the report object that formats it,
 * the data source that owns it, a list of integer indexes and a list of values. readFields
 * rebuilds a key from a stream record and resolves the owner and report object against the report
 * definition. matches compares two keys field by field. The setters, accessors and constructor
 * hold the lists by reference, while clone copies the indexes and values lists shallowly and
 * shares the report object and owner.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.StreamReader;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.BorderInfo;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.SectionList;

import java.util.ArrayList;

class DataKey implements SectionList
{
    /**
     * Report object that formats the section; matches compares it by identity.
     */
    private ReportObject reportObject;
    private DataSource owner;
    /**
     * Starts as an empty list for the no-argument constructor, but the other constructor and
     * setIndexes replace it with the caller's list.
     */
    private ArrayList indexes = new ArrayList();
    /**
     * Null until set; clone and matches expect it to hold a list.
     */
    private ArrayList values;
    /**
     * Reachable only through getExtraValues and setExtraValues; clone does not copy it and matches
     * does not compare it.
     */
    private ArrayList extraValues;

    public DataKey()
    {
    }

    /**
     * The given lists are stored by reference, so later changes made by the caller show through
     * this key.
     */
    DataKey( ReportObject section , ArrayList recID , ArrayList tn , DataSource owner )
    {
        this.reportObject = section;
        this.indexes = recID;
        this.values = tn;
        this.owner = owner;
    }

    /**
     * Because indexes and values are shallow copies, adding or removing elements on the clone
     * leaves this key unchanged, while the elements themselves stay shared.
     */
    protected Object clone()
    {
        DataKey clone = new DataKey();
        clone.reportObject = this.reportObject;
        clone.owner = this.owner;
        clone.indexes = (ArrayList) this.indexes.clone();
        clone.values = (ArrayList) this.values.clone();
        return clone;
    }

    /**
     * The checks run in this order: same report object by identity, compatible owners, identical
     * row-layout fields, equal indexes, then equal values. Each check returns false at the first
     * difference it finds.
     */
    boolean matches( DataKey lm )
    {
        if ( this.reportObject != lm.reportObject )
        {
            return false;
        }

        // Owners pass when they are the same object or, failing that, when their delegates are the
        // same object.
        if ( this.owner != lm.owner && this.owner.getDelegate() != lm.owner.getDelegate() )
        {
            return false;
        }

        RowLayout compareFields = owner.getRowLayout();
        RowLayout compareFields2 = lm.owner.getRowLayout();

        // Fields are compared by identity at each position, so two layouts holding the same fields
        // in a different order do not match.
        if ( compareFields.getFieldCount() != compareFields2.getFieldCount() )
        {
            return false;
        }
        else
        {
            for ( int n = 0; n < compareFields.getFieldCount(); n++ )
            {
                if ( compareFields.getFieldAt(n) != compareFields2.getFieldAt(n) )
                {
                    return false;
                }
            }

        }

        if ( this.indexes.size() != lm.indexes.size() )
        {
            return false;
        }
        else
        {
            for ( int n = 0; n < this.indexes.size(); n++ )
            {
                // Indexes compare with equals, so two Integer objects holding the same number
                // match.
                if ( !this.indexes.get(n).equals(lm.indexes.get(n)) )
                {
                    return false;
                }
            }
        }

        if ( this.values.size() != lm.values.size() )
        {
            return false;
        }
        else
        {
            for ( int n = 0; n < this.values.size(); n++ )
            {
                if ( !((Value) this.values.get(n)).equals((Value) lm.values.get(n)) )
                {
                    return false;
                }
            }
        }

        return true;
    }

    public ReportObject getSectionFormat()
    {
        return this.reportObject;
    }

    public void setSectionFormat( ReportObject section )
    {
        this.reportObject = section;
    }

    DataSource getOwner()
    {
        return this.owner;
    }

    void setOwner( DataSource owner )
    {
        this.owner = owner;
    }

    public ArrayList getItems()
    {
        return this.indexes;
    }

    void setIndexes( ArrayList value )
    {
        this.indexes = value;
    }

    public ArrayList getSections()
    {
        return this.values;
    }

    public void setSections( ArrayList value )
    {
        this.values = value;
    }

    public ArrayList getExtraValues()
    {
        return this.extraValues;
    }

    public void setExtraValues( ArrayList value )
    {
        this.extraValues = value;
    }

    /**
     * Creates an empty key and fills it from the next record of the stream.
     */
    static DataKey read( StreamReader reader , ReportDefinitionModel context )
        throws ReportException
    {
        DataKey result = new DataKey();
        result.readFields(reader, context);
        return result;
    }

    private void readFields( StreamReader reader , ReportDefinitionModel defSource )
        throws ReportException
    {
        // The reads below must follow the fixed field order of this record.
        reader.beginRecord(69, 1793, 69);
        int widthBottom = -1;
        int widthRight = -1;
        int widthTop = -1;
        int widthLeft = -1;
        int x = -1;
        int y = -1;

        int topLines = reader.readNumber();
        int rightLines = reader.readNumber();
        ArrayList recID = new ArrayList();
        // Count of record indexes, then one integer per index.
        int num = reader.readNumber();
        for ( int n = 0; n < num; n++ )
        {
            int rn = reader.readInteger();

            recID.add((Object) new Integer(rn));
        }

        ArrayList tn = new ArrayList();
        // Count of values, then one string per value, each stored as a StringValue.
        int num2 = reader.readNumber();
        for ( int n = 0; n < num2; n++ )
        {
            tn.add((Object) StringValue.fromString(reader.readString()));
        }

        int ownerIndex = reader.readNumber();

        DefaultReportDefinition ds = (DefaultReportDefinition) defSource.getDataDefinition();

        // An index past the last data source is clamped to the last one; for example, with 3
        // sources an index of 5 becomes 2.
        if ( ownerIndex >= ds.getDataSourceCount() )
        {
            ownerIndex = ds.getDataSourceCount() - 1;
        }

        this.owner = ds.getDataSource(ownerIndex);

        // The four border widths are optional trailing fields; when the record has nothing left
        // they stay at -1.
        if ( reader.remainingInRecord() > 0 )
        {
            widthRight = reader.readNumber();
            widthBottom = reader.readNumber();
            widthTop = reader.readNumber();
            widthLeft = reader.readNumber();
        }

        BorderInfo borders = new BorderInfo(topLines, rightLines, widthRight, widthBottom, widthTop, widthLeft);
        reader.endRecord();
        // The section is located by its border information; if no report object has matching
        // borders, the key cannot be used and reading fails.
        ReportObject section = ((ReportDefinition) defSource.getReportDefinition()).findObject(borders);
        if ( section == null )
        {
            throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
        }

        setIndexes(recID);
        setSections(tn);
        setOwner(this.owner);
        setSectionFormat(section);
    }

}
