package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.util.ArrayList;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.metadata.ResultList;

import java.io.InputStream;
import java.util.List;

/*
 * LinkFactory implementation that loads query definitions
 * from a string or a stream
 */
public class StreamQueryLoader extends QueryBase implements LinkFactory
{
	public StreamQueryLoader(QuerySession query)
	{
		super(query);
	}
	
	public String getQueryText()
	{
		return queryText;
	}
	
	public void setQueryText(String value) throws ReportException, ArchiveException,
			QueryEngineException
	{
		queryText = value;
	}
	
	private String queryText = null;
	
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	public void setInputStream(InputStream value) throws ReportException, ArchiveException,
			QueryEngineException
	{
		inputStream = value;
	}
	
	private InputStream inputStream = null;

	private LoadContext loadedResult = null;
	
	/*
	 * parses the query text, or the stream if there is no text,
	 * and reads the result into the session
	 */
	public void load(int options) throws ReportException, ArchiveException,
			QueryEngineException
	{
		// A second load is refused until clearLoaded drops the previous result.
		if (loadedResult!=null)
		{
			com.dranetor.reports.common.CrystalResourcesFactory rc = QueryEngineResources.getFactory();
			throw new ReportException(rc, "PreviousLoadNotFinished");
		}
		boolean loaded = false;
		try
		{
			QueryParser translator = new QueryParser(queryEngine, options);
			try
			{
				// Text takes priority; the stream is only used when text is null or empty.
				if (queryText!=null && (queryText.length()>0))
				{
					translator.parseText(queryText);
				}
				else
				{
					translator.parseStream(inputStream);
				}
				ITslvInputRecordArchive result = translator.getResult();
				Assert.assertTrue(result!=null);
				// read it into the session
				loadedResult = new LoadContext(queryEngine);
				queryEngine.readRecords(loadedResult,result);
			}
			finally
			{
				// The parser is closed whether or not parsing and reading succeed.
				translator.close();
			}
			loaded = true;
		}
		finally
		{
			// Any exception leaves no partial result, so a later load is not blocked.
			if (!loaded)
				clearLoaded();
		}
	}
	
	public void clearLoaded() throws ReportException, ArchiveException,
			QueryEngineException
	{
		loadedResult = null;
	}
	
	/*
	 * return a single stored value
	 */
	public Object getValue(int type) throws ReportException, ArchiveException,
			QueryEngineException
	{
		// Returns null both when nothing is loaded and when the index is absent.
		if ((loadedResult==null) || (!loadedResult.containsIndex(type)))
			return null;
		return loadedResult.getItem(type);
	}
	
	/*
	 * return the list containing all loaded items
	 */
	public ArrayList getRecords() throws ReportException, ArchiveException,
			QueryEngineException
	{
		ResultList result = new ResultList();
		// With nothing loaded the returned list is empty.
		if (loadedResult==null)
			return result;
		List list = loadedResult.getItems();
		result.setEditable(false);
		result.addAll(list);
		result.setEditable(true);
		return result;
	}
	
}
