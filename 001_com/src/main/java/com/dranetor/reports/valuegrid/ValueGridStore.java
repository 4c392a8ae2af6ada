package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.BitSet;

// Serializes a value grid as: dimensions, associated value attributes,
// row axis, column axis, cell values and cell attributes.
public class ValueGridStore implements IValueGridStore
{

    /**
     * Returns the bytes written, measured from the file pointer on entry. The write order here
     * must match loadValueGrid step by step, because no section carries a tag.
     */
    @Override
    public long storeValueGrid(DataRandomAccessStorage raf, IValueGrid valueGrid) throws IOException  {
        long startfp = raf.getFilePointer();
        //
        final int nRows = valueGrid.getNRows();
        final int nColumns = valueGrid.getNColumns();
        final int nValuesPerCell = valueGrid.getNValuesPerCell();
        raf.writeInt(nRows);
        raf.writeInt(nColumns);
        raf.writeInt(nValuesPerCell);
        //
        storeAssociatedValueAttributes(raf, valueGrid);
        //
        final int nValueAttributes = 1;
        // Each axis entry gets exactly one attribute. loadAxis must be given the same count, or
        // the mark bits shift.
        storeAxis(raf, valueGrid, nRows, nValueAttributes, true);
        storeAxis(raf, valueGrid, nColumns, nValueAttributes, false);
        //
        storeCells(raf, valueGrid, true);
        storeCells(raf, valueGrid, false);
        //
        final long endfp = raf.getFilePointer();
        return endfp - startfp;
    }



    @Override
    public IValueGrid loadValueGrid(DataRandomAccessStorage raf) throws IOException
    {
        final int nRows = raf.readInt();
        final int nColumns = raf.readInt();
        final int nValuesPerCell = raf.readInt();
        // Rejects negative sizes and any cell count above Integer.MAX_VALUE. The product is taken
        // in long, so 65536 x 65536 x 1 is caught instead of wrapping to 0. loadCells relies on
        // this to keep its int product exact.
        if (nRows < 0 || nColumns < 0 || nValuesPerCell < 0
                || (long) nRows * nColumns * nValuesPerCell > Integer.MAX_VALUE) {
            throw new IOException("Invalid value grid dimensions");
        }
        BasicValueGrid valueGrid = new BasicValueGrid(nRows, nColumns, nValuesPerCell);
        final int nValueAttributes = 1;
        //
        loadAssociatedValueAttributes(raf, valueGrid);
        //
        loadAxis(raf, valueGrid, nRows, nValueAttributes, true);
        loadAxis(raf, valueGrid, nColumns, nValueAttributes, false);
        //
        loadCells(raf, valueGrid, true);
        loadCells(raf, valueGrid, false);
        //
        return valueGrid;
    }

    ///////////////////////////////////////////////////////////////////////////
    // AssociatedValue Attributes
    ///////////////////////////////////////////////////////////////////////////
    //
    private void loadAssociatedValueAttributes(DataRandomAccessStorage raf, IValueGridRW valueGrid) throws IOException
    {
        final int nValuesPerCell = valueGrid.getNValuesPerCell();
        for (int i=0; i<nValuesPerCell; i++) {
            Object attrVal = this.readValueAttribute(raf);
            valueGrid.setAssociatedValueAttribute(i, attrVal);
        }
    }
    private void storeAssociatedValueAttributes(DataRandomAccessStorage raf, IValueGrid valueGrid) throws IOException
    {
        final int nValuesPerCell = valueGrid.getNValuesPerCell();
        for (int i=0; i<nValuesPerCell; i++) {
            Object attrVal = valueGrid.fetchAssociatedValueAttribute(i);
            this.writeValueAttribute(raf, attrVal, i);
        }
    }

