/*
 * Runs the game's start under Robolectric with native graphics and the surface, sound and gallery
 * shadows installed. Each line of a script file is passed, in order, to a Host that reports to
 * standard output, and the Host is closed after the last line.
 */
package com.dorridex.fireworkstouchfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Main under Robolectric, driven by the script named by -Dscript (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class, GalleryShadow.class})
public class StartTest {
    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("script", "start/default.txt");
        Host host = new Host(System.out);
        System.out.println("script " + script);
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            // Lines that are blank or start with # once trimmed are skipped.
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            host.run(line);
        }
        host.close();
    }
}
