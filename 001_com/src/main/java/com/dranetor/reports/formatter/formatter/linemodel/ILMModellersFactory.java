package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;

import java.util.Properties;

/**
 * Supplies the line algorithm and modellers. LineModeller.initialize calls createLineAlgorithm
 * before createSectionModeller and hands that algorithm to it, passing each a separate Properties
 * built over its own.
 */
public interface ILMModellersFactory
{
   /**
    * Create a new section modeller.
    * @return new section modeller to build
    */
   AbstractLMSectionModeller createSectionModeller(Properties properties,
                                                   AbstractLMSectionModeller formatter,
                                                   ILineAlgorithm algorithm,
                                                   ILMModellersFactory modellersFactory);

   /**
    * Create a new text object modeller.
    * @return new text object modeller to build
    */
   ILMTextualObjectModeller createTextObjectModeller (final Properties properties,
                                               final AbstractLMSectionModeller sectionModeller);


   /**
    * Create a new field object modeller.
    * @return new field object modeller to build
    */
   ILMTextualObjectModeller createFieldObjectModeller (final Properties properties,
                                                       final AbstractLMSectionModeller sectionModeller);

   /**
    * Create grid object modeller.
    * @return new grid object modeller to build
    */
   IGridObjectModeller createGridObjectModeller(final AbstractLMSectionModeller sectionModeller);

   /**
    * LineModeller calls this once per initialize with a Properties built over its settings.
    */
   ILineAlgorithm createLineAlgorithm(Properties properties);
}
