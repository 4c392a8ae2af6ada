package com.dranetor.reports.exporters.excel.libs.escher;

import java.awt.Color;

/**
 * Mutable holder for one shape's parameters. Callers set the public fields directly, and reset()
 * returns the instance to its unused state.
 */
public final class ExcelShapeParameters
{
   
   public int    layerId;
   public int    right;
   public int    top;
   public int    bottom;
   /**
    * Bit set of the FLAG_* constants, combined with bitwise OR. For example, FLAG_GROUP |
    * FLAG_CHILD gives 3.
    */
   public int flags;
   
   public short bottomAnchor;
   public short rightAnchor;
   public short topAnchor;
   public short leftAnchor;
   
   public Color shadowColor;
   public Color lineColor;
   public Color fillColor;
   
   public int shapeIndex;
   public int zOrder;
   public int textId;
   
   public int cropFlags;
   public int blipIndex;
   public EscherEnums.MSOBLIPTYPE blipType;
   public byte[] blipData;
   
   public EscherStructs.RECT anchorRect;
   
   public EscherStructs.POINT   offset;
   public String text;
   public String name;
   
   /** Flag bit for group shapes */
   public final static int FLAG_GROUP = 1;
   /** Flag bit for child shapes */
   public final static int FLAG_CHILD = 2;
   /** Flag bit for patriarch shapes */
   public final static int FLAG_PATRIARCH = 4;
   /** Flag bit for deleted shapes */
   public final static int FLAG_DELETED = 8;
   /** Flag bit for OLE shapes */
   public final static int FLAG_OLE_SHAPE = 16;
   /** Flag bit for shapes that have a master */
   public final static int FLAG_HAVE_MASTER = 32; 

   /** Marker flag for unset parameters */
   public final static int UNSET = -1;
   /** Null flag. No flags set */
   public final static int FLAG_NONE = 0;
   
     
   
   /** Resets the parameters to their unused state */
   public void reset()
   {
      layerId = 0;
      right   = 0;
      top     = 0;
      bottom  = 0;
      flags   = FLAG_NONE;
      
      bottomAnchor = 0;
      rightAnchor = 0;
      topAnchor = 0;
      leftAnchor = 0;
      
      shadowColor = null;      
      lineColor = null;
      fillColor = null;      
      
      // These three fields use UNSET (-1) as their unused marker instead of 0, so a test for
      // "unset" must compare with UNSET.
      shapeIndex = UNSET;
      zOrder = UNSET;
      textId = UNSET;
      
      cropFlags = 0;
      blipIndex = 0;
      blipType = null;
      blipData = null;
      
      anchorRect = null;
      offset = null;
      
      text = null;
      name = null;      
   }

}
