/*
 * Stores batch elements as rows of a JDBC table and keeps one shared in-memory cache of the
 * elements it has seen, keyed by batch id plus batch element id. Writes change the cache while
 * holding its lock. Update and the three single-scope deletes clone the cache first and put the
 * clone back on an SQLException, while an insert adds to the cache only after its row is written.
 * Lookups by id, by file name and for a whole batch try the cache first and query the table,
 * left-joined to an image-file table for media type, only when the cache cannot answer; what they
 * read is then cached. The supplementary, per-media and raw lookups always query the table and
 * never touch the cache.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Singleton DataAccessObject to perform CRUD operations on the CcMediaBatchElements table,
 * with an in-memory cache of batch elements keyed by batch id and batch element id.
 */
public class CcMediaBatchElementsDao extends BaseDao {

    /**
     * Lazily created single instance; the cache fields below therefore belong to one object shared
     * by every caller in the process.
     */
    private static CcMediaBatchElementsDao thisInstance = null;
    private static final Logger logger = Logger
            .getLogger(CcMediaBatchElementsDao.class);

    /**
     * The first call creates the instance inside a block synchronized on the class, re-checking
     * null there so two racing first calls build only one object; every later call returns that
     * same object.
     */
    public static CcMediaBatchElementsDao getInstance() {
        if (thisInstance == null) {
            synchronized (CcMediaBatchElementsDao.class) {
                if (thisInstance == null) {
                    thisInstance = new CcMediaBatchElementsDao();
                }
            }
        }
        return thisInstance;
    }

    /**
     * Table names are static, so one setter call changes the SQL of every later query. They must
     * be set before the first query, because string concatenation with a null name puts the word
     * null into the SQL text.
     */
    private static String mediaBatchElementTable;
    private static String mediaBatchTable;
    private static String imageFilesTable;

    /**
     * Values are MediaBatchElement objects under a two-part key (batch id, batch element id). The
     * LinkedMap underneath keeps insertion order, so cache scans see elements in the order they
     * were cached. Every read or write of this map, and of fullyCachedBatchIds, happens inside a
     * block synchronized on this map.
     */
    private MultiKeyMap batchElementCache;
    // batches whose elements were all read into the cache
    private Set<Long> fullyCachedBatchIds = new HashSet<Long>();

    /**
     * Private so that getInstance is the only way to obtain the object, and its cache starts
     * empty.
     */
    private CcMediaBatchElementsDao() {
        this.batchElementCache =  MultiKeyMap.decorate(new LinkedMap());
    }

    /**
     * Adds an entry for MediaBatchElement to ccMediaBatchElements table
     * 
     * @param mediaBatchId mediaBatch id for which this element belongs to
     * @param mediaBatchElement MediaBatchElement to be added to the table
     * @param conn Connection to use for the query
     * @return the batch element id assigned to the new element
     * @throws SQLException if an error occurs while executing the SQL statement.
     */
    public long addCcMediaBatchElement(long mediaBatchId,
            MediaBatchElement mediaBatchElement, Connection conn)
                    throws SQLException {
        // Sixteen columns and sixteen placeholders; the setter calls below must follow exactly
        // this column order, since the counter i advances by one per parameter.
        String insertSql = "INSERT INTO "
                + CcMediaBatchElementsDao.mediaBatchElementTable
                + " (batchElementId, batchId, elementStatus, srcFilePath, " +
                "srcFilename, parentElementId, destMediaId, objectKeyFieldId, objectKey, " +
                "processedTimeStamp, lastPublishedTimeStamp, elementType, crc32c, " +
                "gglCloudStatus, gglCloudUploadTimeStamp, lastCrcCheckTimestamp) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement pstmt = null;
        // The lock is held across reading the current maximum id and inserting, so two adds from
        // this process cannot read the same maximum and both take its successor. It only orders
        // callers in this process, not other writers of the table.
        synchronized (batchElementCache) {
            
            try {
                // The new id is one above the batch's current maximum. For example, existing ids 1
                // to 7 give 8, and an empty batch gives 1.
                long newId = getNewBatchElementId(conn, mediaBatchId);
                pstmt = conn.prepareStatement(insertSql);

                // One-based JDBC parameter index. It is incremented after every set call,
                // including the setNull branches, so each optional column still uses exactly one
                // slot.
                int i = 1;
                // insert ccMediaBatchElement info
                pstmt.setLong(i++, newId);
                pstmt.setLong(i++, mediaBatchId);
                pstmt.setInt(i++, mediaBatchElement.getElementStatus());
                pstmt.setString(i++, mediaBatchElement.getSrcFilePath());
                pstmt.setString(i++, mediaBatchElement.getSrcFileName());
                // An element with no parent (zero or negative) is written as its own parent. For
                // example, new id 8 gives parentElementId 8. Top-level rows are later recognised
                // by batchElementId equal to parentElementId. The long id is narrowed to int for
                // this column.
                pstmt.setInt(i++, (mediaBatchElement.getParentElementId() > 0)?mediaBatchElement.getParentElementId():(int) newId);
                pstmt.setLong(i++, mediaBatchElement.getMediaId());
                pstmt.setLong(i++, mediaBatchElement.getObjectKeyFieldId());
                pstmt.setString(i++, mediaBatchElement.getObjectKey());
                // Timestamps are stored as strings taken from get(); an absent timestamp object
                // becomes SQL NULL rather than an empty string.
                if(mediaBatchElement.getProcessedTime() != null){
                    pstmt.setString(i++, mediaBatchElement.getProcessedTime().get());
                }else{
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }
                if(mediaBatchElement.getLastPublishedTime() == null){
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }else{
                    pstmt.setString(i++, mediaBatchElement.getLastPublishedTime()
                        .get());
                }
                // The element type stays NULL when unset. Later lookups treat a NULL type on a
                // self-parent row as a source element.
                if (mediaBatchElement.getElementType() != null) {
                    pstmt.setString(i++, mediaBatchElement.getElementType());
                }else{
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }
                if (mediaBatchElement.getCrc32c() != null) {
                    pstmt.setString(i++, mediaBatchElement.getCrc32c());
                }else{
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }
                // The cloud status is written only for SOURCE or SUPPL elements, or for any
                // element that carries a checksum. Every other element gets a NULL SMALLINT
                // instead of whatever int the object holds.
                if (StringUtils.equals(mediaBatchElement.getElementType(), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString()) ||
                    StringUtils.equals(mediaBatchElement.getElementType(), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString())
                    || mediaBatchElement.getCrc32c() != null) {
                    pstmt.setInt(i++, mediaBatchElement.getGoogleCloudStatus());
                } else{
                    pstmt.setNull(i++, java.sql.Types.SMALLINT);
                }
                if (mediaBatchElement.getGoogleCloudUploadTime() != null) {
                    pstmt.setString(i++, mediaBatchElement.getGoogleCloudUploadTime());
                }else{
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }
                if (mediaBatchElement.getGoogleCloudLastCheckTime() != null) {
                    pstmt.setString(i++, mediaBatchElement.getGoogleCloudLastCheckTime());
                }else{
                    pstmt.setNull(i++, java.sql.Types.VARCHAR);
                }
                int totalRowsUpdated = pstmt.executeUpdate();
                // A zero row count is treated as failure. No id is assigned and nothing is cached,
                // so the caller's object is left as it was passed in.
                if (totalRowsUpdated < 1) {
                    throw new SQLException("CcMediaBatchElements table insert failed");
                }else{
                    // The id and the self-parent default are set on the object only after the row
                    // exists, so the cached object matches the stored row. The parent check
                    // repeats the rule used for the insert parameter.
                    mediaBatchElement.setBatchElementId(newId);
                    if (mediaBatchElement.getParentElementId() < 1) {
                        mediaBatchElement.setParentElementId((int) newId);
                    }
                    // The caller's own object is what gets cached, so later changes the caller
                    // makes to it are visible to cache readers without an update call.
                    batchElementCache.put(mediaBatchId, mediaBatchElement.getBatchElementId(), mediaBatchElement);
                }
            } finally {
                closeResources(pstmt);
            }
        }
        // Returns the id just assigned, which the element object now also carries.
        return mediaBatchElement.getBatchElementId();
    }