    // 255 marks a missing attribute; unknown type codes are read as null too.
    private final Object readValueAttribute(DataRandomAccessStorage raf) throws IOException
    {
        Object attrVal;
        int attrType = raf.readInt();
        if (255 == attrType) {
            attrVal = null;
        } else if (ValueType.isValidValue(attrType)) {
            attrVal = ValueType.fromInt(attrType);
        } else {
            attrVal = null;
        }
        return attrVal;
    }
    private void writeValueAttribute(DataRandomAccessStorage raf, Object attrVal, int index) throws IOException
    {
        // This is a ValueType so...
        int attrType;
        // Both null and any SpecialCrystalValue are written as 255 and read back as null. Anything
        // else must be a ValueType.
        if (this.isNullValue(attrVal)) {
            attrType = 255;
        } else {
            attrType = ((ValueType)attrVal).value();
        }
        raf.writeInt(attrType);
    }



    /**
     * Java null and every SpecialCrystalValue count as absent. Absent entries are stored only as a
     * mark bit, so they load back as SpecialCrystalValue.NULL, never as null.
     */
    private final boolean isNullValue(Object v)  {
        return (v instanceof SpecialCrystalValue) || (null == v);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Axis
    ///////////////////////////////////////////////////////////////////////////
    //
    private void storeAxis(DataRandomAccessStorage raf, IValueGrid valueGrid, final int axisLength, final int nAttributes, boolean rowAxis) throws IOException
    {
        // The marks are stored as follows
        // <DataObjectLength><DataObject><BitArray>

        // Get a point where we we write the length of the data object.
        // We ll update this value when we know how much we have written.
        final long lengthBackpatchPoint = raf.getFilePointer();
        // Each entry uses 1 + nAttributes mark bits: one for the associated value, then one per
        // attribute. The BitSet size is only a starting capacity and grows as bits are set.
        int iMarksBit = 0;
        final BitSet marks = new BitSet(axisLength*2);
        // Placeholder for the data length. backpatchLength overwrites it once the entries are
        // written.
        raf.writeLong( 0 );
        for (int i=0; i<axisLength; i++) {
            GroupPath gp = valueGrid.getGroupPath(i, rowAxis);
            // save the groupPaths
            gp.store(raf);

            Object value = valueGrid.fetchAssociatedValue(gp, rowAxis);
            if (this.isNullValue(value)) {
                marks.set(iMarksBit);
            } else  {
                writeGridValue(raf, value, rowAxis);
            }
            iMarksBit++;

            for (int i2=0; i2<nAttributes; i2++) {
                Object attrVal = valueGrid.fetchAssociatedAttribute(gp, rowAxis);
                if (this.isNullValue(attrVal)) {
                    marks.set(iMarksBit);
                } else  {
                    writeAxisAttribute(raf, attrVal, i2, rowAxis);
                }
                iMarksBit++;
            }
        }
        // Backpatch the length of the data object
        this.backpatchLength(raf, lengthBackpatchPoint);

        // Save the Marks bitArray for this data object
        writeBitSet(raf, marks, iMarksBit);
    }



    private void loadAxis(DataRandomAccessStorage raf, IValueGridRW valueGrid, final int axisLength, int nAttributes, boolean rowAxis) throws IOException
    {
        final long lengthDataObj = raf.readLong();
        final long currFp = raf.getFilePointer();

        // note Why we need to seek to where we are going to read the marks first?
        // because we may need to check for marks when we read the data.
        raf.seek(currFp + lengthDataObj);
        // The bit count is computed in long, so a large axis cannot overflow the size bound.
        final BitSet marks = readBitSet(raf, (long) axisLength * (1 + (long) nAttributes));
        final long postDataLoadFp = raf.getFilePointer();
        raf.seek(currFp); // seek back to where you are suppose to read the data.

        int iMarksBit = 0;
        for (int i=0; i<axisLength; i++) {
            final GroupPath gp = GroupPath.Load(raf);

            Object value = null;
            if (this.isMarked(marks, iMarksBit)) {
                value = SpecialCrystalValue.NULL;
            } else {
                value = this.readGridValue(raf, rowAxis);
            }
            iMarksBit++;

            Object[] attrVals = new Object[nAttributes];
            for (int i2=0; i2<nAttributes; i2++) {
                if (this.isMarked(marks, iMarksBit)) {
                    attrVals[i2] = SpecialCrystalValue.NULL;
                } else {
                    attrVals[i2] = this.readAxisAttribute(raf, i2, rowAxis);
                }
                iMarksBit++;
            }
            // Only the first attribute is kept on the grid.
            valueGrid.setGroupPath(i, gp, rowAxis);
            valueGrid.setAssociatedValueAndAttribute(gp, value, attrVals[0], rowAxis);
        }
        // Leaves the pointer after the mark bits, where the next section starts.
        raf.seek(postDataLoadFp);
    }

   
    ///////////////////////////////////////////////////////////////////////////
    // Cells
    ///////////////////////////////////////////////////////////////////////////
    //
    private void storeCells(DataRandomAccessStorage raf, IValueGrid valueGrid, boolean values) throws IOException
    {
        // The marks are stored as follows
        // <DataObjectLength><DataObject><BitArray>

        // Get a point where we we write the length of the data object.
        // We ll update this value when we know how much we have written.
        final long lengthBackpatchPoint = raf.getFilePointer();
        int iMarksBit = 0;

        final int nRows = valueGrid.getNRows();
        final int nColumns = valueGrid.getNColumns();
        final int nValuesPerCell = valueGrid.getNValuesPerCell();

        // Bits follow the order value slot, row, column: bit = iValue*nRows*nColumns +
        // iRow*nColumns + iCol. loadCells decodes the same order.
        final BitSet marks = new BitSet(nRows*nColumns*nValuesPerCell);
        raf.writeLong( 0 );
        for (int iValue=0; iValue<nValuesPerCell; iValue++) {
            for (int iRow=0; iRow<nRows; iRow++) {
                for (int iCol=0; iCol<nColumns; iCol++) {
                    final Object o; // the cell
                    if (values) {
                        o = valueGrid.fetchCellValue(iRow, iCol, iValue);
                    } else {
                        o = valueGrid.fetchCellAttribute(iRow, iCol, iValue);
                    }
                    if (this.isNullValue(o)) {
                        marks.set(iMarksBit);
                    } else {
                        if (values) {
                            Object attribValueType = valueGrid.fetchAssociatedValueAttribute(iValue);
                            boolean noAttribute = this.isNullValue(attribValueType);
                            // When the slot has a known ValueType, only the value body is written
                            // and the reader supplies the type. Otherwise the type code is written
                            // first.
                            this.writeAssociatedValue(raf, o, noAttribute);
                        } else {
                            // The base class writes no cell attributes. Grids whose cells carry
                            // non-null attributes need a subclass that overrides
                            // writeCellAttribute.
                            writeCellAttribute(raf, o);
                        }
                    }
                    iMarksBit++;
                }
            }
        }        
        // Backpatch the length of the data object
        this.backpatchLength(raf, lengthBackpatchPoint);

        // Save the Marks bitArray for this data object
        writeBitSet(raf, marks, iMarksBit);
    }



    private void writeBitSet(DataRandomAccessStorage raf, final BitSet bitSet, int nBits) throws IOException
    {
        // store bit storage as bytes
        // if empty just store that we have and empty BitSet
        if (bitSet.isEmpty( )) {
            raf.writeInt(0);
        } else {
            // If all values the store that we have all bits set to 1
            if (bitSet.cardinality() == nBits) {
                raf.writeInt(-1);
            } else {
                // Writes length()/8 + 1 bytes. That is at most nBits/8 + 1, the bound readBitSet
                // enforces.
                byte[] bytes = bitSetToBytes(bitSet);
                raf.writeInt(bytes.length);
                raf.write(bytes);
            }
        }
    }

    private BitSet readBitSet(DataRandomAccessStorage raf) throws IOException
    {
        return readBitSet(raf, Integer.MAX_VALUE);
    }

    private BitSet readBitSet(DataRandomAccessStorage raf, long nBits) throws IOException
    {
        // read bit storage as bytes
        // -1 means all bits set (returned as null), 0 means an empty BitSet
        final int nBytes = raf.readInt();
        // Rejects counts below -1 and more bytes than nBits bits can need, so a corrupt count
        // cannot force a large allocation.
        if (nBytes < -1 || nBytes > nBits / 8 + 1) {
            throw new IOException("Invalid bit set length: " + nBytes);
        }
        if (nBytes == -1) {
            // isMarked treats a null result as every bit set.
            return null;
        } else if (nBytes == 0){
            return new BitSet();
        } else {
            final byte[] buffer = new byte[nBytes];
            raf.readFully(buffer);
            return bytesToBitSet(buffer);
        }
    }

    private void loadCells(DataRandomAccessStorage raf, IValueGridRW valueGrid, boolean values) throws IOException
    {
        final int nRows = valueGrid.getNRows();
        final int nColumns = valueGrid.getNColumns();
        final int nValuesPerCell = valueGrid.getNValuesPerCell();
        // Cannot overflow, because loadValueGrid has already checked that the product fits in an
        // int.
        final int totalNumber = nRows * nColumns * nValuesPerCell;

        final long lengthDataObj = raf.readLong();
        final long currFp = raf.getFilePointer();
        
        // note Why we need to seek to where we are going to read the marks first?
        // because we may need to check for marks when we read the data.
        raf.seek(currFp + lengthDataObj);
        final BitSet marks = readBitSet(raf, totalNumber);
        final long postDataLoadFp = raf.getFilePointer();
        raf.seek(currFp); // seek back to where you are suppose to read the data.

        final int nRowsTimesnColumns = nRows*nColumns;
        for (int i=0; i<totalNumber; i++) {
            // Inverts the store order. Example with 2 rows and 3 columns: i = 7 gives value 7/6 =
            // 1, row (7/3)%2 = 0, col 7%3 = 1.
            final int row = (i/nColumns)%nRows;
            final int col = i%nColumns;
            final int value = i/nRowsTimesnColumns;
            final Object o;
            if (this.isMarked(marks, i)) {
                o =  SpecialCrystalValue.NULL;
            } else if (values) {
                // The slot's ValueType, loaded earlier, selects between reading the body alone or
                // a type code plus body. This matches writeAssociatedValue.
                o = this.readCellValue(raf, valueGrid.fetchAssociatedValueAttribute(value));
            }  else {
                o = this.readCellAttribute(raf);
            }

            if (values) {
                valueGrid.setCellValue(row, col, value, o);
            } else {
                valueGrid.setCellAttribute(row, col, value, o);
            }
        }
        
        // restore the Filepointer where we were before we started reading.
        raf.seek(postDataLoadFp);
    }

    private final boolean isMarked(BitSet bitSet, int index)
    {
        // A null set stands for the all-set encoding (-1), so every index is marked.
        if (null == bitSet) {
            return true;
        }
        return bitSet.get(index);
    }


    /**
     * Inverse of bitSetToBytes: bit i sits in the byte i/8 from the end, at position i%8. The mask
     * is a positive int, so the byte's sign does not affect the test.
     */
    private static BitSet bytesToBitSet(byte[] bytes) {
        BitSet bits = new BitSet();
        for (int i=0; i<bytes.length*8; i++) {
            if ((bytes[bytes.length-(i/8)-1]&(1<<(i%8))) > 0)
                bits.set(i);
        }
        return bits;
    }


    private static byte[] bitSetToBytes(BitSet bits) {
        // One byte more than length()/8 is always allocated. For bits {0, 9}, length is 10 and
        // gives 2 bytes: bit 0 sets the last byte to 1 and bit 9 sets the first to 2.
        byte[] bytes = new byte[bits.length()/8+1];
        for (int i=0; i<bits.length(); i++) {
            if (bits.get(i)) {
                bytes[bytes.length-i/8-1] |= 1<<(i%8);
            }
        }
        return bytes;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////
    //
    
    private void backpatchLength(DataRandomAccessStorage raf, long lengthBackpatchPoint) throws IOException
    {
        final long endBackpatchPoint = raf.getFilePointer();
        raf.seek(lengthBackpatchPoint);
        // Subtracts the 8 bytes of the long itself, so the length counts only the data. Loaders
        // add it to the pointer just after reading that long to reach the mark bits.
        final long lengthDataObj = endBackpatchPoint - lengthBackpatchPoint - 8;
        raf.writeLong( lengthDataObj );
        raf.seek(endBackpatchPoint);
    }


    /////////////////////
    // CrystalValue Save routines used by derived classes to persist AxisValues
    /////////////////////
    //
    protected final void writeValue(DataRandomAccessStorage raf, CrystalValue value) throws IOException
    {
        final ValueType valueType = value.getValueType();
        raf.writeInt(valueType.value());
        value.store(valueType, raf);
    }

    protected final CrystalValue readValue(DataRandomAccessStorage raf) throws IOException
    {
        final ValueType valueType = ValueType.fromInt(raf.readInt());
        return CrystalValue.Load(valueType, raf);
    }

    /**
     * Writes no type code, so the reader must already know the ValueType, as readValueOfType
     * requires.
     */
    protected final void writeValueBody(DataRandomAccessStorage raf, CrystalValue value) throws IOException
    {
        final ValueType valueType = value.getValueType();
        value.store(valueType, raf);
    }

    protected final CrystalValue readValueOfType(DataRandomAccessStorage raf, ValueType valueType) throws IOException
    {
        return CrystalValue.Load(valueType, raf);
    }

    /////////////////////////////////////////////////////////////////////////
    //methods which derived stores probably want to override to
    //make use of VisualizationDefinition items.
    /////////////////////////////////////////////////////////////////////////
    protected void writeAxisAttribute(DataRandomAccessStorage raf, Object o, int attributeIndex, boolean isRow) throws IOException
    {
    }

    /**
     * The base writeAxisAttribute writes nothing, so this reads nothing and unmarked axis
     * attributes load as null.
     */
    protected Object readAxisAttribute(DataRandomAccessStorage raf, int attributeIndex, boolean isRow) throws IOException
    {
        return null;
    }

    protected void writeCellAttribute(DataRandomAccessStorage raf, Object o) throws IOException
    {
        assert(false); //Should not be here
    }

    protected Object readCellAttribute(DataRandomAccessStorage raf) throws IOException
    {
        assert(false); //Should not be here
        return null;
    }

    /**
     * noAttribute true means the slot has no ValueType, so the type code must be stored with each
     * value.
     */
    protected void writeAssociatedValue(DataRandomAccessStorage raf, Object value, boolean noAttribute) throws IOException
    {
        if (noAttribute) {
            writeValue(raf, (CrystalValue)value);
        } else {
            writeValueBody(raf, (CrystalValue)value);
        }
    }

    protected Object readCellValue(DataRandomAccessStorage raf, Object o) throws IOException
    {
        if (isNullValue(o)) {
            return readValue(raf);
        }
        return readValueOfType(raf, (ValueType)o);
    }

    protected Object readGridValue(DataRandomAccessStorage raf, boolean rowAxis) throws IOException
    {
        return readValue(raf);
    }

    protected void writeGridValue(DataRandomAccessStorage raf, Object value, boolean rowAxis) throws IOException
    {
        writeValue(raf, (CrystalValue)value);
    }
}
