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
    // Inside a table the cell supplies position, size and borders, so only the background and the content are
    // written.
    if (!isInTable())
    {
      writer.write(getPositionRtf());
      writer.write(getBorderRtf());
    }
    writer.write(getBackgroundRtf());
    writeContent(writer);
    
    writer.closeGroup();
  }
}
