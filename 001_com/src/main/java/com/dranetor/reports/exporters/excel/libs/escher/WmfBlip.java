package com.dranetor.reports.exporters.excel.libs.escher;

final class WmfBlip extends MetafileBlip
{

   public WmfBlip( FbseRecord parent )
   {
      // The instance is 0xF018 plus the WMF type value, matching the other blip classes.
      super(parent, (short)(0xF018 + EscherEnums.MSOBLIPTYPE.WMF));
      
      // Fixed value for the WMF record
      super.header.instance = 534;


   }

}
