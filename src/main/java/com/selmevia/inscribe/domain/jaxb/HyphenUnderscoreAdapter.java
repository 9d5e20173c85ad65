/*
 * Swaps characters as XML is written and read: "en-GB" is written as "en_GB" and read back as
 * "en-GB".
 */
package com.selmevia.inscribe.domain.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes '-' as '_' in XML, and reads '_' back as '-'
 */
public class HyphenUnderscoreAdapter extends XmlAdapter<String, String> {

    @Override
    public String unmarshal(String value) {
        return value.replace('_', '-');
    }

    @Override
    public String marshal(String value) {
        return value.replace('-', '_');
    }
}
