/*
 * Checks that each id in the R.java generated by aapt under target/aapt-r equals the value of the
 * same field in the committed R class. It reads the ids with regular expressions and the committed
 * values by reflection.
 */
package com.minolio.quranhd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceIdsTest {
    /**
     * Each resource that aapt packaged has the id that the committed R gives it.
     */
    @Test
    public void thePackagedResourcesHaveTheCommittedIds() throws Exception {
        String aaptR = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), "UTF-8");
        // The body pattern stops at the first closing brace, so each class matched must contain no
        // braces of its own.
        Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(aaptR);
        int checked = 0;
        while (type.find()) {
            Matcher entry = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (entry.find()) {
                // The field is static, so it is read with a null target; a missing class or field
                // throws and fails the test.
                int committed = Class.forName("com.minolio.quranhd.R$" + type.group(1)).getField(entry.group(1)).getInt(null);
                assertEquals(type.group(1) + "." + entry.group(1), Integer.decode(entry.group(2)).intValue(), committed);
                checked++;
            }
        }
        // The fixed count makes an empty or partly parsed file fail.
        assertEquals(174, checked);
    }
}
