/*
 * Resolves every entity request to an empty input source, whatever the public or system
 * identifier, so nothing external is ever read.
 */
package com.zaldetra.ctm.bpi.ifc.utils.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DummyEntityResolver implements EntityResolver {
        /**
         * {@inheritDoc }
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
                StringReader sr = new StringReader(""); 
                return new InputSource(sr);
        }
}
