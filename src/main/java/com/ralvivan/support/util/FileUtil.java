/*
 * Returns one entry of a directory whose name fully matches a regular expression, or null.
 */
package com.ralvivan.support.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtil {

    public static File getFile(String Path, String filterString) {
        File f = null;
        // listFiles gives null when the path is not a readable directory, and its order is not
        // defined, so with several matches any one may be returned.
        File[] files = new File(Path).listFiles(new MyFilenameFilter(
                filterString));
        if (files != null && files.length != 0) {
            f = files[0];
        }
        return f;
    }

    private static class MyFilenameFilter implements FilenameFilter {

        private Pattern pattern;

        MyFilenameFilter(String filterString) {
            pattern = Pattern.compile(filterString);
        }

        public boolean accept(File dir, String filename) {
            Matcher mt = pattern.matcher(filename);
            // matches() needs the whole name: pattern a accepts a, not a.txt.
            if (mt.matches()) {
                return true;
            }
            return false;
        }

    }
}
