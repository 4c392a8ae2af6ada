package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Data encapsulating the export options for a particular data export.
 */
public class ReportExportOptions implements Comparable<ReportExportOptions>
{

	private final byte[] tag;

	private final int flags;

	private byte[] data;

	public ReportExportOptions(byte[] var_tag, int var_flags, byte[] var_data)
	{
        // Tag and data are copied so later changes to the caller's arrays cannot alter these
        // options.
        tag = new byte[var_tag.length];
        System.arraycopy(var_tag, 0, tag, 0, var_tag.length);

		flags = var_flags;

		data = new byte[var_data.length];
		System.arraycopy(var_data, 0, data, 0, var_data.length);
	}

	public ReportExportOptions(byte[] var_tag, byte[] var_data)
	{
		tag = new byte[var_tag.length];
		System.arraycopy(var_tag, 0, tag, 0, var_tag.length);

		flags = 0;

		data = new byte[var_data.length];
		System.arraycopy(var_data, 0, data, 0, var_data.length);
	}

	/**
	 * Set the data in the options.
	 * @param var_data The new data; null or an empty array clears the data.
	 */
	public void setData(byte[] var_data)
	{

		if ((var_data == null) || (var_data.length == 0))
		{
            data = null;
		}
		else
		{
			data = new byte[var_data.length];
            System.arraycopy(var_data, 0, data, 0, var_data.length);
		}

	}

	/**
	 * Get the export flags.
	 * @return The export flags for these options.
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Get the tag for these options.
	 * @return The tag identifying the data exporter.
	 */
	public byte[] getTag()
	{
        byte[] copyTag = new byte[tag.length];
        System.arraycopy(tag, 0, copyTag, 0, tag.length);
		return copyTag;
	}

	/**
	 * Get the data in the options.
	 * @return A copy of the data in the options.
	 */
	public byte[] getData()
	{
		// Returns an empty array after setData has cleared the data with null or an empty
		// array.
		if (data == null)
		{
			return new byte[0];
		}
		byte[] dataBytes = new byte[data.length];
        System.arraycopy(data, 0, dataBytes, 0, data.length);
		return dataBytes;
	}

	// Returns the number of bytes before the first null terminator.
	private int findTagLength(byte[] tag_bytes)
	{
		// Returns 0 for null, empty, or a leading zero byte; with no zero byte the whole array
		// length is used.
		if ((tag_bytes == null) || (tag_bytes.length == 0) || (tag_bytes[0] == 0))
		{
			return 0;
		}

		for (int iter = 0; iter < tag_bytes.length; iter++)
		{
			if (tag_bytes[iter] == 0)
			{
				return iter;
			}
		}
		return tag_bytes.length;
	}

