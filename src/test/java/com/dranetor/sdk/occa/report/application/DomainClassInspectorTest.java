/*
 * Tests DomainClassInspector on plain classes with public fields: describing them as columns,
 * binding a list of instances as rows, and reading values back. The inspector is built first;
 * currency options, where used, are applied before describe. describe gives column indexes, and
 * bind gives a cursor over the list.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.application.POJODataSourceOptions;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class DomainClassInspectorTest
{
  public static class Item
  {
    public String name;
    public double price;

    public Item(String name, double price)
    {
      this.name = name;
      this.price = price;
    }
  }

  /**
   * A Note made with the default constructor leaves all three fields null, which is what the
   * stream test reads.
   */
  public static class Note
  {
    public String text;
    public java.sql.Clob memo;
    public java.sql.Blob picture;
  }

  @Test
  void nullStringClobAndBlobValuesReadAsNullStreams() throws Exception
  {
    DomainClassInspector inspector = new DomainClassInspector(Note.class, Locale.ENGLISH);
    DomainDescriptor descriptor = inspector.describe();
    int text = descriptor.findColumnIndex("text");
    int memo = descriptor.findColumnIndex("memo");
    int picture = descriptor.findColumnIndex("picture");

    DomainBinding binding = inspector.bind(Arrays.asList(new Note()));
    // next moves the binding onto the single Note before any column is read.
    assertTrue(binding.next());
    assertNull(binding.getCharacterStream(text));
    // A null String column reads as null from both the stream and the byte getters, not as empty
    // data.
    assertNull(binding.getBytes(text));
    assertNull(binding.getAsciiStream(text));
    assertNull(binding.getCharacterStream(memo));
    assertNull(binding.getAsciiStream(memo));
    assertNull(binding.getBinaryStream(picture));
    assertNull(binding.getBytes(picture));
  }

  @Test
  void describesAndBindsPublicFields() throws Exception
  {
    DomainClassInspector inspector = new DomainClassInspector(Item.class, Locale.ENGLISH);
    POJODataSourceOptions options = new POJODataSourceOptions();
    options.setCurrencyMembers(new String[] {"price"});
    // The options are applied before describe, so the descriptor already flags price as currency.
    inspector.applyNameFilter(options);

    DomainDescriptor descriptor = inspector.describe();
    assertEquals(2, descriptor.getColumnCount());
    // The upper-case "PRICE" finds the field named price, so the test expects column lookup to
    // ignore case.
    int price = descriptor.findColumnIndex("PRICE");
    int name = descriptor.findColumnIndex("name");
    assertTrue(descriptor.isCurrency(price));
    assertFalse(descriptor.isCurrency(name));
    assertTrue(descriptor.isSigned(price));

    DomainBinding binding = inspector.bind(Arrays.asList(new Item("a", 1.5), new Item("b", 2.0)));
    assertEquals(2, binding.rowCount());
    // Rows are numbered from 1: row 2 is Item "b" and row 1 holds the price 1.5.
    assertEquals("b", binding.getValue(2, name));
    assertEquals(1.5, binding.getValue(1, price));
    // Row 3 lies past the two bound items, and reading it throws SQLException rather than
    // returning null.
    assertThrows(SQLException.class, () -> binding.getValue(3, price));
    assertThrows(SQLException.class, () -> descriptor.findColumnIndex("missing"));
  }
}
