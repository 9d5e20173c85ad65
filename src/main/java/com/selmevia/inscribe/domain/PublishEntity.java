/*
 * Describes one publisher log entry: who asked, for which collection, which action, its status and
 * when it changed. Every field is fixed at construction except the id list. That list starts with
 * the single entity id given and can grow through the list that getIds returns.
 */
package com.selmevia.inscribe.domain;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A publish request of one or more entities of a collection, as kept in the publisher log
 */
public class PublishEntity {

    public enum statusType {ACTIVE, PROCESSED, FAILED}

    public enum actionType {UPDATE, DELETE, BATCH_UPDATE, PURGE}

    private final long userId;
    private final LunaCollection collection;
    private final List<String> ids = new ArrayList<String>();
    private final statusType status;
    private final actionType action;
    private final Timestamp modifiedTimestamp;
    private final int id;

    public PublishEntity(long userId, LunaCollection collection, String entityId, statusType status,
            actionType action, Timestamp modifiedTimestamp, int id) {
        this.userId = userId;
        this.collection = collection;
        this.ids.add(entityId);
        this.status = status;
        this.action = action;
        this.modifiedTimestamp = modifiedTimestamp;
        this.id = id;
    }

    public List<String> getIds() {
        // Returns the internal list itself, so additions made by callers change this entity.
        return ids;
    }

    public long getUserId() {
        return userId;
    }

    public LunaCollection getCollection() {
        return collection;
    }

    public String getStatus() {
        // Gives the enum name as text, for example PROCESSED gives "PROCESSED", and gives null
        // when no status was set.
        return (status == null) ? null : status.toString();
    }

    public actionType getAction() {
        return action;
    }

    public Timestamp getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public int getId() {
        return id;
    }
}