    /**
     * Update batch element
     * 
     * @param mediaBatchId mediaBatch id for which this element belongs to
     * @param mediaBatchElement MediaBatchElement to be updated in the table
     * @param conn Connection to use for the query
     * @return <tt>true</tt> if the element was updated successfully
     * @throws SQLException if an error occurs while executing the SQL statement or no row was updated.
     */
    public boolean updateMediaBatchElement(long mediaBatchId, MediaBatchElement mediaBatchElement,
            Connection conn) throws SQLException {

        // Holds a snapshot of the cache so a failed update can be undone.
        MultiKeyMap cacheBackup = null;
        StringBuilder updateSql = new StringBuilder("UPDATE ");
        updateSql.append(CcMediaBatchElementsDao.mediaBatchElementTable);

        updateSql.append(" SET ");

        // updateable columns
        updateSql.append(" elementStatus = ?, parentElementId = ?, processedTimeStamp = ? , lastPublishedTimeStamp = ?,");
        updateSql.append(" destMediaId = ? , crc32c = ?, gglCloudStatus = ?, gglCloudUploadTimeStamp = ? , lastCrcCheckTimestamp = ?");
        // Both ids are required in the WHERE clause. An element id that exists only in another
        // batch matches no row and is reported as a failure.
        updateSql.append(" WHERE batchElementId = ? AND batchId = ? ");
        PreparedStatement pstmt = null;
            // The whole update, including the SQL round trip, runs under the cache lock, so other
            // cache users wait until the statement finishes or fails.
            synchronized (batchElementCache) {
                try {
                    // The snapshot is taken before the cache changes. Any SQLException in this
                    // try, including the zero-row case below, makes the catch block swap it back.
                    cacheBackup = (MultiKeyMap) batchElementCache.clone();
                    // The cache is changed before the SQL runs. No other thread can observe it in
                    // between because the lock is held, and a failed statement rolls the cache
                    // back to the snapshot.
                    batchElementCache.put(mediaBatchId, mediaBatchElement.getBatchElementId(), mediaBatchElement);
                    pstmt = conn.prepareStatement(updateSql.toString());

                    int i = 1;
                    pstmt.setInt(i++, mediaBatchElement.getElementStatus());
                    // Same self-parent rule as on insert. The object is changed in place, before
                    // the parameter is bound, so the value written and the value cached agree.
                    if (mediaBatchElement.getParentElementId() < 1) {
                        mediaBatchElement.setParentElementId((int) mediaBatchElement.getBatchElementId());
                    }
                    pstmt.setInt(i++, mediaBatchElement.getParentElementId());
                    if (mediaBatchElement.getProcessedTime() == null) {
                        pstmt.setNull(i++, java.sql.Types.VARCHAR);
                    } else {
                        pstmt.setString(i++, mediaBatchElement.getProcessedTime().get());
                    }
                    if (mediaBatchElement.getLastPublishedTime() == null) {
                        pstmt.setNull(i++, java.sql.Types.VARCHAR);
                    } else {
                        pstmt.setString(i++, mediaBatchElement.getLastPublishedTime().get());
                    }
                    // destMediaId is always written, including zero when no media id is set on the
                    // element.
                    pstmt.setLong(i++, mediaBatchElement.getMediaId());
                    if (mediaBatchElement.getCrc32c() != null) {
                        pstmt.setString(i++, mediaBatchElement.getCrc32c());
                    } else {
                        pstmt.setNull(i++, java.sql.Types.VARCHAR);
                    }
                    // Same cloud-status rule as on insert. Non-source, non-supplementary elements
                    // without a checksum have their stored status reset to NULL on every update.
                    if (StringUtils.equals(mediaBatchElement.getElementType(), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString()) || 
                        StringUtils.equals(mediaBatchElement.getElementType(), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString()) || 
                        mediaBatchElement.getCrc32c() != null) {
                        pstmt.setInt(i++, mediaBatchElement.getGoogleCloudStatus());
                    } else{
                        pstmt.setNull(i++, java.sql.Types.SMALLINT);
                    }
                    if (mediaBatchElement.getGoogleCloudUploadTime() != null) {
                        pstmt.setString(i++, mediaBatchElement.getGoogleCloudUploadTime());
                    } else {
                        pstmt.setNull(i++, java.sql.Types.VARCHAR);
                    }
                    if (mediaBatchElement.getGoogleCloudLastCheckTime() != null) {
                        pstmt.setString(i++, mediaBatchElement.getGoogleCloudLastCheckTime());
                    } else {
                        pstmt.setNull(i++, java.sql.Types.VARCHAR);
                    }
                    // where constraint
                    pstmt.setLong(i++, mediaBatchElement.getBatchElementId());
                    // Element id then batch id, matching the WHERE clause order.
                    pstmt.setLong(i++, mediaBatchId);
                    int totalRowsUpdated = pstmt.executeUpdate();
                    // Zero affected rows, for example an id pair that is not in the table, is
                    // turned into an SQLException. The cache is then restored by the catch below,
                    // so the element is not left cached as if it were saved.
                    if (totalRowsUpdated < 1) {
                        logger.error("Error running update query: " + pstmt.toString());
                        throw new SQLException("CcMediaBatchElements table update failed");
                    }
                }catch(SQLException e){
                    // The snapshot is non-null whenever the clone succeeded, so the cache returns
                    // to the entries it had before this call.
                    if(cacheBackup != null){
                        batchElementCache.clear();
                        batchElementCache.putAll(cacheBackup);
                    }
                    throw e;
                }
                finally {
                    closeResources(pstmt);
                }
            }
        // Always returns true. Every failure surfaces as an SQLException instead.
        return true;
    }


