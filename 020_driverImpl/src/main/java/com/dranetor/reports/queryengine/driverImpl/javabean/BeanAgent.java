package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.dranetor.reports.common.classjail.ClassJail;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps one bean class loaded by name and exposes lookup and invocation of its methods by name. A
 * single instance is created on first invocation and reused for all later calls.
 */
public class BeanAgent
{

    private static final Logger  logger            = Logger.getLogger(BeanAgent.class);

    private String               BeanNameStr_      = null;

    private Class               BeanNameClass_    = null;

    private Method[]             BeanMethodSet_    = null;

    private Object               BeanInstance_     = null;

    private String               CallBackFunction_ = null;

    public BeanAgent(String inClass)
    {
        BeanNameStr_ = inClass;
        // The ClassJail loader is tried first and Class.forName only if it throws. If both fail,
        // the error is logged and the class stays null, so isClass() reports false.
        try
        {
            BeanNameClass_ = ClassJail.getDefault().loadClass(BeanNameStr_);
        }
        catch (Throwable e)
        {
            try
            {
                BeanNameClass_ = Class.forName(BeanNameStr_);
            }
            catch (Throwable ee)
            {
                logger.error(ee.getLocalizedMessage(), ee);
            }
        }

    }

    public BeanAgent()
    {
        // No class is loaded here, and setBeanName only replaces the name, so the class is never
        // resolved for this instance.
        BeanNameStr_ = ("");
    }

    public void setBeanName(String beaname)
    {
        BeanNameStr_ = beaname;
    }

    public boolean isClass()
    {
        if (BeanNameClass_ != null)
        {
            return true;
        }
        return false;
    }

    public Class<?>[] getMethodParameter(String methodname)
    {
        if (BeanNameClass_ == null)
        {
            return null;
        }
        Method method = getMethod(methodname);
        if (method == null)
        {
            return null;
        }
        return method.getParameterTypes();
    }

    public Method getMethod(String methodname)
    {
        // getMethods() includes inherited public methods. The array is cached on first use and
        // shared with hasSpecificMethod.
        if (BeanMethodSet_ == null)
        {
            BeanMethodSet_ = BeanNameClass_.getMethods();
        }
        if (BeanMethodSet_ == null)
        {
            return null;
        }
        // Only the name is compared, so for overloads the first match in the array wins.
        for (int i = 0; i < BeanMethodSet_.length; i++)
        {
            if (BeanMethodSet_[i].getName().equals(methodname))
            {
                return BeanMethodSet_[i];
            }
        }
        return null;
    }

    public boolean hasReturnResultSetMethod()
    {
        if (BeanNameClass_ == null)
        {
            return false;
        }
        // Only methods declared by this class count; inherited ones do not.
        Method[] methods = BeanNameClass_.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (isReturnResultSet(methods[i]))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isReturnResultSet(Method method)
    {
        // The modifiers must equal PUBLIC exactly. A public static method has modifiers 9, not 1,
        // so it does not qualify, and neither does one that is also final or synchronized.
        if (method.getReturnType().getName().equals("java.sql.ResultSet") && method.getModifiers() == Modifier.PUBLIC)
        {
            return true;
        }
        return false;
    }

    public String getFullName()
    {
        return BeanNameStr_;
    }

    public Class<?> getBeanClass()
    {
        if (isClass())
        {
            return BeanNameClass_;
        }
        return null;
    }

    public java.lang.Object invokeMethod(java.lang.String methodname, java.lang.Object[] parameters) throws Exception
    {
        if (BeanNameClass_ == null)
        {
            return null;
        }
        // The bean is built with its no-arg constructor, once per agent.
        if (BeanInstance_ == null)
        {
            BeanInstance_ = BeanNameClass_.newInstance();
        }
        Method method = this.getMethod(methodname);
        if (method != null)
        {
            // With no arguments supplied, each declared parameter is filled with a type default.
            // For example, (int, String) is called with 0 and "".
            if (parameters == null || parameters.length <= 0)
            {
                Class[] para = method.getParameterTypes();
                if (para != null && para.length > 0)
                {
                    Object[] paraValue = new Object[para.length];
                    for (int i = 0; i < para.length; i++)
                    {
                        paraValue[i] = getDefaultValue(para[i]);
                    }
                    return method.invoke(BeanInstance_, paraValue);
                }
                else
                {
                    return method.invoke(BeanInstance_, (Object[]) null);
                }
            }
            else
            {
                return method.invoke(BeanInstance_, parameters);
            }
        }
        // Null is returned both when no method has that name and when the class is not loaded.
        return null;
    }

    public List<String> getAvailableMethods()
    {
        // Returns null when the class is not loaded and an empty list when nothing qualifies.
        // Overloaded names can appear more than once.
        List<String> methodsList = new ArrayList<String>();
        if (!isClass())
        {
            return null;
        }
        Method[] methods = BeanNameClass_.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (isReturnResultSet(methods[i]))
            {
                methodsList.add(methods[i].getName());
            }
        }
        return methodsList;
    }

