/*
 * Tests of ZipDownloadListener.UnzipFunction on zips built in a temporary folder. The contents go
 * beside the zip, into a folder named after it without its extension, and the zip is removed after
 * a successful run. An entry named with ../ must be written neither beside the zip nor one level
 * above.
 */
package com.simple.business.game.edit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipDownloadListenerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun thePackIsUnpackedBesideItsZipAndAnEntryThatEscapesTheFolderIsRefused() {
        val zip = File(folder.newFolder("diff"), "36.zip")
        // Each entry's content is its own name, so reading a file back shows which entry landed
        // there.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            for (name in listOf("jigsaw-36.json", "../escaped.txt")) {
                out.putNextEntry(ZipEntry(name))
                out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        assertTrue(ZipDownloadListener.UnzipFunction(zip).apply(""))
        assertEquals("jigsaw-36.json", File(zip.parentFile, "36/jigsaw-36.json").readText())
        assertFalse(File(zip.parentFile, "escaped.txt").exists())
        assertFalse(File(zip.parentFile.parentFile, "escaped.txt").exists())
        assertFalse(zip.exists())
    }

    @Test
    fun entriesInASubfolderAreUnpackedIntoIt() {
        val zip = File(folder.newFolder("diff"), "64.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            for (name in listOf("64/", "64/jigsaw-64.json")) {
                out.putNextEntry(ZipEntry(name))
                if (!name.endsWith("/")) out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        assertTrue(ZipDownloadListener.UnzipFunction(zip).apply(""))
        // Entry paths are kept under the target folder, so 64/jigsaw-64.json in 64.zip ends up at
        // 64/64/jigsaw-64.json.
        assertEquals("64/jigsaw-64.json", File(zip.parentFile, "64/64/jigsaw-64.json").readText())
    }
}
