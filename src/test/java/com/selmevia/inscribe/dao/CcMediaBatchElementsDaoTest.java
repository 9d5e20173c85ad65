/*
 * Tests CcMediaBatchElementsDao against the test database, checking both the rows it writes and
 * the element objects its cache returns. Before each test the element, batch and image tables are
 * emptied. The test then drives add, update, delete and the lookups. Many tests insert rows
 * directly with insertRow, so a lookup has to read the table instead of the cache. The DAO
 * instance and its cache are shared, so each test uses its own batch id; reusing one could return
 * elements cached by an earlier test.
 */
package com.selmevia.inscribe.dao;

import static com.selmevia.inscribe.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmevia.inscribe.TestDatabase;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DAO is a singleton whose cache lives across tests: each test uses batch ids of its own.
 */
public class CcMediaBatchElementsDaoTest {

    /**
     * These are the type strings stored in elementType. insertRow writes an untyped, ordinary
     * element as SQL NULL.
     */
    private static final String SUPPL = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString();
    private static final String SOURCE = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString();

    /**
     * The shared instance keeps its cache while the tables are truncated, which is why batch ids
     * never repeat across tests.
     */
    private final CcMediaBatchElementsDao dao = CcMediaBatchElementsDao.getInstance();
    /**
     * Two collections, so the tests can show that lookups keep only images of the collection asked
     * for.
     */
    private final LunaCollectionId rumsey = new LunaCollectionId("RUMSEY", "8", 1);
    private final LunaCollectionId other = new LunaCollectionId("OTHER", "2", 5);
    private Connection conn;

    @Before
    public void setUp() throws Exception {
        conn = TestDatabase.connect();
        // The tests count on empty tables; for example, the first element added to a batch is
        // expected to get id 1.
        TestDatabase.createTables(conn, "ccMediaBatchElements", "ccMediaBatches", "imageFiles");
        // The setters run before every test because the instance is shared with other test
        // classes.
        dao.setMediaBatchElementTable("ccMediaBatchElements");
        dao.setMediaBatchTable("ccMediaBatches");
        dao.setImageFilesTable("imageFiles");
    }

    @After
    public void tearDown() throws Exception {
        conn.close();
    }

    /**
     * Status 1 in "/upload". A parent of 0 lets the DAO default it to the element's own id. Only a
     * positive mediaId attaches a Media; 0 leaves the element without one.
     */
    private static MediaBatchElement element(String fileName, int parentElementId, long mediaId) {
        MediaBatchElement element = new MediaBatchElement(0, 1, "/upload", fileName, parentElementId, 0, null, null, null);
        if (mediaId > 0) {
            element.setMedia(new Media(mediaId, -1, null, fileName));
        }
        return element;
    }

    private void execute(String sql) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    /** Inserts an element row as another part of the product would, so that the DAO has not cached it. */
    private void insertRow(long batchId, long id, int parent, String type, long mediaId, String fileName)
            throws SQLException {
        // elementStatus is fixed at 1. A null type becomes SQL NULL rather than the text null,
        // which matches what the DAO's lookups treat as an untyped element.
        execute("INSERT INTO ccMediaBatchElements (batchElementId, batchId, elementStatus, srcFilename,"
                + " parentElementId, destMediaId, elementType) VALUES (" + id + ", " + batchId + ", 1, '"
                + fileName + "', " + parent + ", " + mediaId + ", " + (type == null ? "NULL" : "'" + type + "'") + ")");
    }

    private void insertImage(long imageId, LunaCollectionId collection, int mediaType) throws SQLException {
        // The columns are positional: image id, institution, collection id, unique id, then media
        // type. Lookups are expected to take the media type from here.
        execute("INSERT INTO imageFiles VALUES (" + imageId + ", '" + collection.getInstitutionId() + "', "
                + collection.getCollectionId() + ", " + collection.getUniqueCollectionId() + ", " + mediaType + ")");
    }

    /**
     * The ids keep the DAO's order, so assertions check order as well as membership.
     */
    private static List<Long> ids(List<MediaBatchElement> elements) {
        List<Long> ids = new ArrayList<Long>();
        for (MediaBatchElement element : elements) {
            ids.add(element.getBatchElementId());
        }
        return ids;
    }

