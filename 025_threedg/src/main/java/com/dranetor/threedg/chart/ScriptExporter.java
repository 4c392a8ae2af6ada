/*
 * Turns the chart's script output into a sorted array of text lines and can drop lines that also
 * appear in an earlier snapshot. The constructor and configure set which stream and encoding to
 * use and whether data lines are added. capture stores two snapshots of the script, and reset
 * clears them. getLines calls buildScript for the current lines and, while both snapshots exist,
 * calls readLines on one of them. When applyEncoding is set, excludeLines then removes every
 * current line that matches a captured line.
 */
package com.dranetor.threedg.chart;

import com.dranetor.reports.common.StringUtil;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *	ScriptExporter handles exporting a chart into a Script.
 *
 */
public class ScriptExporter
{

    ChartCanvas source = null;
    /**
     * These are filled by capture and cleared by reset; getLines compares against them only while
     * both are non-null.
     */
    ByteArrayOutputStream dataStream =null,
                          altStream  =null;
    /**
     * This is passed as the encoding name when altStream is captured, and readLines replaces each
     * occurrence of it in the captured text with the configured encoding.
     */
    String altEncoding = "RePlAcE mE";
    String encoding;
    boolean useMainStream, applyEncoding;
    boolean includeData;

    /**
     * readLines and buildScript skip lines shorter than this, and excludeLines keeps only lines
     * longer than it, so a line of exactly 5 characters is read but never output.
     */
    private static final int minLineLength = 5;

    public ScriptExporter(ChartCanvas source)
    {
        this.source = source;
        this.encoding = "";
        this.useMainStream = true;
        this.applyEncoding = true;
        includeData = false;
    }

    public void reset()
    {
        dataStream = null;
        altStream  = null;
    }

    public void capture()
    {
        // Both snapshots are taken in one call from the same chart state, and later getLines calls
        // are compared against that state.
        dataStream = new ByteArrayOutputStream();
        altStream  = new ByteArrayOutputStream();
        try
        {
            source.writeScript(dataStream);
            source.writeEncodedScript(altStream, altEncoding);
        }
        catch (IOException eIO)
        {
            eIO.toString();
        }
    }

    public void configure(boolean _useMainStream, String _encoding, boolean _applyEncoding, boolean _includeData)
    {
        useMainStream= _useMainStream;
        encoding     = _encoding;
        applyEncoding= _applyEncoding;
        includeData  = _includeData;
    }

    /**
     * If capture was never called, or reset has cleared the snapshots, this returns buildScript's
     * output unchanged.
     */
    public String[] getLines()
    {
        String[] lines = buildScript();

        if (dataStream != null && altStream != null)
        {
            String[] secondLines= readLines();
            if (applyEncoding)
                lines = excludeLines(lines, secondLines, minLineLength);
        }
        return lines;
    }

