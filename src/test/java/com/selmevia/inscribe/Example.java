/*
 * Runs the library end to end on the test database. It points the two shared DAO instances at
 * their tables, logs a publish request and marks part of it processed, then prints counts per
 * status and the first page of ACTIVE rows. Next it adds an image element and a supplementary
 * element under it, and lists both. Last, it marshals an Sps to XML. Every step uses the one
 * connection, and the table setters run before the first DAO call.
 */
package com.selmevia.inscribe;

import com.selmevia.inscribe.dao.CcMediaBatchElementsDao;
import com.selmevia.inscribe.dao.LibraryPublisherLoggerDao;
import com.selmevia.inscribe.domain.LunaCollection;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.inscribe.service.CollectionService;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * The library as a caller uses it: the publisher log, a batch's elements and an Sps's XML.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Connection conn = TestDatabase.connect();
        // Only the publisher log and element tables are emptied, so ccMediaBatches and imageFiles
        // keep any rows left from earlier runs.
        TestDatabase.createTables(conn, "libraryPublisherLog", "ccMediaBatchElements");

        LibraryPublisherLoggerDao publisherLog = LibraryPublisherLoggerDao.getInstance();
        publisherLog.setPublisherLogTable("libraryPublisherLog");
        CcMediaBatchElementsDao batchElements = CcMediaBatchElementsDao.getInstance();
        batchElements.setMediaBatchElementTable("ccMediaBatchElements");
        batchElements.setMediaBatchTable("ccMediaBatches");
        batchElements.setImageFilesTable("imageFiles");

        // The text splits on "~" into RUMSEY, "8" and 1. Fewer than three parts would fail with an
        // index error, and a non-numeric third part with NumberFormatException.
        LunaCollection collection = CollectionService.getCollectionByLunaCollectionId("RUMSEY~8~1");
        PublishEntity request = new PublishEntity(7, collection, "1001", PublishEntity.statusType.ACTIVE,
                PublishEntity.actionType.UPDATE, null, 0);
        // create logs one ACTIVE row per id, so this request writes two rows: 1001 and 1002.
        request.getIds().add("1002");
        publisherLog.create(request, conn);
        // The update names only entity 1001, so the row for 1002 is expected to stay ACTIVE.
        publisherLog.update(new PublishEntity(7, collection, "1001", PublishEntity.statusType.PROCESSED,
                PublishEntity.actionType.UPDATE, null, 0), conn);
        // Collections are named by the "INSTITUTION~collection~unique" text that
        // LunaCollectionId.toString gives.
        List<String> cids = Arrays.asList(collection.getId().toString());
        // Every status is printed, including those with a count of zero.
        for (PublishEntity.statusType status : PublishEntity.statusType.values()) {
            System.out.println(status + ": " + publisherLog.getCountByStatus(cids, status.toString(), conn));
        }
        for (PublishEntity entity : publisherLog.getByStatus(cids, "ACTIVE", 0, 10, conn)) {
            System.out.println("ACTIVE page: entity " + entity.getIds().get(0) + ", row " + entity.getId());
        }

        // An id of 0 lets the DAO assign the next id. A parent of 0 defaults to the element's own
        // id, so this image becomes element 1 with parent 1.
        MediaBatchElement image = new MediaBatchElement(0, 1, "/upload", "map.tif", 0, 0, null, null, null);
        batchElements.addCcMediaBatchElement(1, image, conn);
        // This constructor takes the element type second. The parent field is an int, so the
        // image's long id is cast.
        MediaBatchElement text = new MediaBatchElement(0, MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString(),
                1, "/upload", "map.txt", (int) image.getBatchElementId(), 0, null, null, null);
        batchElements.addCcMediaBatchElement(1, text, conn);
        for (MediaBatchElement element : batchElements.getAllBatchElements(1, collection.getId(), conn)) {
            System.out.println("batch element " + element.getBatchElementId() + ": " + element.getSrcFileName());
        }
        // Ascending order with limit 0, as in the DAO test, gives the parent first, retyped
        // SOURCE, then its SUPPL file.
        for (MediaBatchElement element : batchElements.getSupplBatchElementsByParent(1,
                image.getBatchElementId(), collection.getId(), conn, true, 0)) {
            System.out.println("under " + image.getSrcFileName() + ": " + element.getSrcFileName()
                    + " (" + element.getElementType() + ")");
        }

        // With the last argument as N, the key comes out in the XML as N_jpg_2_3.
        Sps sps = new Sps(3, 2, "jpg", "https://media.example/map.jpg", Sps.defaultSpsNum);
        sps.setLunaCollectionId(collection.getId());
        Marshaller marshaller = JAXBContext.newInstance(Sps.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(sps, System.out);
        conn.close();
    }
}
