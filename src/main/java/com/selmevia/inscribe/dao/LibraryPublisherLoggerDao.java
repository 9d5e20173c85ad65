/*
 * Records and reads rows of a publish log table whose name lives in a static field. That field is
 * set through setPublisherLogTable and must be set before any query runs, because every SQL string
 * here concatenates it. create inserts one row per entity id, and update moves each
 * not-yet-processed row to a new status; both do all ids in one transaction and commit only if
 * every id succeeds. Readers page rows by status and an optional list of collection ids:
 * getByStatus uses offset paging, but for the last page it switches to getByStatusBeforeLastId.
 * addTimeStamp backfills the typed modified timestamp from the text modified time. Every method
 * works on a caller-supplied Connection and closes only its own statements and result sets.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LibraryPublisherLoggerDao extends BaseDao {

  /**
   * Shared instance; getInstance creates it under the class lock the first time it finds it null.
   */
  private static LibraryPublisherLoggerDao thisInstance = null;
  private final Logger logger = Logger.getLogger(LibraryPublisherLoggerDao.class);
  /**
   * Every 1000 rows read, addTimeStamp commits and then pauses for SLEEP_TIME_SECONDS seconds.
   */
  private static final int BATCH_SIZE_BEFORE_SLEEP = 1000;
  private static final int SLEEP_TIME_SECONDS = 1;
  /**
   * Static, so setting it through any instance changes the table used by every instance.
   */
  private static String publisherLogTable;
  /**
   * Lets addTimeStamp return at once while a run on this instance is in progress; its finally
   * block resets it.
   */
  private boolean populateTimestampRunning = false;

  public static LibraryPublisherLoggerDao getInstance() {
    if (thisInstance == null) {
      synchronized (LibraryPublisherLoggerDao.class) {
        if (thisInstance == null) {
          thisInstance = new LibraryPublisherLoggerDao();
        }
      }
    }
    return thisInstance;
  }

  public LibraryPublisherLoggerDao() {}

  /**
   * Binds the same user, collection, time, status and action to each id and runs one insert per
   * id, with TOTALRETRY starting at 0. The first failing id is rethrown to the outer catch, so
   * isCreated stays false and the finally block rolls back the inserts already made.
   */
  public boolean create(PublishEntity publishEntity, Connection conn) {
    boolean isCreated = false;
    String insertSql =
        "INSERT INTO "
            + publisherLogTable
            + " (USERID, ENTITYID, LUNACOLLECTIONID, CREATIONTIME, STATUS, ACTION, TOTALRETRY) VALUES(?, ?, ?, ?, ?, ?, 0)";
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(insertSql);
      // Turns auto-commit off so all per-id inserts form one transaction; it is left off when the
      // method returns.
      conn.setAutoCommit(false);

      // One time string is taken for the whole call, so every row inserted here has the same
      // CREATIONTIME text.
      String currentTime = new Date().toString();
      for (int i = 0, n = publishEntity.getIds().size(); i < n; i++)
        try {
          stmt.setLong(1, publishEntity.getUserId());
          stmt.setString(2, String.valueOf(publishEntity.getIds().get(i)));
          stmt.setString(3, publishEntity.getCollection().getId().toString());
          stmt.setString(4, currentTime);
          stmt.setString(5, publishEntity.getStatus());
          stmt.setString(6, publishEntity.getAction().toString());

          stmt.execute();
        } catch (Exception e) {
          logger.error(
              "Publisher log table create entry failed for " + publishEntity.getIds().get(i), e);
          throw e;
        }
      isCreated = true;
    } catch (Exception e) {
      logger.error("Publisher log table create failed", e);
    } finally {
      try {
        // Also reached when preparing the statement fails, in which case nothing was inserted and
        // the rollback is a no-op.
        if (isCreated) conn.commit();
        else conn.rollback();
      } catch (SQLException e) {
        logger.error("Publisher log  create failed during commit", e);
      }

      closeResources(stmt);
    }
    return isCreated;
  }

  /**
   * For each id, sets the status, both modified-time columns and TOTALRETRY+1 on rows of that
   * collection and entity whose status is not PROCESSED. Rows already processed are skipped, and a
   * run that matches no rows still returns true; for example, with three ids of which one is
   * processed, only two rows change.
   */
  public boolean update(PublishEntity publishEntity, Connection conn) {
    boolean isUpdated = false;
    // The PROCESSED value is concatenated into the SQL as a quoted literal rather than bound as a
    // parameter.
    String updateSql =
        "UPDATE "
            + publisherLogTable
            + " SET STATUS=?, MODIFIEDTIME=?, MODIFIEDTIMESTAMP=?, TOTALRETRY = TOTALRETRY+1 WHERE LUNACOLLECTIONID=? AND ENTITYID=? AND STATUS!='"
            + PublishEntity.statusType.PROCESSED
            + "'";
    PreparedStatement stmt = null;

    // A single Date feeds both the text MODIFIEDTIME and the typed MODIFIEDTIMESTAMP, so the two
    // columns agree for every row this call touches.
    Date date = new Date();
    String currentTime = date.toString();
    Timestamp timestamp = new Timestamp(date.getTime());

    try {
      conn.setAutoCommit(false);
      stmt = conn.prepareStatement(updateSql);

      for (int i = 0, n = publishEntity.getIds().size(); i < n; i++)
        try {
          stmt.setString(1, publishEntity.getStatus());
          stmt.setString(2, currentTime);
          stmt.setTimestamp(3, timestamp);
          stmt.setString(4, publishEntity.getCollection().getId().toString());
          stmt.setString(5, String.valueOf(publishEntity.getIds().get(i)));

          stmt.execute();
        } catch (Exception e) {
          logger.error(
              "Publisher log update failed for " + publishEntity.getIds().get(i), e);
          throw e;
        }
      isUpdated = true;
    } catch (Exception e) {
      logger.error("Publisher log update failed  ", e);
    } finally {
      try {
        if (isUpdated) conn.commit();
        else conn.rollback();
      } catch (SQLException e) {
        logger.error("Publisher log  update  failed during commit", e);
      }

      closeResources(stmt);
    }

    return isUpdated;
  }

  /**
   * Deletes all rows of the collection, or, when status is non-null, only the rows with that
   * status. There is no commit or rollback here, so the connection's current auto-commit setting
   * decides when the delete takes effect; errors are only logged.
   */
  public void deleteByStatus(LunaCollectionId collId, String status, Connection conn) {
    String deleteSql = "DELETE FROM " + publisherLogTable + " WHERE LUNACOLLECTIONID=?";
    if (status != null) {
      deleteSql = deleteSql + " AND STATUS=?";
    }

    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(deleteSql);

      stmt.setString(1, collId.toString());
      if (status != null) {
        stmt.setString(2, status);
      }

      stmt.execute();
    } catch (Exception e) {
      logger.error("Delete failed for collId=" + collId.toString(), e);
    } finally {
      closeResources(stmt);
    }
  }

  /**
   * Counts rows with the given status; a blank status returns 0 without a query, and any error
   * also yields 0. A null cids list means no collection filter. Otherwise each entry adds one
   * placeholder, bound from index 2 after the status; for example, ["a","b"] gives "IN (?,?)"
   * bound at indexes 2 and 3.
   */
  public int getCountByStatus(List<String> cids, String status, Connection conn) {
    long startTime = System.currentTimeMillis();
    int count = 0;

    if (StringUtils.isBlank(status)) return 0;

    String selectSql = "SELECT COUNT(*) FROM " + publisherLogTable + " WHERE STATUS=? ";
    if (cids != null) {
      String condition = "AND LUNACOLLECTIONID IN (";
      int n = 0;
      for (String cid : cids) {
        if (n > 0) condition += ",";
        condition += "?";
        n++;
      }
      condition += ")";
      selectSql += condition;
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      pstmt = conn.prepareStatement(selectSql);
      pstmt.setString(1, status);
      if (cids != null) {
        int index = 2;
        for (String cid : cids) pstmt.setString(index++, cid);
      }
      logger.debug("Running: " + selectSql);
      rs = pstmt.executeQuery();
      if (rs != null && rs.next()) count = rs.getInt(1);
    } catch (Exception e) {
      logger.error("Error in getCountByStatus()");
      e.printStackTrace();

    } finally {
      closeResources(pstmt, rs);
    }
    logger.debug("getCountByStatus() time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
    return count;
  }

  /**
   * Runs two queries. The first picks up to pageSize IDs with the status, below lastId when lastId
   * > 0, newest first; the second loads full rows for those IDs, and the list is then reversed.
   * Example: IDs 1..10, pageSize 3, lastId -1 selects 10, 9, 8 and returns rows 8, 9, 10. A blank
   * status returns null, while finding no IDs returns an empty list.
   */
  public List<PublishEntity> getByStatusBeforeLastId(
      List<String> cids, String status, int pageSize, int lastId, Connection conn) {

    long startTime = System.currentTimeMillis();
    List<PublishEntity> entityList = new ArrayList<PublishEntity>();

    if (StringUtils.isBlank(status)) return null;

    String selectIdSql = "SELECT ID FROM " + publisherLogTable + " WHERE STATUS=? ";
    if (cids != null) {
      String condition = "AND LUNACOLLECTIONID IN (";
      int n = 0;
      for (String cid : cids) {
        if (n > 0) condition += ",";
        condition += "?";
        n++;
      }
      condition += ")";
      selectIdSql += condition;
    }

    if (lastId > 0) {
      // lastId is an int, so it is appended as a literal instead of being bound.
      selectIdSql += (" AND ID < " + lastId);
    }

    selectIdSql += " ORDER BY ID DESC, MODIFIEDTIMESTAMP DESC";

    // A pageSize of 0 or less adds no LIMIT, so every matching ID is selected.
    if (pageSize > 0)
      selectIdSql += " LIMIT 0," + pageSize;

    PreparedStatement pstmt = null;
    PreparedStatement idPstmt = null;
    ResultSet rs = null;
    ResultSet idRs = null;
    List<Long> idList = new ArrayList<Long>();

    try {
      //query for the ids with limit specified
      logger.debug("Running selectIdSql: " + selectIdSql);
      idPstmt = conn.prepareStatement(selectIdSql);
      idPstmt.setString(1, status);
      if (cids != null) {
        int index = 2;
        for (String cid : cids) idPstmt.setString(index++, cid);
      }
      idRs = idPstmt.executeQuery();

      while (idRs.next()) {
        idList.add(idRs.getLong("ID"));
      }

    } catch (Exception e) {
      logger.error("Error in getByStatus()", e);
    } finally {
      closeResources(idPstmt, idRs);
    }
    // Skipping the second query here means the ID list joined below is never empty.
    if (idList.size() == 0) return entityList;

    // The IDs come from the first query as longs and are joined into a literal IN list.
    String selectAllSql = "SELECT * FROM " + publisherLogTable + " WHERE ID IN ("
        + StringUtils.join(idList, ",") + ") ORDER BY ID DESC, MODIFIEDTIMESTAMP DESC";

    try {
      //query for all records with ids from previous query limited to the page size
      pstmt = conn.prepareStatement(selectAllSql);
      logger.debug("Running selectAllSql: " + pstmt.toString());
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String st = rs.getString("STATUS");
        String act = rs.getString("ACTION");
        PublishEntity.statusType sType = null;
        PublishEntity.actionType aType = null;

        // Status and action texts map to enum values by name; text matching none of the listed
        // names leaves the value null in the built entity.
        if (st.equals(PublishEntity.statusType.ACTIVE.toString())) {
          sType = PublishEntity.statusType.ACTIVE;
        } else if (st.equals(PublishEntity.statusType.PROCESSED.toString())) {
          sType = PublishEntity.statusType.PROCESSED;
        }else if (st.equals(PublishEntity.statusType.FAILED.toString())) {
          sType = PublishEntity.statusType.FAILED;
        }

        if (act.equals(PublishEntity.actionType.UPDATE.toString())) {
          aType = PublishEntity.actionType.UPDATE;
        } else if (act.equals(PublishEntity.actionType.DELETE.toString())) {
          aType = PublishEntity.actionType.DELETE;
        } else if (act.equals(PublishEntity.actionType.BATCH_UPDATE.toString())) {
          aType = PublishEntity.actionType.BATCH_UPDATE;
        } else if (act.equals(PublishEntity.actionType.PURGE.toString())) {
          aType = PublishEntity.actionType.PURGE;
        }

        // The collection is looked up through CollectionService once per row, using that row's
        // LUNACOLLECTIONID.
        entityList.add(new PublishEntity(rs.getLong("USERID"),
                                         CollectionService.getCollectionByLunaCollectionId(rs.getString("LUNACOLLECTIONID")),
                                         rs.getString("ENTITYID"),
                                         sType,
                                         aType,
                                         rs.getTimestamp("MODIFIEDTIMESTAMP"),
                                         rs.getInt("ID")));
      }
    } catch (Exception e) {
      logger.error("Error in getByStatus()", e);
    } finally {
      closeResources(pstmt, rs);
    }

    // bring the rows into ascending ID order
    Collections.reverse(entityList);

    logger.debug("getByStatusBeforeLastId() time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
    return entityList;
  }

  // Returns true if current page is last page.
  public boolean isLastPage(List<String> cids, String status, int pageNo, int pageSize, Connection conn) {
    // Pages are numbered from 0. Examples: with 25 rows and pageSize 10, pageCount is 2 with
    // remainder 5, so page 2 is last. With 20 rows, the remainder is 0, so page 1 is last. With 0
    // rows, no page counts as last.
    if (pageNo < 0 ||  pageSize <= 0)
      return false;

    // Each call runs a fresh COUNT query.
    int total = getCountByStatus(cids, status, conn);
    int pageCount = total / pageSize;

    // 0 page is first page
    if ((total % pageSize) > 0)
      return pageNo == pageCount;
    else
      return pageNo == (pageCount - 1);
  }

  /**
   * Pages before the last use LIMIT offset,pageSize ordered by MODIFIEDTIMESTAMP ascending. The
   * last page is delegated to getByStatusBeforeLastId with the newest IDs, so it is ordered by
   * ascending ID rather than by timestamp. A blank status returns null.
   */
  public List<PublishEntity> getByStatus(
      List<String> cids, String status, int pageNo, int pageSize, Connection conn) {
    long startTime = System.currentTimeMillis();
    List<PublishEntity> entityList = new ArrayList<PublishEntity>();

    if (StringUtils.isBlank(status)) return null;

    if (isLastPage(cids, status, pageNo, pageSize, conn)) {
      // The count is queried again here, after the one done inside isLastPage. isLastPage returned
      // false for pageSize <= 0, so the modulo below never divides by zero.
      int total = getCountByStatus(cids, status, conn);
      int lastPageSize = total % pageSize;
      // A zero remainder means the last page is full; for example, 20 rows with pageSize 10 give a
      // last page of 10.
      if (lastPageSize == 0) lastPageSize = pageSize;
      // fetch the last page size records
      return getByStatusBeforeLastId(cids, status, lastPageSize, -1, conn);
    }

    String selectSql = "SELECT * FROM " + publisherLogTable + " WHERE STATUS=? ";
    if (cids != null) {
      String condition = "AND LUNACOLLECTIONID IN (";
      int n = 0;
      for (String cid : cids) {
        if (n > 0) condition += ",";
        condition += "?";
        n++;
      }
      condition += ")";
      selectSql += condition;
    }
    selectSql += " ORDER BY MODIFIEDTIMESTAMP ASC";

    // Example: pageNo 1 with pageSize 10 gives LIMIT 10,10. A negative pageNo or a pageSize <= 0
    // adds no LIMIT, so all matching rows are returned.
    int offset = pageSize * pageNo;
    if (offset >= 0 && pageSize > 0) selectSql += " LIMIT " + offset + "," + pageSize;

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      logger.debug("Running selectSql: " + selectSql);
      pstmt = conn.prepareStatement(selectSql);
      pstmt.setString(1, status);
      if (cids != null) {
        int index = 2;
        for (String cid : cids) pstmt.setString(index++, cid);
      }

      rs = pstmt.executeQuery();
      while (rs.next()) {
        String st = rs.getString("STATUS");
        String act = rs.getString("ACTION");
        PublishEntity.statusType sType = null;
        PublishEntity.actionType aType = null;

        if (st.equals(PublishEntity.statusType.ACTIVE.toString())) {
          sType = PublishEntity.statusType.ACTIVE;
        } else if (st.equals(PublishEntity.statusType.PROCESSED.toString())) {
          sType = PublishEntity.statusType.PROCESSED;
        } else if (st.equals(PublishEntity.statusType.FAILED.toString())) {
          sType = PublishEntity.statusType.FAILED;
        }

        if (act.equals(PublishEntity.actionType.UPDATE.toString())) {
          aType = PublishEntity.actionType.UPDATE;
        } else if (act.equals(PublishEntity.actionType.DELETE.toString())) {
          aType = PublishEntity.actionType.DELETE;
        } else if (act.equals(PublishEntity.actionType.BATCH_UPDATE.toString())) {
          aType = PublishEntity.actionType.BATCH_UPDATE;
        } else if (act.equals(PublishEntity.actionType.PURGE.toString())) {
          aType = PublishEntity.actionType.PURGE;
        }

        entityList.add(new PublishEntity(rs.getLong("USERID"),
                                         CollectionService.getCollectionByLunaCollectionId(rs.getString("LUNACOLLECTIONID")),
                                         rs.getString("ENTITYID"),
                                         sType,
                                         aType,
                                         rs.getTimestamp("MODIFIEDTIMESTAMP"),
                                         rs.getInt("ID")));
      }
    } catch (Exception e) {
      logger.error("Error in getByStatus()");
      e.printStackTrace();

    } finally {
      closeResources(pstmt, rs);
    }
    logger.debug("getByStatus() time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
    return entityList;
  }

  /**
   * Backfills MODIFIEDTIMESTAMP for rows that have text in MODIFIEDTIME but no timestamp, parsing
   * the text with a US-locale date pattern. Rows are matched on eight column values rather than
   * ID, so identical rows all receive the value.
   */
  public void addTimeStamp(Connection conn) {
    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    if (populateTimestampRunning)
      return;
    
    populateTimestampRunning = true;

    long startTime = System.currentTimeMillis();

    String selectSql = "SELECT * FROM " + publisherLogTable +
                       " WHERE MODIFIEDTIMESTAMP is null" +
                       " AND MODIFIEDTIME is not null";

    PreparedStatement pstmt = null;
    PreparedStatement pstmt2 = null;
    ResultSet rs = null;

    try {
      conn.setAutoCommit(false);
      // A scroll-insensitive result set allows jumping to the last row to count rows and then
      // rewinding.
      pstmt = conn.prepareStatement(selectSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
          ResultSet.CONCUR_READ_ONLY);

      rs = pstmt.executeQuery();
      if (rs != null) {
        rs.beforeFirst();
        rs.last();
        // The row number at the last row is the row count; with no rows, getRow gives 0.
        int size = rs.getRow();
        logger.info("Number of rows to be updated: " + size);
        System.out.println("Number of rows to be updated: " + size);
        rs.beforeFirst();
      }

      int rowNumber = 0;
      while (rs.next()) {
        rowNumber++;
        logger.debug("Updating row: " + rowNumber);
        LocalDateTime now = LocalDateTime.now();
        System.out.println(dtf.format(now) + ": Updating row: " + rowNumber);

        String st = rs.getString("STATUS");
        String act = rs.getString("ACTION");
        long userID = rs.getLong("USERID");
        String cid = rs.getString("LUNACOLLECTIONID");
        String eid = rs.getString("ENTITYID");
        String create = rs.getString("CREATIONTIME");
        String mod = rs.getString("MODIFIEDTIME");

        // The parse sits outside the inner try, so text that does not fit this pattern throws to
        // the outer catch and ends the loop; the outer finally still commits the rows already
        // updated.
        SimpleDateFormat sdf =
           new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        Date date = sdf.parse(mod);
        Timestamp mysqlTimestamp = new Timestamp(date.getTime());

        String updateSql = "UPDATE " + publisherLogTable + 
                           " SET MODIFIEDTIMESTAMP=?" +
                           " WHERE STATUS=? AND ACTION=? AND USERID=? AND LUNACOLLECTIONID=? AND ENTITYID=? AND CREATIONTIME=? AND MODIFIEDTIME=?";
        try {
          pstmt2 = conn.prepareStatement(updateSql);
        
          pstmt2.setTimestamp(1, mysqlTimestamp);
          pstmt2.setString(2, st);
          pstmt2.setString(3, act);
          pstmt2.setLong(4, userID);
          pstmt2.setString(5, cid);
          pstmt2.setString(6, eid);
          pstmt2.setString(7, create);
          pstmt2.setString(8, mod);
          pstmt2.execute();

          // rowNumber counts rows read, including rows whose update failed, so the batch commit
          // fires after rows 1000, 2000 and so on.
          if ((rowNumber % BATCH_SIZE_BEFORE_SLEEP) == 0) {
            conn.commit();
            logger.debug("Thread sleep for seconds: " + SLEEP_TIME_SECONDS);
            System.out.println("Thread sleep for seconds: " + SLEEP_TIME_SECONDS);
            Thread.sleep(SLEEP_TIME_SECONDS * 1000L);
          }
        } catch (Exception e) {
          logger.error("Error setting timestamp " + mysqlTimestamp, e);
          e.printStackTrace();
        } finally {
          closeResources(pstmt2);
          // Setting it to null stops the outer finally from closing this statement a second time.
          pstmt2 = null;
        }
      }
    } catch (Exception e) {
      logger.error("Error in addTimeStamp()", e);
      e.printStackTrace();
    } finally {
      try {
        // Commits the rows updated since the last batch commit, then turns auto-commit back on for
        // the connection.
        conn.commit();
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        logger.error("Publisher log create failed during commit", e);
        e.printStackTrace();
      }
      closeResources(pstmt2);
      closeResources(pstmt);
      // Cleared in finally so a failed run does not block later calls.
      populateTimestampRunning = false;
    }
    logger.debug("addTimeStamp() time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
    System.out.println("addTimeStamp() time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
  }

  public String getPublisherLogTable() {
    return publisherLogTable;
  }

  /**
   * Writes the static field, so the new table name applies to every instance, including the shared
   * one.
   */
  public void setPublisherLogTable(String publisherLogTable) {
    LibraryPublisherLoggerDao.publisherLogTable = publisherLogTable;
  }
}
