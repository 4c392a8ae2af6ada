package com.torvevia.reports.loader;

import com.dranetor.reports.common.progress.ClientProgress;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** This service allows progress to be registered by path and ClientProgress interface to be given access. */
public final class ReportLoadingProgressTracker
{
	/**
	 * Single shared instance; the constructor is implicit, so other code in this package could
	 * create more.
	 */
	private static final ReportLoadingProgressTracker INSTANCE = new ReportLoadingProgressTracker();
	
	/**
	 * The synchronized map allows registration and lookup from different threads; a second load of
	 * the same path replaces the first entry.
	 */
	private final Map<String, ClientProgress> progressByPath = Collections.synchronizedMap(new HashMap<>());
	
	public static ReportLoadingProgressTracker getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns null when no load for that path is in progress.
	 */
	public ClientProgress get(final String path) {
		return progressByPath.get(path);
	}
	
	/** package private for ReportLoader. */
	void register(final String path, final ClientProgress progress) {
		progressByPath.put(path, progress);
	}
	
	/** package private for ReportLoader. */
	void unregister(final String path) {
		progressByPath.remove(path);
	}
}
