/*
 * Holds the three parts that identify a Luna collection and prints them joined by '~'; with FIELD
 * access, JAXB binds the private fields directly rather than through getters.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Identifier of a Luna collection, in text form INSTITUTION~collectionId~uniqueCollectionId
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LunaCollectionId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String institutionId;
    private String collectionId;
    private int uniqueCollectionId;

    /**
     * JAXB needs this no-arg constructor; the fields stay null and 0 until they are filled in.
     */
    public LunaCollectionId() {
    }

    public LunaCollectionId(String institutionId, String collectionId, int uniqueCollectionId) {
        this.institutionId = institutionId;
        this.collectionId = collectionId;
        this.uniqueCollectionId = uniqueCollectionId;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public int getUniqueCollectionId() {
        return uniqueCollectionId;
    }

    @Override
    public String toString() {
        // For example ("ABC", "maps", 7) gives "ABC~maps~7", which is the text that
        // CollectionService splits back on '~'.
        return institutionId + "~" + collectionId + "~" + uniqueCollectionId;
    }
}
