/*
 * Loads a blacklist of lowercase text patterns from a file into a shared static list and tests
 * whether a URL contains any of them. ReadText must run before IsFileContainBlacklist can match
 * anything; until then the list is empty.
 */
package com.telteno.core;

import com.telteno.common.FsLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class AddressReader {

    private static final String BLACKLIST_FILE = "/sdcard/blacklist.txt"; 
    private static Vector<String> blacklist = new Vector<String>();
    
    public static void ReadText() {
        FileInputStream fstream;
        try {
           fstream = new FileInputStream(BLACKLIST_FILE);
        } catch (FileNotFoundException e) {
            // A missing file leaves any previously loaded list unchanged, since the list is
            // cleared only after the file opens.
            return;
        }
        FsLog.i("FSBrowser", "Explicit blacklist defined, loading...");
        BufferedInputStream bis = new BufferedInputStream(fstream);
        DataInputStream dis = new DataInputStream(bis);
        blacklist.clear();
        try {
            // Reads line by line until the stream reports no bytes left.
            while(dis.available() != 0){
                String line = dis.readLine().trim();
                // Skip comments and empty lines
                if(line.startsWith("#")||line.isEmpty()){
                    continue;
                }
                blacklist.add(line.toLowerCase());
                FsLog.i("FSBrowser", "Blacklist added: " + line.toLowerCase());
             }
             dis.close();
             bis.close();
             fstream.close();
        } catch (IOException e) {
            FsLog.e("FSBrowser", "Stream error accessing blacklist file");
        }
     }
    
    /**
     * Case-insensitive substring match: an entry "ads" matches "MyAds.html" after lowercasing.
     */
    public static boolean IsFileContainBlacklist(String url){
        url = url.toLowerCase();
        for(int i=0;i<blacklist.size();i++){
            // Check URL
            if(url.contains(blacklist.get(i))){
                return true;
            }
        }
        return false;
    }
}
