package ftp;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client calls in the form HcpFtpClient uses (open, login, binary, get, put, list, cd, noop,
 * reInit, close), handed on to Apache Commons Net. A refused command throws with the server's reply.
 */
public class FtpWrapper {

    private final FTPClient ftp = new FTPClient();

    public FtpWrapper() {
    }

    private IOException refused() {
        return new IOException(ftp.getReplyString());
    }

    public void openServer(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            IOException e = refused();
            ftp.disconnect();
            throw e;
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        if (!ftp.login(user, password)) throw refused();
    }

    public void noop() throws IOException {
        if (!ftp.sendNoOp()) throw refused();
    }

    public void reInit() throws IOException {
        if (!FTPReply.isPositiveCompletion(ftp.sendCommand("REIN"))) throw refused();
    }

    public void closeServer() throws IOException {
        try {
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    public void binary() throws IOException {
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) throw refused();
    }

    public void cd(String dir) throws IOException {
        if (!ftp.changeWorkingDirectory(dir)) throw refused();
    }

    /** The file's data; closing the stream ends the transfer. */
    public InputStream get(String remoteFile) throws IOException {
        InputStream in = ftp.retrieveFileStream(remoteFile);
        if (in == null) throw refused();
        return new FilterInputStream(in) {
            public void close() throws IOException {
                super.close();
                if (!ftp.completePendingCommand()) throw refused();
            }
        };
    }

    /** Where the file's data is written; closing the stream ends the upload. */
    public OutputStream put(String remoteFile) throws IOException {
        OutputStream out = ftp.storeFileStream(remoteFile);
        if (out == null) throw refused();
        return new FilterOutputStream(out) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                super.close();
                if (!ftp.completePendingCommand()) throw refused();
            }
        };
    }

    /** The current folder as "ls -l" lines, one a line. */
    public InputStream list() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (FTPFile f : ftp.listFiles()) {
            sb.append(f.getRawListing()).append('\n');
        }
        // One byte a char, as the control connection decoded them, so a name read back from the
        // listing reaches the server as the bytes it sent.
        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
