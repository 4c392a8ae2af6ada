package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.recordcontentmodel.IRCMGraphicObject;

import java.io.IOException;

public class XmlGraphicObjectFormatter {
	private static final String NAME_ATTR = "Name";
	private static final String PICTURE_ELEMENT = "Picture";
	private static final String GRAPHIC_TYPE_ATTR = "GraphicType";
	private static final String OLE_TYPE = "OLE";
	private static final String MAP_TYPE = "Map";
	/**
	 * These strings are emitted verbatim as GraphicType values, so changing their spelling changes
	 * the output.
	 */
	private static final String BLOB_FIELD_TYPE = "BolbField";
	private static final String CHART_TYPE = "Chart";
	private static final String FLASH_TYPE = "Flash";
	private static final String UNKNOWN_TYPE = "Unkown";

	private XmlExportFormatter formatter;
	private XmlExportHelper exportHelper;

	public XmlGraphicObjectFormatter(XmlExportFormatter forFormatter,
			XmlExportHelper forHelper) {
		formatter = forFormatter;
		exportHelper = forHelper;
	}

	private void writeImageData(IRCMGraphicObject graphicObject)
		throws IOException {
		ICrystalImage image = graphicObject.getImageContent().getImage();

		// If the image is null, just return without writing any data
		if (image == null) {
			return;
		}

		byte[] data = image.getDibData();
		byte[] lookup = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
				.getBytes();
		StringBuilder buffer = new StringBuilder();

		// Each pass packs up to three bytes into val and emits four characters; missing trailing
		// bytes become the padding character at lookup index 64.
		for (int src = 0, dst = 0, sz = data.length; src < sz; ) {
			// The first byte is sign-extended, so values of 0x80 and above set high bits in val;
			// only the six bits masked per character are used. Later bytes are masked to 0xff.
			int val = data[src++] << 16;
			boolean hasMid = false;
			boolean hasLast = false;

			if (src < sz) {
				val |= (data[src++] & 0xff) << 8;
				hasMid = true;
			}

			if (src < sz) {
				val |= data[src++] & 0xff;
				hasLast = true;
			}

			// Four placeholder characters are appended and each is then replaced by the
			// encoded character for its position.
			buffer.append("ABCD");
			buffer.setCharAt(dst + 3, (char) lookup[hasLast ? val & 0x003f : 64]);
			val >>= 6;
			buffer.setCharAt(dst + 2, (char) lookup[hasMid ? val & 0x003f : 64]);
			val >>= 6;
			buffer.setCharAt(dst + 1, (char) lookup[val & 0x003f]);
			val >>= 6;
			buffer.setCharAt(dst, (char) lookup[val & 0x003f]);

			dst += 4;
		}

		exportHelper.write(buffer.toString());
	}

	private String getImageTypeName(IRCMGraphicObject graphicObject) {
		String imageType = UNKNOWN_TYPE;
		switch (graphicObject.getImageType()) {
		case 0:
			imageType = BLOB_FIELD_TYPE;
			break;
		case 1:
			imageType = CHART_TYPE;
			break;
		case 2:
			imageType = FLASH_TYPE;
			break;
		case 3:
			imageType = MAP_TYPE;
			break;
		case 4:
			imageType = OLE_TYPE;
			break;
		default:
			break;
		}
		return imageType;
	}

	public void writeGraphic(IRCMGraphicObject graphicObject)
			throws ExportException, IOException {
		// Write first start element and Graphic information
		String objectName = graphicObject.getObjectName();
		String type = getImageTypeName(graphicObject);
		String graphicString = new String().concat("<").concat(PICTURE_ELEMENT)
				.concat(" ")
				.concat(NAME_ATTR)
				.concat("=")
				.concat("\"" + exportHelper.escapeXml(objectName))
				.concat("\"")
				.concat(" ")
				.concat(GRAPHIC_TYPE_ATTR)
				.concat("=")
				.concat("\"").concat(type)
				.concat("\"")
				.concat(">").concat("\r\n");

		exportHelper.write(graphicString);
		// Image data is embedded only when the exporter reports stylesheet output.
		if(formatter.isEmbedImages()) {
			writeImageData(graphicObject);
		}
		// Write ending picture element
		graphicString = new String().concat("</").concat(PICTURE_ELEMENT)
				.concat(">").concat("\r\n");
		exportHelper.write(graphicString);
	}
}
