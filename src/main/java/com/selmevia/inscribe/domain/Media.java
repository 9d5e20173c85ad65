/*
 * Immutable record of one media file: its numeric id, type code, owning collection id and file
 * name, all fixed by the constructor; only the id and the type have getters.
 */
package com.selmevia.inscribe.domain;

/**
 * A media file of a collection
 */
public class Media {

    private final long mediaId;
    private final int mediaType;
    private final LunaCollectionId lunaCollectionId;
    private final String fileName;

    public Media(long mediaId, int mediaType, LunaCollectionId lunaCollectionId, String fileName) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.lunaCollectionId = lunaCollectionId;
        this.fileName = fileName;
    }

    public long getMediaId() {
        return mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }
}
