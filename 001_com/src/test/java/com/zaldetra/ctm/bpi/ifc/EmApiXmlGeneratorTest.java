/*
 * Checks how EmApiXmlGenerator.getRequestXml turns a plain object into a SOAP envelope. The root
 * element is named after the class without its _type suffix, in the ctmem namespace. Each field
 * becomes a child element in declaration order, each array member repeats the element, and nested
 * objects nest. The package-private Foo_type, Bar and Rules_type classes at the end are the
 * inputs. The third test starts com.Tester in a child JVM and expects exit code 0.
 */
package com.zaldetra.ctm.bpi.ifc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class EmApiXmlGeneratorTest {

    /**
     * Counts the occurrences of part: the split limit of -1 keeps trailing empty pieces, so
     * "a<x<x" splits on "<x" into 3 pieces and counts 2. Pattern.quote keeps characters such as
     * "<" from acting as regex.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void requestXmlHasOneElementPerFieldAndPerArrayMember() {
        Foo_type foo = new Foo_type();
        foo.name = "job1";
        foo.count = 7;
        foo.nested = new Bar();
        foo.nested.host = "h1";
        foo.tags = new String[] {"a", "b"};
        foo.done = true;
        foo.size = 12L;

        String xml = EmApiXmlGenerator.getRequestXml(foo);

        assertTrue(xml, xml.contains("<SOAP-ENV:Envelope"));
        assertTrue(xml, xml.contains("<ctmem:foo xmlns:ctmem=\"http://www.zaldetra.com/ctmem/schema620\">"));
        assertTrue(xml, xml.contains("<ctmem:name>job1</ctmem:name>"));
        assertTrue(xml, xml.contains("<ctmem:count>7</ctmem:count>"));
        assertTrue(xml, xml.contains("<ctmem:nested><ctmem:host>h1</ctmem:host></ctmem:nested>"));
        // Each array member gets its own element named after the field, in array order.
        assertTrue(xml, xml.contains("<ctmem:tags>a</ctmem:tags><ctmem:tags>b</ctmem:tags>"));
        assertTrue(xml, xml.contains("<ctmem:done>true</ctmem:done><ctmem:size>12</ctmem:size>"));
        // Nine opening tags: foo, name, count, nested, host, two tags, done and size. Closing tags
        // start with "</" and are not counted, so any extra field element would raise the count.
        assertEquals(xml, 9, count(xml, "<ctmem:"));
    }

    @Test
    public void skipsNullStaticTemporaryAndPrivateDiscriminatorFieldsAndStripsUnderscores() {
        Rules_type rules = new Rules_type();
        rules._code_ = "c1";
        rules.__tmp = "t";

        String xml = EmApiXmlGenerator.getRequestXml(rules);

        // The underscores around _code_ are stripped, so it appears as code, and it is the root's
        // only child.
        assertTrue(xml, xml.contains("<ctmem:rules xmlns:ctmem=\"http://www.zaldetra.com/ctmem/schema620\"><ctmem:code>c1</ctmem:code></ctmem:rules>"));
        // __tmp is set yet must not appear, and neither may the static, null or private fields.
        assertFalse(xml, xml.contains("tmp") || xml.contains("discriminator") || xml.contains("constant") || xml.contains("missing"));
    }

    @Test
    public void testerRunsAndExitsWithZero() throws Exception {
        // com.Tester ends with System.exit(0), so it runs in its own JVM
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child JVM reuses this JVM's class path, and stderr is merged into stdout so that the
        // assertion message holds both.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.Tester")
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child can't block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }
}

/**
 * One field of each shape the first test checks: a String, a primitive int, a nested object, an
 * array, and a boxed Boolean and Long.
 */
class Foo_type {
    String name;
    int count;
    Bar nested;
    String[] tags;
    Boolean done;
    Long size;
}

class Bar {
    String host;
}

/**
 * Only _code_ is expected in the output; each other field exercises one of the skip rules.
 */
class Rules_type {
    static String constant = "x";
    String _code_;
    String __tmp;
    String missing;
    private int discriminator;
}