    /**
     * Removes elements whose destination media is mediaId from the cache and the table, and
     * returns the number of table rows deleted. Cache entries are matched through the element's
     * attached Media object, while the SQL matches on the destMediaId column. Cached entries with
     * no Media set are therefore left in the cache.
     */
    public int deleteMediaBatchElementByMediaId(long mediaId, Connection conn)
            throws SQLException {

        MultiKeyMap cacheBackup = null;
            // The cache scan, the SQL delete and any rollback all run under one lock, so no reader
            // sees the cache change without the matching delete.
            synchronized (batchElementCache) {
                // Delete from mediaBatchElements
                cacheBackup = (MultiKeyMap) batchElementCache.clone();
                // Entries are removed through the iterator, which allows removal while the scan is
                // still running.
                MapIterator it = batchElementCache.mapIterator();
                while(it.hasNext()){
                    it.next();
                    MediaBatchElement mbe = (MediaBatchElement) it.getValue();
                    if(mbe.getMedia() != null && mbe.getMedia().getMediaId() == mediaId){
                        it.remove();
                    }
                }
                
                StringBuffer deleteSql = new StringBuffer(
                        "DELETE FROM "
                        + CcMediaBatchElementsDao.mediaBatchElementTable
                        + " WHERE destMediaId = ? ");
            PreparedStatement pstmt = null;
                try {
                    pstmt = conn.prepareStatement(deleteSql.toString());
                    pstmt.setLong(1, mediaId);
                    // Returns the executeUpdate count. Zero means no row referenced the media and
                    // is not an error.
                    return pstmt.executeUpdate();
                }catch(SQLException e){
                    // Restores the entries removed by the scan above if the delete statement
                    // fails.
                    if(cacheBackup != null){
                        batchElementCache.clear();
                        batchElementCache.putAll(cacheBackup);
                    }
                    throw e;
                }
                finally {
                    this.closeResources(pstmt);
                }
            }
    }

    /**
     * Deletes the batch element with the given id from the given batch
     * 
     * @param batchId identifier for a MediaBatch
     * @param batchElementId identifier for a MediaBatchElement
     * @param conn Connection to use for the query
     * @return <tt>rows affected</tt> if the query succeeded. Otherwise, <tt>0</tt>
     * @throws SQLException if an error occurs in the query
     */

    public int deleteMediaBatchElementById(long batchId, long batchElementId, Connection conn)
            throws SQLException {
        // Delete from mediaBatchElements

        MultiKeyMap cacheBackup = null;
            // Held across the cache removal and the delete, so the two change together or the
            // cache is rolled back.
            synchronized (batchElementCache) {
                cacheBackup = (MultiKeyMap) batchElementCache.clone();
                // Removing a key pair that is not cached does nothing, so a delete of an uncached
                // element still reaches the table.
                batchElementCache.remove(batchId, batchElementId);
                StringBuffer deleteSql = new StringBuffer(
                        "DELETE FROM "
                                + CcMediaBatchElementsDao.mediaBatchElementTable
                                + " WHERE BATCHELEMENTID = ? AND BATCHID = ?");
            PreparedStatement pstmt = null;
                try {
                    pstmt = conn.prepareStatement(deleteSql.toString());
                    pstmt.setLong(1, batchElementId);
                    pstmt.setLong(2, batchId);
                    // Returns 0 when no row had this id pair; the cache removal above still stands
                    // in that case.
                    return pstmt.executeUpdate();
                }catch(SQLException e){
                    if(cacheBackup != null){
                        batchElementCache.clear();
                        batchElementCache.putAll(cacheBackup);
                    }
                    throw e;
                }
                finally {
                    closeResources(pstmt);
                }

            }
    }


    /**
     * Deletes row from mediaBatchElement having given mediaBatchId
     * 
     * @param mediaBatchId identifier for a MediaBatch
     * @param conn Connection to use for the query
     * @return <tt>rows affected</tt> if the query succeeded. Otherwise, <tt>0</tt>
     * @throws SQLException if an error occurs in the query
     */

