package hcp.bmpParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Klasa koja vrsi prevodjenje bmp otvorenog fajla u BmpImage objekat.
 * 
 * @see hcp.bmpParser.BmpImage instance
 *
 */
public final class BmpFileToObject {
    private File bmpFile;
    private InputStream input;
    private BmpImage image;
    private static ImageError imageError = new ImageError();

    // Error 1 = Image signature is incorect!
    // Error 2 = Image data start is to small!
    // Error 3 = Image header size is incorect!
    // Error 4 = Image size is incorect!
    // Error 5 = Image format(encoding) is incorect!
    // Error 6 = Image data size is incorect!

    /**
     * Instanca objekta klase.
     * 
     * @param file
     *            Fajl iz kog se citaju podaci.
     */
    public BmpFileToObject(File file) {
        this.bmpFile = file;
    }

    /**
     * Metoda koja vraca kreirani objekat sa trenutnim podacima u fajlu
     * 
     * @return Kreirani BmpImage objekat za zadatu instancu
     * @throws IOException
     * @throws ImageError
     */
    public BmpImage getImage() throws IOException, ImageError {
        // A missing or non-regular file yields null rather than an exception, so callers must
        // check for null.
        if (this.bmpFile == null || !this.bmpFile.exists() || !this.bmpFile.isFile()) {
            return null;
        }
        this.input = new FileInputStream(this.bmpFile);
        int width = 0;
        int height = 0;
        int dataStart = 0;
        int pos = 0;
        int len = 0;
        // check Bitmapfileheader
        try {
            // The fixed 54 bytes are the 14-byte file header plus the 40-byte info header that the
            // check below demands.
            byte[] buffer = new byte[54];
            // Reads until the buffer is full or the stream ends; a file shorter than 54 bytes
            // leaves the remaining bytes zero, which then fails the checks below.
            while ((len = input.read(buffer, pos, buffer.length - pos)) > 0) {
                pos += len;
            }
            // the first tow signature bytes (hex)
            if (buffer[0] != ('B' & 0xFF) || buffer[1] != ('M' & 0xFF)) {
                imageError.setError(ImageError.IMAGE_SIGNATURE_ERROR);
                throw imageError;
            }

            // the 11. to 14. bytes define the image data start. (hex)
            // Correct value should be 36
            for (int i = 10; i < 14; i++) {
                int dataStartBit = (buffer[i] & 0xFF);
                dataStartBit = dataStartBit << ((i - 10) << 3);
                dataStart = dataStart | dataStartBit;
            }

            // Pixel data cannot begin inside the 54 header bytes just read.
            if (dataStart < 54) {
                imageError.setError(ImageError.IMAGE_DATA_START_ERROR);
                throw imageError;
            }
            // check Bitmapinfoheader
            // check the info header length
            int headerSize = 0;
            for (int i = 14; i < 18; i++) {
                int dataHeaderBit = (buffer[i] & 0xFF);
                dataHeaderBit = dataHeaderBit << ((i - 14) << 3);
                headerSize = headerSize | dataHeaderBit;
            }
            // Only the 40-byte info header layout is accepted, because every later offset assumes
            // it.
            if (headerSize != 40) {
                imageError.setError(ImageError.IMAGE_HEADER_SIZE_ERROR);
                throw imageError;
            }

            // bytes 18 to 22 = image width
            for (int i = 18; i < 22; i++) {
                int dumyWidth = buffer[i] & 0xFF;
                dumyWidth = dumyWidth << ((i - 18) << 3);
                width = width | dumyWidth;
            }

            // Width is capped at 256 pixels, which matches the row width that getCenteredMatrix
            // pads to.
            if (width > 256) {
                imageError.setError(ImageError.IMAGE_SIZE_ERROR);
                throw imageError;
            }

            // Width must be a positive multiple of 8 so that each row packs into whole bytes at
            // one bit per pixel; a width of 12, for example, is rejected.
            if ((width <= 0) || ((width % 8) != 0)) {
                imageError.setError(ImageError.IMAGE_SIZE_ERROR);
                throw imageError;
            }

            // bytes 23 to 26 = image height
            for (int i = 22; i < 26; i++) {
                int dumyHight = buffer[i] & 0xFF;
                dumyHight = dumyHight << ((i - 22) << 3);
                height = height | dumyHight;
            }

            // Height is capped at 192; a top-down image stores a negative height, and that fails
            // the check below.
            if (height > 192) {
                imageError.setError(ImageError.IMAGE_SIZE_ERROR);
                throw imageError;
            }

            if (height <= 0) {
                imageError.setError(ImageError.IMAGE_SIZE_ERROR);
                throw imageError;
            }

            // imprint the 27 and 29 size is 2 bytes (hex)
            if (!(buffer[26] == 1 && buffer[27] == 0 && buffer[28] == 1 && buffer[29] == 0)) {
                imageError.setError(ImageError.IMAGE_FORMAT_ERROR);
                throw imageError;
            }

            // imprint the 31 to 34 Compression and encoding is Zero (binary)
            for (int i = 30; i < 34; i++) {
                if (buffer[i] != 0) {
                    imageError.setError(ImageError.IMAGE_FORMAT_ERROR);
                    throw imageError;
                }
            }

            // imprint the 35 to 38 define the image size in Byte
            int imageData = 0;
            for (int i = 34; i < 38; i++) {
                int dumyImageData = (buffer[i] & 0xFF);
                dumyImageData = dumyImageData << ((i - 34) << 3);
                imageData = imageData | dumyImageData;
            }

            // At 1 bit per pixel a row is width/8 bytes, padded in the file to a multiple of four,
            // for example a 200 px row is 25 bytes plus 3; 256*192 gives 6144 bytes.
            int calculatedDataSize = ((width + 31) / 32) * 4 * height;
            if (imageData != calculatedDataSize) {
                imageError.setError(ImageError.IMAGE_DATA_SIZE_ERROR);
                throw imageError;
            }
        } finally {
            // The stream is closed on every path, including after a thrown ImageError.
            input.close();
        }

        image = new BmpImage(width, height);
        input.close();
        // The file is reopened so that skipping starts from offset 0 again.
        input = new FileInputStream(this.bmpFile);
        try {
            pos = 0;
            len = 0;
            // The loop stops when skip returns 0, so a file shorter than dataStart ends the skip
            // early without an error.
            while ((len = (int) input.skip(dataStart - pos)) > 0) {
                pos += len;
            }

            // read image array
            byte[] buffer = null;
            // The size equals the validated imageData; if the file ends early, the trailing bytes
            // stay zero.
            buffer = new byte[((width + 31) / 32) * 4 * height];

            pos = 0;
            len = 0;
            while ((len = input.read(buffer, pos, buffer.length - pos)) > 0) {
                pos += len;
            }
            // Each row's width/8 bytes go to the matrix the constructor allocated, without the padding.
            for (int i = 0; i < height; i++)
                System.arraycopy(buffer, i * (buffer.length / height), image.getMatrix(), i * width / 8, width / 8);
        } finally {
            input.close();
        }
        return image;
    }
}
