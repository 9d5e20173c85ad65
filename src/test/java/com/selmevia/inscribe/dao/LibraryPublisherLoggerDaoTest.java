/*
 * Tests LibraryPublisherLoggerDao on the publisher log table, which the DAO fills with one row per
 * entity id. Each row carries a status, a retry count and modification times. The table is emptied
 * before each test, and logActive counts on row ids then starting at 1. Queries name collections
 * by their "INSTITUTION~collection~unique" text, and a null list covers every collection. The
 * paging tests rewrite timestamps with SQL to set the order the DAO must follow.
 */
package com.selmevia.inscribe.dao;

import static com.selmevia.inscribe.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.inscribe.TestDatabase;
import com.selmevia.inscribe.domain.LunaCollection;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LibraryPublisherLoggerDaoTest {

    private static final String ACTIVE = PublishEntity.statusType.ACTIVE.toString();
    private static final String PROCESSED = PublishEntity.statusType.PROCESSED.toString();

    private final LibraryPublisherLoggerDao dao = LibraryPublisherLoggerDao.getInstance();
    /**
     * Both collections are built from their "~" text through CollectionService.
     */
    private final LunaCollection rumsey = CollectionService.getCollectionByLunaCollectionId("RUMSEY~8~1");
    private final LunaCollection other = CollectionService.getCollectionByLunaCollectionId("OTHER~2~5");
    private Connection conn;

    @Before
    public void setUp() throws Exception {
        conn = TestDatabase.connect();
        TestDatabase.createTables(conn, "libraryPublisherLog");
        dao.setPublisherLogTable("libraryPublisherLog");
    }

    @After
    public void tearDown() throws Exception {
        conn.close();
    }

    private PublishEntity entity(LunaCollection collection, String entityId, PublishEntity.statusType status) {
        // User 7 and action UPDATE; null and 0 are passed as they are.
        return new PublishEntity(7, collection, entityId, status, PublishEntity.actionType.UPDATE, null, 0);
    }

    @Test
    public void createLogsOneActiveRowPerId() {
        PublishEntity entity = entity(rumsey, "100", PublishEntity.statusType.ACTIVE);
        // The id list starts with "100"; adding "101" makes two rows.
        entity.getIds().add("101");

        assertTrue(dao.create(entity, conn));

        assertEquals(2, dao.getCountByStatus(Arrays.asList("RUMSEY~8~1"), ACTIVE, conn));

        PublishEntity failing = entity(other, "200", PublishEntity.statusType.ACTIVE);
        // An id of 256 characters makes create return false. No OTHER row remains, not even the
        // one for "200", so an entity's rows are written all together or not at all.
        failing.getIds().add(StringUtils.repeat("x", 256));
        assertFalse(dao.create(failing, conn));
        assertEquals(0, dao.getCountByStatus(Arrays.asList("OTHER~2~5"), ACTIVE, conn));
    }

    /** Logs ACTIVE rows e1..eN of the collection, with IDs 1..N. */
    private void logActive(LunaCollection collection, int n) {
        // On a fresh table, entity eN gets row id N.
        for (int i = 1; i <= n; i++) {
            dao.create(entity(collection, "e" + i, PublishEntity.statusType.ACTIVE), conn);
        }
    }


    /**
     * Each entity's first id, which a log row holds alone.
     */
    private static List<String> entityIds(List<PublishEntity> entities) {
        List<String> ids = new ArrayList<String>();
        for (PublishEntity entity : entities) {
            ids.add(entity.getIds().get(0));
        }
        return ids;
    }

    @Test
    public void updateRecordsOutcomeAndLeavesProcessedRowsAlone() throws Exception {
        logActive(rumsey, 1);

        // Moving to PROCESSED raises TOTALRETRY to 1 and fills both time columns.
        assertTrue(dao.update(entity(rumsey, "e1", PublishEntity.statusType.PROCESSED), conn));
        assertEquals("PROCESSED 1", value(conn, "SELECT CONCAT(STATUS, ' ', TOTALRETRY) FROM libraryPublisherLog"));
        assertNotNull(value(conn, "SELECT MODIFIEDTIME FROM libraryPublisherLog"));
        assertNotNull(value(conn, "SELECT MODIFIEDTIMESTAMP FROM libraryPublisherLog"));

        // A later FAILED update leaves the PROCESSED row as it is.
        dao.update(entity(rumsey, "e1", PublishEntity.statusType.FAILED), conn);
        assertEquals("PROCESSED 1", value(conn, "SELECT CONCAT(STATUS, ' ', TOTALRETRY) FROM libraryPublisherLog"));
    }

    @Test
    public void deleteByStatusClearsOnlyThatCollection() throws Exception {
        logActive(rumsey, 2);
        logActive(other, 1);
        // RUMSEY now holds e1 ACTIVE and e2 PROCESSED; OTHER holds e1 ACTIVE.
        dao.update(entity(rumsey, "e2", PublishEntity.statusType.PROCESSED), conn);
        List<String> rumseyOnly = Arrays.asList("RUMSEY~8~1");

        dao.deleteByStatus(rumsey.getId(), ACTIVE, conn);
        assertEquals(0, dao.getCountByStatus(rumseyOnly, ACTIVE, conn));
        assertEquals(1, dao.getCountByStatus(rumseyOnly, PROCESSED, conn));

        // A null status deletes the collection's rows of every status. OTHER's ACTIVE row remains,
        // so the count over all collections is 1.
        dao.deleteByStatus(rumsey.getId(), null, conn);
        assertEquals(0, dao.getCountByStatus(rumseyOnly, PROCESSED, conn));
        assertEquals(1, dao.getCountByStatus(null, ACTIVE, conn));
    }

    @Test
    public void countByStatusForListedOrAllCollections() {
        logActive(rumsey, 2);
        logActive(other, 1);

        assertEquals(2, dao.getCountByStatus(Arrays.asList("RUMSEY~8~1"), ACTIVE, conn));
        assertEquals(3, dao.getCountByStatus(Arrays.asList("RUMSEY~8~1", "OTHER~2~5"), ACTIVE, conn));
        assertEquals(3, dao.getCountByStatus(null, ACTIVE, conn));
        assertEquals(0, dao.getCountByStatus(null, PROCESSED, conn));
        // A blank status matches no row.
        assertEquals(0, dao.getCountByStatus(null, " ", conn));
    }

    @Test
    public void getByStatusPagesByModifiedTimestamp() throws Exception {
        logActive(rumsey, 5);
        try (Statement stmt = conn.createStatement()) {
            // Row N gets the base time plus (10 - N) minutes. Row 5 gets the earliest time, plus 5
            // minutes, and row 1 the latest, plus 9.
            stmt.execute("UPDATE libraryPublisherLog SET MODIFIEDTIMESTAMP = '2026-01-01 00:00:00' + INTERVAL (10 - ID) MINUTE");
        }

        List<PublishEntity> page = dao.getByStatus(null, ACTIVE, 0, 2, conn);

        // Pages go by ascending timestamp, so e5 and then e4 come first, although their ids are
        // the highest.
        assertEquals(Arrays.asList("e5", "e4"), entityIds(page));
        PublishEntity first = page.get(0);
        assertEquals(7, first.getUserId());
        assertEquals("RUMSEY~8~1", first.getCollection().getId().toString());
        assertEquals(ACTIVE, first.getStatus());
        assertEquals(PublishEntity.actionType.UPDATE, first.getAction());
        assertEquals(Timestamp.valueOf("2026-01-01 00:05:00"), first.getModifiedTimestamp());
        assertEquals(5, first.getId());
        // An empty status gives null, not an empty list.
        assertNull(dao.getByStatus(null, "", 0, 2, conn));
    }

    @Test
    public void lastPageHoldsTheLastRowsByIdInAscendingOrder() {
        logActive(rumsey, 5);

        // Five rows in pages of two leave a last page of one row. isLastPage reports it, and the
        // read returns only e5.
        assertTrue(dao.isLastPage(null, ACTIVE, 2, 2, conn));
        assertEquals(Arrays.asList("e5"), entityIds(dao.getByStatus(null, ACTIVE, 2, 2, conn)));
        // All five rows come back ordered by ascending id.
        assertEquals(Arrays.asList("e1", "e2", "e3", "e4", "e5"),
                entityIds(dao.getByStatus(Arrays.asList("RUMSEY~8~1"), ACTIVE, 0, 5, conn)));
    }

    @Test
    public void getByStatusBeforeLastIdPagesBackFromTheRow() {
        logActive(rumsey, 5);

        // Two rows before row id 4: the nearest ones below it, 3 and 2, listed in ascending order.
        List<PublishEntity> page = dao.getByStatusBeforeLastId(null, ACTIVE, 2, 4, conn);

        assertEquals(Arrays.asList("e2", "e3"), entityIds(page));
        assertEquals(3, page.get(1).getId());
    }

    @Test
    public void addTimeStampParsesModifiedTimeWhereTimestampIsMissing() throws Exception {
        logActive(rumsey, 2);
        // The column gets the text of Date.toString, in the form "EEE MMM dd HH:mm:ss zzz yyyy",
        // which addTimeStamp is expected to parse.
        Date modified = new Date(Timestamp.valueOf("2026-03-03 10:15:30").getTime());
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("UPDATE libraryPublisherLog SET MODIFIEDTIME = '" + modified + "'");
            // Only row 2 already has a timestamp, so only row 1 should be filled in.
            stmt.execute("UPDATE libraryPublisherLog SET MODIFIEDTIMESTAMP = '2026-01-01 00:00:00' WHERE ID = 2");
        }

        dao.addTimeStamp(conn);

        assertEquals("2026-03-03 10:15:30", value(conn, "SELECT MODIFIEDTIMESTAMP FROM libraryPublisherLog WHERE ID = 1"));
        assertEquals("2026-01-01 00:00:00", value(conn, "SELECT MODIFIEDTIMESTAMP FROM libraryPublisherLog WHERE ID = 2"));
    }
}
