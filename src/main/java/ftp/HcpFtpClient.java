package ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

//KLASA KOJA HANDLA SVAKU KONKRETNU KOMUNIKACIJU SA FTP SERVEROM
public class HcpFtpClient {
    //PATHOVI KOJI SU BITNI PRILIKOM KOMUNIKACIJE SA FTP SERVEROM
    public static String commandsRemotePath = "";//   --> PATH DO KOMANDI
    public static String reportsRemotePath = "";//  --> PATH DO REPORTS FOLDERA
    public static String definitionRemotePath = "";//   --> PATH DO DEFINICIJE
    //PODESAVANJA FTP SERVERA
    public static String ftpAddress = "";//FTP SERVER ADRESS    
    public static int ftpPort = 21;//FTP SERVER PORT
    public static String ftpUsername = "";//FTP SERVER USERNAME
    public static String ftpPassword = "";//FTP SERVER PASSWORD
    //privatne:
    private static FtpWrapper client = null;// --> ftp client application

    public static int BUFFER_SIZE = 1024;
    //METHODS
    public static void init() throws Exception{
        // Connects only once; later calls do nothing until test() clears client after a failed
        // reconnect.
        if(client == null){
            //INIT CLIENTA
            client = new FtpWrapper();
            //ConnectToTheServer
            client.openServer(ftpAddress, ftpPort);
            client.login(ftpUsername, ftpPassword);
        }
    }

    /**
     * Recovery goes in three steps: a NOOP probe, then reInit, then closing and reconnecting with
     * the current static settings. It throws only if that final init() fails.
     */
    private static void test() throws Exception{
            try{
                //AKO PUKNE - RESETUJ
                client.noop();
            }catch(Exception e){
                //TEST IS FAILED
                try{
                    client.reInit();
                    return;
                }catch(Exception ee){
                    //AKO NE MOZE - ISKLJUCI I UKLJUCI
                    try{
                        client.closeServer();
                    }catch(Exception eee){
                        //NOT OPEN
                    }
                    // Clearing client is what lets init() open a new connection.
                    client = null;//PONISTI KLJENT  
                    init();
                }
            }
    }

    /**
     * Unlike the upload and cd methods, this does not call test() first; it expects client to be
     * already initialized.
     */
    public static int getFile(File localFile, String remoteFile) throws Exception{
        byte[] buffer = new byte[BUFFER_SIZE];
        if(localFile.exists()){
            // Any existing local file is removed before the download, so a failed transfer leaves
            // no old copy behind.
            localFile.delete();
        }
        //BINARY
        client.binary();
        //SIMULATION OF ATOMIC DOWNLOAD
        File tmpFile = new File(localFile.getParentFile(),localFile.getName() +".tmp");
        if(tmpFile.exists()){
            tmpFile.delete();
        }
        //GET THE FILE
        FileOutputStream out = new FileOutputStream(tmpFile);
        InputStream in = client.get(remoteFile);

        //WRITE IT
        int counter = 0;
        int bytes = 0;
            while((bytes = in.read(buffer)) >= 0){
                out.write(buffer, 0, bytes);
                out.flush();
                counter += bytes;
            }

        //CLOSE STREAMS
        out.close();
        in.close();

        // The result of renameTo is ignored, so a failed rename still returns the byte count.
        tmpFile.renameTo(localFile);

        // The count is an int and wraps for files larger than 2 GB.
        return counter;
    }

    public static int putFile(File localFile, String remoteFile) throws Exception{
        byte[] buffer = new byte[BUFFER_SIZE];

        client.binary();
        FileInputStream in = new FileInputStream(localFile);
        OutputStream out = client.put(remoteFile);

        //WRITE IT
        int counter = 0;
        int bytes = 0;
        while((bytes = in.read(buffer)) >= 0){
            out.write(buffer, 0, bytes);
            out.flush();
            counter += bytes;
        }
        //CLOSE IT
        out.close();
        in.close();

        return counter;
    }

    public static void uploadToFile(byte[] buffer,int offset,int len, String remoteFile) throws Exception {
        // A dead connection is restored before the single-shot write of
        // buffer[offset..offset+len).
        test();

        client.binary();
        OutputStream out = client.put(remoteFile);

        //Upload
        out.write(buffer,offset,len);

        //CLOSE IT
        out.flush();
        out.close();
    }


