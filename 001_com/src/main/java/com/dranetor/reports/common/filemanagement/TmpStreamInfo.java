package com.dranetor.reports.common.filemanagement;

/**
 * Holds the file type, size and position of a temporary stream.
 */
public class TmpStreamInfo
{
    private TempFileManager2.TempFileType fileType;
    private long size = 0;
    private long position = 0;

    public TmpStreamInfo()
    {
        this.fileType = null;
        this.size = 0;
        this.position = 0;
    }

    /**
     * Copies the fields; the file type is shared by reference, not duplicated.
     */
    public TmpStreamInfo(TmpStreamInfo other)
    {
        this.fileType = other.fileType;
        this.size = other.size;
        this.position = other.position;
    }

    /**
     * @return Returns the fileType.
     */
    public TempFileManager2.TempFileType getFileType()
    {
        return fileType;
    }

    /**
     * @param fileType The fileType to set.
     */
    public void setFileType(TempFileManager2.TempFileType fileType)
    {
        this.fileType = fileType;
    }

    /**
     * @return Returns the size.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * @param size The size to set.
     */
    public void setSize(long size)
    {
        this.size = size;
    }   

    /**
     * @return Returns the position.
     */
    public long getPosition()
    {
        return position;
    }

    /**
     * @param position The position to set.
     */
    public void setPosition(long position)
    {
        this.position = position;
    }
}
