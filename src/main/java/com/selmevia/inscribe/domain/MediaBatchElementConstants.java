/*
 * Lists the two batch element kinds, source and supplementary, as enum constants.
 */
package com.selmevia.inscribe.domain;

public class MediaBatchElementConstants {

    public enum BATCH_ELEMENT_TYPE {SOURCE, SUPPL}
}
