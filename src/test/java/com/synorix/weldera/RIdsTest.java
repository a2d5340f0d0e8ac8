/*
 * Compares every int field declared in the aapt-generated R.java under target/generated-r with the
 * same field of the compiled R nested class, read by reflection. Each mismatch or absent field is
 * collected so that one failure lists them all. The test also fails when no field was parsed, so a
 * change in the file's format cannot pass with nothing checked.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Every resource aapt defined must carry the id of the hand-kept R.java (plain JUnit, no Robolectric). */
public class RIdsTest {
    @Test
    public void aaptIdsEqualHandWrittenR() throws Exception {
        Path gen = Paths.get("target/generated-r/R.java");
        String src = new String(Files.readAllBytes(gen), "UTF-8");
        Pattern cls = Pattern.compile("class (\\w+) \\{([^}]*)\\}");
        Pattern field = Pattern.compile("int (\\w+)=0x([0-9a-f]+);");
        List<String> bad = new ArrayList<>();
        int n = 0;
        for (Matcher c = cls.matcher(src); c.find(); ) {
            String type = c.group(1);
            if (type.equals("R")) continue;
            for (Matcher f = field.matcher(c.group(2)); f.find(); ) {
                n++;
                // Parsing as a long and then narrowing accepts ids above 0x7fffffff, which
                // Integer.parseInt would reject: ffffffff becomes 4294967295 and then -1.
                int aapt = (int) Long.parseLong(f.group(2), 16);
                Integer mine;
                try {
                    // The binary name joins the nested class with '$'. An absent class or field
                    // throws ReflectiveOperationException and is reported as missing.
                    mine = Class.forName("com.synorix.weldera.R$" + type).getField(f.group(1)).getInt(null);
                } catch (ReflectiveOperationException e) {
                    mine = null;
                }
                if (mine == null || mine != aapt) {
                    bad.add(type + "/" + f.group(1) + " aapt=0x" + f.group(2) + " R.java=" + (mine == null ? "missing" : "0x" + Integer.toHexString(mine)));
                }
            }
        }
        assertTrue("no ids parsed", n > 0);
        assertEquals("ids differ: " + bad, 0, bad.size());
    }
}
