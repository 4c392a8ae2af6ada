package com.dranetor.sdk.occa.report.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * utility class to handle file operations
 */
final class FileUtil {
    
    /**
     * Read all bytes from a file
     * @param filePath filename to read
     * @return A byte array containing all the file bytes
     */
    public static byte[] readAllBytes(String filePath) throws FileNotFoundException, IOException {
        File f = new File(filePath);
        // A missing file has length 0 here, and then FileInputStream throws FileNotFoundException.
        byte[] out = new byte[(int)f.length()];
        // open a stream
        FileInputStream is = new FileInputStream(f);
        // The stream is closed even if the read throws.
        try {
            // read contents
            is.read(out);
        } finally {
            // close inputstream
            is.close();
        }
        return out;
    }

    /** 
     * write the contents to a file, writing the previous contents back if the write fails
     */
    public static void writeFileSafely(byte[] content, String filePath) throws IOException {
        // backup becomes true only after the old bytes are read, so a failure before that point
        // writes nothing back.
        boolean backup=false;
        byte[]backupBytes=null;
        //open up the file
        File out=new File(filePath);
        FileOutputStream fout=null;
        FileInputStream fin=null;
        try {
            if(out.exists()){
                backupBytes=new byte[(int)out.length()];
                fin=new FileInputStream(out);
                fin.read(backupBytes);
                backup=true;
            }
            // Opening the output truncates the file, which is why the old bytes are read first.
            fout=new FileOutputStream(filePath);
            fout.write(content);    
        } catch (IOException e1) {
            // If the file existed, its old bytes are written back, and the first exception is
            // still thrown.
            if(backup){
                if(fout!=null){
                    fout.close();
                }
                fout=new FileOutputStream(filePath);
                fout.write(backupBytes);    
            }
            throw e1;
        } finally{
            if(fin!=null){
                fin.close();
            }
            if(fout!=null){
                fout.close();
            }
        }
    }
}
