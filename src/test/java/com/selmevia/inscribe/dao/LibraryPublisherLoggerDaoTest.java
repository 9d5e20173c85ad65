package com.selmevia.inscribe.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.inscribe.TestDatabase;
import com.selmevia.inscribe.domain.LunaCollection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LibraryPublisherLoggerDaoTest {

    private static final String ACTIVE = PublishEntity.statusType.ACTIVE.toString();

    private final LibraryPublisherLoggerDao dao = LibraryPublisherLoggerDao.getInstance();
    private final LunaCollection rumsey = CollectionService.getCollectionByLunaCollectionId("RUMSEY~8~1");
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
        return new PublishEntity(7, collection, entityId, status, PublishEntity.actionType.UPDATE, null, 0);
    }

    @Test
    public void createLogsOneActiveRowPerId() {
        PublishEntity entity = entity(rumsey, "100", PublishEntity.statusType.ACTIVE);
        entity.getIds().add("101");

        assertTrue(dao.create(entity, conn));

        assertEquals(2, dao.getCountByStatus(Arrays.asList("RUMSEY~8~1"), ACTIVE, conn));
    }
}
