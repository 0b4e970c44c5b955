/*
 * Writes values with DataBlobUtil and BlobUtil into a byte buffer, reads them back from a stream
 * over the same bytes, and checks that each reader stops where its writer ended. It then checks
 * the row sizes and offsets that NQRecordMetaData and ProcedureMetaData compute. Values are read
 * from one stream in the order they were written, so a reader that took too few or too many bytes
 * would spoil the value after it.
 */
package oracle.bi.jdbcclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import oracle.bi.ccs.data.NodeId;
import oracle.bi.rpc.BlobUtil;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.ProcedureMetaData;
import org.junit.Test;

/** Each reader of the codec consumes exactly what its writer wrote, and the row layout rules. */
public class WireFormatTest {

  /** Public fields of the kinds that BlobUtil's object writer and reader handle. */
  public static class Message {
    /**
     * Left null when sent; reads back as an empty string.
     */
    public String note;
    public int[] ids = new int[0];
    public String[] names = new String[0];
    public List<NodeId> nodes = new ArrayList<NodeId>();
    /**
     * Written after the list, so reading 42 back shows the list was consumed exactly.
     */
    public int tail;
  }

  private static InputStream in(ByteArrayOutputStream out) {
    return new ByteArrayInputStream(out.toByteArray());
  }

  @Test
  public void valuesReadBackAsWritten() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The string has non-ASCII characters, so its byte length differs from its character count.
    DataBlobUtil.toByteVector(out, "Grüße", "UTF-8");
    DataBlobUtil.toByteVector(out, 7);
    InputStream input = in(out);
    assertEquals("Grüße", DataBlobUtil.readString(input, "UTF-8"));
    assertEquals(7, DataBlobUtil.readInt(input));

    out = new ByteArrayOutputStream();
    // A long takes exactly eight bytes.
    BlobUtil.toByteVector(out, 0x0102030405060708L);
    assertEquals(8, out.size());

    out = new ByteArrayOutputStream();
    java.util.Date date = new java.util.Date(1579083930123L);
    BlobUtil.toByteVector(out, date);
    assertEquals(date, BlobUtil.readDate(in(out)));

    Message sent = new Message();
    sent.ids = new int[] {4, 5};
    sent.names = new String[] {"a", null};
    sent.nodes.add(new NodeId("node1", "9703"));
    sent.tail = 42;
    out = new ByteArrayOutputStream();
    BlobUtil.toByteVector(out, sent);
    Message read = new Message();
    // readObject fills the fields of the instance passed in.
    BlobUtil.readObject(in(out), read);
    assertEquals("", read.note);
    assertArrayEquals(new int[] {4, 5}, read.ids);
    // A null element in a string array also reads back as "".
    assertArrayEquals(new String[] {"a", ""}, read.names);
    assertEquals("node1", read.nodes.get(0).hostname);
    assertEquals(42, read.tail);
  }

  @Test
  public void datesKeepTheirDayOutsideGmt() throws Exception {
    TimeZone zone = TimeZone.getDefault();
    // Tokyo is nine hours ahead of GMT, so local midnight on 2020-01-15 is 15:00 on 2020-01-14 in
    // GMT; the test checks that the day survives. The default zone is JVM-wide, so the finally
    // block restores it for the other tests.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataBlobUtil.toByteVector(out, Date.valueOf("2020-01-15"));
      DataBlobUtil.toByteVector(out, Timestamp.valueOf("2020-01-15 08:20:30.5"));
      InputStream input = in(out);
      assertEquals(Date.valueOf("2020-01-15"), DataBlobUtil.readSqlDate(input));
      assertEquals(Timestamp.valueOf("2020-01-15 08:20:30.5"), DataBlobUtil.readSqlTimestamp(input));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  /**
   * Builds a record with one field per type, named F0, F1 and so on, sets whether only the last
   * field is nullable, and returns the size computed after the offsets are generated; types and
   * lengths must be the same length and hold at least one entry.
   */
  private static int rowSize(boolean lastNullable, int[] types, int[] lengths) throws Exception {
    NQRecordMetaData record = new NQRecordMetaData(types.length);
    for (int i = 0; i < types.length; i++) {
      record.descField(i, "F" + i, lengths[i], types[i]);
    }
    record.getDesc(types.length - 1).isNullable_ = lastNullable;
    record.generateAlignedFieldOffset();
    return record.getBinaryRecordSize();
  }

  @Test
  public void recordLayout() throws Exception {
    // the row size is rounded to the largest boundary a field aligns to
    assertEquals(24, rowSize(true, new int[] {NQRecordMetaData.kNQFloatData, NQRecordMetaData.kNQDoubleData}, new int[] {4, 8}));
    assertEquals(12, rowSize(false, new int[] {NQRecordMetaData.kNQInt2Data, NQRecordMetaData.kNQDateData}, new int[] {2, 6}));
    assertEquals(16, rowSize(true, new int[] {NQRecordMetaData.kNQCharData, NQRecordMetaData.kNQInt4Data}, new int[] {1, 4}));

    ProcedureMetaData columns = new ProcedureMetaData();
    columns.descMetadata(3, false);
    // Lookup by name matches "nullable" to the field named NULLABLE.
    assertEquals("NULLABLE", columns.getDesc("nullable").fieldName_);
    assertEquals(NQRecordMetaData.kNQVarCharData, columns.getDesc(17).dataType_);
    columns.generateAlignedFieldOffset();
    int fixedSize = columns.getFixedRecordSize();
    // Generating the offsets a second time must give the same size, so the computation does not
    // build on its previous result.
    columns.generateAlignedFieldOffset();
    assertEquals(fixedSize, columns.getFixedRecordSize());
    // Eleven of the columns are variable-length.
    assertEquals(11, columns.getCountVarField());
  }
}
