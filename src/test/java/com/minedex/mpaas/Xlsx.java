/*
 * Writes the workbook bytes to a temporary file and returns the first sheet's XML followed by the
 * shared strings XML, so tests can search cell text stored in either part; the file is deleted in
 * finally.
 */
package com.minedex.mpaas;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** Reads the sheet and shared strings of an .xlsx as XML text. */
public class Xlsx {
    public static String text(byte[] xlsx) throws Exception {
        File f = File.createTempFile("export", ".xlsx");
        Files.write(f.toPath(), xlsx);
        try (ZipFile zip = new ZipFile(f)) {
            return new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes())
                    + new String(zip.getInputStream(zip.getEntry("xl/sharedStrings.xml")).readAllBytes());
        } finally {
            f.delete();
        }
    }
}
