package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfAssert;

/**
 * Holds the PDF debug dump options, one debug object per thread.
 */
final class PdfDebug {

	private static final boolean DEFAULT_XREF = false;
	private static final boolean DEFAULT_OBJECTS = true;
	private static final boolean DEFAULT_RESOURCES = true;
	private static final boolean DEFAULT_STREAMS = false;
	private static final boolean DEFAULT_IMAGES = false;
	private static final boolean DEFAULT_PAGES = false;

	private static final boolean DEFAULT_FONTS = false;
	private static final boolean DEFAULT_CONTENT = false;
	private static final boolean DEFAULT_ANNOTATIONS = false;

	/**
	 * All dump options start false.
	 */
	private boolean dumpStreams = false;
	private boolean dumpObjects = false;
	private boolean dumpPages = false;
	private boolean dumpImages = false;
	private boolean dumpResources = false;
	private boolean dumpXref = false;
	private boolean dumpFonts = false;
	private boolean dumpAnnotations = false;
	private boolean dumpContent = false;
	private boolean timing = false;
	private boolean verify = false;
	private boolean dumpContentReport = false;
	private boolean multiPage = false;
	private boolean progress = false;
	private boolean elapsedTimeShown = false;
	private boolean suppressed = false;
	private boolean highlight = false;
	private boolean showFieldBounds = false;

	/**
	 * Each thread gets its own PdfDebug, created on that thread's first getInstance call, so
	 * option changes on one thread are not seen by another.
	 */
	private static ThreadLocal<PdfDebug> instances = new ThreadLocal<PdfDebug>() {		
		protected PdfDebug initialValue() {
			return new PdfDebug();
		}
	};

	static PdfDebug getInstance() {
		return instances.get();
	}

	/**
	 * Private, so instances come only from the thread-local initialiser.
	 */
	private PdfDebug() {
		String exporterName = PdfDebug.this.getClass().getName();
		String classInContent = exporterName.substring(exporterName.lastIndexOf('.') + 1);
		
		PdfAssert.check(true, "Remember to turn off Debug Options!");
	}

	boolean isDumpResources() {
		return dumpResources;
	}	
	boolean isDumpStreams() {
		return dumpStreams;
	}	
	boolean isDumpXref() {
		return dumpXref;
	}	
	boolean isDumpFonts() {
		return dumpFonts;
	}	
	boolean isDumpAnnotations() {
		return dumpAnnotations;
	}	
	boolean isDumpContent() {
		return dumpContent;
	}
	boolean isDumpImages() {
		return dumpImages;
	}
	boolean isDumpObjects() {
		return dumpObjects;
	}
	boolean isDumpPages() {
		return dumpPages;
	}
	
	/**
	 * The static isDebug shortcuts read the options of the calling thread's instance.
	 */
	static boolean isDebugPages() {
		return PdfDebug.getInstance().isDumpPages();
	}
	
	static boolean isDebugObjects() {
		return PdfDebug.getInstance().isDumpObjects();
	}

	static boolean isDebugAnnotations() {
		return PdfDebug.getInstance().isDumpAnnotations();
	}
	
	static boolean isDebugFonts() {
		return PdfDebug.getInstance().isDumpFonts();
	}
	
	static boolean isDebugXref() {
		return PdfDebug.getInstance().isDumpXref();
	}
	
	static boolean isDebugStreams() {
		return PdfDebug.getInstance().isDumpStreams();
	}
	
	static boolean isDebugImages() {
		return PdfDebug.getInstance().isDumpImages();
	}
	
	static boolean isDebugResources() {
		return PdfDebug.getInstance().isDumpResources();
	}

	static boolean isDebugContent() {
		return PdfDebug.getInstance().isDumpContent();
	}

	/**
	 * True when any dump option of the calling thread's instance is on.
	 */
	static boolean isEnabled() {
		PdfDebug d = PdfDebug.getInstance();
		return d.isDumpStreams() || d.isDumpObjects() || d.isDumpPages() || d.isDumpImages()
				|| d.isDumpResources() || d.isDumpXref() || d.isDumpFonts()
				|| d.isDumpAnnotations() || d.isDumpContent();
	}

	/**
	 * True when export timing is written to the console.
	 */
	static boolean isTimingEnabled() {
		return PdfDebug.getInstance().timing;
	}

	/**
	 * True when interval structures verify themselves after each change.
	 */
	static boolean isVerifyEnabled() {
		return PdfDebug.getInstance().verify;
	}

	/**
	 * True when the render tree of each page is printed before it is drawn.
	 */
	boolean isDumpContentReport() {
		return dumpContentReport;
	}

	/**
	 * True when each top-level render node is drawn on a page of its own.
	 */
	boolean isMultiPage() {
		return multiPage;
	}

	/**
	 * True when export progress is printed every few pages.
	 */
	boolean isProgressEnabled() {
		return progress;
	}

	/**
	 * True when progress lines also show the elapsed time.
	 */
	boolean isElapsedTimeShown() {
		return elapsedTimeShown;
	}

	/** True when any dump option of this thread is on (see isEnabled). */
	boolean isDebugEnabled() {
		return isEnabled();
	}

	/** True when the layers leave out their clip paths. */
	boolean isSuppressed() {
		return suppressed;
	}

	/** True when the layers mark their clip areas. */
	boolean isHighlightEnabled() {
		return highlight;
	}

	/** True when fields and text objects get their bounds drawn over them. */
	static boolean isShowFieldBounds() {
		return PdfDebug.getInstance().showFieldBounds;
	}
}
