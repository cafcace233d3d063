package com.ralvivan.support.standin;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the board's file tree: the directory that the "board.root" system property names
 * (a temporary one unless a run set it), holding the nodes a product's serial and pin functions
 * touch. The product is picked through the pt.label system property the code reads.
 */
public final class BoardRoot {
    private BoardRoot() {
    }

    /**
     * Picks the product of the label and returns the board's root, with /dev, the function lock
     * file and the given directories made.
     */
    public static synchronized Path of(String ptLabel, String... dirs) throws IOException {
        ShadowSystemProperties.override("pt.label", ptLabel);
        if (System.getProperty("board.root") == null) {
            System.setProperty("board.root", Files.createTempDirectory("board").toString());
        }
        Path root = Path.of(System.getProperty("board.root"));
        Files.createDirectories(root.resolve("dev"));
        Files.createDirectories(root.resolve("data2/sdk"));
        Path lock = root.resolve("data2/sdk/FunctionPowerStatementCheck");
        if (!Files.exists(lock)) Files.createFile(lock);
        for (String dir : dirs) {
            Files.createDirectories(root.resolve(dir.substring(1)));
        }
        return root;
    }
}
