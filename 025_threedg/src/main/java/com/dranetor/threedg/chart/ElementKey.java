/*
 * Keys a chart element by a ChartProperty context paired with a PropertyId item, for use in hashed
 * lookups. The optional parent key links elements into a chain but takes no part in equality or
 * hashing. A key is either built complete by a constructor, or made empty and filled later through
 * reset.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.io.Serializable;

public class ElementKey implements Serializable
{
  /**
   * Cached when the key is set, so hashCode does not follow later changes to the context's hash or
   * the item's values.
   */
  private int contextHash, itemKind, itemKey;

  ChartProperty context;
  PropertyId item;

  // optional
  private ElementKey parent;

  public ElementKey()
  {
    // delayed init
  }

  // fills a key created with the no-argument constructor; returns this key
  public ElementKey reset( PropertyId newItem, ChartProperty newContext )
  {
    // reset leaves parent as it was.
    context = newContext;
    item = newItem;
    contextHash = newContext.hashCode();
    itemKind =  newItem.getKind();
    itemKey = newItem.getItem();
    return this;
  }

  public ElementKey( ChartProperty context, PropertyId item )
  {
    this( context,item,null );
  }

  public ElementKey( ChartProperty context, PropertyId item,
    ElementKey parent )
  {
    this.context = context;
    this.item = item;

    this.contextHash = context.hashCode();
    this.itemKind =  item.getKind();
    this.itemKey = item.getItem();

    this.parent = parent;
  }

  @Override
public boolean equals( Object obj )
  {
    if( !(obj instanceof ElementKey) )
    {
      return false;
    }
    ElementKey key = (ElementKey)obj;

    // Needs context and item to be set; a key from the no-argument constructor that was never
    // reset fails here on a null context.
    if( !context.equals(key.context) )
    {
      return false;
    }
    
    if( !item.equals( key.item ) )
    {
      return false;
    }

    return true;
  }

  @Override
public int hashCode()
  {
    // For example, context hash 7, kind 2 and item 3 give 7 + 2000 + 3000000 = 3002007; large
    // values wrap around in int arithmetic.
    return contextHash + 1000*itemKind + 1000000*itemKey;
  }

  @Override
public String toString()
  {
    return "*** "+context.toString()+item.toString();
  }

  public ChartProperty getContext()
  {
    return context;
  }

  public PropertyId getItem()
  {
    return item;
  }

  public ElementKey getParent()
  {
    return parent;
  }

}
