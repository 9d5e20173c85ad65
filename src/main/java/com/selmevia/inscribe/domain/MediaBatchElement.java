/*
 * Carries one row of a media upload batch between the data layer and its callers. The constructors
 * fill the identity, status, source file, parent, object key and time fields. The attached Media,
 * the CRC32C checksum and the Google Cloud status and times stay unset until their setters are
 * called. Id, type and parent can be replaced later through setters, while the source path, name,
 * key and times are fixed once the object is built.
 */
package com.selmevia.inscribe.domain;

import java.util.Optional;

/**
 * An element of a media upload batch: a source file, or a supplementary file under its parent element
 */
public class MediaBatchElement {

    private long batchElementId;
    /**
     * Held as plain text, so it is not limited to the BATCH_ELEMENT_TYPE names SOURCE and SUPPL.
     */
    private String elementType;
    private int elementStatus;
    private String srcFilePath;
    private String srcFileName;
    private int parentElementId;
    private int objectKeyFieldId;
    private String objectKey;
    /**
     * Stored as passed: a null argument stays null and is not turned into Optional.empty(), so
     * both time getters can return null.
     */
    private Optional<String> processedTime;
    private Optional<String> lastPublishedTime;
    /**
     * Set only through setMedia and null before that, a case getMediaId handles.
     */
    private Media media;
    /**
     * This field and the three Google Cloud fields below start as null or 0 and change only
     * through their setters.
     */
    private String crc32c;
    private int googleCloudStatus;
    private String googleCloudUploadTime;
    private String googleCloudLastCheckTime;

    /**
     * Passes a null elementType through to the full constructor; it can be set afterwards with
     * setElementType.
     */
    public MediaBatchElement(long batchElementId, int elementStatus, String srcFilePath,
            String srcFileName, int parentElementId, int objectKeyFieldId, String objectKey,
            Optional<String> processedTime, Optional<String> lastPublishedTime) {
        this(batchElementId, null, elementStatus, srcFilePath, srcFileName, parentElementId,
                objectKeyFieldId, objectKey, processedTime, lastPublishedTime);
    }

    public MediaBatchElement(long batchElementId, String elementType, int elementStatus,
            String srcFilePath, String srcFileName, int parentElementId, int objectKeyFieldId,
            String objectKey, Optional<String> processedTime, Optional<String> lastPublishedTime) {
        this.batchElementId = batchElementId;
        this.elementType = elementType;
        this.elementStatus = elementStatus;
        this.srcFilePath = srcFilePath;
        this.srcFileName = srcFileName;
        this.parentElementId = parentElementId;
        this.objectKeyFieldId = objectKeyFieldId;
        this.objectKey = objectKey;
        this.processedTime = processedTime;
        this.lastPublishedTime = lastPublishedTime;
    }

    public long getBatchElementId() {
        return batchElementId;
    }

    public void setBatchElementId(long batchElementId) {
        this.batchElementId = batchElementId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public int getElementStatus() {
        return elementStatus;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public String getSrcFileName() {
        return srcFileName;
    }

    public int getParentElementId() {
        return parentElementId;
    }

    public void setParentElementId(int parentElementId) {
        this.parentElementId = parentElementId;
    }

    public int getObjectKeyFieldId() {
        return objectKeyFieldId;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Optional<String> getProcessedTime() {
        return processedTime;
    }

    public Optional<String> getLastPublishedTime() {
        return lastPublishedTime;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Returns the id of this element's media, 0 when it has none.
     */
    public long getMediaId() {
        // Reads the id through Media.getMediaId, or takes the 0 branch while setMedia has not been
        // called, which avoids a NullPointerException.
        return (media == null) ? 0 : media.getMediaId();
    }

    public String getCrc32c() {
        return crc32c;
    }

    public void setCrc32c(String crc32c) {
        this.crc32c = crc32c;
    }

    public int getGoogleCloudStatus() {
        return googleCloudStatus;
    }

    public void setGoogleCloudStatus(int googleCloudStatus) {
        this.googleCloudStatus = googleCloudStatus;
    }

    public String getGoogleCloudUploadTime() {
        return googleCloudUploadTime;
    }

    public void setGoogleCloudUploadTime(String googleCloudUploadTime) {
        this.googleCloudUploadTime = googleCloudUploadTime;
    }

    public String getGoogleCloudLastCheckTime() {
        return googleCloudLastCheckTime;
    }

    public void setGoogleCloudLastCheckTime(String googleCloudLastCheckTime) {
        this.googleCloudLastCheckTime = googleCloudLastCheckTime;
    }
}
