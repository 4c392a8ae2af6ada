/*
 * Base for browser plugin descriptions, keeping identifying strings, size, id, name and an ordered
 * list of name/value parameters; subclasses turn these into markup in getHTMLObjectBlock.
 * Subclasses fill the protected setters in their constructors and add parameters through
 * addParameter, which keeps each name unique. The resources and dynamic-data URLs are set from
 * outside and read by subclasses when they build parameters or markup.
 */
package com.torvevia.visualization.rendering;

import java.util.ArrayList;

/**
 * 外部插件（如Flash、SVG）的基类，保存插件的属性和参数列表，
 * 由派生类生成嵌入页面的HTML块。参数由内部类Parameter表示。
 */
public abstract class Plugin
{
  /**
   * An inner, non-static class, so each Parameter is created through a Plugin instance, as the
   * subclasses do inside their own constructors and methods.
   */
  public class Parameter
  {
    private String name_;
    private String value_;
    public Parameter(String name, String value)
    {
      setName(name);
      setValue(value);
    }

    public String getName()
    {
      return name_;
    }
    public void setName(String name)
    {
      name_ = name;
    }

    public String getValue()
    {
      return value_;
    }
    public void setValue(String value)
    {
      value_ = value;
    }
  }

  private String classid_;
  private String codebase_;
  private int width_;
  private int height_;
  private String id_;
  private String name_;
  /**
   * Raw list of Parameter objects in insertion order; addParameter keeps at most one entry per
   * name.
   */
  private ArrayList parameters_ = new ArrayList();
  private String resourcesURL_;
  private String dynamicDataRetrievalURL_;
  private String type_;
  private String page_;

  /**
   * 实现了对外接口获得页面对象page_的接口函数
   * @return String
   */
  public String getPage() {
      return page_;
  }

  /**
   * 实现了将局部变量page_更新为外部值的接口函数
   * @param page String
   */
  protected void setPage(String page) {
      page_ = page;
  }

  /**
   * 实现了对外接口获得类型对象type_的接口函数
   * @return String
   */
  public String getType() {
      return type_;
  }

  /**
   * 实现了将局部变量type_更新为外部值的接口函数
   * @param type String
   */
  protected void setType(String type) {
      type_ = type;
  }

  protected Plugin(String name)
  {
    setName(name);
  }

  public String getClassid()
  {
    return classid_;
  }
  protected void setClassid(String classid)
  {
    classid_ = classid;
  }

  public String getCodebase()
  {
    return codebase_;
  }
  protected void setCodebase(String codebase)
  {
    codebase_ = codebase;
  }

  public int getHeight()
  {
    return height_;
  }
  public void setHeight(int height)
  {
    height_ = height;
  }

  public String getId()
  {
    return id_;
  }
  public void setId(String id)
  {
    id_ = id;
  }

  public String getName()
  {
    return name_;
  }
  protected void setName(String name)
  {
    name_ = name;
  }

  public int getWidth()
  {
    return width_;
  }
  public void setWidth(int width)
  {
    width_ = width;
  }

  /**
   * 若已有同名参数则覆盖其值，否则追加到参数列表末尾
   * @param newParam Parameter 参数名称+新值
   */
  protected void addParameter(Parameter newParam)
  {
    // Linear search by name. A match keeps its position and takes the new value, e.g. adding
    // (quality, low) after (quality, high) leaves one entry with value low.
    for(int i = 0; i < parameters_.size(); i++)
    {
      Parameter param = (Parameter)parameters_.get(i);
      // A stored parameter with a null name throws NullPointerException at this comparison.
      if( (param != null) && (param.getName().equals(newParam.getName())) )
      {
        param.setValue(newParam.getValue());
        return;
      }
    }
    parameters_.add(newParam);
  }

  /**
   * 以数组形式返回参数列表
   * @return Parameter[]
   */
  public Parameter[] getParameters()
  {
    // A new array is built on each call, so changing the array leaves the list alone, though the
    // Parameter objects inside are shared.
    return (Parameter[])parameters_.toArray(new Parameter[0]);
  }

  /**
   * 根据名称读取指定的参数值，不存在时返回null
   * @param name String
   * @return String
   */
  public String getParameterValue(String name)
  {
    for(int i = 0; i < parameters_.size(); i++)
    {
      Parameter param = (Parameter)parameters_.get(i);
      // The first matching name wins; a null argument never matches, so the method then returns
      // null.
      if( (param != null) && param.getName().equals(name))
      {
        return param.getValue();
      }
    }
    return null;
  }

  /**
   * 生成嵌入插件的HTML块
   * @return String
   */
  public abstract String getHTMLObjectBlock();

  /**
   *  动态数据获取的URL
   * @return String
   */
  protected String getDynamicDataRetrievalURL()
  {
      return dynamicDataRetrievalURL_;
  }

  /**
   * 设置动态获取数据的URL
   * @param dynamicDataURL String
   */
  public void setDynamicDataRetrievalURL(String dynamicDataURL)
  {
    // FlashPlugin overrides this setter so that it also builds its FlashVars parameter.
    dynamicDataRetrievalURL_ = dynamicDataURL;
  }

  protected String getResourcesURL()
  {
      return resourcesURL_;
  }
  public void setResourcesURL(String resourcesURL)
  {
    resourcesURL_ = resourcesURL;
  }
}
