// Stand-in for commons-io's obfuscated FileUtils (name a): hands on to the real org.apache.commons.io.FileUtils.
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;

public class a {
    /** FileUtils.forceMkdir: makes the folder and its parents. */
    public static void a(File directory) throws IOException {
        FileUtils.forceMkdir(directory);
    }
}
