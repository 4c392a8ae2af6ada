package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;

import java.io.IOException;

class RTFTextObject
  extends RTFTextObjectBase
{
  public RTFTextObject(RTFPage parentPage)
  {
    super(parentPage);
  }
  
  public void writeTo(IRTFWriter writer)
    throws IOException
  {
    writer.openGroup();
    // Inside a table the cell supplies position and size, so only the format and the content are
    // written.
    if (!isInTable())
    {
      writer.write(getPositionControls());
      writer.write(getSizeControls());
    }
    writer.write(getFormatControls());
    writeContent(writer);
    
    writer.closeGroup();
  }
}