    //REMOTE FILE
    public static int getFileSize(String fileName)  throws Exception{
            InputStream listing = client.list();
            try{
            //READING
            String line = "";
            // The match is a case-insensitive substring anywhere in a listing line, so "a.txt"
            // also matches "data.txt"; the first matching line wins.
            fileName = fileName.toLowerCase();
            while(true){
                int read = listing.read();
                char ch = (char)read;
                if(read < 0 || ch == '\n'){
                    //CONTAINS FILENAME - RETURN SIZE
                    line = line.toLowerCase();
                    if(line.indexOf(fileName) >= 0){
                        //PULL SIZE
                        StringTokenizer tokenizer = new StringTokenizer(line);
                        int index = 0;
                        while (tokenizer.hasMoreTokens()) {
                            String token = tokenizer.nextToken();
                                // The fifth whitespace token is taken as the size, as in a
                                // Unix-style "ls -l" line: perms, links, owner, group, size. A
                                // non-numeric token returns -1.
                                if(index == 4){
                                    try{
                                        return Integer.parseInt(token);
                                    }catch(NumberFormatException nfe){
                                        return -1;
                                    }
                                }
                            index++;
                        }
                    }
                    //LINE BUFFER
                    line = "";
                }
                // A zero byte also ends the scan, just like end of stream.
                if(read <= 0){
                    //END
                    return -1;
                }

                //LINE BUFFER
                if(ch != '\n'){
                    line += ch;
                }

            }
            }finally{
                listing.close();
            }
    }

    public static boolean isDirectory(String fileName) throws Exception{
            InputStream listing = client.list();
            try{
            //READING
            String line = "";
            fileName = fileName.toLowerCase();
            while(true){
                int read = listing.read();
                char ch = (char)read;
                if(read < 0 || ch == '\n'){
                    //CONTAINS FILENAME - CHECK TYPE
                    line = line.toLowerCase();
                    // Uses the same substring match as getFileSize and returns on the first
                    // matching line, so a similar name listed earlier decides the result.
                    if(line.indexOf(fileName) >= 0){
                        //FIRST CHAR IS d ( directory )
                        return (line.trim().charAt(0) == 'd');
                    }
                    //LINE BUFFER
                    line = "";
                }
                // Reaching the end with no match is reported as an exception rather than false.
                if(read <= 0){
                    //END
                    throw new Exception("No sutch file!");
                }

                //LINE BUFFER
                if(ch != '\n'){
                    line += ch;
                }

            }
            }finally{
                listing.close();
            }
    }


    public static Vector listCurrentFolder() throws Exception{
        Vector files = new Vector();
            InputStream listing = client.list();
            try{
            //READING
            String line = "";
            while(true){
                int read = listing.read();
                char ch = (char)read;
                if(read < 0 || ch == '\n'){
                        //PULL FILE NAME (NINTH COLUMN)
                        StringTokenizer tokenizer = new StringTokenizer(line);
                        int index = 0;
                        while (tokenizer.hasMoreTokens()) {
                            String token = tokenizer.nextToken();
                                // Only the ninth token is kept, so names containing spaces are cut
                                // to their first word, and lines with fewer tokens, such as a
                                // "total" header, add nothing.
                                if(index == 8){
                                    files.add(token);
                                }
                            index++;
                        }
                    //LINE BUFFER
                    line = "";
                }
                if(read <= 0){
                    //END
                    return files;
                }

                //LINE BUFFER
                if(ch != '\n'){
                    line += ch;
                }

            }
            }finally{
                listing.close();
            }
    }    
//CUSTOM REMOTE METHODS
    //CD TO ALL FOLDERS
    public static void testAllSettings() throws Exception{
        // Each folder is entered in turn; the first bad path throws, and on success the working
        // directory is left at the commands folder.
        test();//TEST CONNECTION
        //CHANGE WORKING DIRS
        //CHANGING REMOTE REPORTS PATH
        client.cd(reportsRemotePath);
        //CHANGIN REMOTE DEFINITION FOLDER
        client.cd(definitionRemotePath);
        //CHANGING REMOTE COMMANDS FOLDER
        client.cd(commandsRemotePath);
    }

    public static void cdReports() throws Exception{
        test();//TEST CONNECTION
        //CHANGE WORKING DIR
        client.cd(reportsRemotePath);
    }

    public static void cdDefinitions() throws Exception{
        test();//TEST CONNECTION
        //CHANGE WORKING DIR
        client.cd(definitionRemotePath);
    }

    public static void cdCommands() throws Exception{
        test();//TEST CONNECTION
        //CHANGE WORKING DIR
        client.cd(commandsRemotePath);
    }

    public static void cdRoot() throws Exception{
        test();//TEST CONNECTION
        //CHANGE WORKING DIR
        client.cd("/");
    }
}