    @Test
    public void addAssignsNextIdDefaultsParentAndCaches() throws Exception {
        MediaBatchElement first = element("a.tif", 0, 0);
        MediaBatchElement second = element("b.tif", 0, 0);

        // Ids are handed out one after another within the batch: 1, then 2.
        assertEquals(1, dao.addCcMediaBatchElement(10, first, conn));
        assertEquals(2, dao.addCcMediaBatchElement(10, second, conn));

        // The parent of 0 became the element's own id 2, both in the object and in the row.
        // assertSame shows the cache returns the very instance that was added.
        assertEquals(2, second.getParentElementId());
        assertEquals("2", value(conn, "SELECT parentElementId FROM ccMediaBatchElements WHERE batchElementId = 2"));
        assertSame(second, dao.getBatchElementById(2, 10, rumsey, conn));
    }

    @Test
    public void addWritesCloudStatusOnlyForTypedOrCheckedElements() throws Exception {
        MediaBatchElement plain = element("a.tif", 0, 0);
        // This untyped element has status 3, but its column is expected to stay NULL. The SUPPL
        // element's 3 is written.
        plain.setGoogleCloudStatus(3);
        MediaBatchElement suppl = element("a.txt", 1, 0);
        suppl.setElementType(SUPPL);
        suppl.setGoogleCloudStatus(3);

        dao.addCcMediaBatchElement(11, plain, conn);
        dao.addCcMediaBatchElement(11, suppl, conn);

        assertNull(value(conn, "SELECT gglCloudStatus FROM ccMediaBatchElements WHERE batchElementId = 1"));
        assertEquals("3", value(conn, "SELECT gglCloudStatus FROM ccMediaBatchElements WHERE batchElementId = 2"));
    }

    @Test
    public void updateWritesTheElementsColumns() throws Exception {
        dao.addCcMediaBatchElement(20, element("a.tif", 0, 0), conn);
        // Id 1 names the element added above; status 4 and a processed time are the new values.
        MediaBatchElement changed = new MediaBatchElement(1, 4, "/upload", "a.tif", 0, 0, null,
                Optional.of("2026-01-02 03:04:05"), null);
        changed.setMedia(new Media(55, 2, null, "a.tif"));
        changed.setCrc32c("abcd");
        changed.setGoogleCloudStatus(2);
        changed.setGoogleCloudUploadTime("2026-01-03");

        assertTrue(dao.updateMediaBatchElement(20, changed, conn));

        // CONCAT_WS skips NULL columns, so a column that was not written would shorten the string
        // instead of printing NULL.
        assertEquals("4 1 2026-01-02 03:04:05 55 abcd 2 2026-01-03", value(conn, "SELECT CONCAT_WS(' ', elementStatus,"
                + " parentElementId, processedTimeStamp, destMediaId, crc32c, gglCloudStatus, gglCloudUploadTimeStamp)"
                + " FROM ccMediaBatchElements WHERE batchId = 20"));
    }

    @Test
    public void failedUpdateThrowsAndRestoresTheCache() throws Exception {
        dao.addCcMediaBatchElement(21, element("a.tif", 0, 0), conn);
        // This reads the batch first so that it is in the cache before the failing update.
        dao.getAllBatchElements(21, rumsey, conn);

        try {
            // Element 9 has no row, so the update is expected to throw SQLException. fail runs
            // only if it does not.
            dao.updateMediaBatchElement(21, new MediaBatchElement(9, 1, "/upload", "x.tif", 0, 0, null, null, null), conn);
            fail("no row to update");
        } catch (SQLException expected) {
        }

        // After the failure the cache still lists only element 1, with no trace of x.tif.
        assertEquals(Arrays.asList(1L), ids(dao.getAllBatchElements(21, rumsey, conn)));
    }

