package com.selmevia.inscribe.domain;

/**
 * A Luna collection, known by its LunaCollectionId
 */
public class LunaCollection {

    private final LunaCollectionId id;

    public LunaCollection(LunaCollectionId id) {
        this.id = id;
    }

    public LunaCollectionId getId() {
        return id;
    }
}
