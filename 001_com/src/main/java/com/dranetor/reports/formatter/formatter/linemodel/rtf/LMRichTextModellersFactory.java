/*
 * Builds the rich-text family of line-model parts. Each create method returns a new instance of
 * the rich-text class for its role, a section modeller, text object modeller, field modeller, grid
 * modeller or line algorithm, passing on the given properties and parent modeller. The factory
 * keeps no state, so every call yields a fresh object.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.IGridObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory;
import com.dranetor.reports.formatter.formatter.linemodel.ILMTextualObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.RichTextLineAlgorithm;

import java.util.Properties;

public class LMRichTextModellersFactory implements ILMModellersFactory
{
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory#createSectionModeller(java.util.Properties,
     *      com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller,
     *      com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm,
     *      com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory)
     */
    @Override
    public AbstractLMSectionModeller createSectionModeller(Properties p,
                                                           AbstractLMSectionModeller parent,
                                                           ILineAlgorithm algorithm,
                                                           ILMModellersFactory modellersFactory)
    {
        // The modellersFactory argument is forwarded unchanged rather than replaced by this
        // factory.
        return new LMRichTextSectionModeller(p, parent, algorithm, modellersFactory);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory#createTextObjectModeller(java.util.Properties,
     *      com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller)
     */
    @Override
    public ILMTextualObjectModeller createTextObjectModeller(Properties p,
                                                             AbstractLMSectionModeller parent)
    {
        return new LMRichTextTOModeller(p, parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory#createFieldObjectModeller(java.util.Properties,
     *      com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller)
     */
    @Override
    public ILMTextualObjectModeller createFieldObjectModeller(Properties p,
                                                              AbstractLMSectionModeller parent)
    {
        // Fields share the textual modeller interface with text objects but get
        // LMRichTextFieldModeller, which sizes each field by its font and resolves its alignment.
        return new LMRichTextFieldModeller(p, parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory#createGridObjectModeller(com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller)
     */
    @Override
    public IGridObjectModeller createGridObjectModeller(
            AbstractLMSectionModeller parent)
    {
        // Only the parent section modeller is needed, since the grid modeller feeds it each child
        // of the grid's labels and cells.
        return new LMRichTextGridObjectModeller(parent);
    }
    
    @Override
    public ILineAlgorithm createLineAlgorithm(Properties properties )
    {
        // The line algorithm receives only the properties, with no parent modeller.
        return new RichTextLineAlgorithm(properties);
    }
}