    private Object getDefaultValue(Class sqlType)
    {
        if (sqlType == null)
        {
            return null;
        }
        // Type names are matched ignoring case. Types not listed here get null.
        String parTem = sqlType.getName();
        if (parTem.equalsIgnoreCase("java.lang.Byte") || parTem.equalsIgnoreCase("byte"))
        {
            return new Byte("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.Short") || parTem.equalsIgnoreCase("short"))
        {
            return new Short("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.Integer") || parTem.equalsIgnoreCase("int"))
        {
            return new Integer("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.Long") || parTem.equalsIgnoreCase("long"))
        {
            return new Long("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.Float") || parTem.equalsIgnoreCase("float"))
        {
            return new Float("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.Double") || parTem.equalsIgnoreCase("double"))
        {
            return new Double("0");
        }
        else if (parTem.equalsIgnoreCase("java.lang.String"))
        {
            return "";
        }
        else if (parTem.equalsIgnoreCase("char"))
        {
            return Character.valueOf('\u0000');
        }// char type can't be input
        else if (parTem.equalsIgnoreCase("java.lang.Boolean") || parTem.equalsIgnoreCase("boolean"))
        {
            return new Boolean(false);
        }
        else if (parTem.equalsIgnoreCase("java.sql.Date"))
        {
            // Date and time types default to the epoch, 0 ms.
            return new java.sql.Date(0);
        }
        else if (parTem.equalsIgnoreCase("java.sql.Time"))
        {
            return new java.sql.Time(0);
        }
        else if (parTem.equalsIgnoreCase("java.sql.Timestamp"))
        {
            return new java.sql.Timestamp(0);
        }
        else if (parTem.equalsIgnoreCase("java.math.BigDecimal"))
        {
            return new java.math.BigDecimal(0);
        }
        return null;
    }


    
    public boolean hasSpecificMethod(String methodName) {
        if (BeanMethodSet_ == null && BeanNameClass_ != null)
        {
            BeanMethodSet_ = BeanNameClass_.getMethods();
        }
        if (BeanMethodSet_ == null)
        {
            return false;
        }
        for (int i = 0; i < BeanMethodSet_.length; i++)
        {
            if (BeanMethodSet_[i].getName().equals(methodName))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * @return Returns the callBackFunction_.
     */
    public String getCallBackFunction_() {
        // The driver-wide value is copied on first read only, so later changes to it are not seen
        // by this agent.
        if (CallBackFunction_ == null) {
            CallBackFunction_ = JavaBeanDriver.callBackFunction;
        }
        return CallBackFunction_;
    }




    /**
     * @param callBackFunction_ The callBackFunction_ to set.
     */
    public void setCallBackFunction_(String callBackFunction_) {
        this.CallBackFunction_ = callBackFunction_;
    }

    /**
     * Calls the callback with type-default arguments and ignores any failure. Nothing happens if
     * the class was not loaded.
     */
    public void logOff() {
        try { 
            if (BeanNameClass_ == null) {
                return ;
            }
            this.invokeMethod(getCallBackFunction_(),null);
        }catch (Exception e) {
            // don't show any warning message.
        }
    }
}
