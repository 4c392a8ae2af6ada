package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 输出模式转换器：
 *      字符串转换为常量:OutputType.fromString(String)
 *      常量转换为字符串:OutputType.toString(int)
 *      多种模式可组合，字符串形式用"|"分割
 *      组合模式转换为对应的RenderFormat:OutputType.toRenderFormats(int)
 */
public final class OutputType {
    /* Defined output types. This enumeration is used to identify the output type so that the rendering engine knows what to do */
    public static final int UNKNOWN = 0x00;/*未知*/
    /**
     * Each type is one bit, so types combine with OR into a single int.
     */
    public static final int BMP = 0x01;/*位图*/
    public static final int JPG = 0x02;/*JPEG(有损压缩)*/
    public static final int PNG = 0x04;/*PNG(无损压缩)*/
    public static final int GIF = 0x08;/*GIF*/
    public static final int FLASH = 0x10;/*Macromedia Flash Player*/
    public static final int XML =0x20;/*XML*/
    public static final int HTML = 0x40;/*HTML*/
    public static final int JS = 0x80;/*javascript*/
    public static final int SVG =0x100;/*SVG(Scalable Vector Graphics)*/
    public static final int XAML =0x200;/*XAML(Extensible Application Markup Language)*/
    public static final int NATIVE =0x400;/*原生格式*/

    /*已知输出类型数组*/
    private static final int [] KNOWN_TYPES = {OutputType.BMP, OutputType.JPG, OutputType.PNG, OutputType.GIF, OutputType.FLASH, OutputType.XML, OutputType.HTML, OutputType.JS, OutputType.SVG, OutputType.XAML, OutputType.NATIVE};

    /* Matching RenderFormats for the output type; null element means no matching RenderFormat */
    private static final RenderFormat [] KNOWN_RENDERFORMATS =
        {
          new BMPRenderFormat(),
          new JPGRenderFormat(),
          new PNGRenderFormat(),
          new GIFRenderFormat(),
          new FlashRenderFormat(OutputType.FLASH | OutputType.XML | OutputType.HTML | OutputType.JS),
          null,
          null,
          null,
          new SVGRenderFormat(OutputType.XML | OutputType.HTML | OutputType.JS | OutputType.SVG),
          new XAMLRenderFormat(OutputType.XAML),
          null
        };

    /*提供：分隔字符串|*/
    private final static String SEPARATOR = "|";/*separator between multiple output types */

    private OutputType()
    {/*Private Default constructor to prevent instantiation */

    }
    /*String类型转为常量的函数*/
    public static int fromString(String output)
    {

        // Matching ignores case but not surrounding spaces; null input throws
        // NullPointerException.
        String cmp = output.toLowerCase();/*返回 String 的小写*/
        if (cmp.compareTo("bmp")==0)
            return (BMP);
        if (cmp.compareTo("jpg")==0)
            return (JPG);
        if (cmp.compareTo("png")==0)
            return (PNG);
        if (cmp.compareTo("gif")==0)
            return (GIF);
        if (cmp.compareTo("swf")==0)
            return (FLASH);
        if (cmp.compareTo("xml")==0)
            return (XML);
        if (cmp.compareTo("html")==0)
            return (HTML);
        if (cmp.compareTo("js")==0)
            return (JS);
        if (cmp.compareTo("svg")==0)
            return (SVG);
        if (cmp.compareTo("xaml")==0)
            return (XAML);
        if (cmp.compareTo("native")==0)
            return (NATIVE);
            // Unrecognized names give UNKNOWN, which is 0 and adds nothing when combined.
            return OutputType.UNKNOWN;
    }
    /*常量转为String类型的函数*/
    public static String toString(int instructionSet)
    {

        // Only single flags are named; combined values return "unknown".
        if (instructionSet==OutputType.BMP)
            return "bmp";
        if (instructionSet== OutputType.JPG)
            return "jpg";
        if (instructionSet== OutputType.PNG)
            return "png";
        if (instructionSet== OutputType.GIF)
            return "gif";
        if (instructionSet== OutputType.FLASH)
            return "swf";
        if (instructionSet== OutputType.XML)
            return "xml";
        if (instructionSet== OutputType.HTML)
            return "html";
        if (instructionSet== OutputType.JS)
            return "js";
        if (instructionSet== OutputType.SVG)
            return "svg";
        if (instructionSet== OutputType.XAML)
            return "xaml";
        if (instructionSet== OutputType.NATIVE)
            return "native";
        return "unknown";
    }
    /*作用：将用|分割的输出模式字符串转换为组合的整数值*/
    public static int decodeOutputType(String outputTypeStr)
    {
      int outputTypes = OutputType.UNKNOWN;

      if (outputTypeStr == null || outputTypeStr.length() == 0)
      { /*no output types are specified: UNKNOWN*/
        return outputTypes;
      }

      // Empty tokens are skipped, so "png||gif" decodes like "png|gif".
      StringTokenizer st = new StringTokenizer(outputTypeStr, SEPARATOR);
      while (st.hasMoreElements())
      {
        int ot = OutputType.fromString(st.nextToken());
        // OR, not addition: a repeated name is counted once, so "png|png" gives PNG.
        outputTypes |= ot;
      }

    return outputTypes;
  }
  /*作用：将组合的整数输出模式转换为用|分割的字符串*/
  public static String encodeOutputType(int outputTypes)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < KNOWN_TYPES.length; ++i)
    {
      // Output follows KNOWN_TYPES order, not the input order; unknown bits are dropped.
      if ((outputTypes & KNOWN_TYPES [i]) == KNOWN_TYPES [i])
      {
        if (buffer.length() > 0)
        {
          buffer.append(SEPARATOR);
        }
        buffer.append(toString(OutputType.KNOWN_TYPES [i]));
      }
    }

    return buffer.toString();
  }
  /*作用：返回组合输出模式中各已知类型对应的RenderFormat数组*/
  public static RenderFormat [] toRenderFormats(int outputs)
  {
    ArrayList renderFormats = new ArrayList();
    for (int i = 0; i < OutputType.KNOWN_TYPES.length; ++i)
    {
      //if outputs has been set to outputType
      if ((outputs & OutputType.KNOWN_TYPES [i]) == OutputType.KNOWN_TYPES [i])
      {
        //if there is a RenderFormat, add it to array
        if (KNOWN_RENDERFORMATS [i] != null)
        {
          renderFormats.add(OutputType.KNOWN_RENDERFORMATS [i]);
        }
      }
    }
    return (RenderFormat[]) renderFormats.toArray(new RenderFormat[0]);
  }
}
