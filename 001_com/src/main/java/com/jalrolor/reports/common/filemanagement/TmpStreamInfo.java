package com.jalrolor.reports.common.filemanagement;

/**
 * Object describing location of a stream within a temporary file
 */
public class TmpStreamInfo
{
    /**
     * Stays null until setType is called. Nothing links offset and length to an actual file.
     */
    private TempFileManager.TempFileType type = null;
    private long offset = 0;
    private long length = 0;
    
    /**
     * Construct a new TmpStreamInfo object
     * 
     */
    public TmpStreamInfo()
    {
        // Repeats the field initializers: no type, with offset and length both 0.
        this.type = null;
        this.offset = 0;
        this.length = 0;
    }
    
    /**
     * Construct a TmpStreamInfo object by copying an existing one
     *
     * @param value Object to copy
     */
    public TmpStreamInfo(TmpStreamInfo value)
    {
        // The type reference is shared. It needs no copy because TempFileType holds only a final
        // field.
        this.type = value.type;
        this.offset = value.offset;
        this.length = value.length;
    }
    
    /**
     * Get file type for the temporary file
     * 
     * @return type of temporary file
     */
    public TempFileManager.TempFileType getType()
    {
        return this.type;
    }
    
    /**
     * Set file type for the temporary file
     * 
     * @param value type of temporary file
     */
    public void setType(TempFileManager.TempFileType value)
    {
        this.type = value;
    }
    
    /**
     * Get offset of the stream within the temporary file
     * 
     * @return offset of the stream
     */
    public long getOffset()
    {
        return this.offset;
    }
    
    /**
     * Set offset of the stream within the temporary file
     * 
     * @param value offset of the stream
     */
    public void setOffset(long value)
    {
        // No check is made that the value is non-negative or lies within the file.
        this.offset = value;
    }
    
    /**
     * Get length of the stream within the temporary file
     * 
     * @return length of the stream
     */
    public long getLength()
    {
        return this.length;
    }
    
    /**
     * Set length of the stream within the temporary file
     * 
     * @param value length of the stream
     */
    public void setLength(long value)
    {
        this.length = value;
    }
}
