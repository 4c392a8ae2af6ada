/*
 * Records objects as they are loaded from an archive. Each non-null object is kept in a list in
 * the order it was added, and, when it carries a non-zero save-session id, also in a map under
 * that id so that IGetObjectForId lookups can find it. An id of zero means the object has no id
 * and is only listed; null objects are ignored.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.archive.IGetObjectForId;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoadState extends EnumNameToValueMap implements IGetObjectForId
{

    Map objectsById = new TreeMap();
    List persists = new ArrayList();

    LoadState(Session session) {
        super(session);
    }

    void add(IQEPersist persist, int saveSessionId)
    {
        if (persist == null)
        {
            return;
        }

        if (saveSessionId != 0)
        {
            // If the object has a session id...
            CrystalAssert.assertTrue(!this.objectsById.containsKey(new Integer(saveSessionId)));
            this.objectsById.put(new Integer(saveSessionId), persist);
        }
        persists.add(persist);
    }

    boolean containsId(int saveSessionId)
    {
        return this.objectsById.containsKey(new Integer(saveSessionId));
    }

    @Override
    public Object getObject(int id)
    {
        return this.getObjectForId(id);
    }

    public Object getObjectForId(int id)
    {
        // Returns null for any id never added, including 0.
        return this.objectsById.get(new Integer(id));
    }

    List getPersists()
    {
        return this.persists;
    }
}
