/*
 * Represents a PDF simple font in WinAnsiEncoding whose width table covers codes 0 to 255.
 * initialize fills the widths from the AWT font metrics. It then overwrites the slots of the
 * 0x80-0x9F characters that the encoding takes from outside Latin-1, and stores the table with
 * FirstChar and LastChar. Text passes through normalize, which swaps in ASCII look-alikes and
 * marks unmappable characters as '?', and through mapStringWithLogger, which turns each character
 * into its one-byte WinAnsi code via mapToWinAnsi. Both keep the text length unchanged and share
 * one StringBuilder.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

class WinAnsiFont extends PdfFont {

   /**
    * Built in initialize; null until then.
    */
   private PdfArray widthArray;
   /**
    * Scratch space for normalize and mapStringWithLogger, refilled with the whole text at the
    * first change in each call.
    */
   private StringBuilder buffer;


   public WinAnsiFont(PdfName name, PdfName baseName, FontMetrics metrics, FontRenderContext renderContext) {
      super(name, baseName, metrics, renderContext, "/WinAnsiEncoding");
      this.widthArray = null;
      this.buffer = new StringBuilder(64);
   }

   @Override
   protected void initialize(int objectNumber, short generation, PdfDocumentManager manager) {
      // The superclass runs first. The width array is then built from getWidths, which covers the
      // first 256 characters, and registered with the manager before setWidths refers to it.
      super.initialize(objectNumber, generation, manager);
      this.widthArray = new PdfArray(this.fontMetrics.getWidths());
      manager.addObject(this.widthArray);
      this.setEncodingName("/WinAnsiEncoding");
      // Runs after the array exists, so the 0x80-0x9F slots can be overwritten.
      this.addExtraWidths();
      this.setWidths(this.widthArray, 0, 255);
   }

   // Puts the width table with the first and last codes it covers.
   void setWidths(PdfArray widths, int firstChar, int lastChar) {
      this.put("/FirstChar", new Integer(firstChar));
      this.put("/LastChar", new Integer(lastChar));
      this.putWrapped("/Widths", widths);
   }

   // The font is referenced by name, not embedded: the descriptor carries no font file.
   void setFontDescriptor(FontDescriptor fontDescriptor) {
      this.putWrapped("/FontDescriptor", fontDescriptor);
   }

   // Every code of the encoding has its width from init, so text needs no recording.
   @Override
   public void encodeText(String text) {
   }

   @Override
   public void encodeGlyphs(short[] glyphs) {
   }

   @Override
   public void encodeGlyphVector(GlyphVector glyphVector) {
   }

   // Stores the widths of the characters that WinAnsi places in the 0x80-0x9F range.
   private void addExtraWidths() {
      // charWidth takes the Unicode character and mapToWinAnsi gives the slot, so the euro sign,
      // U+20AC, lands at index 128.
      int width = this.fontMetrics.charWidth(8364);
      this.widthArray.set(mapToWinAnsi('€', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8218);
      this.widthArray.set(mapToWinAnsi('‚', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(402);
      this.widthArray.set(mapToWinAnsi('ƒ', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8222);
      this.widthArray.set(mapToWinAnsi('„', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8230);
      this.widthArray.set(mapToWinAnsi('…', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8224);
      this.widthArray.set(mapToWinAnsi('†', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8225);
      this.widthArray.set(mapToWinAnsi('‡', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(710);
      this.widthArray.set(mapToWinAnsi('ˆ', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(710);
      this.widthArray.set(mapToWinAnsi('ˆ', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8240);
      this.widthArray.set(mapToWinAnsi('‰', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(352);
      this.widthArray.set(mapToWinAnsi('Š', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8249);
      this.widthArray.set(mapToWinAnsi('‹', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(338);
      this.widthArray.set(mapToWinAnsi('Œ', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(381);
      this.widthArray.set(mapToWinAnsi('Ž', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8216);
      this.widthArray.set(mapToWinAnsi('‘', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8217);
      this.widthArray.set(mapToWinAnsi('’', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8220);
      this.widthArray.set(mapToWinAnsi('“', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8221);
      this.widthArray.set(mapToWinAnsi('”', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8226);
      this.widthArray.set(mapToWinAnsi('•', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8211);
      this.widthArray.set(mapToWinAnsi('–', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8212);
      this.widthArray.set(mapToWinAnsi('—', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(732);
      this.widthArray.set(mapToWinAnsi('˜', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8482);
      this.widthArray.set(mapToWinAnsi('™', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(353);
      this.widthArray.set(mapToWinAnsi('š', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(8250);
      this.widthArray.set(mapToWinAnsi('›', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(339);
      this.widthArray.set(mapToWinAnsi('œ', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(382);
      this.widthArray.set(mapToWinAnsi('ž', (ILoggerService)null), new Integer(width));
      width = this.fontMetrics.charWidth(376);
      this.widthArray.set(mapToWinAnsi('Ÿ', (ILoggerService)null), new Integer(width));
   }

   // Replaces fullwidth forms and some punctuation with ASCII look-alikes, and unmappable characters with '?'.
   @Override
   public String normalize(String text, ILoggerService logger) {
      if(null == text) {
         return null;
      } else {
         boolean changed = false;
         int length = text.length();

         for(int index = 0; index < length; ++index) {
            char original = text.charAt(index);
            char replacement = 0;
            // Fullwidth forms U+FF01-U+FF5E shift down to ASCII 0x21-0x7E: U+FF21 becomes 0x41,
            // 'A'.
            if('\uff01' <= original && original <= '\uff5e') {
               replacement = (char)(original - '\uff00' + 32);
            } else {
               switch(original) {
               case '\u201b':
                  replacement = 96;
                  break;
               case '\u2032':
                  replacement = 39;
                  break;
               case '\u2033':
                  replacement = 34;
                  break;
               case '\u203c':
                  replacement = 33;
                  break;
               case '\ufe69':
                  replacement = 36;
                  break;
               // The fullwidth yen becomes 165, the Latin-1 yen sign, which passes mapToWinAnsi
               // unchanged.
               case '\uffe5':
                  replacement = 165;
                  break;
               default:
                  replacement = original;
                  // Anything else stays unless mapToWinAnsi finds no code, as for U+0085 or a CJK
                  // character, and then it becomes '?'. A real '?' is left alone, and mappable
                  // characters such as '€' stay as Unicode until mapStringWithLogger runs.
                  if('?' == mapToWinAnsi(original, logger) && original != 63) {
                     replacement = 63;
                  }
               }
            }

            // Copying happens only on the first change, so text that needs no change is returned
            // as the same instance.
            if(original != replacement) {
               if(!changed) {
                  this.buffer.delete(0, this.buffer.length());
                  this.buffer.append(text);
                  changed = true;
               }

               this.buffer.setCharAt(index, replacement);
            }
         }

         if(changed) {
            return this.buffer.toString();
         } else {
            return text;
         }
      }
   }

   @Override
   public String mapStringWithLogger(String text, ILoggerService logger) {
      if(null == text) {
         return null;
      } else {
         boolean changed = false;
         int length = text.length();

         for(int index = 0; index < length; ++index) {
            char original;
            // Every character is replaced by its code: '“' becomes 147, while 'é' stays 233. Since
            // each replacement is one char, setCharAt keeps positions aligned.
            char mapped = mapToWinAnsi(original = text.charAt(index), logger);
            if(original != mapped) {
               if(!changed) {
                  this.buffer.delete(0, this.buffer.length());
                  this.buffer.append(text);
                  changed = true;
               }

               this.buffer.setCharAt(index, mapped);
            }
         }

         if(changed) {
            return this.buffer.toString();
         } else {
            return text;
         }
      }
   }

   // Returns the WinAnsi code for a Unicode character, or '?' when there is none.
   public static char mapToWinAnsi(char c, ILoggerService logger) {
      // Characters below 256 keep their own code except 0x80-0x9F, which the 0xE0 mask picks out
      // and turns into '?', since those codes belong to the characters in the switch. For example,
      // 0x9F & 0xE0 = 0x80 gives '?', while 0xA0 & 0xE0 = 0xA0 keeps the character.
      if(0 == (c & '\uff00')) {
         if(128 == (c & 224)) {
            c = 63;
         }

         return c;
      } else {
         switch(c) {
         case '€':
            return 128;
         case '‚':
            return 130;
         case 'ƒ':
            return 131;
         case '„':
            return 132;
         case '…':
            return 133;
         case '†':
            return 134;
         case '‡':
            return 135;
         case 'ˆ':
            return 136;
         case '‰':
            return 137;
         case 'Š':
            return 138;
         case '‹':
            return 139;
         case 'Œ':
            return 140;
         case 'Ž':
            return 142;
         case '‘':
            return 145;
         case '’':
            return 146;
         case '“':
            return 147;
         case '”':
            return 148;
         case '•':
            return 149;
         case '–':
            return 150;
         case '—':
            return 151;
         case '˜':
            return 152;
         case '™':
            return 153;
         case 'š':
            return 154;
         case '›':
            return 155;
         case 'œ':
            return 156;
         case 'ž':
            return 158;
         case 'Ÿ':
            return 159;
         default:
            // An unmapped character is reported to the logger at debug level and, when console
            // logging is on, to standard output, then becomes '?'.
            if(logger != null && logger.isEnabled(LogLevel.DEBUG)) {
               logger.logDebugMessage("No mapping for char " + c + " value is " + (int)c);
            }

            if(DebugFlags.consoleLoggingEnabled()) {
               System.out.println("No mapping for char " + c + " value is " + (int)c);
            }

            return 63;
         }
      }
   }

   /**
    * Single-character form of normalize used by main; it runs without a logger.
    */
   private static char normalizeChar(char c) {
      char original = c;
      char replacement = 0;
      if('\uff01' <= c && c <= '\uff5e') {
         replacement = (char)(c - '\uff00' + 32);
      } else {
         switch(c) {
         case '\u201b':
            replacement = 96;
            break;
         case '\u2032':
            replacement = 39;
            break;
         case '\u2033':
            replacement = 34;
            break;
         case '\u203c':
            replacement = 33;
            break;
         case '\ufe69':
            replacement = 36;
            break;
         case '\uffe5':
            replacement = 165;
            break;
         default:
            replacement = c;
            if('?' == mapToWinAnsi(c, (ILoggerService)null)) {
               replacement = 63;
            }
         }
      }

      return replacement;
   }

   /**
    * Writes a UTF-16LE CSV of every code unit whose normalized form has a WinAnsi code, plus '?'
    * itself, which would otherwise look unmapped. A code that normalization changes is marked yes,
    * with the hex of its substitute. Any Throwable ends the run quietly.
    */
   public static void main(String[] args) {
      try {
         BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream("c:\\winansi.csv"));
         PrintStream out = new PrintStream(output, true, "UTF-16LE");
         out.println("WinAnsiCharacter,UnicodeDecimal,UnicodeHex,Substituted,SubstitutedUnicodeHex");
         out.flush();

         for(int code = 0; code < 65536; ++code) {
            char substituted = normalizeChar((char)code);
            if('?' != mapToWinAnsi(substituted, (ILoggerService)null) || code == 63) {
               out.print('\"');
               // A double quote is doubled inside the quoted field, as CSV escaping requires.
               if(code == 34) {
                  out.print('\"');
               }

               out.print((char)code);
               out.print('\"');
               out.print(',');
               out.print(code);
               out.print(',');
               out.print(Integer.toHexString(code));
               out.print(',');
               // U+FF21, for example, yields a row ending in yes,41.
               if(code != substituted) {
                  out.print("yes,");
                  out.println(Integer.toHexString(substituted));
               } else {
                  out.println("no,");
               }
            }
         }

         out.flush();
         out.close();
      } catch (Throwable ignored) {
      }

   }
}
