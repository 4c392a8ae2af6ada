package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

class HorizontalGuideline extends Guideline
{
    HorizontalGuideline()
    {

    }//ctor

    HorizontalGuideline(RulerDefinition.Horizontal irh) 
    {
        this(irh, -1);
    }//ctor
    
    HorizontalGuideline(RulerDefinition.Horizontal irh, int y) 
    {
        super(irh, y);
    }//ctor

    @Override
    public boolean hasDualAnchor()
    {
    	// Horizontal guidelines always report a dual anchor.
    	return true;
   	}
    
    @Override
    void write (ITslvOutputRecordArchive toTslv, ReportDefinition def) throws SaveLoadException, ArchiveException
    {
        //write the guideline data
        toTslv.startRecord(271, 1792, 1);
        // The base data sits inside record 271, the connections follow outside it, and the closing
        // 272 record comes last. read consumes them in this order.
        super.write(toTslv, def);
        toTslv.endRecord();
        //write the section connections
        super.writeConnections(toTslv, def);
       
        toTslv.startRecord(272, 1792, 0);
        toTslv.endRecord();
    }//write
    
    @Override
    void read (ITslvInputRecordArchive fromTslv, ReportDefinition def) throws SaveLoadException, ArchiveException
    {
        // This mirrors write: base data inside 271, then connections, then the closing 272
        // record.
        fromTslv.startRecord(271, 1792, 101);
        super.read(fromTslv, def);
        fromTslv.endRecord();
        
        //read the connections
        super.readConnections(fromTslv, def);

        fromTslv.startRecord(272, 1792, 101);
		fromTslv.endRecord();
    }//read
}//
