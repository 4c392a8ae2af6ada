/*
 * Raster blip record whose type code is 0xF018 plus the DIB blip type, with a fixed header
 * instance.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

final class DibBlip extends EscherBlipRecord
{

   public DibBlip( FbseRecord parent )
   {
      super(parent, (short)(0xF018 + EscherEnums.MSOBLIPTYPE.DIB));
      
      header.instance = 1960;


   }
   
   

   

}
