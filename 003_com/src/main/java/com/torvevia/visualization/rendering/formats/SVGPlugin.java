/*
 * Describes the SVG viewer plugin and writes an embed tag whose source is the dynamic data URL. It
 * sets only the type and download page, so its block has no classid, codebase or parameters.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.Plugin;

/**
 * SVG插件
 */
public class SVGPlugin
        extends Plugin {
    /**
     * 构造函数
     */
    public SVGPlugin() {/* 父类构造函数*/
        super("SVG");
        setType("image/svg+xml");
        setPage("http://www.adobe.com/svg/viewer/install/");
    }

    /**
     * 生成嵌入SVG的<embed>块，数据源为动态数据获取的URL
     * @return String
     */
    public String getHTMLObjectBlock() {
        StringBuffer buf = new StringBuffer();
        buf.append("<embed src=\"");/* 输出开始标签<embed src=*/
        // A URL that was never set is appended as the text null.
        buf.append(getDynamicDataRetrievalURL());/* 输出数据获得地址url*/
        buf.append("\"\r\n");
        buf.append("type=\"");
        buf.append(getType());
        buf.append("\"\r\n");
        buf.append("pluginspace=\"");
        buf.append(getPage());
        buf.append("\"\r\n");
        buf.append("WIDTH=\"");
        buf.append(getWidth());
        buf.append("\"\r\n");
        buf.append("HEIGHT=\"");
        buf.append(getHeight());
        buf.append("\"\r\n");
        buf.append("name=\"");
        // Writes the name set in the constructor, which is SVG.
        buf.append(getName());
        buf.append("\"></embed>\n");
        return buf.toString();
    }
}
