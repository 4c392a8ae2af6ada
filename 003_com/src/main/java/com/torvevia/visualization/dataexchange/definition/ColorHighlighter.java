package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLColorHighlighter;

import java.util.Arrays;
import java.util.Collection;

/**
 * A graph data item that carries a list of string patterns and a palette index on top of the
 * fields it inherits. The XML constructor and getXMLDelegate let the parent handle the shared
 * fields first, through fromXMLDelegate or toXMLDelegate, then read or write the patterns and the
 * palette index.
 */
public class ColorHighlighter extends GraphDataInfo
{
    private static final ILogger LOGGER = LoggerManager.getLogger(ColorHighlighter.class.getName());

	private static final long serialVersionUID = 1438139639202772192L;

    private String[] patterns;
    
    private int paletteIndex;
    
    /**
     * The dependent containers are copied into the inherited list, while the patterns array is
     * kept by reference, so later changes to that array show through getPatterns and in the XML
     * output.
     */
    public ColorHighlighter(String colorHighlighterID, String[] patterns, ClientInfoHolder clientInfo, int paletteIndex, Collection dependentDataContainers)
    {
        this.title = colorHighlighterID;
        this.clientInfoHolder = clientInfo;
        this.type = 4;
        this.dependentDataContainerList.addAll(dependentDataContainers);
        this.patterns = patterns;
        this.paletteIndex = paletteIndex;
    }

    protected ColorHighlighter(XMLColorHighlighter m_ColorHighlighter, SerializationHelper sh)
    {
        super.fromXMLDelegate(m_ColorHighlighter, sh);
        // Patterns come back in the order they appear in the XML, which is the order
        // getXMLDelegate writes them.
        patterns = (String[]) m_ColorHighlighter.m_list_patternValue.toArray(new String[0]);
        paletteIndex = m_ColorHighlighter.m_a_paletteIndex;
    }

    /**
     * @return the patterns
     */
    public String[] getPatterns()
    {
        return patterns;
    }
    
    /**
     * @return the paletteIndex
     */
    public int getPaletteIndex()
    {
        return paletteIndex;
    }
    
    /* (non-Javadoc)
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        XMLColorHighlighter xmlColorHighlighter = new XMLColorHighlighter();

        super.toXMLDelegate(xmlColorHighlighter);

        for (int i = 0; i < patterns.length; i++)
        {
            xmlColorHighlighter.m_list_patternValue.add(patterns[i]);
        }
        xmlColorHighlighter.m_a_paletteIndex=paletteIndex;

        return xmlColorHighlighter;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
            return true;
        if (!(oThat instanceof ColorHighlighter))
            return false;
        ColorHighlighter that = (ColorHighlighter) oThat;
        if (!super.equals(that))
            return false;
        // The parent's equals is checked first; the patterns are then compared element by element
        // and in order.
        return (this.paletteIndex == that.paletteIndex && Arrays.equals(this.getPatterns(), that.getPatterns()));
    }
}
