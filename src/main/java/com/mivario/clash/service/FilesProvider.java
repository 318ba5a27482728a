/*
 * Exposes the app's private files directory through the Storage Access Framework. Document ids are
 * absolute file paths, with "/" standing for the root. resolveFile canonicalizes every id and
 * rejects anything outside the files directory before a query or open uses it. includeFile builds
 * the rows for both single-document and child queries.
 */
package com.mivario.clash.service;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import com.lanqsz.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.ObjectUtils;

public final class FilesProvider extends DocumentsProvider {
    public static final String[] DEFAULT_ROOT_PROJECTION = {
        DocumentsContract.Root.COLUMN_ROOT_ID,
        DocumentsContract.Root.COLUMN_FLAGS,
        DocumentsContract.Root.COLUMN_ICON,
        DocumentsContract.Root.COLUMN_TITLE,
        DocumentsContract.Root.COLUMN_SUMMARY,
        DocumentsContract.Root.COLUMN_DOCUMENT_ID
    };

    public static final String[] DEFAULT_DOCUMENT_PROJECTION = {
        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        DocumentsContract.Document.COLUMN_MIME_TYPE,
        DocumentsContract.Document.COLUMN_FLAGS,
        DocumentsContract.Document.COLUMN_SIZE
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // A null projection falls back to the default column set; RowBuilder.add by column name
        // skips columns absent from the chosen projection, so custom projections work unchanged.
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        final MatrixCursor.RowBuilder row = result.newRow();
        // The root ID can be any hardcoded string.
        row.add(DocumentsContract.Root.COLUMN_ROOT_ID, "0");
        // FLAG_LOCAL_ONLY - the root only holds files stored on this device.
        row.add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_LOCAL_ONLY);
        row.add(DocumentsContract.Root.COLUMN_ICON, R.drawable.ic_service);
        final Context context = getContext();
        // With no context the title falls back to an empty string; the summary column is never
        // filled and stays null.
        row.add(DocumentsContract.Root.COLUMN_TITLE, context != null ? context.getString(R.string.app_name) : "");
        // The app's files directory is the root document.
        row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, "/");
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        includeFile(result, resolveFile(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // listFiles returns null when the path is not a directory or cannot be read, which yields
        // an empty cursor instead of an error; sortOrder is ignored and rows come in listFiles
        // order.
        final File[] files = resolveFile(parentDocumentId).listFiles();
        if (files != null) {
            for (final File file : files) {
                includeFile(result, file);
            }
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // Mode letters are tested independently and folded into one supported mode string. For
        // example, "rwa" has read and write but no truncate, so it becomes "rw" and the append
        // request is dropped; "wa" stays "wa"; any mode without w opens read-only.
        final boolean append = mode.contains("a");
        final boolean read = mode.contains("r");
        final boolean write = mode.contains("w");
        final boolean truncate = mode.contains("t");
        final String resolvedMode = write ? (read && truncate ? "rwt" : read ? "rw" : truncate ? "wt" : append ? "wa" : "w") : "r";
        final int parsedMode = ParcelFileDescriptor.parseMode(resolvedMode);
        return ParcelFileDescriptor.open(resolveFile(documentId), parsedMode);
    }

    public final File resolveFile(String documentId) throws FileNotFoundException {
        final Context context = getContext();
        // A missing context or files directory surfaces as FileNotFoundException, the one checked
        // type these callers declare.
        if (context == null || context.getFilesDir() == null) {
            throw new FileNotFoundException("App files directory is unavailable");
        }
        final File rootDirectory;
        try {
            rootDirectory = context.getFilesDir().getCanonicalFile();
        } catch (IOException ex) {
            final FileNotFoundException exception = new FileNotFoundException("App files directory is unavailable");
            exception.initCause(ex);
            throw exception;
        }
        final File result;
        try {
            // Canonicalizing resolves ".." and symbolic links first, so a path such as
            // files/../shared_prefs is judged by where it really points.
            result = documentId.equals("/") ? rootDirectory : new File(documentId).getCanonicalFile();
        } catch (IOException ex) {
            final FileNotFoundException exception = new FileNotFoundException(ex.getMessage());
            exception.initCause(ex);
            throw exception;
        }
        // The separator is appended so that a sibling sharing the prefix is refused: with root
        // /r/files, /r/files2/a does not start with "/r/files/" and is rejected, while /r/files/a
        // passes.
        if (!ObjectUtils.areEqual(result, rootDirectory) && !result.getPath().startsWith(rootDirectory.getPath() + File.separator)) {
            // The document is outside of the files/ directory.
            throw new FileNotFoundException("Document is outside the app files directory");
        }
        return result;
    }

    public static void includeFile(MatrixCursor result, File file) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(DocumentsContract.Document.COLUMN_SIZE, file.length());
        int flags = 0;
        // Only regular files advertise write support; directories get no flags, so clients are not
        // offered creating children in them.
        if (file.isFile())
            flags |= DocumentsContract.Document.FLAG_SUPPORTS_WRITE;
        String mimeType = file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
        row.add(DocumentsContract.Document.COLUMN_FLAGS, flags);
        row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, mimeType);
    }
}
