/*
 * Holds an output directory and base file name as string properties in the FormatOptionsBase map.
 * The default constructor seeds these with the name "export" and a directory under the system temp
 * directory.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportinterface.ICommonDestinationFormatOptions;

/**
 * This class describes common properties used for generic destination exporting.
 */
public class DestinationFormatOptions extends FormatOptionsBase implements ICommonDestinationFormatOptions {
	
	public static final String OUTPUT_DIRECTORY = "outputDirectory";
	public static final String OUTPUT_FILE_NAME = "outputFileName";

  /**
   * The directory is built from java.io.tmpdir and file.separator, with a separator added only
   * when one is missing. For example, "/tmp" and "/tmp/" both yield "/tmp/export".
   */
  public DestinationFormatOptions() {
  	super();
  	setBaseFileName("export");
  	StringBuffer sb = new StringBuffer();
    // get the default java tmp directory
    String tempDir = System.getProperty("java.io.tmpdir");
    String separator = System.getProperty("file.separator");
    sb.append(tempDir);
    if (!tempDir.endsWith(separator)) {
      sb.append(separator);    	
    }
    sb.append("export");
  	setOutputDirectory(sb.toString());
    // No constructor assigns logger, so this check avoids dereferencing its default null.
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().
            append("CommonDestinationFormatOptions : outputDir = ").append(sb.toString()));
    }
	}

  /**
   * Skips the defaults of the no-argument constructor, so the new object holds only the two
   * properties copied from the argument.
   */
  public DestinationFormatOptions(DestinationFormatOptions newProperties) {
    super();
    copyFrom(newProperties);
  }

	public void copyFrom(FormatOptionsBase newProperties) {
		// A null argument, or one of another options type, fails this instanceof test and leaves
		// this object unchanged.
		if (newProperties instanceof DestinationFormatOptions) {
			this.setOutputDirectory(((DestinationFormatOptions)newProperties).getOutputDirectory());
			this.setBaseFileName(((DestinationFormatOptions)newProperties).getBaseFileName());
		}
	}
	
	public String getBaseFileName() {
		return getStringProperty(OUTPUT_FILE_NAME);
	}

	public void setBaseFileName(String baseName) {
		setStringProperty(OUTPUT_FILE_NAME,baseName);
	}

	public String getOutputDirectory() {
		return getStringProperty(OUTPUT_DIRECTORY);
	}

	public void setOutputDirectory(String outputDirectory) {
		setStringProperty(OUTPUT_DIRECTORY,outputDirectory);
	}

	FormatOptionsBase newInstance() {
		return new DestinationFormatOptions();
	}

  void updateModCount(FormatOptionsBase options) {
  	DestinationFormatOptions commonDestinationOptions = (DestinationFormatOptions) options;
  	int newModCount =0;
    
  	setModCount(newModCount);
  }
}
