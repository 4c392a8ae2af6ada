/*
 * Builds a property table from the random access file: it reads the block chain starting at
 * startBlock, turns those blocks into properties, and passes the first property to the inherited
 * if_ method.
 */
package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.property.DirectoryProperty;
import org.apache.poi.poifs.property.PropertyFactory;
import org.apache.poi.poifs.property.PropertyTable;
import org.apache.poi.poifs.storage.BlockAllocationTableReader;

import java.io.IOException;
import java.util.List;

public class RandomAccessPropertyTable extends PropertyTable{

    public RandomAccessPropertyTable(final int startBlock, final BlockAllocationTableReader bat_table, final RandomAccessCompoundFile file) throws IOException{
    
        List blocks = file.readChain(startBlock, bat_table);
         aV = PropertyFactory.a(blocks);
        // The cast throws ClassCastException when the first property is not a directory.
        if_((DirectoryProperty)aV.get( 0 ));
    }
}
