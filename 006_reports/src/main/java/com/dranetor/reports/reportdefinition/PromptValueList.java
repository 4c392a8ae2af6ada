/*
 * Collects prompt values: addPromptValue wraps a value and its text with PromptValueData.create,
 * and the overridden add checks that each object passed to it is a PromptValueData.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.PromptValueData;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;

public class PromptValueList extends ArrayList
{
    public boolean addPromptValue( CrystalValue promptValue, String promptText ) 
    {
        return super.add( PromptValueData.create( promptValue, promptText ));
    }

    public boolean add( Object obj )
    {
        // A null argument fails this instanceof test, so adding null also throws.
        if ( !( obj instanceof PromptValueData ))
        {
            throw new IllegalArgumentException(
                "Requires an object of type PromptValueData" );
        }
        return super.add( obj );
    }
}
