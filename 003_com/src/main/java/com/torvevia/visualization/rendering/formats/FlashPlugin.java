/*
 * Describes the Flash player plugin and writes the HTML that embeds a movie in a page. The
 * constructor fixes the identifiers, MIME type, download page and the quality and bgcolor
 * parameters. setMovie and setDynamicDataRetrievalURL add the movie and FlashVars parameters that
 * getHTMLObjectBlock reads later, so both should run before the block is built.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Flash插件
 */

public class FlashPlugin
  extends Plugin
{
  /**
   * Constructor
   */
  public FlashPlugin()
  {
    super("FLASH");
    setClassid("clsid:D27CDB6E-AE6D-11cf-96B8-444553540000");
    setCodebase("http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=6,0,40,0");
    //Parameter的构造函数输入参数为：参数名称+参数值
    addParameter(new Parameter("quality", "high"));
    // These two are added first, so they appear first among the PARAM tags.
    addParameter(new Parameter("bgcolor", "#FFFFFF"));
    setType("application/x-shockwave-flash");
    setPage("http://www.macromedia.com/go/getflashplayer");
  }

  /**
   * 构造输出模式<OBJECT>，内含<EMBED>
   * @return String
   */
  public String getHTMLObjectBlock()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<OBJECT classid=\"");
    buf.append( getClassid());
    buf.append("\"\r\ncodebase=\"");
    buf.append( getCodebase());
    buf.append("\"\r\nWIDTH=\"");
    buf.append(getWidth());
    buf.append("\" HEIGHT=\"");
    buf.append(getHeight());
    buf.append("\" id=\"");
    buf.append(getId());
    buf.append("\">\n");
    //输出参数列表
    Parameter[] params = getParameters();
    // Each parameter, movie and FlashVars included, is written as a PARAM tag in insertion order.
    for(int i = 0; i < params.length; i++)
    {
      buf.append("<PARAM NAME=");
      buf.append(params[i].getName());
      buf.append(" VALUE=\"");
      buf.append(params[i].getValue());
      buf.append("\">\n");
    }
    buf.append("<EMBED src=\"");
    // If setMovie was never called, this value is null, which StringBuffer appends as the text
    // null.
    buf.append(getParameterValue("movie"));
    // Quality and bgcolor are fixed text here, so changing those parameters affects only the PARAM
    // tags.
    buf.append( "\" quality=high bgcolor=#FFFFFF WIDTH=\"");
    buf.append(getWidth());
    buf.append("\"  HEIGHT=\"");
    buf.append(getHeight());
    buf.append("\"\nFlashVars=\"");
    //添加动态数据获取的URL
    buf.append(getParameterValue("FlashVars"));
    buf.append("\"\nNAME=\"");
    buf.append(getId());
    buf.append(
        "\" ALIGN=\"\" TYPE=\""); //ALIGN为空，使用浏览器默认排列方式
    buf.append(getType());
    buf.append("\"\nPLUGINSPAGE=\"");
    buf.append(getPage());
    buf.append("\">");
    buf.append("\n</EMBED>\n</OBJECT>");
    return buf.toString();
  }

  /**
   * 设置影片地址：资源URL（若有）加影片名
   * @param movieName String
   */
  public void setMovie(String movieName)
  {
    // The resources URL is read at this point, so setResourcesURL must come first. It is joined
    // with no separator added, e.g. res/ plus chart.swf gives res/chart.swf.
    String url = getResourcesURL();
    StringBuffer buf = new StringBuffer();
    if(url != null)
    {
      buf.append(url);
    }
    buf.append(movieName);
    // Calling setMovie again replaces the movie value instead of adding a second entry.
    addParameter(new Parameter("movie", buf.toString()));
  }

  /**
   *  添加动态数据获取的URL
   * @param dynamicDataURL String
   */
  public void setDynamicDataRetrievalURL(String dynamicDataURL)
  {
    // Keeps the raw URL in the base class before building the encoded FlashVars form.
    super.setDynamicDataRetrievalURL(dynamicDataURL);

    StringBuffer buf = new StringBuffer();
    // URL编码后的 <data><row><column>url</column></row></data>
    buf.append("DataURL=%3Cdata%3E%3Crow%3E%3Ccolumn%3E");
    if(dynamicDataURL != null)
    {
      // Encoded as UTF-8 form data so the URL fits inside the value, e.g. a space becomes +.
      buf.append(URLEncoder.encode(dynamicDataURL, StandardCharsets.UTF_8));
    }
    else
    {
      buf.append("default.xml");
    }
    buf.append("%3C%2Fcolumn%3E%3C%2Frow%3E%3C%2Fdata%3E");
    addParameter(new Parameter("FlashVars", buf.toString()));
  }

}
