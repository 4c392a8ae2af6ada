package com.dranetor.MetafileRenderer;

/**
 * Index record which adds nothing to its base class.
 * 
 * 
 */
class IndexRecord2 extends IndexRecord
{
}
