/*
 * Groups the data for one chart: dirty and presence flags, index fields, four axis scales, three
 * lexers and two lazily filled object lists. The constructor creates every member object, so none
 * of those references is null afterward. Each list's element class is loaded by name once and
 * cached in a static field for later instances.
 */
package com.dranetor.threedg.converter;

class ChartData
{

    ChartData()
    {
        xAxisData = new AxisScale();
        yAxisData = new AxisScale();
        zAxisData = new AxisScale();
        valueData = new AxisScale();
        xAxis = new Lexer();
        yAxis = new Lexer();
        zAxis = new Lexer();
        // The ternary loads the class only when the static cache is still null, then stores it.
        // Later ChartData instances reuse the cached Class instead of calling Class.forName again.
        serDepData = new ClassObjectList(serDepDataClass == null ? serDepDataClass = classForName("com.dranetor.threedg.converter.SerDepDataClass") : serDepDataClass);
        newSerDepData = new ClassObjectList(newSerDepDataClass == null ? newSerDepDataClass = classForName("com.dranetor.threedg.converter.NewSerDepDataClass") : newSerDepDataClass);
    }

    boolean dirty;
    boolean hasData;
    boolean hasLabels;
    boolean hasLegend;
    int horizontalIndex;
    int verticalIndex;
    AxisScale xAxisData;
    AxisScale yAxisData;
    AxisScale zAxisData;
    AxisScale valueData;
    Lexer xAxis;
    Lexer yAxis;
    Lexer zAxis;
    ClassObjectList serDepData;
    ClassObjectList newSerDepData;
    int seriesIndex;
    static Class serDepDataClass;
    static Class newSerDepDataClass;

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
     * constructor needs no throws clause. A wrong class name fails at construction time.
     */
    static Class classForName(String s)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return loadedClass;
    }
}
