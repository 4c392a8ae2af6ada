/*
 * Keeps an ordered list of cube identity records and gives them out by position. The list is
 * written as a record 104 holding a count, then each record in list order, then a closing record
 * 105. readRecords expects the same layout. Other data refers to a cube by its position, through
 * writeCubeIndex when writing and readCube when reading. The order of the list therefore has to be
 * the same on both sides.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.List;

public class OlapCubeInfoList
{
   private List<ReportIdentityRecord> cubeInfos = new ArrayList<>();

   /**
    * i must be within 0 and getCount() - 1, or List.get throws IndexOutOfBoundsException.
    */
   ReportIdentityRecord getCube(int i)
   {
       return this.cubeInfos.get(i);
   }

   int getCount()
   {
       return this.cubeInfos.size();
   }

   static OlapCubeInfoList read(ITslvInputRecordArchive inputRecordArchive) throws ArchiveException, SaveLoadException
   {
       OlapCubeInfoList res = new OlapCubeInfoList();
       res.readRecords(inputRecordArchive);
       return res;
   }

   private void readRecords(ITslvInputRecordArchive inputRecordArchive) throws ArchiveException, SaveLoadException
   {
       inputRecordArchive.readRecordInfoAt(104, 1792, 101);
       int i = inputRecordArchive.readByte();
       inputRecordArchive.endRecord();
       // Records are added in stream order, so each cube's position matches the index that write
       // stored for it.
       for(int j = 0; j < i; ++j)
       {
           ReportIdentityRecord rir = ReportIdentityRecord.load(inputRecordArchive);
           ((List) this.cubeInfos).add((Object) rir);
       }
       // Reads and closes the record that marks the end of the list.
       inputRecordArchive.readRecordInfoAt(105, 1792, 101);
       inputRecordArchive.endRecord();
   }

   ReportIdentityRecord readCube(ITslvInputRecordArchive inputRecordArchive) throws ArchiveException
   {
       // The stored index is read as a single byte and used as a list position, so it must be
       // within range.
       int i = inputRecordArchive.readByte();
       return this.cubeInfos.get(i);
   }

   void write(ITslvOutputRecordArchive outputRecordArchive) throws ArchiveException
   {
       outputRecordArchive.writeRecordInfo(104, 1792, 1);
       outputRecordArchive.writeInt(this.cubeInfos.size());
       outputRecordArchive.endRecord();
       // Each record writes itself in list order, which fixes the indexes that writeCubeIndex
       // produces.
       for(ReportIdentityRecord i : (List<ReportIdentityRecord>) (List) this.cubeInfos)
       {
           i.writeRecord(outputRecordArchive);
       }
       outputRecordArchive.writeRecordInfo(105, 1792, 0);
       outputRecordArchive.endRecord();
   }

   void writeCubeIndex(ITslvOutputRecordArchive outputRecordArchive, ReportIdentityRecord reportIdentityRecord) throws ArchiveException
   {
       // indexOf finds the first equal record by equals, or gives -1 when the record is not in the
       // list.
       outputRecordArchive.writeInt(this.cubeInfos.indexOf(reportIdentityRecord));
   }
}
