/*
 * Collects the names of bean classes found while files are walked: perform loads each class file
 * it is given through BeanAgent and keeps the class name only when that class declares a public
 * ResultSet-returning method. getAllBeans returns the live set, which grows with every qualifying
 * perform call.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.dranetor.reports.queryengine.driverImpl.javabean.common.FileAction;
import com.dranetor.reports.queryengine.driverImpl.javabean.common.FileDescription;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileActionImp extends FileAction
{

    /**
     * A set, so a class reached twice is recorded once.
     */
    private Set<String> BeanList_ = new HashSet<String>();

    public Set<String> getAllBeans()
    {
        return BeanList_;
    }

    protected void perform(File currentVictim, java.lang.String URL, java.lang.String URI) throws Exception
    {
        FileDescription desceptor = new FileDescription(currentVictim);
        if (desceptor.isFile() && desceptor.isClassFile())
        {
            String classname = FileDescription.getLegalClassName(URI);
            BeanAgent classDes = new BeanAgent(classname);
            // A class that fails to load gives isClass() false and is skipped without error.
            if (classDes.isClass() && classDes.hasReturnResultSetMethod())
            {
                BeanList_.add(classDes.getFullName());
            }
            return;
        }
    }

}
