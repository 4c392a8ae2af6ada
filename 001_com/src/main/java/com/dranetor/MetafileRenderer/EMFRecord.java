/*
 * Reads an EMF stream as a sequence of records, each starting with a type field and a total
 * length, and appends every parsed record to a Metafile. readRecords loops on readRecord, which
 * fills type and size through readOptional and reads the body with readRawData. It then calls
 * withData, which hands the record over to its specialized reader, and runs prepare on the result
 * before clearing its data. Reading stops quietly at end of input on a record boundary or when
 * prepare fails; other IOExceptions propagate to the caller. isEMF and isEMFStream probe by trying
 * to read one header record without a Metafile.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A plain EMFRecord serves only as the generic first stage of readRecord; the object that reaches
 * the metafile is whatever withData returns, cast to EMFRecord, so that result must be an
 * EMFRecord or the cast throws ClassCastException.
 */
class EMFRecord extends MetafileRecordBase {

    // record types
    public static final int EMR_HEADER= 1;
    /**
     * Each constant is the value found in a record's type field and is also the index of its
     * display name in RECORD_NAMES, so adding or renumbering a constant needs the array changed in
     * step.
     */
    public static final int EMR_POLY_BEZIER= 2;
    public static final int EMR_POLYGON= 3;
    public static final int EMR_POLY_LINE= 4;
    public static final int EMR_POLY_BEZIER_TO= 5;
    public static final int EMR_POLY_LINE_TO= 6;
    public static final int EMR_POLY_POLY_LINE= 7;
    public static final int EMR_POLY_POLYGON= 8;
    public static final int EMR_SET_WINDOW_EXTENT_EX= 9;
    public static final int EMR_SET_WINDOW_ORIGIN_EX= 10;
    public static final int EMR_SET_VIEWPORT_EXTENT_EX= 11;
    public static final int EMR_SET_VIEWPORT_ORIGIN_EX= 12;
    public static final int EMR_SET_BRUSH_ORIGIN_EX= 13;
    /**
     * readRecords does not test for this value itself; its loop ends only when readOptional meets
     * end of input or a prepare call fails.
     */
    public static final int EMR_EOF= 14;
    public static final int EMR_SET_PIXEL_V= 15;
    public static final int EMR_SET_MAPPER_FLAGS= 16;
    public static final int EMR_SET_MAP_MODE= 17;
    public static final int EMR_SET_BACK_MODE= 18;
    public static final int EMR_SET_POLY_FILL_MODE= 19;
    public static final int EMR_SET_ROP2= 20;
    public static final int EMR_SET_STRETCH_BLIT_MODE= 21;
    public static final int EMR_SET_TEXT_ALIGN= 22;
    public static final int EMR_SET_COLOUR_ADJUSTMENT= 23;
    public static final int EMR_SET_TEXT_COLOUR= 24;
    public static final int EMR_SET_BACK_COLOUR= 25;
    public static final int EMR_OFFSET_CLIP_REGION= 26;
    public static final int EMR_MOVE_TO_EX= 27;
    public static final int EMR_SET_META_REGION= 28;
    public static final int EMR_EXCLUDE_CLIP_RECT= 29;
    public static final int EMR_INTERSECT_CLIP_RECT= 30;
    public static final int EMR_SCALE_VIEWPORT_EXTENT_EX= 31;
    public static final int EMR_SCALE_WINDOW_EXTENT_EX= 32;
    public static final int EMR_SAVE_DC= 33;
    public static final int EMR_RESTORE_DC= 34;
    public static final int EMR_SET_WORLD_TRANSFORM= 35;
    public static final int EMR_MODIFY_WORLD_TRANSFORM= 36;
    public static final int EMR_SELECT_OBJECT= 37;
    public static final int EMR_CREATE_PEN= 38;
    public static final int EMR_CREATE_BRUSH_INDIRECT= 39;
    public static final int EMR_DELETE_OBJECT= 40;
    public static final int EMR_ANGLE_ARC= 41;
    public static final int EMR_ELLIPSE= 42;
    public static final int EMR_RECTANGLE= 43;
    public static final int EMR_ROUND_RECT= 44;
    public static final int EMR_ARC= 45;
    public static final int EMR_CHORD= 46;
    public static final int EMR_PIE= 47;
    public static final int EMR_SELECT_PALETTE= 48;
    public static final int EMR_CREATE_PALETTE= 49;
    public static final int EMR_SET_PALETTE_ENTRIES= 50;
    public static final int EMR_RESIZE_PALETTE= 51;
    public static final int EMR_REALIZE_PALETTE= 52;
    public static final int EMR_EXT_FLOOD_FILL= 53;
    public static final int EMR_LINE_TO= 54;
    public static final int EMR_ARC_TO= 55;
    public static final int EMR_POLY_DRAW= 56;
    public static final int EMR_SET_ARC_DIRECTION= 57;
    public static final int EMR_SET_MITER_LIMIT= 58;
    public static final int EMR_BEGIN_PATH= 59;
    public static final int EMR_END_PATH= 60;
    public static final int EMR_CLOSE_FIGURE= 61;
    public static final int EMR_FILL_PATH= 62;
    public static final int EMR_STROKE_AND_FILL_PATH= 63;
    public static final int EMR_STROKE_PATH= 64;
    public static final int EMR_FLATTEN_PATH= 65;
    public static final int EMR_WIDEN_PATH= 66;
    public static final int EMR_SELECT_CLIP_PATH= 67;
    public static final int EMR_ABORT_PATH= 68;

