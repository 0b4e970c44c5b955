/*
 * Checks the field value classes: the SQL literals they build for parameter text, parsing numbers
 * out of strings, conversions that must throw, shifting times into a calendar's zone, overflow
 * when narrowing, and a round trip of typed values and nulls through a file row buffer. The
 * buffer's layout comes from an NQRecordMetaData whose descriptors are filled in before its
 * offsets are generated.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import oracle.bi.utilityclient.NQRecordMetaData;

public class FieldTest {

  @Test
  public void sqlLiteralsForTheParameterText() {
    // A quote inside the value is doubled, and each date kind gets its own typed literal prefix.
    assertEquals("'O''Brien'", new StringField("O'Brien").getSQLValueString());
    assertEquals("DATE'2024-02-29'", new DateField(Date.valueOf("2024-02-29")).getSQLValueString());
    assertEquals("TIME'17:05:59'", new TimeField(Time.valueOf("17:05:59")).getSQLValueString());
    assertEquals("TIMESTAMP'2024-03-01 10:15:30.123'",
        new TimestampField(Timestamp.valueOf("2024-03-01 10:15:30.123")).getSQLValueString());
    assertEquals("42", new IntegerField(42).getSQLValueString());
  }

  @Test
  public void stringFieldParsesNumbersAndRefusesText() throws SQLException {
    // The spaces are trimmed before parsing; getInt drops the fraction, so 12.5 gives 12, and any
    // nonzero number reads as true.
    StringField number = new StringField(" 12.5 ");
    assertEquals(12, number.getInt());
    assertEquals(12.5, number.getDouble(), 0.0);
    assertTrue(number.getBoolean());
    // "false" is answered without parsing, while "0" parses to zero and so also reads as false.
    assertFalse(new StringField("false").getBoolean());
    assertFalse(new StringField("0").getBoolean());
    try {
      new StringField("abc").getInt();
      fail("text is not a number");
    } catch (TypeConversionError e) {
      // The error message names the source class and the target type.
      assertTrue(e.getMessage().contains("StringField to int"));
    }
  }

  @Test
  public void conversionsAFieldCannotMakeThrow() throws SQLException {
    // None of these three field kinds converts to bytes.
    Field[] fields = { new IntegerField(1), new DateField(Date.valueOf("2020-01-01")),
        new StringField("x") };
    for (Field field : fields) {
      try {
        field.getBytes();
        fail(field.getClass() + " gave bytes");
      } catch (TypeConversionError expected) {
      }
    }
    try {
      new DoubleField(1.0).setLong(5L);
      fail("a double field takes no long");
    } catch (TypeConversionError expected) {
    }
    try {
      new IntegerField(1).getTimestamp();
      fail("an integer is no timestamp");
    } catch (TypeConversionError expected) {
    }
  }

  @Test
  public void objectsAndStringsOfDateFields() throws SQLException {
    assertEquals(Date.valueOf("2020-01-15"), new DateField(Date.valueOf("2020-01-15")).getObject());
    assertEquals("09:00:00", new TimeField(Time.valueOf("09:00:00")).getString());
    assertEquals(Timestamp.class, new TimestampField(new Timestamp(0)).getObject().getClass());
  }

  @Test
  public void calendarFormsShiftIntoTheCalendarsZone() {
    long now = System.currentTimeMillis();
    TimeZone zone = TimeZone.getTimeZone("GMT+05:00");
    long shifted = Field.convertToTimeZone(now, zone);
    // The shift equals the target zone's offset minus the default zone's at that instant; with a
    // UTC default that is 5 h, or 18000000 ms. Shifting into the default zone changes nothing.
    assertEquals(zone.getOffset(now) - TimeZone.getDefault().getOffset(now), shifted - now);
    assertEquals(now, Field.convertToTimeZone(now, TimeZone.getDefault()));
    Timestamp given = Timestamp.valueOf("2024-03-01 10:15:30.123456789");
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    // With a calendar in the default zone, the value comes back equal to the one given,
    // nanoseconds included.
    assertEquals(given, new TimestampField(given, calendar).getTimestamp());
  }

  @Test
  public void narrowingBelowTheRangeOverflows() {
    try {
      // -200 is below the byte minimum of -128, so getByte throws Numeric Overflow instead of
      // wrapping around.
      new ShortField((short) -200).getByte();
      fail("-200 is no byte");
    } catch (SQLException e) {
      assertEquals("Numeric Overflow", e.getMessage());
    }
  }

  @Test
  public void fileRowBufferStoresEveryFieldKindAndNulls() throws SQLException {
    // Four nullable columns C0 to C3, each 10 long; the offsets are generated after all four
    // descriptors are set and before the buffer and the record use the layout.
    NQRecordMetaData meta = new NQRecordMetaData(4);
    int[] types = { NQRecordMetaData.kNQVarCharData, NQRecordMetaData.kNQDateData,
        NQRecordMetaData.kNQTimeData, NQRecordMetaData.kNQInt4Data };
    for (int i = 0; i < types.length; i++) {
      NQRecordMetaData.FieldDescriptor desc = new NQRecordMetaData.FieldDescriptor();
      desc.fieldId_ = (short) i;
      desc.dataType_ = types[i];
      desc.objectLength_ = 10;
      desc.isNullable_ = true;
      desc.fieldName_ = "C" + i;
      meta.setDesc(i, desc);
    }
    meta.generateAlignedFieldOffset();
    FileRowBuffer buffer = new FileRowBuffer(meta);
    Record row = new Record(meta);
    row.putField(0, new StringField("Ada"));
    row.putField(1, new DateField(Date.valueOf("2020-01-15")));
    row.putField(2, new TimeField(Time.valueOf("09:00:00")));
    row.putField(3, new IntegerField(7));
    // The same Record is added twice with column 0 nulled in between, and row 1 still reads Ada,
    // so addRow must store a copy of the row's values.
    buffer.addRow(row);
    row.setNull(0, true);
    buffer.addRow(row);
    // Rows are counted from 1, so row 1 is the first one added.
    buffer.gotoRow(1);
    assertEquals("Ada", buffer.getCurrentRow().getString(0));
    assertEquals(Date.valueOf("2020-01-15"), buffer.getCurrentRow().getDate(1));
    assertEquals(Time.valueOf("09:00:00"), buffer.getCurrentRow().getTime(2));
    assertEquals(7, buffer.getCurrentRow().getInteger(3));
    buffer.gotoRow(2);
    assertTrue(buffer.getCurrentRow().isNull(0));
    // A null column returns null from getObject.
    assertNull(buffer.getCurrentRow().getObject(0));
    buffer.close();
  }
}
