package com.dranetor.reports.common.png;

/**
 * Creates a simple PNG tEXt chunk entry that writes the specified PNGInfo comment.
 */
class PNGTextChunk extends PNGChunk
{
  private static final String KEYWORD = "TDG_INFO";

  /**
   * Counts characters, which matches getData() because stringToBytes() gives one byte per
   * character. The extra 1 is the zero separator, so a null comment gives 8 + 1 = 9.
   */
  int getDataLength()
  {
    String comment = getInfo().getComment();
    int length = KEYWORD.length() + 1;
    if (comment != null)
      length += comment.length();
    return length;
  }

  String getChunkType()
  {
    return "tEXt";
  }

  byte[] getData()
  {
    String comment = getInfo().getComment();
    if (comment == null)
      comment = "";
    
    // the data is the keyword, a null separator byte and the comment text
    byte[] keywordBytes = stringToBytes(KEYWORD);
    int keywordLength = keywordBytes.length;
    byte[] commentBytes = stringToBytes(comment);
    int commentLength = commentBytes.length;

    byte[] data = new byte[keywordLength + commentLength + 1];
    System.arraycopy(keywordBytes, 0, data, 0, keywordLength);
    data[keywordLength] = 0; // null byte
    System.arraycopy(commentBytes, 0, data, keywordLength + 1, commentLength);
    
    return data;
  }

  boolean isCritical()
  {
    return false;
  }

}
