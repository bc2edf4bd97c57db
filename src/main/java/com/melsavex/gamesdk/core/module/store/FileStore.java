/*
 * Saves one Serializable object per file name in the app's private internal storage, using Java
 * object serialization, and reads it back. Neither method throws to its caller. saveObject reports
 * success as a boolean, and loadObject returns null for a missing, unreadable or incompatible
 * file. Both close their streams in finally blocks and swallow close errors, including the
 * NullPointerException raised when a stream was never opened.
 */
package com.melsavex.gamesdk.core.module.store;

import android.content.Context;

import com.melsavex.gamesdk.app.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FileStore {

    /**
     * Returns true only after writeObject and flush have both completed. A later failure while
     * closing does not change the result.
     */
    public static boolean saveObject(Serializable obj, String fileName) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        boolean isSuccess = false;

        try {
            Context context = DeviceInfo.getContext();
            // MODE_PRIVATE overwrites any existing file of that name.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(obj);
            objectOutputStream.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ObjectOutputStream also closes the file stream beneath it, so the
                // second close does no further work.
                objectOutputStream.close();
            } catch (Exception e) {
                ;
            }

            try {
                fileOutputStream.close();
            } catch (Exception e) {
                ;
            }

        }

        return isSuccess;
    }

    public static Serializable loadObject(String fileName) {
        Context context = DeviceInfo.getContext();
        boolean isExist = context.getFileStreamPath(fileName).exists();
        if(!isExist) {
            return null;
        } else {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;

            try {
                fileInputStream = DeviceInfo.getContext().openFileInput(fileName);
                objectInputStream = new ObjectInputStream(fileInputStream);
                return (Serializable)objectInputStream.readObject();
            } catch (FileNotFoundException e) {
                ;
            } catch (Exception e) {
                e.printStackTrace();
                // a stale serialized class can never be read again, so drop the file
                if(e instanceof InvalidClassException) {
                    context = DeviceInfo.getContext();
                    File file = context.getFileStreamPath(fileName);
                    file.delete();
                }
                return null;
            } finally {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    ;
                }

                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    ;
                }

            }

            // Reached only after a FileNotFoundException, since every other path returns earlier.
            return null;
        }
    }

}
