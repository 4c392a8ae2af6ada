package com.dranetor.reports.exporters.excel.libs.escher;

final class EmfBlip extends MetafileBlip
{

   public EmfBlip( FbseRecord parent )
   {
      // The instance is 0xF018 plus the blip type value, so each type gets its own record id.
      super(parent, (short)(0xF018 + EscherEnums.MSOBLIPTYPE.EMF));
      
      // Fixed value for the EMF record
      super.header.instance = 980;

   }

}
