/*
 * Copies entries from an APK, read as a zip archive, into a folder on disk. extractTo() collects
 * every entry whose name starts with a given prefix and strips that prefix to get a relative path.
 * It checks that the resolved target stays inside the destination folder, creates parent folders
 * and copies the bytes through copyToFileStream(). The APK path is fixed at construction, and each
 * call opens the archive anew and returns the absolute paths of the files it wrote.
 */
package com.telteno.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small utility class for extracting files from Apk
 */
public class ApkExtractor {
    
    private static final String LOGTAG = "ApkExtractor";
    /**
     * Size of both the read chunk and the output buffer used when copying one entry.
     */
    private static final int BUFSIZE = 4096;
    private String mApkFilePath = null;
    
    public ApkExtractor(String apkFilePath) {
        mApkFilePath = apkFilePath;
    }
    

    /**
     * Extracts the given path from apk file
     * 
     * @param apkPathFilter path inside the apk file from where files are extracted
     * @param destinationPath destination folder where the files are extracted
     * @param overWriteFiles set this true if you want to overwrite already existing files
     * @return returns a vector of extracted files, or null if no destination path is given
     * @throws IOException if reading the apk or writing the extracted files fails
     */
    public Vector<String> extractTo(String apkPathFilter, String destinationPath, boolean overWriteFiles) 
        throws IOException {
        
        // Check that a destination path was given
        if (destinationPath == null) {
            FsLog.e(LOGTAG, "No destination path found!");
            return null;
        }
        
        // List of copied files
        Vector<String> filesCopied = new Vector<String>();
        
        // Get all files from zip (apk)
        ZipFile zip = new ZipFile(mApkFilePath);
        Vector<ZipEntry> files = filesFromZip(zip, apkPathFilter); 
        // This length is stripped from every selected name. With prefix "assets/data/", entry
        // "assets/data/x/y.bin" becomes "x/y.bin" and is written to destination/x/y.bin.
        int zipFilterLength = apkPathFilter.length();
        // The canonical form resolves ".." segments and symbolic links, so the containment check
        // compares real locations.
        String canonicalDestinationPath = new File(destinationPath).getCanonicalPath();
        
        // Iterate all through the elements
        Enumeration<ZipEntry> iterator = files.elements();
        while (iterator.hasMoreElements()) {
            // Get next file from zip
            ZipEntry file = iterator.nextElement();
            
            // Get the filename without the parent directory first 
            String zipFilename = file.getName();
            zipFilename = zipFilename.substring(zipFilterLength);
            
            // Set the destinationFilename and create and 
            // make sure the parent directory exists
            File destinationFile = new File(destinationPath, zipFilename);
            // A name such as "../x" left after stripping would resolve above the destination
            // folder; such entries are logged and not written.
            if (!isInsideFolder(destinationFile, canonicalDestinationPath)) {
                FsLog.e(LOGTAG, zipFilename + " is outside the destination path, skipped.");
                continue;
            }
            // Creates any missing intermediate folders; this also runs for files that are then
            // skipped as already present.
            destinationFile.getParentFile().mkdirs();
               
            // Skip already existing files unless overwriting is requested.
            if (destinationFile.exists() && !overWriteFiles) {
                // Skipped files are not added to the returned list, so the list holds only files
                // written in this call.
                FsLog.v(LOGTAG, zipFilename + " already extracted.");
                continue;
            }
            
            // Used only in the log message; the data itself goes to destinationFile.
            String destFilename = destinationPath + "/" + zipFilename;
            FsLog.v(LOGTAG, "copy " + file + " to " + destFilename);
                        
            // Create destination file stream and copy the file
            FileOutputStream fos = new FileOutputStream(destinationFile);
            InputStream fileStream = zip.getInputStream(file);
            // copyToFileStream() closes the output stream when it finishes.
            copyToFileStream(fileStream, fos);
            fileStream.close();
            
            // Add file to list
            filesCopied.add(destinationFile.getAbsolutePath());
        }
        zip.close();
        return filesCopied;
    }
    
    /**
     * Checks that the given file resolves to a location inside the given folder.
     * 
     * @param file the file to check
     * @param canonicalFolderPath canonical path of the folder
     * @return true if the file is the folder itself or lies below it
     * @throws IOException if the canonical path cannot be resolved
     */
    private boolean isInsideFolder(File file, String canonicalFolderPath) throws IOException {
        String canonicalFilePath = file.getCanonicalPath();
        // Appending the separator stops a sibling with a longer name, such as /data/appx for
        // folder /data/app, from passing the prefix test.
        String folderPrefix = canonicalFolderPath.endsWith(File.separator)
            ? canonicalFolderPath : canonicalFolderPath + File.separator;
        // Equality accepts a target that resolves to the folder itself.
        return canonicalFilePath.equals(canonicalFolderPath)
            || canonicalFilePath.startsWith(folderPrefix);
    }
    
    /**
     * Get all the zip files found in the zip file given.
     * 
     * @param zip  The zipped file from where the filenames 
     *             are read
     * @param pathFilter only entries whose name starts with this are returned
     * @return returns all filenames found inside zip file
     */
    private Vector<ZipEntry> filesFromZip(ZipFile zip, String pathFilter) {
        Vector<ZipEntry> files = new Vector<ZipEntry>();
    
        // Iterate and check all files
        Enumeration<? extends ZipEntry> iterator = zip.entries();
        while (iterator.hasMoreElements()) {
            // Get next file
            ZipEntry file = iterator.nextElement();
                    
            // Only files with given path filter are used
            if (file.getName().startsWith(pathFilter)){ 
                // Matching is a plain, case-sensitive string prefix, so an empty filter selects
                // every entry, including directory entries.
                files.add(file);
            }
        }
        return files;
    }
    
    /**
     * Make copy of zip file to disk using buffered stream
     * 
     * @param inputStream
     *            Input stream of the zip entry
     * @param outputStream
     *            Output stream of the destination file
     */
    private void copyToFileStream(InputStream inputStream, FileOutputStream outputStream) throws IOException {
        int numBytesRead; 
        byte[] chunk = new byte [BUFSIZE];
        
        // Use buffered output stream which 
        // buffers data for writing
        BufferedOutputStream bufOutputStream = new BufferedOutputStream(outputStream, BUFSIZE);
        
        // Read chunks from the input and write 
        // to the output file
        while ((numBytesRead = inputStream.read(chunk,0,BUFSIZE)) != -1) {
            // Only the count actually read is written, because read() may return fewer than
            // BUFSIZE bytes.
            bufOutputStream.write(chunk, 0, numBytesRead);
        }
        
        // Flush stream
        bufOutputStream.flush();
        // Closing the buffered stream also closes the FileOutputStream it wraps.
        bufOutputStream.close();
    }
}
