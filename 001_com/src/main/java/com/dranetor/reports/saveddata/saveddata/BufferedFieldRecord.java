package com.dranetor.reports.saveddata.saveddata;

/**
 * Where a field's value lies in a record buffer: what a spillable batch hands its records when it
 * resolves a field offset item.
 */
final class BufferedFieldRecord
{
  private BufferedFieldRecord()
  {
  }

  /**
   * Start and length of one field's value in the record buffer.
   */
  static class FieldLocation
  {
    int offset;
    int length;
  }
}