    /**
     * Type 69 has no constant: RECORD_NAMES holds null at that index and newBlankRecord reaches
     * its default case for it.
     */
    public static final int EMR_GDI_COMMENT= 70;
    public static final int EMR_FILL_REGION= 71;
    public static final int EMR_FRAME_REGION= 72;
    public static final int EMR_INVERT_REGION= 73;
    public static final int EMR_PAINT_REGION= 74;
    public static final int EMR_EXT_SELECT_CLIP_REGION= 75;
    public static final int EMR_BIT_BLIT= 76;
    public static final int EMR_STRETCH_BLIT= 77;
    public static final int EMR_MASK_BLIT= 78;
    public static final int EMR_PARALLELOGRAM_BLIT= 79;
    public static final int EMR_SET_DIBITS_TO_DEVICE= 80;
    public static final int EMR_STRETCH_DIBITS= 81;
    public static final int EMR_EXT_CREATE_FONT_INDIRECT_W= 82;
    public static final int EMR_EXT_TEXT_OUT_A= 83;
    public static final int EMR_EXT_TEXT_OUT_W= 84;
    public static final int EMR_POLY_BEZIER16= 85;
    public static final int EMR_POLYGON16= 86;
    public static final int EMR_POLY_LINE16= 87;
    public static final int EMR_POLY_BEZIER_TO16= 88;
    public static final int EMR_POLY_LINE_TO16= 89;
    public static final int EMR_POLY_POLY_LINE16= 90;
    public static final int EMR_POLY_POLYGON16= 91;
    public static final int EMR_POLY_DRAW16= 92;
    public static final int EMR_CREATE_MONO_BRUSH= 93;
    public static final int EMR_CREATE_DIB_PATTERN_BRUSH_POINT= 94;
    public static final int EMR_EXT_CREATE_PEN= 95;
    public static final int EMR_POLY_TEXT_OUT_A= 96;
    public static final int EMR_POLY_TEXT_OUT_W= 97;
    public static final int EMR_SET_ICM_MODE= 98;
    public static final int EMR_CREATE_COLOUR_SPACE= 99;
    public static final int EMR_SET_COLOUR_SPACE= 100;
    public static final int EMR_DELETE_COLOUR_SPACE= 101;
    public static final int EMR_GLS_RECORD= 102;
    public static final int EMR_GLS_BOUNDED_RECORD= 103;
    public static final int EMR_PIXEL_FORMAT= 104;
    public static final int EMR_DRAW_ESCAPE= 105;
    public static final int EMR_EXT_ESCAPE= 106;
    public static final int EMR_START_DOC= 107;
    public static final int EMR_SMALL_TEXT_OUT= 108;
    public static final int EMR_FORCE_UFI_MAPPING= 109;
    public static final int EMR_NAMED_ESCAPE= 110;
    public static final int EMR_COLOUR_CORRECT_PALETTE= 111;
    public static final int EMR_SET_ICM_PROFILE_A= 112;
    public static final int EMR_SET_ICM_PROFILE_W= 113;
    public static final int EMR_ALPHA_BLEND= 114;
    public static final int EMR_ALPHA_DIB_BLEND= 115;
    public static final int EMR_TRANSPARENT_BLIT= 116;
    public static final int EMR_TRANSPARENT_DIB= 117;
    public static final int EMR_GRADIENT_FILL= 118;
    public static final int EMR_SET_LINKED_UFIS= 119;
    public static final int EMR_SET_TEXT_JUSTIFICATION= 120;
    public static final int EMR_COLOUR_MATCH_TO_TARGET_W= 121;
    /**
     * This is the highest defined type; RECORD_NAMES must reach index 122, which its 123 entries
     * do.
     */
    public static final int EMR_CREATE_COLOUR_SPACE_W= 122;

