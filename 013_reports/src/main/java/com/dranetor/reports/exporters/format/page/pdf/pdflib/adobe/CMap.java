package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

/**
 * CMap is really a very simple class.  If there is an entry in the
 * mapping table, then the value in mapping table is returned;
 * otherwise, the value of code is returned.
 */
public abstract class CMap {
  
  /**
   * Set only after the table is read without an IOException; until then mapCode returns every code
   * unchanged.
   */
  private boolean loaded = false;
  
  private Properties properties = null;
  
  private static final boolean debugEnabled = false;
  
  protected abstract InputStream openStream();

  /**
   * Runs on every mapChar call. Once properties is set it returns at once; while the resource is
   * missing, properties stays null and the stream is opened again on each call.
   */
  private synchronized void loadMappings() {
    if (null != properties) return;
    
    InputStream inputStream = openStream();
    
    /*
     * If the inputStream can not be found, then we will not load
     * the properties, but this is not an error in itself.  An
     * entry in the mapping table will not be found, and the mapped
     * code will have the same code value as the unmapped code.
     */
    if (null == inputStream) return;
    
    properties = new Properties();
    
    try {
      properties.load(inputStream);
      /*
       * Keys are the original code values to map, and the values
       * are the replacement CIDs.
       */
      Iterator iterator = properties.keySet().iterator();
      
      Object keyObject = null;
      Object valueObject = null;
      
      int key;
      String value;
      
      int rangeStart, rangeSize, mappedRangeStart;
      
      int startBlock, stopBlock;
      
      while (iterator.hasNext()) {
        keyObject = iterator.next();
        valueObject = properties.get(keyObject);
        
        if (valueObject instanceof String
          && keyObject instanceof String) {
          key = Integer.parseInt((String)keyObject);
          value = (String)valueObject;
          
          /*
           * Value (String) is two numbers, comma separated.
           * First number is the range size that starts at the
           * key value in the unmapped coding.  Second number is
           * the first value in the mapped coding.
           */
          int commaIndex = value.indexOf(',');
          
          // A value with no comma, or with a non-numeric part, is skipped. Example: key 256 with
          // value 3,1000 maps 256, 257 and 258 to 1000, 1001 and 1002.
          if (-1 != commaIndex) {
            try {
              rangeStart = key;
              /*
               * The range starts with the key and continues for
               * 'rangeSize'-1 additional code values.  The mapped
               * code values start at mappedRangeStart.
               */
              
              rangeSize = Integer.parseInt(value.substring(0, commaIndex));
              
              mappedRangeStart = Integer.parseInt(value.substring(commaIndex+1));

              addRange(rangeStart, rangeSize, mappedRangeStart);              
            } catch (NumberFormatException ex){
            }
            
          }
        }
      }
      
      loaded = true;
    } catch (IOException ex) {
    } finally {
      try { inputStream.close(); } catch (IOException closeEx) { }
    }    
  }
  
  public int mapChar(char c) {
    loadMappings();
    return mapCode((int)c);
  }

  /** Each block is counted by the high byte, if it has
   * any entries.
   */
  private static final int blockCount = 256;
  
  /** Each block has 256 entries, indexed by the low byte.
   *  Though there are 256 blocks, not every block will
   *  be needed.
   */
  private static final int blockSize = 256;
  
  /**
   * Two-level table indexed by the high byte, then the low byte, of a 16-bit code. Only blocks
   * that receive a range are allocated.
   */
  private int[][] mapping = new int[blockCount][];
  
  /** 
   * Store a range of mapped codes.  A code that already has a
   * mapped value keeps it.
   */
  private void addRange(int fromCode, int rangeSize, int toCode) {
    int key;
    int value;
        
    /*
     * Walk along the range, storing each key by its high and low byte; codes from 0x10000 on
     * are not stored.
     */
    for(int kc = 0; kc < rangeSize && fromCode + kc < blockCount * blockSize; kc++) {
      
      key = fromCode + kc;
      value = toCode + kc;
        
      /*
       * The blocks (second dimension arrays) will be created on the
       * fly if and only if they are needed.
       */
      int kh = (key >> 8) & 0xff;
      int kl = key & 0xff;

      
      /** Note that all of the mapping entries will start set to -1! */
      
      if(null == mapping[kh]) {
        mapping[kh] = new int[blockSize];
        Arrays.fill(mapping[kh], -1);
      }

      // With overlapping ranges the first range stored wins, and Properties gives no defined
      // keySet order. -1 marks an empty slot, so a mapped value of -1 reads as unmapped.
      if (-1 == mapping[kh][kl]) mapping[kh][kl] = value;
    }
    
  }
  
  /** 
   * Lookup the code in the map.  If it exists, then return
   * the value, otherwise, return the original code.
   */
  private int mapCode(int code) {
    if (!loaded) return code; // If the mapping table hasn't been loaded, return code
    
    int kh = (code >> 8) & 0xff;  // High byte is index into mapping
    int kl = code & 0xff;         // Low byte is index into blocks
    
    if (null == mapping[kh]) return code;
    
    if (-1 == mapping[kh][kl]) return code;
    
    return mapping[kh][kl];
  }
    
}
