package com.dranetor.jakarta.rpoifs;

import com.dranetor.jakarta.poi.poifs.property.DirectoryProperty;
import com.dranetor.jakarta.poi.poifs.property.PropertyFactory;
import com.dranetor.jakarta.poi.poifs.property.PropertyTable;
import com.dranetor.jakarta.poi.poifs.storage.BlockAllocationTableReader;

import java.io.IOException;
import java.util.List;

public class RandomAccessPropertyTable extends PropertyTable{

    public RandomAccessPropertyTable(final int startBlock, final BlockAllocationTableReader bat_table, final RandomAccessCompoundFile file) throws IOException{
    
        List blocks = file.readChain(startBlock, bat_table);
         aV = PropertyFactory.a(blocks);
        if_((DirectoryProperty)aV.get( 0 ));
    }
}
