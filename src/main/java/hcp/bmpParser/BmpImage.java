package hcp.bmpParser;

/**
 * Ova klasa predstavlja model .bmp slike. Vrednost za sirinu je do 256 dok je
 * vrednost visine do 192.
 * 
 * @Objects matrix[sirina*visina/8] niz vrednosti za prikaz slike <128 nije popunjen
 *                byte-om> [0]Red{sirina}...[sirina*visina/8] zavrsetak
 *                crtanja+visina
 * 
 * 
 */

public final class BmpImage {
    /**
     * Width in pixels; rows are packed at 8 pixels per byte.
     */
    private int sizex;
    private int sizey;

    private byte[] matrix;

    /**
     * Objekat eksternog tipa. Vrednost za visinu moze biti do 192 dok je
     * vrednost za sirinu do 256.
     * 
     * @param x
     *            Sirina slike
     * @param y
     *            Visina slike
     */
    public BmpImage(int x, int y) {
        this.sizex = x;
        this.sizey = y;
        // One bit per pixel, so for example 256x192 gives a 6144-byte matrix.
        matrix = new byte[(this.sizex * this.sizey) / 8];
    }

    /*
     * Geter i seter za x;
     */
    /**
     * Metoda vraca navedenu dimenziju slike.
     * 
     * @return Dimenzija slike
     */
    public final int getSizex() {
        return this.sizex;
    }

    /**
     * Setuje dimenziju slike na zadatu vrednost.
     * 
     * @param x
     *            Nove dimenzije slike
     */
    public final void setSizex(int x) {
        // Only the stored dimension changes. The matrix is not resized, so a later
        // getCenteredMatrix may index outside it.
        this.sizex = x;
    }

    /*
     * Geter i seter za y
     */
    /**
     * Metoda vraca navedenu dimenziju slike.
     * 
     * @return Dimenzija slike
     */
    public final int getSizey() {
        return this.sizey;
    }

    /**
     * Setuje dimenziju slike na zadatu vrednost.
     * 
     * @param y
     *            Nove dimenzije slike
     */
    public final void setSizey(int y) {
        this.sizey = y;
    }

    /*
     * Geter i setter za notrica matricu
     */
    /**
     * Vraca trenutne podatke za sliku.
     * 
     * @return Matrica slike
     */
    public final byte[] getMatrix() {
        return this.matrix;
    }

    /**
     * Setuje nove podatke za sliku.
     * 
     * @param matrix
     *            Nova matrica slike
     */
    public final void setMatrix(byte[] matrix) {
        // The array is stored by reference, and its length is expected to be sizex*sizey/8.
        this.matrix = matrix;
    }

    /**
     * Dopunjuje trenutnu matricu na 256 bita uz centriranje objekta
     * 
     * @return Vraca matricu dopunjenu do 256 bita
     */
    public final byte[] getCenteredMatrix() {
        // The output always has 256-pixel rows, which is 32 bytes per row.
        byte[] temp = new byte[(256 * this.sizey) / 8];
        int i;
        for (i = 0; i < temp.length; i++) {
            temp[i] = 0;
        }

        // Rows are packed at 8 pixels per byte; each is copied into the middle of its 32-byte row.
        int rowBytes = this.sizex / 8;

        for (i = 0; i < (this.sizey); i++) {
            System.arraycopy(this.matrix, i * rowBytes, temp, (i * 32) + ((32 - rowBytes) / 2), rowBytes);
        }
        return temp;
    }
}
