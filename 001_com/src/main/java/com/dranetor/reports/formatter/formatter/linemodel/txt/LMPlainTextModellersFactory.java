/*
 * Supplies the plain-text versions of the line-model modellers and line algorithm. The section
 * modeller receives the factory itself and uses it to create nested section modellers for in-place
 * subreports, so nested sections get plain-text modellers too.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.IGridObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.ILMModellersFactory;
import com.dranetor.reports.formatter.formatter.linemodel.ILMTextualObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.PlainTextLineAlgorithm;

import java.util.Properties;

public class LMPlainTextModellersFactory implements ILMModellersFactory {
   @Override
   public AbstractLMSectionModeller createSectionModeller(Properties properties, AbstractLMSectionModeller parent, ILineAlgorithm lineAlgorithm, ILMModellersFactory factory) {
      return new LMPlainTextSectionModeller(properties, parent, lineAlgorithm, factory);
   }

   @Override
   public ILMTextualObjectModeller createTextObjectModeller(Properties properties, AbstractLMSectionModeller sectionModeller) {
      return new LMPlainTextTOModeller(properties, sectionModeller);
   }

   @Override
   public ILMTextualObjectModeller createFieldObjectModeller(Properties properties, AbstractLMSectionModeller sectionModeller) {
      return new LMPlainTextFieldModeller(properties, sectionModeller);
   }

   @Override
   public ILineAlgorithm createLineAlgorithm(Properties properties) {
      return new PlainTextLineAlgorithm(properties);
   }

   @Override
   public IGridObjectModeller createGridObjectModeller(AbstractLMSectionModeller sectionModeller) {
      // LMPlainTextGridObjectModeller casts its argument to LMPlainTextSectionModeller, so it
      // expects a section modeller made by this factory.
      return new LMPlainTextGridObjectModeller(sectionModeller);
   }
}
