/*
 * Empties a folder tree of its files: the public string entry point checks the path and hands a
 * File to the private recursive walk, which deletes each regular file and descends into each
 * subfolder, leaving the folders themselves in place.
 */
package com.lornevo.utils;

import android.util.Log;

import java.io.File;

public class Cleaner {
    private final String TAG = "AbsCleaner";

    public Cleaner(){
    }

    private void recursiveCleaning(File folder){

        File[] fileList;
        fileList = folder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so that
        // branch of the walk stops here.
        if (fileList == null) {
            Log.e(TAG, "cannot read folder: " + folder);
            return;
        }
        Log.i(TAG, "folder entries: " + fileList.length);

        for (File f : fileList) {

            String filename = f.getName();

            Log.i(TAG, "opening: " + filename);

            if ( f.isDirectory() ) {
                Log.i(TAG, "opening a folder: " + filename);

                recursiveCleaning(f);
            }
            else {
                Log.i(TAG, "file to delete: " + filename);

                boolean result = f.delete();

                if (result) {
                    Log.i(TAG, "deleted file: " + filename);
                }
                else {
                    Log.e(TAG, "error deleting file: " + filename);
                }
            }
        }
    }

    public void recursiveCleaning(String folder){

        // A blank or whitespace-only path is only logged, so nothing is deleted.
        if (folder.trim().isEmpty()){
            Log.i(TAG, "recursiveCleaning: folder == null");
        }
        else {
            try {
                File directory = new File(folder);
                recursiveCleaning(directory);
            }
            catch (Exception e){
                Log.e(TAG, "recursiveCleaning:: error", e);
            }
        }
    }
}
