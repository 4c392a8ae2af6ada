/*
 * Base for object instances identified by an ab key. The IObjectInstance getters all delegate to
 * that key, and getDefinition resolves the analysis definition from the key's report object on
 * first use and caches it. The record count is read live through the key's data source, and a
 * separate cached copy changes only when updateCachedRecordCount is called. load reads the record
 * type from an archive and builds the matching subclass.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IObjectInstance;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;

import java.util.ArrayList;

abstract class DataStream implements IObjectInstance {
	private ab key;
	private AnalysisObjectDefinition definition;
	private boolean processed;
	private int cachedRecordCount;

	ab getKey() {
		return this.key;
	}

	void setKey(ab key) {
		this.key = key;
	}

	/**
	 * Once a definition is cached, later calls return it without consulting the key; the key's
	 * report object must be an AnalysisObject for the cast to succeed.
	 */
	AnalysisObjectDefinition getDefinition() {
		if (this.definition != null) {
			return this.definition;
		} else {
			AnalysisObject olapReportObject = (AnalysisObject)this.getKey().if_();
			AnalysisObjectDefinition objectDefinition = olapReportObject.cA();
			this.setDefinition(objectDefinition);
			return objectDefinition;
		}
	}

	void setDefinition(AnalysisObjectDefinition definition) {
		this.definition = definition;
	}

	int getGroupLevel() {
		return 0;
	}

	void clearState() {
	}

	abstract boolean hasNext();

	void setProcessed(boolean processed) {
		this.processed = processed;
	}

	boolean isProcessed() {
		return this.processed;
	}

	/**
	 * Requires the key's data source to be an o; the count is read anew on every call.
	 */
	int getRecordCount() {
		return ((o)this.key.do_()).nC();
	}

	int getCachedRecordCount() {
		return this.cachedRecordCount;
	}

	void updateCachedRecordCount() {
		this.cachedRecordCount = this.getRecordCount();
	}

	/**
	 * Record type 70 yields a MapInstance and type 76 a u instance; any other type throws
	 * SaveLoadException with "InvalidInstanceType".
	 */
	static DataStream load(ITslvInputRecordArchive recordArchive, ReportDocument reportDoc) throws SaveLoadException {
		switch (recordArchive.readRecordType(new RecordInfo()).typeId) {
			case 70:
				return MapInstance.if__2(recordArchive, reportDoc);
			case 76:
				return u.for__2(recordArchive, reportDoc);
			default:
				throw new SaveLoadException(DataEngineResources.getFactory(), "InvalidInstanceType");
		}
	}

	/**
	 * The base version only asserts false and writes nothing.
	 */
	protected void save(ITslvOutputRecordArchive archive, ReportDocument reportDef) throws SaveLoadException {
		CrystalAssert.a(false);
	}

	@Override
	public ArrayList int_() {
		return this.key.for_();
	}

	@Override
	public IDataSource for_() {
		return this.key.do_();
	}

	@Override
	public ArrayList if_() {
		return this.key.int_();
	}

	@Override
	public ArrayList a() {
		return this.key.a();
	}

	@Override
	public ReportObject do_() {
		return this.key.if_();
	}
}
