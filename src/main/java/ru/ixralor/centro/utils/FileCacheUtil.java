/*
 * Serializes one ArrayList with Java object serialization into a fixed file in the app's cache
 * directory and reads it back. saveListToFile writes the whole list and replaces the file.
 * loadListFromFile reads it into a CommandResult: it sets the data on success and an error code
 * when the stored classes cannot be resolved. Every instance uses the same file name whatever its
 * T, so two lists of different types overwrite each other.
 */
package ru.ixralor.centro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;

/**
 * Keeps one list in a single file of the cache directory; each save replaces the previous list.
 */
public class FileCacheUtil<T extends Serializable> {

    private static final String FILE_NAME = "list_cache";

    /**
     * Only its cache directory is used, and that is looked up on each access rather than stored.
     */
    private Context context;

    public FileCacheUtil(Context context) {
        this.context = context;
    }

    private File getFile() {
        return new File(context.getCacheDir(), FILE_NAME);
    }

    /**
     * A failed write is only logged; the next load then fails instead.
     */
    public void saveListToFile(ArrayList<T> list) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()));
            try {
                out.writeObject(list);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file throws IOException; a list of unknown classes gives the
     * IO_EXCEPTION code.
     */
    @SuppressWarnings("unchecked")
    public CommandResult<ArrayList<T>> loadListFromFile() throws IOException {
        CommandResult<ArrayList<T>> result = new CommandResult<ArrayList<T>>();
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile()));
        try {
            // The cast is unchecked: the elements are not checked against T here.
            result.setData((ArrayList<T>) in.readObject());
        } catch (ClassNotFoundException e) {
            result.setCode(ErrorProcessor.IO_EXCEPTION);
            e.printStackTrace();
        } finally {
            in.close();
        }
        return result;
    }
}