    @Test
    public void deleteByIdAndByMediaIdRemoveRowsAndCacheEntries() throws Exception {
        // Media ids 501 and 502 are attached; c.tif has none.
        dao.addCcMediaBatchElement(30, element("a.tif", 0, 501), conn);
        dao.addCcMediaBatchElement(30, element("b.tif", 0, 502), conn);
        dao.addCcMediaBatchElement(30, element("c.tif", 0, 0), conn);

        // Deleting by id removes element 1, and media 502 removes b.tif (element 2). Only element
        // 3 is left, in both the cache and the table.
        assertEquals(1, dao.deleteMediaBatchElementById(30, 1, conn));
        assertEquals(1, dao.deleteMediaBatchElementByMediaId(502, conn));

        assertEquals(Arrays.asList(3L), ids(dao.getAllBatchElements(30, rumsey, conn)));
        assertEquals("1", value(conn, "SELECT COUNT(*) FROM ccMediaBatchElements"));
    }

    @Test
    public void deleteByBatchIdRemovesOnlyThatBatch() throws Exception {
        dao.addCcMediaBatchElement(31, element("a.tif", 0, 0), conn);
        dao.addCcMediaBatchElement(31, element("b.tif", 0, 0), conn);
        dao.addCcMediaBatchElement(32, element("c.tif", 0, 0), conn);

        // The return value is the number of rows deleted. Batch 32 must survive.
        assertEquals(2, dao.deleteMediaBatchElementByBatchId(31, conn));

        assertTrue(dao.getAllBatchElements(31, rumsey, conn).isEmpty());
        assertEquals("32", value(conn, "SELECT batchId FROM ccMediaBatchElements"));
    }

    @Test
    public void deleteAllByCollectionRemovesTheCollectionsBatches() throws Exception {
        // ccMediaBatches maps a batch to its collection. Batch 33 belongs to RUMSEY 8 1 and is
        // deleted; batch 34 belongs to OTHER and is kept.
        execute("INSERT INTO ccMediaBatches VALUES (33, 'RUMSEY', 8, 1), (34, 'OTHER', 2, 5)");
        dao.addCcMediaBatchElement(33, element("a.tif", 0, 0), conn);
        dao.addCcMediaBatchElement(34, element("b.tif", 0, 0), conn);

        dao.deleteAllByCollection(rumsey, conn);

        assertTrue(dao.getAllBatchElements(33, rumsey, conn).isEmpty());
        assertEquals("34", value(conn, "SELECT batchId FROM ccMediaBatchElements"));
    }

