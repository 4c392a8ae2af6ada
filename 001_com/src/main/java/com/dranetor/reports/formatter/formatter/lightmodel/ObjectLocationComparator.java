package com.dranetor.reports.formatter.formatter.lightmodel;

import java.util.Comparator;

/**
 * Orders FCMObjectInfo entries by location, top to bottom and then left to right. Coordinates
 * within tolerance of each other count as equal. Null entries sort last.
 */
class ObjectLocationComparator implements Comparator
{
    /**
     * Largest coordinate difference that still counts as the same position. The no-argument
     * constructor sets 0, so only exact matches count.
     */
    private int tolerance;
    
    public ObjectLocationComparator(){
        this.tolerance = 0;
    }

    public ObjectLocationComparator(int tolerance){
        this.tolerance = tolerance;
    }

    public int compare(Object obj1, Object obj2){
        FCMObjectInfo o1 = (FCMObjectInfo)obj1;
        FCMObjectInfo o2 = (FCMObjectInfo)obj2;
        // Two nulls compare equal, and a null sorts after any non-null object.
        if(o1 == null){
            if(o2 == null)
                return 0;
            else
                return 1;
        }
        if(o2 == null)
            return -1;

        //check positional value
        if(java.lang.Math.abs(o1.getLocation().x - o2.getLocation().x) <= tolerance){
            if(java.lang.Math.abs(o1.getLocation().y - o2.getLocation().y) <= tolerance){
                //same position, so check for parent-child relation
                if(o1.isNestedObject() && !o2.isNestedObject()){
                    //a nested o1 sorts before o2
                    return -1;
                }
                else if(o2.isNestedObject() && !o1.isNestedObject()){
                    //a nested o2 sorts before o1
                    return 1;
                }
                else{
                    //graphic objects sort after the other objects
                    if (o1 instanceof GraphicObject)
                        return (o2 instanceof GraphicObject) ? 0 : 1;
                    else if (o2 instanceof GraphicObject)
                        return -1;
                    else
                        return 0; //they are equal!!
                }
            }
            else{
                // Same column but different rows, so the object with the lower y sorts first.
                if(o1.getLocation().y > o2.getLocation().y)
                    return 1;
                else if(o1.getLocation().y < o2.getLocation().y)
                    return -1;
            }
        }
        else{
            // Columns differ. If the y values are within tolerance the objects share a row and x
            // decides; otherwise y decides.
            if(o1.getLocation().x > o2.getLocation().x){
                if(java.lang.Math.abs(o1.getLocation().y - o2.getLocation().y) <= tolerance){
                    if (o1.isNestedObject() && o2.isNestedObject())
                        return 1;
                    //a nested o1 sorts before o2
                    if(o1.isNestedObject())
                        return -1;
                    
                    //same y level: graphic objects sort last, otherwise the object further right sorts later
                    if (o1 instanceof GraphicObject)
                        return 1;
                    else if (o2 instanceof GraphicObject)
                        return -1;
                    else
                        return 1;
                }
                else{
                    if(o1.getLocation().y > o2.getLocation().y)
                        return 1;
                    else if(o1.getLocation().y < o2.getLocation().y)
                        return -1;
                }
            }
            else{
                if(java.lang.Math.abs(o1.getLocation().y - o2.getLocation().y) <= tolerance){
                    //both nested, so o1 comes first
                    if (o1.isNestedObject() && o2.isNestedObject())
                        return -1;
                    //a nested o2 sorts before o1
                    if(o2.isNestedObject())
                        return 1;
                    
                    //same y level: graphic objects sort last, otherwise the object further left sorts earlier
                    if (o1 instanceof GraphicObject && !(o2 instanceof GraphicObject))
                        return 1;
                    else if (o2 instanceof GraphicObject)
                        return -1;
                    else
                        return -1;
                }
                else{
                    if(o1.getLocation().y > o2.getLocation().y)
                        return 1;
                    else if(o1.getLocation().y < o2.getLocation().y)
                        return -1;
                }
            }
        }
        // Reached only when none of the y comparisons above returned.
        return 0;
    }
    
}
