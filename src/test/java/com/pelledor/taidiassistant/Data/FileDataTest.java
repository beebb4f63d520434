/*
 * Tests of FileData's file helpers against a JUnit temporary folder. They cover unzipping an
 * archive in which one entry escapes the target, creating parent directories, taking a file name
 * from a path, and reading and writing text files. Each test builds its paths as strings from the
 * folder root plus a trailing slash.
 */
package com.pelledor.taidiassistant.Data;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileDataTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void unzipStopsAtAnEntryOutsideTheTarget() throws Exception {
        String _dir = mTemp.getRoot() + "/";
        ZipOutputStream _zip = new ZipOutputStream(new FileOutputStream(_dir + "a.zip"));
        // deep/ has no entry of its own
        for (String _name : new String[]{"sub/", "sub/a.txt", "deep/b.txt", "../evil"}) {
            _zip.putNextEntry(new ZipEntry(_name));
            // Directory entries, named with a trailing slash, get no data.
            if (!_name.endsWith("/")) _zip.write("甲".getBytes("UTF-8"));
        }
        _zip.close();
        // false reports the rejected entry, while the files extracted before it remain.
        assertFalse(FileData.unzipFile(_dir + "a.zip", _dir + "out/"));
        assertEquals("甲", FileData.readStringFile(_dir + "out/sub/a.txt"));
        assertEquals("甲", FileData.readStringFile(_dir + "out/deep/b.txt"));
        // ../evil resolved from out/ would be the folder root's evil, which must not exist.
        assertFalse(new File(_dir + "evil").exists());
        // delete removes the whole non-empty tree.
        assertTrue(FileData.delete(_dir + "out"));
        assertFalse(new File(_dir + "out").exists());
    }

    @Test
    public void ensureDirectoriesAndParseFilenameTellDirectoriesFromFiles() throws Exception {
        String _dir = mTemp.getRoot() + "/";
        // The pair reads as {path is a directory, directories exist}: a trailing slash makes the
        // path itself a directory, and both a/ and b/ are created.
        assertArrayEquals(new boolean[]{true, true}, FileData.ensureDirectories(_dir + "a/b/"));
        assertTrue(new File(_dir + "a/b").isDirectory());
        // Without a trailing slash the last part is a file, so only c/ is created and d.txt is
        // not.
        assertArrayEquals(new boolean[]{false, true}, FileData.ensureDirectories(_dir + "c/d.txt"));
        assertTrue(new File(_dir + "c").isDirectory() && !new File(_dir + "c/d.txt").exists());
        // A bare name has no parent to create and still reports success.
        assertArrayEquals(new boolean[]{false, true}, FileData.ensureDirectories("d.txt"));
        mTemp.newFile("f");
        // f is a plain file, so f/g/ cannot be created and the second value is false.
        assertArrayEquals(new boolean[]{true, false}, FileData.ensureDirectories(_dir + "f/g/"));

        assertEquals("b.txt", FileData.parseFilename("/a/b.txt"));
        // parseFilename needs a parent directory in the path, so a trailing slash, no slash at
        // all, or a file at the root all give null.
        assertNull(FileData.parseFilename("/a/"));
        assertNull(FileData.parseFilename("b.txt"));
        assertNull(FileData.parseFilename("/b.txt"));
    }

    @Test
    public void readStringFileJoinsLinesWithoutTheLastNewline() throws Exception {
        String _dir = mTemp.getRoot() + "/";
        assertTrue(FileData.writeStringFile(_dir + "t.txt", "甲\r\n乙\n", false));
        // CRLF and LF both become \n between lines, and the final line break is dropped.
        assertEquals("甲\n乙", FileData.readStringFile(_dir + "t.txt"));
        FileData.writeStringFile(_dir + "t.txt", "", false);
        assertEquals("", FileData.readStringFile(_dir + "t.txt"));
        // A missing file gives null, while an empty file gives "".
        assertNull(FileData.readStringFile(_dir + "none.txt"));
    }
}
