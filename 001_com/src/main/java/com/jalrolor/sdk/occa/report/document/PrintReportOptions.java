/*
 * Collects the settings for one print job: printer, paper, duplex, job title, copy count,
 * collation and a list of page ranges. Every field is a plain get/set pair with no checks. Page
 * ranges stay in insertion order in a Vector that callers reach by index.
 */
package com.jalrolor.sdk.occa.report.document;

import java.util.Vector;

public class PrintReportOptions 
{
private String printerName;
private PaperSize paperSize = PaperSize.useDefault;
private PaperSource paperSource = PaperSource.auto;
private PrinterDuplex printerDuplex = PrinterDuplex.useDefault;
private String jobTitle;
/**
 * Defaults are one copy, collated output and an empty range list.
 */
private int numberOfCopies = 1;
private boolean collated = true;
private Vector printerPageRanges = new Vector(  );

public static final class PageRange 
{
public final int start;
public final int end;

public PageRange( int startpage, int endpage ) 
{
start = startpage;
end = endpage;
}

public boolean equals( Object object ) 
{
if( object == this ) 
{
return true;
}
if( !( object instanceof PageRange ) ) 
{
return false;
}
PageRange pagerange = (PageRange) object;
return pagerange.start == start && pagerange.end == end;
}

public int hashCode(  ) 
{
// Packs start into the high bits and adds end. For example, start 3 and end 5 give (3 << 16) + 5 =
// 196613, and equal ranges always get the same hash.
return ( start << 16 ) + end;
}

public String toString(  ) 
{
if( start == end ) 
{
return Integer.toString( start );
}
else 
{
// The leading empty string makes this a string concatenation; without it, start + '-' + end would
// add the numbers and the char code. Start 2 and end 7 give "2-7", while 4 and 4 take the branch
// above and give "4".
return "" + start + '-' + end;
}
}
}


public PrintReportOptions(  ) 
{
}

public String getPrinterName(  ) 
{
return printerName;
}

public void setPrinterName( String printername ) 
{
printerName = printername;
}

public PaperSize getPaperSize(  ) 
{
return paperSize;
}

public void setPaperSize( PaperSize papersize ) 
{
paperSize = papersize;
}

public PaperSource getPaperSource(  ) 
{
return paperSource;
}

public void setPaperSource( PaperSource papersource ) 
{
paperSource = papersource;
}

public PrinterDuplex getPrinterDuplex(  ) 
{
return printerDuplex;
}

public void setPrinterDuplex( PrinterDuplex printerduplex ) 
{
printerDuplex = printerduplex;
}

public String getJobTitle(  ) 
{
return jobTitle;
}

public void setJobTitle( String s ) 
{
jobTitle = s;
}

public int getPrinterPageRangeCount(  ) 
{
return printerPageRanges.size(  );
}

/**
 * An index outside 0 to count minus one throws ArrayIndexOutOfBoundsException from the Vector.
 */
public PageRange getNthPrinterPageRange( int ntharray ) 
{
return (PageRange) printerPageRanges.get( ntharray );
}

public void addPrinterPageRange( PageRange pagerange ) 
{
printerPageRanges.add( pagerange );
}

/**
 * After removal, later ranges shift down by one index.
 */
public void removeNthPrinterPageRange( int ntharray ) 
{
printerPageRanges.remove( ntharray );
}

public void removeAllPrinterPageRanges(  ) 
{
printerPageRanges.clear(  );
}

public int getNumberOfCopies(  ) 
{
return numberOfCopies;
}

public void setNumberOfCopies( int numberofcopies ) 
{
numberOfCopies = numberofcopies;
}

public boolean getCollated(  ) 
{
return collated;
}

public void setCollated( boolean flag ) 
{
collated = flag;
}
}
