/*
 * An exception that holds one numeric error code, set after construction, and turns it into text
 * only when getMessage is called. BmpFileToObject keeps a single static instance and calls
 * setError before each throw, so the code it carries is that of the last failure.
 */
package hcp.bmpParser;

public class ImageError extends Exception {
    // Definicje gresaka
    public static final int IMAGE_SIGNATURE_ERROR = 1;
    public static final int IMAGE_DATA_START_ERROR = 2;
    public static final int IMAGE_HEADER_SIZE_ERROR = 3;
    public static final int IMAGE_SIZE_ERROR = 4;
    public static final int IMAGE_FORMAT_ERROR = 5;
    public static final int IMAGE_DATA_SIZE_ERROR = 6;

    // Promenljive i instance
    private static String message = "ERROR";
    /**
     * Zero, the value before any setError call, matches none of the constants, so getMessage then
     * returns only "ERROR: ".
     */
    private int errorCode = 0;

    public ImageError() {
    }

    // postavlja broj greske
    public void setError(int numErr) {
        errorCode = numErr;
    }

    // vraca broj posljednje greske
    public int getNumError() {
        return errorCode;
    }

    // vraca tekst poslednje poruke
    @Override
    public String getMessage() {
        // definisanje ispisa za tekstualno prikazivanje
        message = "ERROR: ";
        // The static message is reset and rebuilt on each call, so all instances share it; a code
        // outside 1 to 6 gets no text appended.
        switch (errorCode) {
            case IMAGE_SIGNATURE_ERROR:
                message += "Image signature is incorect!";
                break;
            case IMAGE_DATA_START_ERROR:
                message += "Image data start is to small!";
                break;
            case IMAGE_HEADER_SIZE_ERROR:
                message += "Image header size is incorect!";
                break;
            case IMAGE_SIZE_ERROR:
                message += "Image size is incorect!";
                break;
            case IMAGE_FORMAT_ERROR:
                message += "Image format(encoding) is incorect!";
                break;
            case IMAGE_DATA_SIZE_ERROR:
                message += "Image data size is incorect!";
                break;
        }
        return message;
    }
}