    @Test
    public void getAllBatchElementsReadsTheTableInOrderWithLimit() throws Exception {
        insertImage(701, rumsey, 2);
        // Each row is its own parent. Only row 1 has media: 701, recorded as type 2.
        insertRow(40, 1, 1, null, 701, "a.tif");
        insertRow(40, 2, 2, null, 0, "b.tif");
        insertRow(40, 3, 3, null, 0, "c.tif");

        // Ascending with limit 1 gives [1] and caches only part of batch 40.
        List<MediaBatchElement> ascending = dao.getAllBatchElements(40, rumsey, conn, true, 1);

        assertEquals(Arrays.asList(1L), ids(ascending));
        assertEquals(701, ascending.get(0).getMediaId());
        assertEquals(2, ascending.get(0).getMedia().getMediaType());
        // the limited read cached only part of the batch; once all is cached, order and limit still hold
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(dao.getAllBatchElements(40, rumsey, conn)));
        // Descending with limit 2 gives [3, 2].
        assertEquals(Arrays.asList(3L, 2L), ids(dao.getAllBatchElements(40, rumsey, conn, false, 2)));
    }

    @Test
    public void getBatchElementsListsUntypedImagesOfTheCollection() throws Exception {
        insertImage(801, rumsey, 2);
        insertImage(803, other, 2);
        MediaBatchElement source = element("a.tif", 0, 801);
        source.setCrc32c("c1");
        source.setGoogleCloudStatus(1);
        MediaBatchElement suppl = element("a.txt", 1, 801);
        suppl.setElementType(SUPPL);
        dao.addCcMediaBatchElement(50, source, conn);
        dao.addCcMediaBatchElement(50, suppl, conn);
        // b.tif's media belongs to the other collection, c.tif has no media, and a.txt is typed.
        // All three are expected to be filtered out.
        dao.addCcMediaBatchElement(50, element("b.tif", 0, 803), conn);
        dao.addCcMediaBatchElement(50, element("c.tif", 0, 0), conn);

        List<MediaBatchElement> elements = dao.getBatchElements(50, rumsey, conn);

        // Only element 1 remains, and its crc32c and cloud status come through.
        assertEquals(Arrays.asList(1L), ids(elements));
        assertEquals(2, elements.get(0).getMedia().getMediaType());
        assertEquals("c1", elements.get(0).getCrc32c());
        assertEquals(1, elements.get(0).getGoogleCloudStatus());
    }

    @Test
    public void getSupplBatchElementsByParentListsParentAsSourceAndItsSupplFiles() throws Exception {
        dao.addCcMediaBatchElement(60, element("a.tif", 0, 0), conn);
        MediaBatchElement suppl = element("a.txt", 1, 0);
        suppl.setElementType(SUPPL);
        dao.addCcMediaBatchElement(60, suppl, conn);
        // Element 3 has parent 1 but no type, so it is not a SUPPL file. Element 4 is SUPPL, but
        // under parent 3.
        dao.addCcMediaBatchElement(60, element("b.tif", 1, 0), conn);
        MediaBatchElement otherParent = element("c.txt", 3, 0);
        otherParent.setElementType(SUPPL);
        dao.addCcMediaBatchElement(60, otherParent, conn);

        // Parent 1, ascending, limit 0: element 1 comes first, then its one SUPPL file, element 2.
        List<MediaBatchElement> elements = dao.getSupplBatchElementsByParent(60, 1, rumsey, conn, true, 0);

        assertEquals(Arrays.asList(1L, 2L), ids(elements));
        // The parent is stored untyped but comes back as SOURCE.
        assertEquals(SOURCE, elements.get(0).getElementType());
        assertEquals(SUPPL, elements.get(1).getElementType());
    }

    @Test
    public void findByFilenameAndByIdReadTheCollectionsImagesThenCache() throws Exception {
        insertImage(901, rumsey, 2);
        // Rows inserted directly: media 901 on elements 1 and 2, none on 3 and 4.
        insertRow(70, 1, 1, null, 901, "a.tif");
        insertRow(70, 2, 1, SUPPL, 901, "a.txt");
        insertRow(70, 3, 3, null, 0, "b.tif");
        insertRow(70, 4, 4, null, 0, "c.tif");

        MediaBatchElement byName = dao.getBatchElementByFilename("a.tif", 70, rumsey, conn);
        MediaBatchElement byId = dao.getBatchElementById(2, 70, rumsey, conn);

        assertEquals(1, byName.getBatchElementId());
        assertEquals(2, byName.getMedia().getMediaType());
        assertEquals("a.txt", byId.getSrcFileName());
        // The second lookup returns the same object, now from the cache.
        assertSame(byName, dao.getBatchElementByFilename("a.tif", 70, rumsey, conn));
        assertSame(byId, dao.getBatchElementById(2, 70, rumsey, conn));
        // The same file name in batch 71 finds nothing and gives null.
        assertNull(dao.getBatchElementByFilename("a.tif", 71, rumsey, conn));
        // elements with no media yet
        assertEquals(3, dao.getBatchElementByFilename("b.tif", 70, rumsey, conn).getBatchElementId());
        // Element 4 has no media and no image row, yet it is still found.
        assertEquals("c.tif", dao.getBatchElementById(4, 70, rumsey, conn).getSrcFileName());
    }

    @Test
    public void getRawBatchElementIsTheMediasOwnParent() throws Exception {
        // Both rows carry media 990 and parent 1, and media 990 has no image row.
        insertRow(80, 1, 1, null, 990, "a.tif");
        insertRow(80, 2, 1, SUPPL, 990, "a.txt");

        // The expected answer is element 1, the row that is its own parent, not the SUPPL element
        // 2.
        assertEquals(1, dao.getRawBatchElement(80, 990, rumsey, conn).getBatchElementId());
    }
}
