/*
 * Holds one shape property: a fixed entry (id, two flags and a numeric value) plus an optional
 * complex byte payload. writeHeader writes the fixed entry and writeComplexData writes the payload
 * as a separate step. Properties order by id through compareTo.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Identifies a shape attribute
 */
class ShapeProperty implements Comparable {

    private final EscherStructs.FOPTE propertyData = new EscherStructs.FOPTE();

    private byte[] complexData;

    public ShapeProperty() {

    }

    public ShapeProperty(short opid, boolean isBlipId, boolean isComplex, long opValue) {
        this(opid, isBlipId, isComplex, opValue, null);
    }

    public ShapeProperty(short opid, boolean isBlipId, boolean isComplex, long opValue, byte[] complexData) {
        propertyData.opid = opid;
        // The struct's isComplex field holds the blip or boolean flag and its isBid field holds
        // the complex flag; every accessor below follows this mapping.
        propertyData.isComplex = isBlipId;
        propertyData.isBid = isComplex;
        propertyData.value = opValue;
        this.complexData = complexData;
    }

    public void reset() {
        propertyData.opid = (short) 0;
        // Clears both flags along with the id, value and payload.
        propertyData.isComplex = propertyData.isBid = false;
        propertyData.value = 0;
        complexData = null;
    }
 
    public void setId(short propertyID) {
        propertyData.opid = propertyID;
    }

    public short getId() {
        return propertyData.opid;
    }
 
    public void setBooleanValue(boolean value) {
        propertyData.isComplex = value;
    }

    public boolean getBooleanValue() {
        return propertyData.isComplex;
    }
 
    public void setComplex(boolean isComplex) {
        propertyData.isBid = isComplex;
        // Turning the complex flag off also drops the payload but leaves the numeric value.
        if (false == isComplex)
            complexData = null;
    }

 
    public boolean isComplex() {
        return propertyData.isBid;
    }
  
    public void setNumericValue(long numericValue) {
        propertyData.value = numericValue;
    }

   
    public long getNumericValue() {
        return propertyData.value;
    }

 
    public void setComplexData(byte[] data) {
        if (null == data) {
            // A null argument clears the flag and value only when the property was complex; any
            // stored array stays, but writeComplexData then skips it.
            if (propertyData.isBid) {
                propertyData.isBid = false;
                propertyData.value = 0L;
            }
            return;
        }
        complexData = data;
        propertyData.isBid = true;
        // The numeric value becomes the payload length, so a 12-byte array sets it to 12.
        propertyData.value = data.length;
    }

   
    public byte[] getComplexData() {
        return complexData;
    }

    public int getComplexLength() {
        return null == complexData ? 0 : complexData.length;
    }

     public void writeHeader(IEndianWriter writer) throws IOException {
         propertyData.write(writer);
    }

     public void writeComplexData(IEndianWriter writer) throws IOException {
        // Writes only when a payload exists and the complex flag is set.
        if (null == complexData || false == propertyData.isBid)
            return;

        writer.writeBytes(complexData);
    }

     
    public int compareTo(ShapeProperty obj) {
        final EscherStructs.FOPTE ofopte=obj.propertyData;
        // Compares ids as signed shorts, so ids 5 and 9 give -1, equal ids give 0, and ids above
        // 0x7FFF sort first.
        return propertyData.opid == ofopte.opid ? 0 : ((propertyData.opid < ofopte.opid) ? -1 : 1);
         
    }

     
    public int compareTo(Object o) {
        // Raw Comparable entry point; a non-ShapeProperty argument throws ClassCastException.
        return compareTo((ShapeProperty) o);
    }
}