    public int deleteMediaBatchElementByBatchId(long mediaBatchId,
            Connection conn) throws SQLException {

        MultiKeyMap cacheBackup = null;
        
        // Same pattern as the other deletes: snapshot, change the cache, run SQL, restore on
        // SQLException.
        synchronized(batchElementCache){
            cacheBackup = (MultiKeyMap) batchElementCache.clone(); 
            // removeAll with one key drops every cached entry whose first key is this batch id,
            // whatever its element id.
            batchElementCache.removeAll(mediaBatchId);
                StringBuffer deleteSql = new StringBuffer(
                        "DELETE FROM "
                                + CcMediaBatchElementsDao.mediaBatchElementTable
                                + " WHERE batchId = ? ");
                PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(deleteSql.toString());
                pstmt.setLong(1, mediaBatchId);
                // Returns the number of element rows deleted, 0 for an empty or unknown batch.
                return pstmt.executeUpdate();
            }catch(SQLException e){
                if(cacheBackup != null){ 
                    batchElementCache.clear();
                    batchElementCache.putAll(cacheBackup);
                }
                throw e;
            } finally {
                closeResources(pstmt);
            }
        }
    }

    /**
     * Deletes all rows from ccmediabatchelements which belong to batches of the given
     * collection
     * 
     * @param lunaCollectionId CollectionId for which the batch was uploaded
     * @param conn Connection to use for the query
     * @throws SQLException if an error occurs in the query
     */

    public void deleteAllByCollection(LunaCollectionId lunaCollectionId,
            Connection conn) throws SQLException {

        // First step: find every batch id in the collection, so their elements can be dropped from
        // the cache before the rows are deleted.
        String getBatchIdsQuery = "SELECT batchId FROM "
                + CcMediaBatchElementsDao.mediaBatchTable
                + " WHERE INSTITUTIONID = ? AND COLLECTIONID = ? AND UNIQUECOLLECTIONID = ?";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        MultiKeyMap cacheBackup = null;
        try {
            pstmt = conn.prepareStatement(getBatchIdsQuery);
            pstmt.setString(1, lunaCollectionId.getInstitutionId());
            // The collection id is held as a string and parsed here. A non-numeric value throws
            // NumberFormatException before any cache change.
            pstmt.setInt(2, Integer.parseInt(lunaCollectionId.getCollectionId()));
            pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());
            rs = pstmt.executeQuery();

            if (rs != null) {
                // The lock is held only while removing entries. The select above and the delete
                // below run without it.
                synchronized (batchElementCache) {
                    cacheBackup = (MultiKeyMap) batchElementCache.clone();
                    // Each batch id returned drops all of that batch's cached elements. Batch ids
                    // with no cached elements are no-ops.
                    while (rs.next()) {
                        batchElementCache.removeAll(rs.getLong("batchId"));
                    }
                }
            }
        }catch (SQLException e){
            // The snapshot is non-null only if the failure came while reading rows after the
            // clone. In that case the cache is put back before rethrowing, and the delete below
            // never runs.
            if (cacheBackup != null) {
                synchronized (batchElementCache) {
                    batchElementCache.clear();
                    batchElementCache.putAll(cacheBackup);
                }
            }
            throw e;
        }
        finally {
            closeResources(pstmt, rs); 
        }

        // Second step: the alias form deletes only rows of the element table. The batch table is
        // joined solely to limit the delete to batches of this collection.
        StringBuilder deleteSql = new StringBuilder("DELETE a FROM ");
        deleteSql.append(CcMediaBatchElementsDao.mediaBatchElementTable)
                .append(" a  ").append(" INNER JOIN ")
                .append(CcMediaBatchElementsDao.mediaBatchTable);
        deleteSql
                .append(" b WHERE a.batchId = b.batchId AND b.uniqueCollectionId = ?  AND b.institutionid = ? and b. collectionid = ?");

        // The cache entries were already removed and are not restored if this delete fails. A
        // later read loads those elements from the table again.
        try {
            pstmt = conn.prepareStatement(deleteSql.toString());
            // Parameter order here is unique collection id, institution id, collection id, which
            // differs from the select above.
            pstmt.setInt(1, lunaCollectionId.getUniqueCollectionId());
            pstmt.setString(2, lunaCollectionId.getInstitutionId());
            pstmt.setInt(3, Integer.parseInt(lunaCollectionId.getCollectionId()));
            pstmt.executeUpdate();
        } finally {
            closeResources(pstmt);
        }
    }

    /**
     * Returns a list of all the MediaBatchElement objects for given batch.
     * 
     * @param mediaBatchId batch id for which rows needs to be returned.
     * @param conn Connection to use for the query
     * @return List with MediaBatchElement objects if the query succeeded. Otherwise, <tt>null</tt>
     * @throws SQLException if an error occurs in the query
     */

    public List<MediaBatchElement> getAllBatchElements(long mediaBatchId,
            LunaCollectionId lunaCollectionId, Connection conn)
                    throws SQLException {
        // Uses descending id order and no limit. Because the limit is 0, a table read through this
        // form marks the batch as fully cached.
        return getAllBatchElements(mediaBatchId, lunaCollectionId, conn, false, 0);
    }
    /**
     * Returns the elements of the given batch, from the cache once all of them have been read into it.
     * They are ordered by batch element id, ascending or descending per isAscending,
     * and at most 'limit' elements are returned when limit is greater than 0.
     */
    public List<MediaBatchElement> getAllBatchElements(long mediaBatchId,
            LunaCollectionId lunaCollectionId, Connection conn, boolean isAscending, int limit)
                    throws SQLException {

        MultiKeyMap cacheBackup = null;
        List<MediaBatchElement> batchElements = null;
        
        // The lock covers the cache scan, the table query and the caching of results, so
        // concurrent callers of any cache method wait while the query runs.
        synchronized(batchElementCache){
        @SuppressWarnings("unchecked")
        MapIterator it = batchElementCache.mapIterator();
            List<MediaBatchElement> toReturn = new ArrayList<MediaBatchElement>();
            // The whole cache is scanned and entries are kept whose first key equals the batch id.
            // The loop cost grows with the total cache size, not the batch size.
            while (it.hasNext()){
                MultiKey key = (MultiKey) it.next();
                if(((Long)key.getKey(0)).longValue() == mediaBatchId){
                    MediaBatchElement mbe = (MediaBatchElement) it.getValue();
                    toReturn.add(mbe);
                }
            }
            // The cache answers only if it holds at least one element of the batch and the batch
            // was once read in full. An empty cached set always falls through to the table.
            if(toReturn.size() > 0 && fullyCachedBatchIds.contains(mediaBatchId)){
                // For example, cached ids 3, 1, 5, 2, 4 with isAscending false and limit 2 sort to
                // 1..5, reverse to 5, 4, 3, 2, 1 and trim to 5, 4. Clearing the subList removes
                // the tail from toReturn itself.
                toReturn.sort(Comparator.comparingLong(MediaBatchElement::getBatchElementId));
                if(!isAscending) Collections.reverse(toReturn);
                if(limit > 0 && toReturn.size() > limit) toReturn.subList(limit, toReturn.size()).clear();
                return toReturn;
            }
    
            // Snapshot kept so the catch block can restore the cache if the query fails.
            cacheBackup = (MultiKeyMap) batchElementCache.clone();
    
            StringBuilder sql =  new StringBuilder ("SELECT a.batchElementId, a.elementStatus, " +
                    "a.srcFilePath, a.srcFilename,");
            sql.append(" a.parentElementId, a.destMediaId," +
                    " a.objectKeyFieldId, a.objectKey, a.processedTimeStamp," +
                    " a.lastPublishedTimeStamp, b.mediaType FROM ");
            sql.append(CcMediaBatchElementsDao.mediaBatchElementTable)
                    .append(" a left join ")
                    .append(CcMediaBatchElementsDao.imageFilesTable);
            // The image-file row is matched on media id and the full collection key, so elements
            // whose media lives in another collection still appear, with no media type.
            sql.append(" b on a.destMediaId = b.imageId AND b.institutionId = ? " +
                    "AND b.collectionId = ? AND b.uniqueCollectionId = ? ");
            // Grouping by element id keeps one row per element even if the left join matches
            // several image rows.
            sql.append(" WHERE (batchId = ?  )" +
                    "group by batchelementid ");
            // Ordering is done by the table here, so rows arrive already in the requested order.
            if(isAscending) 
                sql.append(" order by batchelementid asc");
            else
                sql.append(" order by batchelementid desc");
            
    
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = conn.prepareStatement(sql.toString());
                ps.setString(1, lunaCollectionId.getInstitutionId());
                // A non-numeric collection id throws NumberFormatException here. That is not an
                // SQLException, so the catch below does not handle it.
                ps.setInt(2, Integer.valueOf(lunaCollectionId.getCollectionId()));
                ps.setInt(3, lunaCollectionId.getUniqueCollectionId());
                ps.setLong(4, mediaBatchId);
    
                rs = ps.executeQuery();
    
                if (rs != null) {
                    batchElements = new ArrayList<MediaBatchElement>();
                    int i = 0;
                    // i counts rows kept. With limit 2 the loop stops after the second row; with
                    // limit 0 or less it reads every row.
                    while (rs.next()) {
                        MediaBatchElement element = new MediaBatchElement
                                (rs.getLong("batchElementId"), rs.getInt("elementStatus"), 
                                        rs.getString("srcFilePath"), 
                                rs.getString("srcFilename"), rs.getInt("parentElementId"), 
                                rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
                                getDate(rs, "processedTimeStamp"),
                                getDate(rs, "lastPublishedTimeStamp"));
                        // A Media object is attached only for a positive destMediaId. Its media
                        // type comes from the left-joined row, and getInt returns 0 when that
                        // column is NULL.
                        if (rs.getLong("destMediaId") > 0) {
                            element.setMedia(new Media(rs.getLong("destMediaId"), rs
                                    .getInt("mediaType"), null, rs.getString("srcFilename")));
                        }
                        batchElements.add(element);
                        i++;
                        if(limit > 0 && i >= limit){
                            break;
                        }
                    }
                }
            }catch (SQLException e) {
                logger.error("Error in getAllBatchElements()");
                // Nothing in this method has changed the cache before this point, so the restore
                // puts back the same entries the snapshot captured.
                if(cacheBackup != null){ 
                    batchElementCache.clear();
                    batchElementCache.putAll(cacheBackup);
                }
                throw e;
            } finally {
                closeResources(ps, rs);
            }
            
            // Every element read is cached, replacing any cached object with the same key. Later
            // callers therefore get these fresh objects, not the ones cached earlier.
            for(MediaBatchElement mbe : batchElements){
                batchElementCache.put(mediaBatchId, mbe.getBatchElementId(), mbe);
            }
            // Only an unlimited read marks the batch as fully cached. A limited read caches its
            // rows, but later calls still go to the table, since the cache may hold only part of
            // the batch.
            if(limit <= 0){
                fullyCachedBatchIds.add(mediaBatchId);
            }
        }
        return batchElements;
    }

    /**
     * Queries the table directly, without the cache, for one batch's elements under one parent. It
     * keeps SUPPL and SOURCE rows plus untyped self-parent rows, groups them by destination media
     * and file name, and orders them by element id. Results are not cached.
     */
    public List<MediaBatchElement> getSupplBatchElementsByParent(long mediaBatchId, long parentElementId,
            LunaCollectionId lunaCollectionId, Connection conn, boolean isAscending, int limit)
                    throws SQLException  {
        List<MediaBatchElement> batchElements = null;
        
        StringBuilder sql =  new StringBuilder ("SELECT batchElementId, elementType, elementStatus, srcFilePath, srcFilename," +
                " parentElementId, destMediaId, ");
        sql.append("objectKeyFieldId, objectKey, processedTimeStamp, lastPublishedTimeStamp, ");
        sql.append("elementType, gglCloudStatus, gglCloudUploadTimeStamp, crc32c, lastCrcCheckTimestamp FROM ");
        sql.append(CcMediaBatchElementsDao.mediaBatchElementTable);
        sql.append("  WHERE batchId= ? AND parentElementId= ? AND ");
        // The enum names are put into the SQL text as quoted literals. Only the batch id and
        // parent id are bound parameters.
        sql.append("(elementType in ('" + MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString()+ "','");
        sql.append(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString()+ "')");
        // An untyped row counts only when it is its own parent, that is, a top-level element.
        // Untyped children are excluded.
        sql.append(" OR (elementType is NULL AND batchElementId=parentElementId))");
        // One row per pair of destination media and file name. Repeated uploads of the same file
        // to the same media collapse into one row.
        sql.append(" group by destMediaId, srcFilename");
        sql.append(" order by batchelementid asc, parentElementId asc");
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql.toString());
            ps.setLong(1, mediaBatchId);
            ps.setLong(2, parentElementId);
            
            rs = ps.executeQuery();

            if (rs != null) {
                batchElements = new ArrayList<MediaBatchElement>();
                while (rs.next()) {
                    MediaBatchElement element = new MediaBatchElement
                            (rs.getLong("batchElementId"), rs.getString("elementType"),
                                    rs.getInt("elementStatus"), rs.getString("srcFilePath"), 
                                    rs.getString("srcFilename"), rs.getInt("parentElementId"), 
                            rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
                            getDate(rs, "processedTimeStamp"),
                            getDate(rs, "lastPublishedTimeStamp"));
                    // Untyped rows from the self-parent branch are reported as SOURCE elements.
                    if(element.getElementType() == null){
                        element.setElementType(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());
                    }
                    if (rs.getLong("destMediaId") > 0) {
                        // No image table is joined here, so the media type is always 0.
                        element.setMedia(new Media(rs.getLong("destMediaId"), 0, null, rs.getString("srcFilename")));
                    }
                    element.setCrc32c(rs.getString("crc32c"));
                    element.setGoogleCloudUploadTime(rs.getString("gglCloudUploadTimeStamp"));
                    element.setGoogleCloudLastCheckTime(rs.getString("lastCrcCheckTimestamp"));
                    // A NULL cloud status reads back as 0, because getInt returns 0 for SQL NULL.
                    element.setGoogleCloudStatus(rs.getInt("gglCloudStatus"));
                    batchElements.add(element);
                }
            }
        } finally {
            closeResources(ps, rs);
        }
        
        return batchElements;
    }
    
    /**
     * Queries the table directly, without the cache, for a batch's untyped elements whose media
     * has an image row in the given collection, one row per destination media id. The comma join
     * acts as an inner join, so elements with no matching image row are left out. No ORDER BY is
     * given, so row order is up to the database.
     */
    public List<MediaBatchElement> getBatchElements(long mediaBatchId,
            LunaCollectionId lunaCollectionId, Connection conn)
                    throws SQLException {

        List<MediaBatchElement> batchElements = null;
        
            StringBuilder sql = new StringBuilder ("SELECT batchElementId, elementStatus, srcFilePath, srcFilename," +
                    " parentElementId, destMediaId, ");
            sql.append("objectKeyFieldId, objectKey, processedTimeStamp, lastPublishedTimeStamp, ");
            sql.append("gglCloudStatus, gglCloudUploadTimeStamp, crc32c, lastCrcCheckTimestamp, b.mediaType FROM ");
            sql.append(CcMediaBatchElementsDao.mediaBatchElementTable)
                    .append(", ")
                    .append(CcMediaBatchElementsDao.imageFilesTable);
            sql.append(" b WHERE batchId= ? AND elementType IS NULL AND b.institutionId = ? AND ");
            // Grouping by destMediaId keeps one element per media even when several untyped
            // elements point at it.
            sql.append(" b.collectionId = ? AND b.uniqueCollectionId = ? AND destMediaId = b.imageId group by destMediaId");
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = conn.prepareStatement(sql.toString());
                ps.setLong(1, mediaBatchId);
                ps.setString(2, lunaCollectionId.getInstitutionId());
                // A non-numeric collection id throws NumberFormatException before the query runs.
                ps.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
                ps.setInt(4, lunaCollectionId.getUniqueCollectionId());
                
                rs = ps.executeQuery();
     
     
                if (rs != null) {
                    batchElements = new ArrayList<MediaBatchElement>();
                    while (rs.next()) {
                        MediaBatchElement element = new MediaBatchElement
                                (rs.getLong("batchElementId"), rs.getInt("elementStatus"), 
                                        rs.getString("srcFilePath"), 
                                        rs.getString("srcFilename"), rs.getInt("parentElementId"), 
                                rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
                                getDate(rs, "processedTimeStamp"),
                                getDate(rs, "lastPublishedTimeStamp"));
                        element.setCrc32c(rs.getString("crc32c"));
                        element.setGoogleCloudUploadTime(rs.getString("gglCloudUploadTimeStamp"));
                        element.setGoogleCloudLastCheckTime(rs.getString("lastCrcCheckTimestamp"));
                        element.setGoogleCloudStatus(rs.getInt("gglCloudStatus"));
                        // Every row here has a matching image row, so the media type comes from
                        // that row.
                        if (rs.getLong("destMediaId") > 0) {
                            element.setMedia(new Media(rs.getLong("destMediaId"), rs
                                    .getInt("mediaType"), null, rs.getString("srcFilename")));
                        }
                        batchElements.add(element);
                    }
                }
            } finally {
                closeResources(ps, rs);
            }
            
        return batchElements;
    }
    
    /**
     * Finds the top-level element of a media in a batch straight from the table, bypassing the
     * cache. Only rows where the element id equals the parent id are kept. If several qualify, the
     * last row read wins; null is returned when none qualify.
     */
    public MediaBatchElement getRawBatchElement(long batchId, long mediaId,
            LunaCollectionId lunaCollectionId, Connection conn)
                    throws SQLException {

        StringBuilder sql = new StringBuilder ("SELECT batchElementId, elementStatus, srcFilePath, srcFilename," +
                " parentElementId, destMediaId, objectKeyFieldId, objectKey, processedTimeStamp, lastPublishedTimeStamp FROM ");
        sql.append(CcMediaBatchElementsDao.mediaBatchElementTable);
        sql.append(" WHERE batchId = ?  and destMediaId = ?");
        PreparedStatement ps = null;
        ResultSet rs = null;
        MediaBatchElement element = null;
        try {
            ps = conn.prepareStatement(sql.toString());
            ps.setLong(1, batchId);
            ps.setLong(2, mediaId);

            rs = ps.executeQuery();

            if (rs != null) {
                while (rs.next()) {
                    // Both ids are compared as ints, so a child row sharing the media is skipped.
                    if(rs.getInt("batchElementId") == rs.getInt("parentElementId")){
                        element = new MediaBatchElement(
                                rs.getLong("batchElementId"),
                                rs.getInt("elementStatus"), rs.getString("srcFilePath"),
                                rs.getString("srcFilename"),
                                rs.getInt("parentElementId"),
                                rs.getInt("objectKeyFieldId"),
                                rs.getString("objectKey"),
                                getDate(rs, "processedTimeStamp"),
                                getDate(rs, "lastPublishedTimeStamp"));
                        if (rs.getLong("destMediaId") > 0) {
                            // The media type is not read here, so it is set to -1.
                            element.setMedia(new Media(rs.getLong("destMediaId"), -1, null,
                                    rs.getString("srcFilename")));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            logger.error("Error in getRawBatchElement() for batchId: " + batchId + " mediaId: " + mediaId);
            throw e;
        } finally {
            closeResources(ps, rs);
        }

        return element;
    }



    /**
     * Returns one above the batch's largest element id. For an empty batch MAX yields NULL,
     * getLong reads it as 0, and the result is 1. With a null connection no query runs and the
     * result is also 1.
     */
    private long getNewBatchElementId(Connection conn, long batchId) throws SQLException {
        long id = 0;
        String sql = "SELECT MAX(batchElementId) FROM "
                + CcMediaBatchElementsDao.mediaBatchElementTable + " WHERE batchId = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if (conn != null) {
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, batchId);
                rs = stmt.executeQuery();
                // An aggregate query returns one row, so a single next() is enough.
                if (rs != null && rs.next()) {
                    id = rs.getLong(1);
                }
            }
        } finally {
            closeResources(stmt, rs);
        }

        id = id + 1;
        return id;
    }

    /**
     * Returns a MediaBatchElement object for the given batch based on its filename
     * 
     * @param filename batch element name
     * @param mediaBatchId Batch id for which the file was uploaded
     * @param lunaCollectionId CollectionId for which the batch was uploaded
     * @param conn Connection to use for the query
     * @return MediaBatchElement object properly populated if the query succeeded. Otherwise, <tt>null</tt>
     * @throws SQLException if an error occurs in the query
     */

    public MediaBatchElement getBatchElementByFilename(String filename,
            long mediaBatchId, LunaCollectionId lunaCollectionId, Connection conn)
                    throws SQLException {

        MultiKeyMap cacheBackup = null;
        MediaBatchElement toReturn = null;
            // The cache scan, the fallback query and the caching of its result all run under one
            // lock.
            synchronized (batchElementCache) {
                @SuppressWarnings("unchecked")
        MapIterator it = batchElementCache.mapIterator();
                // Scans every cached entry of the batch. If several share the file name, the last
                // one in insertion order wins.
                while (it.hasNext()){
                    MultiKey key = (MultiKey) it.next();
                    if(((Long)key.getKey(0)).longValue() == mediaBatchId){
                        MediaBatchElement mbe = (MediaBatchElement) it.getValue();
                        // StringUtils.equals is null-safe, so a null filename matches a cached
                        // element whose file name is also null.
                        if(StringUtils.equals(filename, mbe.getSrcFileName())){
                            toReturn = mbe;
                        }
                    }
                }
                // A cache hit returns at once, without checking the table or the collection.
                if(toReturn != null){
                    return toReturn;
                }
                cacheBackup = (MultiKeyMap) batchElementCache.clone();
                StringBuilder sql = new StringBuilder(
                        "SELECT a.batchElementId, a.elementStatus, a.srcFilePath," +
                                " a.srcFilename, a.destMediaId,");
                sql.append(" a.parentElementId, a.objectKeyFieldId, " +
                        "a.objectKey, a.processedTimeStamp, a.lastPublishedTimeStamp," +
                        " b.mediaType FROM ");
                sql.append(CcMediaBatchElementsDao.mediaBatchElementTable)
                        .append(" a left join ")
                        .append(CcMediaBatchElementsDao.imageFilesTable);
                // Elements with no image row still match through the IS NULL branch. Otherwise the
                // image row must belong to the given collection. AND binds tighter than OR, so the
                // three collection tests form one alternative.
                sql.append(" b on a.destMediaId = b.imageId WHERE batchId=?" +
                                " AND (b.imageId IS NULL OR b.institutionId = ? AND ");
                sql.append(" b.collectionId = ? AND b.uniqueCollectionId = ?) " +
                        "AND a.srcFilename=? group by batchelementid");

                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = conn.prepareStatement(sql.toString());
                    ps.setLong(1, mediaBatchId);
                    ps.setString(2, lunaCollectionId.getInstitutionId());
                    ps.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
                    ps.setInt(4, lunaCollectionId.getUniqueCollectionId());
                    // The file name is a bound parameter, so matching is done by the database's
                    // own string comparison.
                    ps.setString(5, filename);

                    rs = ps.executeQuery();

                    if (rs != null) {
                        // If several elements of the batch share the file name, the loop keeps the
                        // last row read.
                        while (rs.next()) {
                            MediaBatchElement element = new MediaBatchElement
                                    (rs.getLong("batchElementId"), rs.getInt("elementStatus"), 
                                            rs.getString("srcFilePath"), 
                                    rs.getString("srcFilename"), rs.getInt("parentElementId"), 
                                    rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
                                    getDate(rs, "processedTimeStamp"),
                                    getDate(rs, "lastPublishedTimeStamp"));
                            if (rs.getLong("destMediaId") > 0) {
                                element.setMedia(new Media(rs.getLong("destMediaId"), rs
                                        .getInt("mediaType"), null, rs.getString("srcFilename")));
                            }
                            toReturn = element;
                        }
                    }
                }catch (SQLException e) {
                    logger.error("Error in getBatchElementByFilename()");
                    if(cacheBackup != null){ 
                        batchElementCache.clear();
                        batchElementCache.putAll(cacheBackup);
                    }
                    throw e;
                } finally {
                    closeResources(ps, rs);
                }
                if(toReturn !=null){
                    // Only a found element is cached. A miss returns null and leaves the cache
                    // unchanged, so repeated misses query the table each time.
                    batchElementCache.put(mediaBatchId, toReturn.getBatchElementId(), toReturn);
                }
            }
        return toReturn;
    }

    /**
     * Returns the element with the given id in the given batch, first from the cache, otherwise
     * from the table joined to the image table. A found row is cached under the batch id. Returns
     * null if neither source has it.
     */
    public MediaBatchElement getBatchElementById(long batchElementId, long batchId,
            LunaCollectionId lunaCollectionId, Connection conn)
                    throws SQLException {

        MultiKeyMap cacheBackup = null;
        MediaBatchElement toReturn = null;
            synchronized (batchElementCache) {
                @SuppressWarnings("unchecked")
                MapIterator it = batchElementCache.mapIterator();
                // Scans every cached entry and compares both key parts, rather than doing a direct
                // keyed lookup.
                while (it.hasNext()){
                    MultiKey key = (MultiKey) it.next();
                    if(((Long)key.getKey(0)).longValue() == batchId &&
                            ((Long)key.getKey(1)).longValue() == batchElementId){
                        toReturn = (MediaBatchElement) it.getValue();
                    }
                }
                if(toReturn != null){
                    return toReturn;
                }
                cacheBackup = (MultiKeyMap) batchElementCache.clone();
                StringBuilder sql = new StringBuilder(
                        "SELECT a.batchElementId, a.elementStatus, a.srcFilePath," +
                                " a.srcFilename, a.destMediaId,");
                sql.append(" a.parentElementId, a.objectKeyFieldId, " +
                        "a.objectKey, a.processedTimeStamp, a.lastPublishedTimeStamp," +
                        " b.mediaType FROM ");
                sql.append(CcMediaBatchElementsDao.mediaBatchElementTable)
                        .append(" a left join ")
                        .append(CcMediaBatchElementsDao.imageFilesTable);
                // Same left join and collection filter as the file-name lookup, so elements with
                // no image row are still found.
                sql.append(" b on a.destMediaId = b.imageId WHERE batchId=?" +
                                " AND (b.imageId IS NULL OR b.institutionId = ? AND ");
                sql.append(" b.collectionId = ? AND b.uniqueCollectionId = ?) " +
                        "AND a.batchElementId=? group by batchelementid");

                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = conn.prepareStatement(sql.toString());
                    ps.setLong(1, batchId);
                    ps.setString(2, lunaCollectionId.getInstitutionId());
                    ps.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
                    ps.setInt(4, lunaCollectionId.getUniqueCollectionId());
                    // The element id is bound last, matching the final condition of the WHERE
                    // clause.
                    ps.setLong(5, batchElementId);

                    rs = ps.executeQuery();

                    if (rs != null) {
                        while (rs.next()) {
                            MediaBatchElement element = new MediaBatchElement
                                    (rs.getLong("batchElementId"), rs.getInt("elementStatus"),
                                            rs.getString("srcFilePath"),
                                            rs.getString("srcFilename"),
                                            rs.getInt("parentElementId"),
                                            rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
                                            getDate(rs, "processedTimeStamp"),
                                            getDate(rs, "lastPublishedTimeStamp"));
                            if (rs.getLong("destMediaId") > 0) {
                                element.setMedia(new Media(rs.getLong("destMediaId"), rs
                                        .getInt("mediaType"), null, rs.getString("srcFilename")));
                            }
                            toReturn = element;
                        }
                    }
                }catch (SQLException e) {
                    logger.error("Error in getBatchElementByFilename()");
                    if(cacheBackup != null){ 
                        batchElementCache.clear();
                        batchElementCache.putAll(cacheBackup);
                    }
                    throw e;
                } finally {
                    closeResources(ps, rs);
                }
                if(toReturn !=null){
                    // Only a found element is cached. A miss leaves the cache unchanged and
                    // returns null.
                    batchElementCache.put(batchId, toReturn.getBatchElementId(), toReturn);
                }
            }
        return toReturn;
    }

    /**
     * Writes the static field, so the new name applies to every later statement built by this
     * class.
     */
    public void setMediaBatchElementTable(String mediaBatchElementTable) {
        CcMediaBatchElementsDao.mediaBatchElementTable = mediaBatchElementTable;
    }
    
    /**
     * Also static and shared. Used by the lookups that join image rows for the media type.
     */
    public void setImageFilesTable(String imageFilesTable) {
        CcMediaBatchElementsDao.imageFilesTable = imageFilesTable;
    }

    public String getMediaBatchElementTable() {
        return CcMediaBatchElementsDao.mediaBatchElementTable;
    }

    /**
     * Returns the static image-file table name, null until the setter runs.
     */
    public String getImageFilesTable() {
        return imageFilesTable;
    }
    public String getMediaBatchTable() {
        return mediaBatchTable;
    }

    /**
     * The batch table is used only by the collection-wide delete, both to find batch ids and to
     * join in the delete.
     */
    public void setMediaBatchTable(String mediaBatchTable) {
        CcMediaBatchElementsDao.mediaBatchTable = mediaBatchTable;
    }
}
