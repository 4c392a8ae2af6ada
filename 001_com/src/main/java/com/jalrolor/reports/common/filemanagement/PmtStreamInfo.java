package com.jalrolor.reports.common.filemanagement;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class PmtStreamInfo {

	public PmtStreamInfo(PmtStreamInfo streamInfo) {
		this.kind = streamInfo.kind;
		this.name = streamInfo.name;
		this.offset = streamInfo.offset;
		this.length = streamInfo.length;
		this.flags = streamInfo.flags;
		this.version = streamInfo.version;
	}
	
	public PmtStreamInfo() {
	}

	private int kind = 0;

	private String name = "";

	private int offset = 0;

	private int length = 0;

	private int flags = 0;

	/**
	 * The version of the stream's layout, stored beside its number (SavedData90 writes 2304 for its
	 * record, memo, formula and index streams and 2048 for the spilled-field streams, and checks it
	 * on load).
	 */
	private int version = 0;

	/**
	 * Builds the key suffix " " + kind + "l". For example, kind 3 gives " 3l".
	 */
	private StringBuilder buildKeyBuilder() {
		StringBuilder sb = new StringBuilder(" ");
		sb.append(kind);
		sb.append("l");
		return sb;
	}

	/**
	 * Creates a String version of kind+name. <br>
	 * Syntax:
	 * 
	 * <pre>
	 * name + ' ' + kind + 'l'
	 * </pre>
	 * 
	 */
	public String toKey() {
		StringBuilder sb = buildKeyBuilder();
		// Prepending the name gives, for name "Data" and kind 3, "Data 3l".
		sb.insert(0, name);
		return sb.toString();
	}

	private String stripSuffix(StringBuilder sb) {
		java.lang.String suffix = buildKeyBuilder().toString();

		// lastIndexOf strips only the final occurrence. For example, "Data 3l" with kind 3 gives
		// "Data".
		int index = sb.toString().lastIndexOf(suffix);

		if (index == -1)
			return sb.toString();
		else
			return sb.substring(0, index);
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the name for this stream, stripping the supplied name of the last occurrence of the key suffix
	 * 
	 * <pre>
	 * ' ' + kind + 'l'
	 * </pre>
	 * 
	 * and everything after it, if present.
	 */
	public void setNameStripped(String name) {
		// The suffix uses the current kind, so setKind must be called before this.
		this.name = stripSuffix(new StringBuilder(name));
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Adds to the length, as when data is appended after the stream's offset (DataView).
	 */
	public void addLength(int length) {
		this.length += length;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int i) {
		flags = i;
	}

	public void writeTo(ITslvOutputRecordArchive out) throws SaveLoadException,
			ArchiveException {
		CrystalAssert.assertTrue(false);
	}

	public void readFrom(ITslvInputRecordArchive in) throws SaveLoadException,
			ArchiveException {
		CrystalAssert.assertTrue(false);
	}

}
