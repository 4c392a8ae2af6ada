package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

/**
 * Single Substitution table class.
 */
public abstract class SingleSubstitution {
  /** Offset to coverage table from beginning of single substitution table. */
  int offset;
  /** Format. */
  int format;
  /** Coverage table. */
  CoverageTable coverage;

  /**
   * Constructor for subclasses.
   */
  protected SingleSubstitution() { }

  /**
   * Reads and parses table at offset.
   *
   * @param data data to read table from
   * @param ptr pointer into data buffer for the single substitution table
   * @return single substitution table
   * @throws FontFormatException if reading table fails
   */
  public static SingleSubstitution read(byte[] data, int ptr) throws FontFormatException {
    try {
      // The first 16-bit value of the subtable selects the subclass used to decode the rest.
      int format = UnsignedShort.toUnsigned(UnsignedShort.readAt(data, ptr));
      if (format == 1) {
        return new SingleSubstitutionDelta(data, ptr);
      }
      else if (format == 2) {
        return new SingleSubstitutionArray(data, ptr);
      }
    }
    catch (IndexOutOfBoundsException ioe) {
      // Data is too short to hold the table.
    }
    // Reached both for format values other than 1 or 2 and for data that is too short.
    throw new FontFormatException("Cannot read Single Substitution format table");
  }

  /**
   * Returns the value for a given key value.
   *
   * @param key key
   * @return substituted value
   */
  public abstract int substitute(int key);
}
