/*
 * Holds one value grid definition for a report, and gives each instance a short ID from a static
 * counter that is also pushed to the grid as its grouping ID. Replacing the grid disposes the old
 * one. Two serialization paths exist: load/store, which wrap the grid in tagged records, and
 * saveContentsIn/loadFrom, which write the grid type followed by the grid's own contents.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.M;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.util.Set;

public abstract class AnalysisObjectDefinition
{
    /**
     * Shared by all instances and starting at 1, so constructor-assigned IDs are at least 1.
     */
    private static short NextAnalysisDefinitionID = 1;
    
    public int getID()
    { 
      return id; 
    }
    
    AnalysisObjectDefinition(ReportDefinition reportDefinition)
    { 
      this.reportDef = reportDefinition; 
      this.id = NextAnalysisDefinitionID++;
    }
    
    protected IReportDefinition reportDef;
    
    private short id = 0;
    
    void dispose()
    {
      setGridDefinition(null);
    }
    
    public IReportDefinition getReportDefinition()
    { 
      return this.reportDef; 
    }
    
    private ValueGridDefinition gridDefinition;
    
    /**
     * Requires a grid to be set; the same holds for getContainingLevel and
     * canCalculateInFirstPass.
     */
    public ValueGridType getGridType()
    { 
      return this.gridDefinition.getGridType(); 
    }
    
    public ValueGridDefinition getGridDefinition()
    { 
      return this.gridDefinition; 
    }
    
    public void setGridDefinition(ValueGridDefinition valueGridDefinition)
    {
      // The old grid is disposed before it is replaced, so this object owns its grid, and passing
      // null just disposes it.
      if (this.gridDefinition != null) {
        this.gridDefinition.dispose();
      }
      this.gridDefinition = valueGridDefinition;
      if (this.gridDefinition != null) {
        this.gridDefinition.setGroupingId(this.id);
      }
    }
    
    public int getContainingLevel()
    {
      return this.gridDefinition.getContainingGroupLevel(); 
    }
    
    public void setupAfterLoading()
    {
      if (this.gridDefinition != null)
      {
        this.gridDefinition.setupAfterLoading();
        // Falls back to the grid's report definition only after the grid's own post-load setup has
        // run.
        if (this.reportDef == null) {
          this.reportDef = this.gridDefinition.getReportDefinition();
        }
      }
    }
    
    public boolean hasColorFormatItems()
    { 
      return false; 
    }
    
    public void buildDependencyFieldSet(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
    {
      if (this.gridDefinition != null) {
        this.gridDefinition.buildDependencyFieldSet(fieldSet, options);
      }
    }
    
    boolean canCalculateInFirstPass()
    { 
      return this.gridDefinition.canCalculateInFirstPass(); 
    }
    
    void load(L archive, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      archive.A(8703, 3072, 8001);
      
      // Read and discarded to stay aligned with the containing level that store writes first.
      archive.loadInt16u();
      
      // The grid type is discarded here because the record tag below decides which subclass is
      // built.
      ValueGridType.from_int(archive.loadEnum());
      if (archive.F() > 0)
      {
        this.id = ((short)archive.loadInt16u());
        // Keeps the counter above every loaded ID: loading ID 7 while the counter is 3 moves it to
        // 8, so later IDs cannot collide.
        if (NextAnalysisDefinitionID < this.id + 1) {
          NextAnalysisDefinitionID = (short)(this.id + 1);
        }
      }
      archive.A();
      ValueGridDefinition valueGridDefinition = null;
      // the next record's type tag selects the kind of grid definition stored
      switch (archive.A(new M()).B)
      {
      case 8706:
        valueGridDefinition = GroupValueGridDefinition.Load(archive, reportDefinition);
        break;
      case 8709:
        valueGridDefinition = CrossTabValueGridDefinition.Load(archive, reportDefinition);
        break;
      case 8713:
        valueGridDefinition = DetailValueGridDefinition.Load(archive, reportDefinition);
        break;
      default: 
        // Any other tag is an unknown grid kind and aborts the load.
        assert (false) : "Unexpected UnknownDataTypeForChart";
        throw new SaveLoadException("JRC00000891", "", ReportDefinitionResources.getFactory(), "UnknownDataTypeForChart");
      }
      setGridDefinition(valueGridDefinition);
      archive.A(8704, 3072, 8001);
      archive.A();
    }
    
    void store(V archive, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // Both are read before any header is written, so a missing grid fails before anything
      // reaches the archive.
      int containingLevel = getContainingLevel();
      ValueGridType gridType = getGridType();
      
      archive.A(8703, 3072, 4);
      
      // Written in the same order load reads them: level, type, ID.
      archive.storeInt16u(containingLevel);
      archive.storeEnum(gridType.value());
      archive.storeInt16u(this.id);
      archive.A();
      this.gridDefinition.store(archive, reportDefinition);
      archive.A(8704, 3072, 0);
      archive.A();
    }
    
    public void saveContentsIn(IOutputArchive archive)
      throws SaveLoadException, ArchiveException
    {
      // The type goes first so loadFrom can create the matching grid subclass before delegating
      // the rest.
      archive.storeEnum(this.gridDefinition.getGridType().value());
      this.gridDefinition.saveContentsIn(archive);
    }
    
    void loadFrom(IInputArchive archive)
      throws ArchiveException, SaveLoadException
    {
      ValueGridDefinition valueGridDefinition = ValueGridDefinition.NewValueGridDefinition(ValueGridType.from_int(archive.loadEnum()), getReportDefinition());
      valueGridDefinition.loadFrom(archive);
      setGridDefinition(valueGridDefinition);
    }
    
    void assignNewID()
    {
      // Takes a fresh ID and re-tags the grid, which must already be set.
      this.id = NextAnalysisDefinitionID++;
      assert (this.gridDefinition != null);
      this.gridDefinition.setGroupingId(this.id);
    }
}
