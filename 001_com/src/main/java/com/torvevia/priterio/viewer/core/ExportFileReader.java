package com.torvevia.priterio.viewer.core;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ExportFileReader reads an export source into the export file.
 */
public class ExportFileReader extends TSLVReader
{
	private ExportSource exportSource;

	// number of bytes for buffer size
	private static final int BUFFER_SIZE = 16384;

	/**
	 * Creates a new reader.
	 */
	public ExportFileReader(RecordRequest request, ExportSource exportSource, RecordConsumer consumer, CoreStrings strings)
	{
		super("ExportFileReader", request, exportSource, consumer, strings);
	}

    @Override
    void readRecords()
    {
		// The base constructor starts this thread, so the source is read from the field it set first.
		exportSource = (ExportSource) source;
		if (exportSource == null)
		{
			return;
		}

		try
		{
			InputStream is = exportSource.openInputStream();

			if (is == null)
			{
				consumer.setErrorMessage(strings.noResponse);
				exportSource.dispose();
				return;
			}

			try
			{
				if (!exportSource.isExportFileStream())
					readStream(is);
				else
				{
					BufferedInputStream buf = new BufferedInputStream(is);
					if (!copyToFile(buf))
						System.err.println("Bad Byte Stream.");

					try
					{
						buf.close();
					}
					catch (IOException ioe)
					{
					}
				}
			}
			finally
			{
				try 
				{
					is.close();
				}
				catch(java.io.IOException ioe) {}
				exportSource.dispose();
			}
		}
		catch(Exception ex)
		{
			consumer.setErrorMessage(strings.errorConnFailed);
		}
	}

	/**
	 * Copies remaining bytes of input stream to file.
	 * @return true if successful, false otherwise
	 */
	private boolean copyToFile(BufferedInputStream buf)
	{
		int bytesRead;
		FileOutputStream fos = null;
			
		try
		{
			fos = new FileOutputStream(((ExportFileConsumer)consumer).getExportFile());

			try
			{
				byte[] line = new byte[BUFFER_SIZE];
			   
				while ((bytesRead = buf.read(line, 0 ,BUFFER_SIZE)) != -1)
					fos.write(line, 0, bytesRead);

				return true;
			}
			catch (IOException ioe)
			{
				request.end(ioe);
				System.err.println("ExportFileReader::IO Exception");
				ioe.printStackTrace();
			}
		}
		catch (IOException ioe)
		{
			request.end(ioe);
			System.err.println("ExportFileReader::IO Exception");
			ioe.printStackTrace();
		}
		finally
		{
			// close the output stream
			try
			{
				if (null != fos) 
				{
					fos.close();
				}
			}
			catch (IOException e) {}
		}

		return false;
	}

}
