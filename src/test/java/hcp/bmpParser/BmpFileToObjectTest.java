package hcp.bmpParser;

import static gui.rightPanels.ReklamaPanelTest.bmp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BmpFileToObjectTest {

    /** An ordinary BMP pads each 25-byte row of a 200 px picture to 28 bytes; the matrix keeps 25. */
    @Test
    public void paddedRowsAreAcceptedWithoutThePadding() throws Exception {
        BmpImage i = new BmpFileToObject(bmp(200, 3)).getImage();
        assertEquals(75, i.getMatrix().length);
        assertEquals(-1, i.getMatrix()[49]);              // the rows below are white
        assertEquals(0, i.getMatrix()[50]);               // the top row, stored last, starts black
        assertEquals(-1, i.getMatrix()[51]);
    }

    @Test
    public void tooWideOrTooHighIsASizeError() throws Exception {
        for (int[] s : new int[][] {{264, 8}, {8, 193}}) {
            try {
                new BmpFileToObject(bmp(s[0], s[1])).getImage();
                fail();
            } catch (ImageError e) {
                assertEquals(ImageError.IMAGE_SIZE_ERROR, e.getNumError());
            }
        }
    }
}
