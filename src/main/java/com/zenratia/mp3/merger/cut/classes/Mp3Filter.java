/*
 * Accepts files whose lowercased name ends in .mp3, so song.MP3 passes and notes.txt does not.
 */
package com.zenratia.mp3.merger.cut.classes;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the MP3 files of a folder.
 */
public class Mp3Filter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().toLowerCase().endsWith(".mp3");
    }
}