    private String[] readLines()
    {

        String line = "";
        String[] lines;

        int j = 0;
        int nEndColumnIndex = 999;
        // useMainStream decides which snapshot is compared, matching the stream that buildScript
        // writes.
        ByteArrayOutputStream byt = (useMainStream) ?  dataStream : altStream;
        BufferedReader bin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byt.toByteArray())));

        // unfortunately the only way to know the maximum size of a string array is to do an
        // extra pass.
        int nFiles = 0;
        // The mark limit is one past the buffer size, so reset can rewind to the start after the
        // counting pass.
        try
        {
            //mark one byte after the last byte written
            bin.mark(byt.size()+1);
            while ((line = bin.readLine()) != null)
                nFiles++;
            bin.reset();
        }
        catch(IOException ex)
        {
            ex.toString();
        }

        //fill string array with contents of the captured stream
        try
        {
            // The array is sized by all counted lines, including short ones, so skipped lines
            // leave trailing null slots, which StringCharSource sorts as 0.
            lines = new String[nFiles];
        }
        catch(ChartException e)
        {
            lines = new String[0];
        }

        try
        {
            while ((line = bin.readLine()) != null)
            {
                if (line.length() < minLineLength /* 5 */)
                    continue; //we should skip blank/too short lines.
                lines[j] = line;
                // This tracks the shortest kept line, starting at 999 and never going below 5. For
                // example, kept lengths 12 and 8 give 8, which limits the columns used by the
                // sort.
                if ( (lines[j]).length() < nEndColumnIndex)
                    nEndColumnIndex = ((lines[j]).length() > minLineLength) ? (lines[j]).length() : minLineLength;
                j++;
            }
        }
        catch(IOException ex2)
        {
            ex2.toString();
        }

        //sort lines
        RadixSorter.sort(lines, new StringCharSource(), nEndColumnIndex);

        // Only the alternate snapshot was written with altEncoding, so the substitution applies
        // only when that snapshot is read.
        if (!useMainStream && applyEncoding)
        {
                String enc = (encoding.equals("")) ? "perspective1" : encoding;

                for (int i=0; i<lines.length; i++)
                {
                        if (lines[i]==null) continue;
                        lines[i] =
                          StringUtil.replace(lines[i], altEncoding, enc);
                }
        }
        return lines;
    }

    private String[] buildScript()
    {
        int j = 0;
        ByteArrayOutputStream byt = new ByteArrayOutputStream();
        int nEndColumnIndex  = 999;
        String line = "";

        // retrieve current format and encode it into a stream
        try
        {
            // The script is written to the same stream type that readLines selects, so the lines
            // match those in the snapshot.
            if (useMainStream)
                source.writeScript(byt);
            else
                source.writeEncodedScript(byt, (!encoding.equals("") ? encoding : "perspective1"));
        }
        catch (IOException eIO)
        {
            eIO.toString();
        }

        BufferedReader bin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byt.toByteArray())));

        // get size
        int nFiles = 0;
        try
        {
            //mark one byte after the last byte written
            bin.mark(byt.size()+1);
            while ((line = bin.readLine()) != null)
                nFiles++;
            bin.reset();
        }
        catch(IOException ex)
        {
            ex.toString();
        }

        // get data string array size
        if (includeData)
        {
            // This reserves one slot per data cell plus one for the setDataRange line.
            nFiles += (source.getRowCount() * source.getColumnCount());
            nFiles++; //setDataRange
        }

        //fill string array (lts) with contents of byt
        String[] lts;
        try
        {
            lts = new String[nFiles];
        }
        catch(ChartException e)
        {
            lts = new String[0];
        }

        //fill string array (lts) with contents of byt
        try
        {
            while ((line = bin.readLine()) != null)
            {
                if (line.length() < minLineLength /* 5 */)
                    continue; //we should skip blank/too short lines.
                lts[j] = line;
                if ( (lts[j]).length() < nEndColumnIndex)
                    nEndColumnIndex = ((lts[j]).length() > minLineLength) ? (lts[j]).length() : minLineLength;
                j++;
            }
        }
        catch(IOException ex2)
        {
            ex2.toString();
        }

        // get data
        if (includeData)
        {
            for (int i=0; i<source.getRowCount(); i++)
            {
                for (int i2=0; i2<source.getColumnCount(); i2++)
                {
                    try
                    {
                        // A cell whose getDataText throws ChartException gets no line, and its
                        // slot stays null.
                        lts[j] = "setData(" + i +"," + i2 + "," + source.getDataText(i,i2) + ");";
                        if ( (lts[j]).length() < nEndColumnIndex)
                            nEndColumnIndex = ((lts[j]).length() > minLineLength) ? (lts[j]).length() : minLineLength;
                        j++;
                    }
                    catch (ChartException ex)
                    {
                    }
                }
            }
            Rectangle temp =  source.getDataRect();
            // Width and height are reduced by one and written height first. For example, a
            // rectangle at (2,1), 4 wide and 3 high, gives "setDataRange(2,1,2,3);".
            temp.width--;
            temp.height--;
            lts[j] = "setDataRange(" + temp.x + "," + temp.y + "," + temp.height + "," + temp.width + ");";
            if ((lts[j]).length() < nEndColumnIndex)
                nEndColumnIndex = ((lts[j]).length() > minLineLength) ? (lts[j]).length() : minLineLength;
        }

        //sort lts
        RadixSorter.sort(lts, new StringCharSource(), nEndColumnIndex);
        return lts;
    }

    /**
     * Returns the lines of source1 that are longer than minLineLength and equal no entry of
     * source2, packed at the front of the array.
     */
    public String[] excludeLines(String[] source1, String[] source2, int minLineLength)
    {
        // The output is sized to the first input; unused slots stay null.
        String[] output = new String[source1.length];
        int j;
        int nOut = 0;

        for (int i=0; i<source1.length; i++)
        {
            //skip empty lines
            if (source1[i] != null && source1[i].length() > minLineLength)
            {
                for (j=0; j<source2.length; j++)
                {
                    if (source1[i].equals(source2[j]))
                    {
                        break;
                    }
                }
                // j reaches source2.length only when the inner loop found no equal line.
                if (j==source2.length)
                    output[nOut++] = source1[i];
            }
        }
        return output;
    }







    //CLASS StringCharSource
    //used by RadixSorter to get the alphanumerical value of a string
    class StringCharSource implements IndexLookup
    {
        /**
         * Returns the low byte of the character at index, or 0 for a null string or an index past
         * its end, so a shorter string sorts before a longer one that starts with it.
         */
        final public int indexOf(Object value, int index)
        {
            if (value == null)
                return 0;
            String temp = (String)value;
            return (index>=temp.length()) ? 0 : (int)(temp.charAt(index)) & 0xFF;
        }
    }
}
