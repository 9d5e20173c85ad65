/*
 * Holds the resolution size, media type, format, URL and number of one library entry, and maps to
 * the XML element librarySps through JAXB. The entry can also be serialized. getSpsKey and the
 * static constructSpsKey join the same four values with hyphens, so a key built from loose values
 * matches the key of an existing object.
 */
package com.selmevia.inscribe.domain;

import com.selmevia.inscribe.domain.jaxb.HyphenUnderscoreAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Luna Web Service Sps Entity
 */
@XmlRootElement(name = "librarySps")
@XmlType(name = "librarySps")
public class Sps implements Serializable {

    private static final long serialVersionUID = 5366903816438804798L;

    private int resolutionSize;
    private int mediaType;
    private String format;
    private String url;

    /**
     * With the no-arg constructor this stays 0; only the five-argument constructor or setSpsNum
     * assign it.
     */
    private int spsNum;
    /**
     * Neither constructor sets this, so it is null until setLunaCollectionId is called.
     */
    private LunaCollectionId lunaCollectionId;

    public final static int defaultSpsNum = 1;

    /**
     * JAXB needs a no-argument constructor to create the object when reading XML.
     */
    public Sps() {
    }

    public void setResolutionSize(int resolutionSize) {
        this.resolutionSize = resolutionSize;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Sps(int resSize, int mediaType, String format, String url, int spsNum) {
        this.resolutionSize = resSize;
        this.mediaType = mediaType;
        this.format = format;
        this.url = url;
        this.spsNum = spsNum;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getResolutionSize() {
        return resolutionSize;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    @XmlJavaTypeAdapter(HyphenUnderscoreAdapter.class)
    public String getSpsKey() {
        // For example, spsNum 1, format "jpg", mediaType 2 and size 3 give "1-jpg-2-3", and a null
        // format shows as "null".
        return getSpsNum() + "-" + getFormat() + "-" + getMediaType() + "-" + getResolutionSize();
    }

    /**
     * Keep the field order and separator the same as getSpsKey, or keys built here will no longer
     * equal object keys.
     */
    public static String constructSpsKey(int spsNum, String format, int mediaType, int resSize) {
        return spsNum + "-" + format + "-" + mediaType + "-" + resSize;
    }

    public int getSpsNum() {
        return spsNum;
    }

    public void setSpsNum(int spsNum) {
        this.spsNum = spsNum;
    }

    public LunaCollectionId getLunaCollectionId() {
        return lunaCollectionId;
    }

    public void setLunaCollectionId(LunaCollectionId lunaCollectionId) {
        this.lunaCollectionId = lunaCollectionId;
    }
}