    /**
     * The ByteArrayInputStream limits reads to the given slice, so a header that runs past offset
     * plus length fails the probe rather than reading neighbouring bytes.
     */
    public static boolean isEMF(byte[] buffer, int offset, int length)
    {
        return isEMFStream(
            new DataInputStream(new ByteArrayInputStream(buffer, offset, length)));
    }

    /**
     * Because readHeader swallows every IOException, truncated or empty input answers false here
     * instead of throwing.
     */
    public static boolean isEMFStream(DataInput input)
    {
        // just try reading the header record and see whether it succeeds
        return readHeader(input) != null;
    }

    /**
     * Reads the header directly, without withData or prepare, and calls read with a null Metafile
     * since detection has nothing to populate. It returns null when the input is empty, when the
     * header's own read rejects it, or when any IOException occurs.
     */
    private static EmfHeaderRecord readHeader(DataInput input)
    {
        try
        {
            EmfHeaderRecord header= new EmfHeaderRecord();
            // readOptional returns false only when the type field hits end of input, meaning there
            // is no record at all.
            if (!header.readOptional(input))
                return null;
            header.readRawData(input);
            // Whether the bytes really form an EMF header is decided inside read; a false result
            // makes isEMFStream report false.
            if (!header.read(null))
                return null;
            // The data is dropped once read has succeeded; the caller only tests the returned
            // header for null.
            header.setData(null);
            return header;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * Returns true on every normal exit, even when a record fails to prepare and reading stops
     * early; problems reach the caller only as IOException. Records are appended in stream order,
     * and rendering plays them in that same order.
     */
    public static boolean readRecords(DataInput input, Metafile metafile)
    throws IOException
    {
        // One record per pass; the loop has no count limit and relies on readRecord returning null
        // to stop.
        while (true)
        {
            EMFRecord record= readRecord(input, metafile);
            if (record == null)
                break;
            // Only records that prepared successfully are added, so a failure leaves the metafile
            // holding the records read before it.
            metafile.addRecord(record);
        }

        // success
        return true;
    }

    /**
     * The order of steps matters: readOptional must run first to set recordType, dataSize and
     * baseOffset, readRawData needs those to consume the body, and withData needs the type to pick
     * a specialized record. Returns null at a clean end of input or when prepare fails.
     */
    public static EMFRecord readRecord(DataInput input, Metafile metafile)
    throws IOException
    {
        try
        {
            EMFRecord record= new EMFRecord();
            // A false result here means end of input was reached exactly before a type field,
            // which readRecords treats as the normal end of the stream.
            if (!record.readOptional(input))
                return null;

            // read the actual data
            record.readRawData(input);

            // delegate reading the data to the specialized readers; prepare heads the base class's
            // prepare, read, parse, validate chain, so a reader overriding any of them is reached
            record= (EMFRecord) record.withData();
            // The metafile is passed so the specialized record can update it while preparing; a
            // false result is returned as null and ends the whole read in readRecords.
            if (!record.prepare(metafile))
                return null;

            // success
            record.setData(null);
            // The data is cleared only after prepare has run, so prepare still has access to it.
            return record;
        }
        catch (IOException ex)
        {
            // The catch only rethrows, so a partial record or failed read reaches readRecords and
            // from there the Metafile constructor.
            throw ex;
        }
    }

    /**
     * Reads the two 4-byte leading fields of a record. For example, a type of 14 with a total
     * length of 20 gives recordType 14, baseOffset 8 and dataSize 12, the length with the 8-byte
     * type and length fields removed.
     */
    @Override
    boolean readOptional(DataInput input)
    throws IOException
    {
        // Only the type read is guarded: end of input while reading the length field is not caught
        // and leaves as EOFException through readRecord and readRecords.
        try
        {
            // read the type field
            recordType= (int) readUInt32(input);
        }
        catch (EOFException ex)
        {
            return false; // success if just hitting eof at this point
        }

        // The header size is simple, this is it.
        baseOffset= 8;

        // read the record length (incl. this header) and calc the data length
        dataSize= (int) readUInt32(input) - baseOffset; 

        // success
        return true;
    }

    //
    // overrides of the MetafileRecordBase interface
    //

    @Override
    String getRecordName()
    {
        // Looks up the name by using the type as an array index. For example, type 14 gives
        // "EMREOF" and type 122 gives "EMRCreateColourSpaceW", while 0, 69, 123 or a negative type
        // give null.
        String result= null;
        // The bounds test matters because recordType comes from a 32-bit value cast to int and can
        // be negative or larger than the table.
        if (0 <= recordType && recordType < RECORD_NAMES.length)
            result= RECORD_NAMES[recordType];
        return result;
    }

    /**
     * Entries sit at the index equal to their type value, with null at 0 and 69; the trailing
     * number comments mark positions, so entries must not be inserted or removed without shifting
     * the type constants to match.
     */
    static final String[] RECORD_NAMES= 
    {
        null,
        "EMRHeader",
        "EMRPolyBezier",
        "EMRPolygon",
        "EMRPolyLine",
        "EMRPolyBezierTo",
        "EMRPolyLineTo",
        "EMRPolyPolyLine",
        "EMRPolyPolygon",
        "EMRSetWindowExtentEx",
        "EMRSetWindowOriginEx",
        "EMRSetViewportExtentEx",
        "EMRSetViewportOriginEx",
        "EMRSetBrushOriginEx",
        "EMREOF",
        "EMRSetPixelV",
        "EMRSetMapperFlags",
        "EMRSetMapMode",
        "EMRSetBackMode",
        "EMRSetPolyFillMode",
        "EMRSetROP2",
        "EMRSetStretchBlitMode",
        "EMRSetTextAlign",
        "EMRSetColourAdjustment",
        "EMRSetTextColour",
        "EMRSetBackColour",  // 25
        "EMROffsetClipRegion",
        "EMRMoveToEx",
        "EMRSetMetaRegion",
        "EMRExcludeClipRect",
        "EMRIntersectClipRect",
        "EMRScaleViewportExtentEx",
        "EMRScaleWindowExtentEx",
        "EMRSaveDC",
        "EMRRestoreDC",
        "EMRSetWorldTransform",
        "EMRModifyWorldTransform",
        "EMRSelectObject",
        "EMRCreatePen",
        "EMRCreateBrushIndirect",
        "EMRDeleteObject",
        "EMRAngleArc",
        "EMREllipse",
        "EMRRectangle",
        "EMRRoundRect",
        "EMRArc",
        "EMRChord",
        "EMRPie",
        "EMRSelectPalette",
        "EMRCreatePalette",
        "EMRSetPaletteEntries",
        "EMRResizePalette",
        "EMRRealizePalette",
        "EMRExtFloodFill",
        "EMRLineTo",
        "EMRArcTo",
        "EMRPolyDraw",
        "EMRSetArcDirection",
        "EMRSetMiterLimit",
        "EMRBeginPath",
        "EMREndPath",
        "EMRCloseFigure",
        "EMRFillPath",
        "EMRStrokeAndFillPath",
        "EMRStrokePath",
        "EMRFlattenPath",
        "EMRWidenPath",
        "EMRSelectClipPath",
        "EMRAbortPath",
        null,                   // 69
        "EMRGDIComment",
        "EMRFillRegion",
        "EMRFrameRegion",
        "EMRInvertRegion",
        "EMRPaintRegion",
        "EMRExtSelectClipRegion",
        "EMRBitBlit",
        "EMRStretchBlit",
        "EMRMaskBlit",
        "EMRParallelogramBlit",
        "EMRSetDIBitsToDevice",
        "EMRStretchDIBits",
        "EMRExtCreateFontIndirectW",
        "EMRExtTextOutA",
        "EMRExtTextOutW",       // 84
        "EMRPolyBezier16",
        "EMRPolygon16",
        "EMRPolyLine16",
        "EMRPolyBezierTo16",
        "EMRPolyLineTo16",
        "EMRPolyPolyLine16",
        "EMRPolyPolygon16",
        "EMRPolyDraw16",
        "EMRCreateMonoBrush",
        "EMRCreateDIBPatternBrushPoint",
        "EMRExtCreatePen",
        "EMRPolyTextOutA",
        "EMRPolyTextOutW",
        "EMRSetICMMode",
        "EMRCreateColourSpace",
        "EMRSetColourSpace",    // 100
        "EMRDeleteColourSpace",
        "EMRGLSRecord",
        "EMRGLSBoundedRecord",
        "EMRPixelFormat",
        "EMRDrawEscape",
        "EMRExtEscape",
        "EMRStartDoc",
        "EMRSmallTextOut",
        "EMRForceUFIMapping",
        "EMRNamedEscape",       // 110
        "EMRColourCorrectPalette",
        "EMRSetICMProfileA",
        "EMRSetICMProfileW",
        "EMRAlphaBlend",
        "EMRAlphaDIBBlend",
        "EMRTransparentBlit",    // 116
        "EMRTransparentDIB",
        "EMRGradientFill",
        "EMRSetLinkedUFIs",
        "EMRSetTextJustification",
        "EMRColourMatchToTargetW",
        "EMRCreateColourSpaceW"
    };

    //
    // implement MetafileRecordBase
    //

    @Override
    protected MetafileRecordBase newInstance()
    {
        // Returns a plain EMFRecord, the generic form that readRecord starts from before the type
        // is known.
        return new EMFRecord();
    }

    /**
     * Builds an empty record object for the current recordType. Every type constant from 1 to 122
     * has a case here, and each call creates a new object, so no two records share one instance.
     */
    @Override
    MetafileRecordBase newBlankRecord()
    {
        // Any value without a case, including 0, 69 and anything above 122, reaches default and
        // yields null.
        switch (recordType)
        {
        case EMR_HEADER:                    return new EmfHeaderRecord();
        case EMR_POLY_BEZIER:               return new PointReader();
        case EMR_POLYGON:                   return new EMRPolygon();
        case EMR_POLY_LINE:                 return new PolylineRecord();
        case EMR_POLY_BEZIER_TO:            return new ClosedPolyRecord();
        case EMR_POLY_LINE_TO:              return new FlaggedRecord();
        case EMR_POLY_POLY_LINE:            return new Polygon32Record();
        case EMR_POLY_POLYGON:              return new EMRPolyPolygon();
        case EMR_SET_WINDOW_EXTENT_EX:      return new WindowBoundsRecord();
        case EMR_SET_WINDOW_ORIGIN_EX:      return new PointPlayRecord();
        case EMR_SET_VIEWPORT_EXTENT_EX:    return new ViewportRecord();
        case EMR_SET_VIEWPORT_ORIGIN_EX:    return new Point2DRecord();
        case EMR_SET_BRUSH_ORIGIN_EX:       return new EMRSetBrushOriginEx();
        case EMR_EOF:                       return new EMREOF();
        case EMR_SET_PIXEL_V:               return new EmfPointColorRecord();
        case EMR_SET_MAPPER_FLAGS:          return new EmptyEmfRecordB();
        case EMR_SET_MAP_MODE:              return new EMRSetMapMode();
        // SkipRecord is returned for several unrelated types, here and further down, so a change
        // to that class affects all of them.
        case EMR_SET_BACK_MODE:             return new SkipRecord();
        case EMR_SET_POLY_FILL_MODE:        return new EmfInt32Record();
        case EMR_SET_ROP2:                  return new SelectRecord2();
        case EMR_SET_STRETCH_BLIT_MODE:     return new ObjectIndexRecord();
        case EMR_SET_TEXT_ALIGN:            return new EMRSetTextAlign();
        case EMR_SET_COLOUR_ADJUSTMENT:     return new EMRSetColourAdjustment();
        case EMR_SET_TEXT_COLOUR:           return new TextColorRecord();
        case EMR_SET_BACK_COLOUR:           return new ColorRecord();
        case EMR_OFFSET_CLIP_REGION:        return new IntPairRecord();
        case EMR_MOVE_TO_EX:                return new PointRecord();
        case EMR_SET_META_REGION:           return new EMRSetMetaRegion();
        case EMR_EXCLUDE_CLIP_RECT:         return new ExcludeClipRecord();
        case EMR_INTERSECT_CLIP_RECT:       return new RectRegionRecord();
        case EMR_SCALE_VIEWPORT_EXTENT_EX:  return new ScaleRecord();
        case EMR_SCALE_WINDOW_EXTENT_EX:    return new EMRScaleWindowExtentEx();
        case EMR_SAVE_DC:                   return new EMRSaveDC();
        case EMR_RESTORE_DC:                return new IntFieldRecord();
        case EMR_SET_WORLD_TRANSFORM:       return new EMRSetWorldTransform();
        case EMR_MODIFY_WORLD_TRANSFORM:    return new EMRModifyWorldTransform();
        case EMR_SELECT_OBJECT:             return new FlaggedIntRecord();
        case EMR_CREATE_PEN:                return new EMRCreatePen();
        case EMR_CREATE_BRUSH_INDIRECT:     return new PaintRecord();
        case EMR_DELETE_OBJECT:             return new EMRDeleteObject();
        // Changing the class returned for a type changes which reader parses that record and which
        // object is stored in the metafile and played during rendering.
        case EMR_ANGLE_ARC:                 return new EmfPlaceholderRecord();
        case EMR_ELLIPSE:                   return new RectRecord();
        case EMR_RECTANGLE:                 return new EMRRectangle();
        case EMR_ROUND_RECT:                return new EmfRectSizeRecord();
        case EMR_ARC:                       return new EMRArc();
        case EMR_CHORD:                     return new PaintRectRecord();
        case EMR_PIE:                       return new PieRecord();
        case EMR_SELECT_PALETTE:            return new EMRSelectPalette();
        case EMR_CREATE_PALETTE:            return new PaddingRecord();
        case EMR_SET_PALETTE_ENTRIES:       return new EMRSetPaletteEntries();
        case EMR_RESIZE_PALETTE:            return new EmfUnusedRecord();
        case EMR_REALIZE_PALETTE:           return new EmptyRecordK();
        case EMR_EXT_FLOOD_FILL:            return new EMRExtFloodFill();
        case EMR_LINE_TO:                   return new EmfPointRecord();
        case EMR_ARC_TO:                    return new RoundRectRecord2();
        case EMR_POLY_DRAW:                 return new EMRPolyDraw();
        case EMR_SET_ARC_DIRECTION:         return new SetArcDirectionRecord();
        case EMR_SET_MITER_LIMIT:           return new FloatRecord();
        case EMR_BEGIN_PATH:                return new ResetRecord();
        case EMR_END_PATH:                  return new EMREndPath();
        case EMR_CLOSE_FIGURE:              return new FlushPendingLineRecord();
        case EMR_FILL_PATH:                 return new EmfFillRecord();
        case EMR_STROKE_AND_FILL_PATH:      return new ReleaseStateRecord();
        case EMR_STROKE_PATH:               return new StateRecord();
        case EMR_FLATTEN_PATH:              return new EmptyDrawRecord();
        case EMR_WIDEN_PATH:                return new EMRWidenPath();
        case EMR_SELECT_CLIP_PATH:          return new SelectClipPathRecord();
        case EMR_ABORT_PATH:                return new AbortPathRecord();
        case EMR_GDI_COMMENT:               return new ExtraRecordB();
        case EMR_FILL_REGION:               return new EMRFillRegion();
        case EMR_FRAME_REGION:              return new ClipRegionRecord();
        // Two region types share EmptyRecordM, just as several blit and blend types below share
        // StubDrawRecord.
        case EMR_INVERT_REGION:             return new EmptyRecordM();
        case EMR_PAINT_REGION:              return new EmptyRecordM();
        case EMR_EXT_SELECT_CLIP_REGION:    return new ClipRegionRecord2();
        case EMR_BIT_BLIT:                  return new EmfBitmapRecord();
        case EMR_STRETCH_BLIT:              return new EMRStretchBlit();
        case EMR_MASK_BLIT:                 return new StubDrawRecord();
        case EMR_PARALLELOGRAM_BLIT:        return new StubDrawRecord();
        case EMR_SET_DIBITS_TO_DEVICE:      return new EMRSetDIBitsToDevice();
        case EMR_STRETCH_DIBITS:            return new EMRStretchDIBits();
        case EMR_EXT_CREATE_FONT_INDIRECT_W: return new LogFontRecord();
        case EMR_EXT_TEXT_OUT_A:            return new NamedStringReader();
        case EMR_EXT_TEXT_OUT_W:            return new StringReader2();
        case EMR_POLY_BEZIER16:             return new PointArrayShortRecord();
        case EMR_POLYGON16:                 return new EMRPolygon16();
        case EMR_POLY_LINE16:               return new PolygonRecord2();
        case EMR_POLY_BEZIER_TO16:          return new EMRPolyBezierTo16();
        case EMR_POLY_LINE_TO16:            return new FlagRecord();
        case EMR_POLY_POLY_LINE16:          return new PolygonHelperRecord();
        case EMR_POLY_POLYGON16:            return new EMRPolyPolygon16();
        case EMR_POLY_DRAW16:               return new EMRPolyDraw16();
        case EMR_CREATE_MONO_BRUSH:         return new ExtraRecordA();
        // The case label and its return are split across two lines only because of the long
        // constant name.
        case EMR_CREATE_DIB_PATTERN_BRUSH_POINT: 
                                            return new DibBrushRecord();
        case EMR_EXT_CREATE_PEN:            return new EMRExtCreatePen();
        case EMR_POLY_TEXT_OUT_A:           return new TextReader();
        case EMR_POLY_TEXT_OUT_W:           return new WideTextRecord();
        case EMR_SET_ICM_MODE:              return new SkipRecord();
        case EMR_CREATE_COLOUR_SPACE:       return new EMRCreateColourSpace();
        case EMR_SET_COLOUR_SPACE:          return new EmptyEmfRecord();
        case EMR_DELETE_COLOUR_SPACE:       return new EmfNoopRecord();
        case EMR_GLS_RECORD:                return new SkipRecord();
        case EMR_GLS_BOUNDED_RECORD:        return new SkipRecord();
        case EMR_PIXEL_FORMAT:              return new EmfNullRecord();
        case EMR_DRAW_ESCAPE:               return new EMRDrawEscape();
        case EMR_EXT_ESCAPE:                return new EMRExtEscape();
        case EMR_START_DOC:                 return new SkipRecord();
        case EMR_SMALL_TEXT_OUT:            return new EMRSmallTextOut();
        case EMR_FORCE_UFI_MAPPING:         return new EMRForceUFIMapping();
        case EMR_NAMED_ESCAPE:              return new SkipRecord();
        case EMR_COLOUR_CORRECT_PALETTE:    return new SkipRecord();
        case EMR_SET_ICM_PROFILE_A:         return new EMRSetICMProfileA();
        case EMR_SET_ICM_PROFILE_W:         return new SkipRecord();
        case EMR_ALPHA_BLEND:               return new EMRAlphaBlend();
        case EMR_ALPHA_DIB_BLEND:           return new StubDrawRecord();
        case EMR_TRANSPARENT_BLIT:          return new StubDrawRecord();
        case EMR_TRANSPARENT_DIB:           return new EMRTransparentDIB();
        case EMR_GRADIENT_FILL:             return new EMRGradientFill();
        case EMR_SET_LINKED_UFIS:           return new NullRecord();
        case EMR_SET_TEXT_JUSTIFICATION:    return new EmfPairRecord();
        case EMR_COLOUR_MATCH_TO_TARGET_W:  return new EMRColourMatchToTargetW();
        case EMR_CREATE_COLOUR_SPACE_W:     return new EMRCreateColourSpaceW();

        // Unknown types break out of the switch instead of returning inside it, which leads to the
        // null return below.
        default:                            break;
        }
        
        // Callers must handle this null, which marks a type with no specialized record.
        return null;
    }
}
