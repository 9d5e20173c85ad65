/*
 * Checks Sps's JAXB round trip. The root element is librarySps, and spsKey is written with
 * underscores but read back with hyphens. The collection id survives as its "~" text.
 */
package com.selmevia.inscribe.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class SpsTest {

    @Test
    public void xmlFormWritesSpsKeyWithUnderscoresAndReadsBack() throws Exception {
        // The key puts the last argument first, then the type, the second argument and the first:
        // 1_jpg_2_3.
        Sps sps = new Sps(3, 2, "jpg", "http://media/1.jpg", 1);
        sps.setLunaCollectionId(new LunaCollectionId("RUMSEY", "8", 1));
        JAXBContext context = JAXBContext.newInstance(Sps.class);

        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(sps, xml);
        assertTrue(xml.toString(), xml.toString().contains("<librarySps>"));
        assertTrue(xml.toString(), xml.toString().contains("<spsKey>1_jpg_2_3</spsKey>"));

        Sps read = (Sps) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        // After unmarshalling, getSpsKey joins the same parts with hyphens.
        assertEquals("1-jpg-2-3", read.getSpsKey());
        assertEquals("RUMSEY~8~1", read.getLunaCollectionId().toString());
    }
}