	private int compareTags(byte[] tag_bytes_left, byte[] tag_bytes_right)
	{
		// Stops at the first position where both tags hold a zero byte, so bytes after a shared
		// terminator are ignored. Example: {A,0,x} and {A,0,y} compare equal.
		int min_length = (tag_bytes_left.length <= tag_bytes_right.length) ? tag_bytes_left.length : tag_bytes_right.length;

		for (int i = 0; i < min_length; i++)
		{
			if (tag_bytes_left[i] < tag_bytes_right[i])
			{
				return -1;
			}
			else if (tag_bytes_left[i] > tag_bytes_right[i])
			{
				return 1;
			}
			else if ((tag_bytes_left[i] == 0) && (tag_bytes_right[i] == 0))
			{
				return 0;
			}
		}

		// With no shared terminator inside the common prefix, the shorter tag sorts first.
		if (tag_bytes_left.length < tag_bytes_right.length)
		{
			return -1;
		}
		else if (tag_bytes_left.length > tag_bytes_right.length)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	static String decodeTag(byte[] tag_bytes)
	{
		// Tags are exactly 8 bytes; any other length gives null after the assertion.
		CrystalAssert.ASSERT(tag_bytes.length == 8);
		if (tag_bytes.length != 8) {
			return null;
		}
		StringBuilder result_string = new StringBuilder();
		for (int iter = 0; iter < tag_bytes.length; iter++)
		{
			if (tag_bytes[iter] == 0)
			{
				return result_string.toString();
			}
			else
			{
				result_string.append((char) tag_bytes[iter]);
			}

		}

		// Reached only when none of the 8 bytes is zero, so an unterminated tag decodes to null.
		CrystalAssert.ASSERT(false, "Invalid export tag: " + result_string.toString()); //$NON-NLS-1$
		return null;
	}

	/**
	 * Determine if the export options match a particular tag and flags combination.
	 *
	 * @param tag_to_match The tag to match, represented as a byte array.
	 * @param flags_to_match The flags to match.
	 * @return True if the passed-in tag and flags match those of this object, false otherwise.
	 */
	public boolean matchesTag(byte[] tag_to_match, int flags_to_match)
	{
		// Make a comparison ignoring any characters that follow a null terminator (0) byte.
        // This allows for a consistent comparison in case of a garbage value following the
        // null terminator, which could occur if this tag was read from the data in an RPT file.
		if (tag_to_match[TAG_LENGTH - 1] != 0)
		{
			return false; // Bad tag data.
		}
        else if ((0 == compareTags(tag_to_match, tag)) && (flags == flags_to_match))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Test if the tag for these options matches the String supplied.
	 *
	 * @param var_formatType - The formatID for the format type that the options should match.
	 * @return True if Options match
	 */
	public boolean equalsTag(String var_formatType)
	{
		// Uses the platform default charset and keeps any zero bytes, so a padded tag only equals
		// a string that carries the same padding.
		String export_options_tag = new String(tag);
		return export_options_tag.compareTo(var_formatType) == 0;
	}

	/**
	 * Load the export options from an RPT file.
	 * @param inputRecordArchive The archive to load the export options from.
	 * @return The loaded export options, or null if they couldn't be loaded.
	 * @throws SaveLoadException
	 */
	public static ReportExportOptions load(ITslvInputRecordArchive inputRecordArchive) throws SaveLoadException
	{
		ReportExportOptions exportOptions = null;
		// Record identifiers must match those written by save.
		inputRecordArchive.loadNextRecord(8972, 3072, 8973);
		try
            {
			int tagLength = inputRecordArchive.loadInt16u();
			byte[] tagBytes = inputRecordArchive.loadBlock(tagLength);
			int flags = inputRecordArchive.loadInt32();
			int dataLength = inputRecordArchive.loadInt32();
			byte[] dataBytes = inputRecordArchive.loadBlock(dataLength);
			// ..................................................................
			// The data typically has a null terminator, let's remove it
			if (dataLength > 0 && dataBytes[dataBytes.length-1] == 0) {
				byte[] result = new byte[dataBytes.length-1];
				System.arraycopy(dataBytes, 0, result, 0, dataBytes.length-1);
				dataBytes = result;
			}
			// .................................................................
			inputRecordArchive.skipRestOfRecord();
			exportOptions = new ReportExportOptions(tagBytes, flags, dataBytes);

		}
		catch (ArchiveException ae)
		{	}
		return exportOptions;
	}

	/**
	 * Save this set of export options to an archive.
	 * @param outputRecordArchive The archive to save the export options to.
	 * @throws ArchiveException 
	 */
	public void save(ITslvOutputRecordArchive outputRecordArchive) throws ArchiveException
	{

		// Data that is null, empty or starts with a zero byte is stored as a zero-length block.
		boolean is_data_empty = ((this.data == null) || (this.data.length == 0) || (this.data[0] == 0));

		outputRecordArchive.startRecord(8972, 3072, 4);

		outputRecordArchive.storeInt16u(tag.length);

		outputRecordArchive.storeBlock(tag);

		outputRecordArchive.storeInt32(flags);

		int length;
		byte[] block = null;
		if (is_data_empty)
		{
			length = 0;
			block = new byte[0];
		}
		else
		{
			// Only the bytes before the first zero are written; the stored length always equals
			// the written block size.
			length = findTagLength(this.data);
			block = this.data;
			if (length < data.length)
			{
				block = new byte[length];
				System.arraycopy(data, 0, block, 0, length);
			}
		}

		outputRecordArchive.storeInt32(length);

		outputRecordArchive.storeBlock(block);

		outputRecordArchive.endRecord();
	}

	private static final int TAG_LENGTH = 8;

	@Override
	public String toString() {
		return new String(tag) +":" + flags; //$NON-NLS-1$
	}

	@Override
	public int compareTo(ReportExportOptions anObject) {
		// Null sorts after every non-null instance.
		if (null == anObject) {
			return -1;
		}
		// Case-insensitive tag order comes first, then flags; this differs from matchesTag, which
		// is case-sensitive.
		int i = new String(tag).compareToIgnoreCase(new String(anObject.tag));
		if (0 != i) {
			return i;
		} else {
			if (flags < anObject.flags) {
				return -1;
			}
			if (flags > anObject.flags) {
				return 1;
			}
			return 0;
		}
	}
};
