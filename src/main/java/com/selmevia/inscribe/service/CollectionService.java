package com.selmevia.inscribe.service;

import com.selmevia.inscribe.domain.LunaCollection;
import com.selmevia.inscribe.domain.LunaCollectionId;

/**
 * Gives the collections that the publisher log names by their LunaCollectionId text.
 */
public class CollectionService {

    /**
     * Returns the collection whose LunaCollectionId text, INSTITUTION~collectionId~uniqueCollectionId, is given.
     */
    public static LunaCollection getCollectionByLunaCollectionId(String lunaCollectionId) {
        String[] parts = lunaCollectionId.split("~");
        return new LunaCollection(
                new LunaCollectionId(parts[0], parts[1], Integer.parseInt(parts[2])));
    }
}
