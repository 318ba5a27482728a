/*
 * The files provider, reached through its manifest registration as the document picker is.
 */
package com.mivario.clash.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.lanqsz.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Exercises the app's documents provider through the content resolver, using document ids that are
 * absolute file paths under the app's files directory. Each test first writes "abc" to config.yaml
 * there, so no test depends on what another left behind. The tests check the root row, one
 * document's size, flags and type, and the child listing. They also cover how open modes behave
 * and that ids outside the files directory are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesProviderTest {
    private static final String AUTHORITY = "com.lanqsz.app.files";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.yaml");

    /**
     * Moves to the first row so callers can read columns by their position in the projection; a
     * null cursor would throw here.
     */
    private Cursor query(Uri uri, String... projection) {
        Cursor cursor = resolver.query(uri, projection, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static Uri document(File file) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, file.getAbsolutePath());
    }

    @Test
    public void servesRootsDocumentsAndChildren() throws Exception {
        Files.write(file.toPath(), "abc".getBytes());
        Cursor root = query(DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_TITLE, Root.COLUMN_ICON);
        assertEquals("云帆", root.getString(0));
        assertEquals(R.drawable.ic_service, root.getInt(1));
        Cursor one = query(document(file), Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_MIME_TYPE);
        assertEquals(3, one.getLong(0));
        assertEquals(Document.FLAG_SUPPORTS_WRITE, one.getInt(1));
        assertEquals("application/octet-stream", one.getString(2));
        // The parent id "/" is expected to list config.yaml as the first row.
        Cursor children = query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, "/"), Document.COLUMN_DISPLAY_NAME);
        assertEquals("config.yaml", children.getString(0));
    }

    @Test
    public void opensInTheFoldedModes() throws Exception {
        Files.write(file.toPath(), "abc".getBytes());
        // Opening with "r" reports the three bytes written above.
        assertEquals(3, resolver.openFileDescriptor(document(file), "r").getStatSize());
        // The "wa" mode appends, so "abc" plus "de" gives "abcde".
        assertEquals("abcde", write("wa", "de"));
        // "rwa" folds to "rw": the append is dropped and writing starts at the beginning.
        assertEquals("Xbcde", write("rwa", "X"));
    }

    /**
     * Both streams close before the file is read back, so the check sees every byte written
     * through the descriptor.
     */
    private String write(String mode, String text) throws Exception {
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(document(file), mode);
                FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            out.write(text.getBytes());
        }
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusesIdsOutsideTheFilesDirectory() throws Exception {
        // This directory's path starts with the files directory's path, so a plain string-prefix
        // check would wrongly accept it.
        File sibling = new File(file.getParent() + "2", "a");
        sibling.getParentFile().mkdirs();
        Files.write(sibling.toPath(), new byte[1]);
        // A ".." path that leaves the files directory should return no cursor at all.
        assertNull(resolver.query(document(new File(file.getParentFile(), "../shared_prefs")), null, null, null));
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(document(sibling), "r"));
    }
}
