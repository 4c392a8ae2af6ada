package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;

import java.awt.Color;

/**
 * Base of the content writers (graphics state levels and text objects). Each writer writes its
 * operators to the print stream of its context and hands every write to commit or append, which
 * turn a stream error into an IllegalStateException. A writer that opens a nested level (a saved
 * state or a text object) makes it current; state setters of a writer that has no state of its own
 * are forwarded to its parent.
 */
abstract class PdfContentBase
{
    /**
     * The context whose stream receives the operators.
     */
    protected PdfContentContext context;

    /**
     * The writer that raw writes and state setters are forwarded to, or null.
     */
    protected PdfContentBase parent;

    /**
     * The nested writer that is active inside this one (a saved state or a text object), or null.
     */
    protected PdfContentBase current;

    /**
     * The state level this one was saved from by saveState, or null.
     */
    protected PdfContentBase parentState;

    private ILoggerService logger;

    /**
     * Copies the links of the given writer, so a nested state level writes to the same context.
     */
    protected PdfContentBase(PdfContentBase base)
    {
        this.context = base.context;
        this.parent = base.parent;
        this.logger = base.logger;
        this.current = null;
        this.parentState = null;
    }

    PdfContentBase(PdfContentContext context, PdfContentBase parent)
    {
        this.context = context;
        this.parent = parent;
        this.logger = (null == parent) ? null : parent.getLogger();
        this.current = null;
        this.parentState = null;
    }

    ILoggerService getLogger()
    {
        return logger;
    }

    void setLogger(ILoggerService logger)
    {
        this.logger = logger;
    }

    /**
     * This follows the current links to the innermost active writer.
     */
    final PdfContentBase getCurrent()
    {
        if (null == current)
            return this;
        return current.getCurrent();
    }

    /**
     * Hands the operator just written on; a stream error surfaces here.
     */
    final void commit(PdfPrintStream stream)
    {
        if (stream.hasError())
            throw new IllegalStateException();
    }

    /**
     * Hands the operator just written on, as commit does.
     */
    final void append(PdfPrintStream stream)
    {
        commit(stream);
    }

    /**
     * Clears the cached state, so the next setter writes its operator again.
     */
    void resetState()
    {
        current = null;
    }

    /**
     * Drops the links of a writer that is done; it writes nothing afterwards.
     */
    void finish()
    {
        resetState();
        parentState = null;
        context = null;
    }

    private PdfContentBase forwardTo()
    {
        if (null == parent)
            throw new IllegalStateException();
        return parent;
    }

    // State setters: a writer that keeps no state of its own forwards them to its parent.

    void setLineCap(int lineCap)
    {
        forwardTo().setLineCap(lineCap);
    }

    void setLineJoin(int lineJoin)
    {
        forwardTo().setLineJoin(lineJoin);
    }

    void setMiterLimit(double miterLimit)
    {
        forwardTo().setMiterLimit(miterLimit);
    }

    void setFillColor(Color color)
    {
        forwardTo().setFillColor(color);
    }

    void setFillRgb(int red, int green, int blue)
    {
        forwardTo().setFillRgb(red, green, blue);
    }

    void setFillPattern(PdfPattern pattern)
    {
        forwardTo().setFillPattern(pattern);
    }

    void setStrokeColor(Color color)
    {
        forwardTo().setStrokeColor(color);
    }

    void setStrokeRgb(int red, int green, int blue)
    {
        forwardTo().setStrokeRgb(red, green, blue);
    }

    void setFontObject(Object font)
    {
        forwardTo().setFontObject(font);
    }

    void setLineWidth(double lineWidth)
    {
        forwardTo().setLineWidth(lineWidth);
    }

    public void setDash(int[] dashArray, int phase)
    {
        forwardTo().setDash(dashArray, phase);
    }

    // Operand writes: each writes one operand, followed by a space, to the context stream.

    void writeInt(int value)
    {
        PdfPrintStream stream = context.getStream();
        stream.writeInt(value);
        stream.writeChar(' ');
        commit(stream);
    }

    void writeIndex(int value)
    {
        writeInt(value);
    }

    void writeDouble(double value)
    {
        PdfPrintStream stream = context.getStream();
        stream.writeText(DoubleFormatter.format(value));
        stream.writeChar(' ');
        commit(stream);
    }

    void writeNumber(double value)
    {
        writeDouble(value);
    }

    /**
     * Writes the colour as three operands scaled to the 0..1 range.
     */
    void writeColor(Color color)
    {
        writeRgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    void writeStrokeColor(Color color)
    {
        writeColor(color);
    }

    void writeRgb(int red, int green, int blue)
    {
        writeDouble(red / 255.0);
        writeDouble(green / 255.0);
        writeDouble(blue / 255.0);
    }

    void writeIntTriple(int value1, int value2, int value3)
    {
        writeInt(value1);
        writeInt(value2);
        writeInt(value3);
    }

    /**
     * Writes the resource name of the pattern.
     */
    void writePattern(PdfPattern pattern)
    {
        writeObject(pattern.getName());
    }

    /**
     * Writes a name by its value, a number as a number, anything else as its text.
     */
    void writeObject(Object object)
    {
        if (object instanceof Number) {
            writeDouble(((Number)object).doubleValue());
            return;
        }
        PdfPrintStream stream = context.getStream();
        if (object instanceof PdfName)
            stream.writeText(((PdfName)object).getValue());
        else
            stream.writeText(String.valueOf(object));
        stream.writeChar(' ');
        commit(stream);
    }

    /**
     * Writes the first size entries of the array as an array operand.
     */
    void writeIntArray(int[] value, int size)
    {
        PdfPrintStream stream = context.getStream();
        stream.writeChar('[');
        for (int i = 0; i < size; i++) {
            if (i > 0)
                stream.writeChar(' ');
            stream.writeInt(value[i]);
        }
        stream.writeText("] ");
        commit(stream);
    }
}
