/*
 * Stand-in for the query server that the driver talks to; it is not that server. It speaks the
 * frames and operations of the wire protocol (shared/PROTOCOL.md) on one port and does the work by
 * handing the SQL to an embedded H2 database, seeded from seed.sql beside this file.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import oracle.bi.jdbcclient.DataBlobUtil;
import oracle.bi.rpc.BlobUtil;
import oracle.bi.rpc.Message;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.NQSAPITypes;
import oracle.bi.utilityclient.NQSID;

public class QueryServer extends FrameServer {

  /** The session option that holds the session's catalog. */
  static final int CATALOG_OPTION = 5;
  /** The request option that holds the query timeout in seconds. */
  static final int TIMEOUT_OPTION = 8;
  /** Length given to each described procedure parameter. */
  static final int PARAMETER_LENGTH = 256;
  /** Longest string length described for a column. */
  static final int MAX_DESCRIBED_LENGTH = 4096;
  /** Number of input parameters of each metadata procedure, by procedure id. */
  static final Map<Integer, Integer> PROCEDURE_PARAMETERS = Map.ofEntries(Map.entry(0, 0),
      Map.entry(1, 2), Map.entry(2, 4), Map.entry(3, 4), Map.entry(4, 0), Map.entry(5, 3),
      Map.entry(6, 5), Map.entry(7, 6), Map.entry(8, 6), Map.entry(42, 3), Map.entry(43, 4));

  private static final AtomicInteger SERVER_IDS = new AtomicInteger(new Random().nextInt(100000) * 100);
  private static final AtomicInteger DATABASES = new AtomicInteger();

  private final Map<String, String> accounts;
  private final int serverId = SERVER_IDS.incrementAndGet();
  private final String databaseUrl;
  private final Connection database;
  private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
  private final Map<Integer, Request> requests = new ConcurrentHashMap<>();
  private final Map<Integer, String> messages = new ConcurrentHashMap<>();
  /** Session and request ids, unique across the stand-ins of one process. */
  private static final AtomicInteger ids = new AtomicInteger(new Random().nextInt(1000000) * 1000);
  private volatile boolean adminMode;
  private volatile int onlineBackupMode;

  /** One client session: its own H2 connection, whose current schema is the catalog. */
  private static class Session {
    final Connection db;

    Session(Connection db) {
      this.db = db;
    }
  }

  /** One request: a prepared query or metadata procedure, and its rows once executed. */
  private static class Request {
    final Session session;
    final Map<Integer, Integer> options = new HashMap<>();
    PreparedStatement query;
    int procedureId = -1;
    NQRecordMetaData output = new NQRecordMetaData(0);
    NQRecordMetaData input = new NQRecordMetaData(0);
    ResultSet rows;
    byte[] pendingRow;

    Request(Session session) {
      this.session = session;
    }

    void closeCursor() throws SQLException {
      pendingRow = null;
      if (rows != null) {
        Statement statement = rows.getStatement();
        rows.close();
        if (statement != null && statement != query) {
          statement.close();
        }
        rows = null;
      }
    }

    void close() throws SQLException {
      closeCursor();
      if (query != null) {
        query.close();
        query = null;
      }
    }
  }

  public QueryServer(int port, Map<String, String> accounts, ServerSocketFactory factory)
      throws IOException, SQLException {
    super(port, factory);
    this.accounts = accounts;
    databaseUrl = "jdbc:h2:mem:standin" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
    database = DriverManager.getConnection(databaseUrl);
    try (Statement seed = database.createStatement()) {
      seed.execute("RUNSCRIPT FROM 'classpath:/standin/seed.sql'");
    }
  }

  public QueryServer start() {
    startAccepting();
    return this;
  }

  boolean stopsAfter(int type) {
    return type == 10021; // Shutdown
  }

  /** Closes the listener, every open socket and the database. */
  public void stop() {
    super.stop();
    for (Session session : sessions.values()) {
      closeQuietly(session.db);
    }
    closeQuietly(database);
  }

  private static void closeQuietly(Connection connection) {
    try {
      connection.close();
    } catch (SQLException e) {
      // the database is going away anyway
    }
  }

  private NQSID readId(InputStream in) throws IOException {
    NQSID id = new NQSID();
    DataBlobUtil.readObject(in, id);
    return id;
  }

  private void writeId(ByteArrayOutputStream out, NQSID id, int commonId) throws IOException {
    BlobUtil.toByteVector(out, id.machineID_);
    BlobUtil.toByteVector(out, serverId);
    BlobUtil.toByteVector(out, commonId);
  }

  /** Records the failure text that GetMessages returns for the id, and gives status 1. */
  private int fail(NQSID id, String text) {
    messages.put(id.commonID_, text);
    return 1;
  }

  private Session session(NQSID id) throws SQLException {
    Session session = sessions.get(id.commonID_);
    if (session == null) {
      throw new SQLException("Unknown session " + id.commonID_);
    }
    return session;
  }

  private Request request(NQSID id) throws SQLException {
    Request request = requests.get(id.commonID_);
    if (request == null) {
      throw new SQLException("Unknown request " + id.commonID_);
    }
    return request;
  }

  /** Answers one frame; the returned bytes are the response payload. */
  byte[] handle(int type, InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (type == Message.kIntroHandshake || type == Message.kHeartbeat) {
      return out.toByteArray();
    }
    NQSID id = readId(in);
    int status = 0;
    try {
      switch (type) {
        case 10000: // OpenServer
          BlobUtil.toByteVector(out, 0);
          writeId(out, id, id.commonID_);
          return out.toByteArray();
        case 10022: // NegotiateVersion
        case 10023: // NegotiateAppVersion
          BlobUtil.toByteVector(out, 0);
          writeId(out, id, id.commonID_);
          BlobUtil.toByteVector(out, "");
          int count = type == 10022 ? 3 : 5;
          for (int i = 0; i < count; i++) {
            int value = BlobUtil.readInt(in);
            BlobUtil.toByteVector(out, type == 10023 && i == 0 ? NQSAPITypes.KNQS_JDBCCLIENT : value);
          }
          return out.toByteArray();
        case 10024:
          return openSession(id, in);
        case 10006:
          return openRequest(id);
        case 10004: // GetSessionOption
          int option = BlobUtil.readInt(in);
          if (option != CATALOG_OPTION) {
            throw new SQLException("Unknown session option " + option);
          }
          String catalog = session(id).db.getSchema();
          BlobUtil.toByteVector(out, 0);
          BlobUtil.toByteVector(out, catalog);
          return out.toByteArray();
        case 10005: // SetSessionOption
          option = BlobUtil.readInt(in);
          if (option != CATALOG_OPTION) {
            throw new SQLException("Unknown session option " + option);
          }
          session(id).db.setSchema(BlobUtil.readString(in).toUpperCase(Locale.ROOT));
          break;
        case 10003: // CloseSession
        case 10019: // KillSession
          closeSession(id.commonID_);
          break;
        case 10001: // CloseServer
          break;
        case 10007: // CloseRequest
          Request closed = requests.remove(id.commonID_);
          if (closed != null) {
            closed.close();
          }
          break;
        case 10008: // GetRequestOption
          Integer value = request(id).options.get(BlobUtil.readInt(in));
          BlobUtil.toByteVector(out, 0);
          BlobUtil.toByteVector(out, value == null ? 0 : value);
          return out.toByteArray();
        case 10009: // SetRequestOption
          request(id).options.put(BlobUtil.readInt(in), BlobUtil.readInt(in));
          break;
        case 10010:
          return prepareQuery(id, BlobUtil.readString(in));
        case 10011:
          return prepareProcedure(id, BlobUtil.readInt(in));
        case 10012: // DescribeOutputFields
        case 10013: // DescribeInputParameters
          Request described = request(id);
          BlobUtil.toByteVector(out, 0);
          DataBlobUtil.toByteVector(out, type == 10012 ? described.output : described.input);
          return out.toByteArray();
        case 10014: // Execute
          int recordSize = BlobUtil.readInt(in);
          execute(request(id), recordSize > 0 ? in.readAllBytes() : null);
          break;
        case 10015: // CloseRequestCursor
          Request cursor = requests.get(id.commonID_);
          if (cursor != null) {
            cursor.closeCursor();
          }
          break;
        case 10016: // Fetch
          return fetch(request(id), BlobUtil.readInt(in));
        case 10017: // GetMessages
          String text = messages.remove(id.commonID_);
          BlobUtil.toByteVector(out, 0);
          BlobUtil.toByteVector(out, text == null ? "" : text);
          return out.toByteArray();
        case 10020: // SetServerAdminMode
          adminMode = BlobUtil.readBoolean(in);
          break;
        case 10028: // SetOnlineBackupMode
          onlineBackupMode = BlobUtil.readInt(in);
          break;
        case 10021: // Shutdown
          break;
        default:
          throw new SQLException("Unknown operation " + type);
      }
    } catch (SQLException e) {
      status = fail(id, e.getMessage());
    }
    BlobUtil.toByteVector(out, status);
    return out.toByteArray();
  }

  /** OpenSessionMap: checks UID and PWD, then opens the session in its catalog. */
  private byte[] openSession(NQSID id, InputStream in) throws IOException {
    BlobUtil.readInt(in); // application type
    for (int i = 0; i < 5; i++) {
      BlobUtil.readInt(in); // application version
    }
    Map<String, String> values = new HashMap<>();
    int count = BlobUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      values.put(BlobUtil.readString(in), BlobUtil.readString(in));
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String password = values.getOrDefault("PWD", "");
    if (password.startsWith("NQS_ENCRYPT:")) {
      password = new String(Base64.getDecoder().decode(password.substring("NQS_ENCRYPT:".length())),
          StandardCharsets.UTF_8);
    }
    String user = values.get("UID");
    String error = "";
    int sessionId = ids.incrementAndGet();
    if (user == null || !password.equals(accounts.get(user))) {
      error = "[43001] Authentication failed: invalid user name or password for " + user + ".";
    } else {
      try {
        Connection db = DriverManager.getConnection(databaseUrl);
        String catalog = values.get("CATALOG");
        try {
          if (catalog != null && !catalog.isEmpty()) {
            db.setSchema(catalog.toUpperCase(Locale.ROOT));
          }
        } catch (SQLException e) {
          db.close();
          throw e;
        }
        sessions.put(sessionId, new Session(db));
      } catch (SQLException e) {
        error = e.getMessage();
      }
    }
    BlobUtil.toByteVector(out, error.isEmpty() ? 0 : 1);
    writeId(out, id, sessionId);
    BlobUtil.toByteVector(out, error);
    return out.toByteArray();
  }

  private void closeSession(int sessionId) throws SQLException {
    Session session = sessions.remove(sessionId);
    if (session != null) {
      for (Map.Entry<Integer, Request> entry : requests.entrySet()) {
        if (entry.getValue().session == session) {
          requests.remove(entry.getKey());
        }
      }
      session.db.close();
    }
  }

  private byte[] openRequest(NQSID sessionId) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Session session = sessions.get(sessionId.commonID_);
    int requestId = ids.incrementAndGet();
    if (session != null) {
      requests.put(requestId, new Request(session));
    }
    BlobUtil.toByteVector(out, session == null ? 1 : 0);
    writeId(out, sessionId, requestId);
    BlobUtil.toByteVector(out, session == null ? "Unknown session " + sessionId.commonID_ : "");
    return out.toByteArray();
  }

  /** PrepareQuery: the output fields and the parameters come from H2's prepared statement. */
  private byte[] prepareQuery(NQSID id, String sql) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int status = 0;
    try {
      Request request = request(id);
      request.close();
      request.procedureId = -1;
      request.query = request.session.db.prepareStatement(sql);
      ResultSetMetaData columns = request.query.getMetaData();
      request.output = describe(columns);
      ParameterMetaData parameters = request.query.getParameterMetaData();
      NQRecordMetaData input = new NQRecordMetaData(parameters.getParameterCount());
      for (int i = 0; i < input.countField_; i++) {
        int nqType = nqType(parameters.getParameterType(i + 1));
        describeField(input, i, "P" + (i + 1), nqType == NQRecordMetaData.kNQInt1Data
            ? NQRecordMetaData.kNQInt2Data : nqType, PARAMETER_LENGTH, 0, 0, true);
      }
      request.input = input;
    } catch (SQLException e) {
      status = fail(id, e.getMessage());
    }
    Request request = requests.get(id.commonID_);
    BlobUtil.toByteVector(out, status);
    BlobUtil.toByteVector(out, status == 0 ? request.output.countField_ : 0);
    BlobUtil.toByteVector(out, status == 0 ? request.input.countField_ : 0);
    return out.toByteArray();
  }

  /** PrepareProcedure: nullable varchar parameters; the output fields of the H2 metadata call. */
  private byte[] prepareProcedure(NQSID id, int procedureId) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      Request request = request(id);
      Integer parameterCount = PROCEDURE_PARAMETERS.get(procedureId);
      if (parameterCount == null) {
        throw new SQLException("Unknown procedure " + procedureId);
      }
      request.close();
      request.procedureId = procedureId;
      try (ResultSet sample = runProcedure(request.session.db, procedureId, new String[parameterCount])) {
        request.output = describe(sample.getMetaData());
      }
      NQRecordMetaData input = new NQRecordMetaData(parameterCount);
      for (int i = 0; i < parameterCount; i++) {
        describeField(input, i, "P" + (i + 1), NQRecordMetaData.kNQVarCharData, PARAMETER_LENGTH, 0, 0, true);
      }
      request.input = input;
      BlobUtil.toByteVector(out, 0);
      BlobUtil.toByteVector(out, request.output.countField_);
      BlobUtil.toByteVector(out, parameterCount);
    } catch (SQLException e) {
      BlobUtil.toByteVector(out, fail(id, e.getMessage()));
    }
    return out.toByteArray();
  }

  /** The H2 metadata call behind each procedure id, with the arguments in the driver's order. */
  static ResultSet runProcedure(Connection db, int procedureId, String[] a) throws SQLException {
    DatabaseMetaData metaData = db.getMetaData();
    switch (procedureId) {
      case 0:
        return metaData.getCatalogs();
      case 1:
        return metaData.getSchemas(a[0], a[1]);
      case 2:
        return metaData.getTables(a[0], a[1], a[2], a[3] == null ? null : a[3].split(","));
      case 3:
        return metaData.getColumns(a[0], a[1], a[2], a[3]);
      case 4:
        return metaData.getTypeInfo();
      case 5:
        return metaData.getPrimaryKeys(a[0], a[1], table(a[2]));
      case 6:
        return metaData.getIndexInfo(a[0], a[1], table(a[2]), Boolean.parseBoolean(a[3]),
            Boolean.parseBoolean(a[4]));
      case 7: // parent table first, then foreign table; either side may be left out
        if (a[2] == null) {
          return metaData.getImportedKeys(a[3], a[4], table(a[5]));
        }
        if (a[5] == null) {
          return metaData.getExportedKeys(a[0], a[1], a[2]);
        }
        return metaData.getCrossReference(a[0], a[1], a[2], a[3], a[4], a[5]);
      case 8: // 1 = best row identifier, 2 = version columns
        if ("2".equals(a[0])) {
          return metaData.getVersionColumns(a[1], a[2], table(a[3]));
        }
        return metaData.getBestRowIdentifier(a[1], a[2], table(a[3]),
            a[4] == null ? DatabaseMetaData.bestRowSession : Integer.parseInt(a[4]),
            Boolean.parseBoolean(a[5]));
      case 42:
        return metaData.getProcedures(a[0], a[1], a[2]);
      default:
        return metaData.getProcedureColumns(a[0], a[1], a[2], a[3]);
    }
  }

  private static String table(String name) {
    return name == null ? "" : name;
  }

  /** Execute: binds the param record when one is sent, then runs the query or procedure. */
  private void execute(Request request, byte[] record) throws IOException, SQLException {
    request.closeCursor();
    Object[] parameters = record == null ? new Object[request.input.countField_]
        : readParamRecord(request.input, record);
    if (request.procedureId >= 0) {
      String[] arguments = new String[parameters.length];
      for (int i = 0; i < parameters.length; i++) {
        arguments[i] = parameters[i] == null ? null : parameters[i].toString();
      }
      request.rows = runProcedure(request.session.db, request.procedureId, arguments);
      return;
    }
    if (request.query == null) {
      throw new SQLException("Request is not prepared");
    }
    if (record != null) {
      for (int i = 0; i < parameters.length; i++) {
        request.query.setObject(i + 1, parameters[i]);
      }
    }
    Integer timeout = request.options.get(TIMEOUT_OPTION);
    request.query.setQueryTimeout(timeout == null ? 0 : timeout);
    if (request.query.execute()) {
      request.rows = request.query.getResultSet();
    }
  }

  /** Reads the param record the way the driver's buildParamRecord writes it. */
  static Object[] readParamRecord(NQRecordMetaData metaData, byte[] record) throws SQLException {
    metaData.generateAlignedFieldOffset(); // the offsets the driver computed from the metadata
    ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
    Object[] values = new Object[metaData.countField_];
    for (int i = 0; i < values.length; i++) {
      NQRecordMetaData.FieldDescriptor desc = metaData.getDesc(i);
      buffer.position(Math.max(buffer.position(), desc.byteOffset_));
      switch (desc.dataType_) {
        case NQRecordMetaData.kNQCharData:
        case NQRecordMetaData.kNQVarCharData:
          byte[] text = new byte[buffer.getInt()];
          buffer.get(text);
          String value = new String(text, StandardCharsets.UTF_8);
          values[i] = value;
          if (value.length() < NQRecordMetaData.getByteLength(desc.dataType_, desc.objectLength_)) {
            buffer.position(buffer.position() + Math.max(0, desc.objectLength_ - value.length()));
          }
          break;
        case NQRecordMetaData.kNQBitData:
        case NQRecordMetaData.kNQBoolean:
          values[i] = buffer.getShort() != 0;
          break;
        case NQRecordMetaData.kNQInt2Data:
        case NQRecordMetaData.kNQUInt2Data:
          values[i] = buffer.getShort();
          break;
        case NQRecordMetaData.kNQInt4Data:
        case NQRecordMetaData.kNQUInt4Data:
          values[i] = buffer.getInt();
          break;
        case NQRecordMetaData.kNQFloatData:
          values[i] = buffer.getFloat();
          break;
        case NQRecordMetaData.kNQDoubleData:
          values[i] = buffer.getDouble();
          break;
        case NQRecordMetaData.kNQDateData:
          values[i] = LocalDate.of(buffer.getShort(), buffer.getShort(), buffer.getShort());
          break;
        case NQRecordMetaData.kNQTimeData:
          LocalTime time = LocalTime.of(buffer.getShort(), buffer.getShort(), buffer.getShort());
          buffer.getShort();
          values[i] = time.withNano(buffer.getInt() * 1000000);
          break;
        default:
          values[i] = LocalDateTime.of(buffer.getShort(), buffer.getShort(), buffer.getShort(),
              buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getInt());
      }
    }
    for (int i = 0; i < values.length; i++) {
      NQRecordMetaData.FieldDescriptor desc = metaData.getDesc(i);
      if (desc.isNullable_) {
        buffer.position(Math.max(buffer.position(), desc.nullOffset_));
        if (buffer.getShort() == 1) {
          values[i] = null;
        }
      }
    }
    return values;
  }

  /** Fetch: as many whole rows as fit the buffer, then status 2 once none are left. */
  private byte[] fetch(Request request, int bufferSize) throws IOException, SQLException {
    ByteArrayOutputStream rows = new ByteArrayOutputStream();
    while (request.rows != null) {
      if (request.pendingRow == null) {
        if (!request.rows.next()) {
          request.closeCursor();
          break;
        }
        request.pendingRow = encodeRow(request.output, request.rows);
      }
      if (rows.size() > 0 && rows.size() + request.pendingRow.length > bufferSize - 8) {
        break;
      }
      rows.write(request.pendingRow);
      request.pendingRow = null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (rows.size() == 0) {
      BlobUtil.toByteVector(out, 2);
      return out.toByteArray();
    }
    BlobUtil.toByteVector(out, 0);
    BlobUtil.toByteVector(out, rows.size());
    rows.writeTo(out);
    return out.toByteArray();
  }

  /**
   * One row: its size and 4 unused bytes, each field at its alignment boundary (a null still
   * fills its slot), then one null flag per nullable field.
   */
  static byte[] encodeRow(NQRecordMetaData metaData, ResultSet rows) throws IOException, SQLException {
    ByteArrayOutputStream row = new ByteArrayOutputStream();
    row.write(new byte[8]);
    boolean[] nulls = new boolean[metaData.countField_];
    for (int i = 0; i < metaData.countField_; i++) {
      int type = metaData.getDesc(i).dataType_;
      int aligned = NQRecordMetaData.getAlignmentBoundary(type, row.size(), 0);
      row.write(new byte[aligned - row.size()]);
      int column = i + 1;
      switch (type) {
        case NQRecordMetaData.kNQBoolean:
          boolean flag = rows.getBoolean(column);
          nulls[i] = rows.wasNull();
          row.write(flag ? 1 : 0);
          break;
        case NQRecordMetaData.kNQInt1Data:
          row.write(rows.getByte(column));
          nulls[i] = rows.wasNull();
          break;
        case NQRecordMetaData.kNQInt2Data:
          BlobUtil.toByteVector(row, rows.getShort(column));
          nulls[i] = rows.wasNull();
          break;
        case NQRecordMetaData.kNQInt4Data:
          BlobUtil.toByteVector(row, rows.getInt(column));
          nulls[i] = rows.wasNull();
          break;
        case NQRecordMetaData.kNQFloatData:
          BlobUtil.toByteVector(row, rows.getFloat(column));
          nulls[i] = rows.wasNull();
          break;
        case NQRecordMetaData.kNQDoubleData:
          BlobUtil.toByteVector(row, rows.getDouble(column));
          nulls[i] = rows.wasNull();
          break;
        case NQRecordMetaData.kNQDateData:
          LocalDate date = rows.getObject(column, LocalDate.class);
          nulls[i] = date == null;
          writeShorts(row, nulls[i] ? new int[3]
              : new int[] { date.getYear(), date.getMonthValue(), date.getDayOfMonth() });
          break;
        case NQRecordMetaData.kNQTimeData:
          LocalTime time = rows.getObject(column, LocalTime.class);
          nulls[i] = time == null;
          writeShorts(row, nulls[i] ? new int[4]
              : new int[] { time.getHour(), time.getMinute(), time.getSecond(), 0 });
          BlobUtil.toByteVector(row, nulls[i] ? 0 : time.getNano() / 1000000);
          break;
        case NQRecordMetaData.kNQDateTimeData:
          LocalDateTime stamp = rows.getObject(column, LocalDateTime.class);
          nulls[i] = stamp == null;
          writeShorts(row, nulls[i] ? new int[6] : new int[] { stamp.getYear(), stamp.getMonthValue(),
              stamp.getDayOfMonth(), stamp.getHour(), stamp.getMinute(), stamp.getSecond() });
          BlobUtil.toByteVector(row, nulls[i] ? 0 : stamp.getNano());
          break;
        case NQRecordMetaData.kNQVarBinaryData:
          byte[] binary = rows.getBytes(column);
          nulls[i] = binary == null;
          BlobUtil.toByteVector(row, nulls[i] ? 0 : binary.length);
          BlobUtil.toByteVector(row, binary);
          break;
        default:
          String text = rows.getString(column);
          nulls[i] = text == null;
          byte[] bytes = nulls[i] ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
          BlobUtil.toByteVector(row, bytes.length);
          row.write(bytes);
          if (bytes.length > 0) {
            row.write(0);
          }
      }
    }
    for (int i = 0; i < metaData.countField_; i++) {
      if (metaData.getDesc(i).isNullable_) {
        row.write(nulls[i] ? 1 : 0);
      }
    }
    byte[] bytes = row.toByteArray();
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(0, bytes.length);
    return bytes;
  }

  private static void writeShorts(ByteArrayOutputStream out, int[] values) throws IOException {
    for (int value : values) {
      BlobUtil.toByteVector(out, (short) value);
    }
  }

  /** The NQ type that the driver's row reader has a case for; BIGINT and DECIMAL as double. */
  static int nqType(int sqlType) {
    switch (sqlType) {
      case Types.BOOLEAN:
      case Types.BIT:
        return NQRecordMetaData.kNQBoolean;
      case Types.TINYINT:
        return NQRecordMetaData.kNQInt1Data;
      case Types.SMALLINT:
        return NQRecordMetaData.kNQInt2Data;
      case Types.INTEGER:
        return NQRecordMetaData.kNQInt4Data;
      case Types.REAL:
        return NQRecordMetaData.kNQFloatData;
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.NUMERIC:
      case Types.FLOAT:
      case Types.DOUBLE:
        return NQRecordMetaData.kNQDoubleData;
      case Types.DATE:
        return NQRecordMetaData.kNQDateData;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
        return NQRecordMetaData.kNQTimeData;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return NQRecordMetaData.kNQDateTimeData;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return NQRecordMetaData.kNQVarBinaryData;
      default:
        return NQRecordMetaData.kNQVarCharData;
    }
  }

  private static NQRecordMetaData describe(ResultSetMetaData columns) throws SQLException {
    NQRecordMetaData metaData = new NQRecordMetaData(columns == null ? 0 : columns.getColumnCount());
    for (int i = 0; i < metaData.countField_; i++) {
      int column = i + 1;
      describeField(metaData, i, columns.getColumnLabel(column), nqType(columns.getColumnType(column)),
          (int) Math.min(Math.max(columns.getPrecision(column), 1), MAX_DESCRIBED_LENGTH),
          Math.min(columns.getPrecision(column), Short.MAX_VALUE), columns.getScale(column),
          columns.isNullable(column) != ResultSetMetaData.columnNoNulls);
    }
    return metaData;
  }

  private static void describeField(NQRecordMetaData metaData, int index, String name, int type,
      int length, int precision, int scale, boolean nullable) throws SQLException {
    NQRecordMetaData.FieldDescriptor desc = new NQRecordMetaData.FieldDescriptor();
    desc.fieldId_ = (short) index;
    desc.dataType_ = type;
    desc.objectLength_ = length;
    desc.isNullable_ = nullable;
    desc.decimalPrecision_ = (short) precision;
    desc.scale_ = (short) scale;
    desc.fieldName_ = name;
    desc.aliasName_ = name;
    metaData.setDesc(index, desc);
  }

  /** NQSSetSessionValue(name, value) in the stand-in's SQL: sets the session variable @name. */
  public static String setSessionValue(Connection connection, String name, String value) throws SQLException {
    if (!name.matches("[A-Za-z_][A-Za-z_0-9]*")) {
      throw new SQLException("Invalid session variable name " + name);
    }
    try (PreparedStatement set = connection.prepareStatement("SET @" + name + " = ?")) {
      set.setString(1, value);
      set.execute();
    }
    return value;
  }

  /** Arguments: [port] [user:password ...] [--keystore file password]. */
  public static void main(String[] args) throws Exception {
    int port = 9703;
    Map<String, String> accounts = new HashMap<>();
    ServerSocketFactory factory = ServerSocketFactory.getDefault();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--keystore")) {
        factory = tls(args[i + 1], args[i + 2]);
        i += 2;
      } else if (args[i].contains(":")) {
        accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
      } else {
        port = Integer.parseInt(args[i]);
      }
    }
    QueryServer server = new QueryServer(port, accounts, factory).start();
    System.out.println("Query-server stand-in listening on port " + server.getPort()
        + " with accounts " + accounts.keySet());
    server.awaitStop();
  }
}
