/*
 * Reorders the shared PLU.vec in place: one method reverses it and the others sort it ascending by
 * one field each, all with the same recursive quicksort. The sorts take inclusive indexes, so a
 * full sort passes 0 and vec.size() - 1, and reversePLUVec then turns an ascending result into
 * descending. Nothing here copies or locks the list, so it must not change while a method runs.
 */
package objects;

import java.util.Vector;

public class PLUSorter {

    /**
     * Copies the elements in reverse into a temporary vector, then refills vec from it: [A, B, C]
     * becomes [C, B, A]; empty and one-element lists come out unchanged.
     */
    public static void reversePLUVec() {
        final int ps = PLU.vec.size();
        final Vector tmp = new Vector(ps);
        for (int i = 0; i < ps; i++) {
            tmp.addElement(PLU.vec.elementAt(ps - i - 1));
        }
        PLU.vec.removeAllElements();
        for (int j = 0; j < tmp.size(); j++) {
            PLU.vec.addElement(tmp.elementAt(j));
        }
    }

    /**
     * Sorts by trimmed description, ignoring case. The pivot value is read from the middle element
     * before any swap, then lo and hi move inward, swapping pairs found on the wrong side of it.
     */
    public static final void quicksortByDescription(int start, int end) {
        // A range of zero or one element is already sorted; this also ends the recursion.
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final String t = ((PLU) PLU.vec.elementAt(mid)).getDesc();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getDesc().compareToIgnoreCase(t) < 0) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getDesc().compareToIgnoreCase(t) > 0) {
                    hi--;
                }
                // Both indexes step past the swapped pair, so they can cross and leave hi below
                // lo.
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        // Crossed indexes are exchanged so lo holds the smaller one, which becomes the split
        // point.
        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        quicksortByDescription(start, lo);
        // When the split is at start, the left call ends at once and a right call on the same
        // range would recurse forever, so it begins one further.
        quicksortByDescription(lo == start ? lo + 1 : lo, end);
    }


    /**
     * Same scheme as the description sort, comparing int codes.
     */
    public static final void quicksortByCode(int start, int end) {
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final int t = ((PLU) PLU.vec.elementAt(mid)).getCode();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getCode() < t) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getCode() > t) {
                    hi--;
                }
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        // Trace: codes [3, 1, 2] take pivot 1, swap to [1, 3, 2] and split at 0; the range 1..2
        // then takes pivot 3 and swaps to [1, 2, 3].
        quicksortByCode(start, lo);
        quicksortByCode(lo == start ? lo + 1 : lo, end);
    }

    /**
     * Same scheme with long barcodes, so EMPTY_BAR_CODE (-1) sorts before any non-negative
     * barcode.
     */
    public static final void quicksortByBarcode(int start, int end) {
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final long t = ((PLU) PLU.vec.elementAt(mid)).getBarCode();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getBarCode() < t) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getBarCode() > t) {
                    hi--;
                }
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        quicksortByBarcode(start, lo);
        quicksortByBarcode(lo == start ? lo + 1 : lo, end);
    }

    /**
     * Same scheme, comparing cena.
     */
    public static final void quicksortByPrice(int start, int end) {
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final int t = ((PLU) PLU.vec.elementAt(mid)).getCena();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getCena() < t) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getCena() > t) {
                    hi--;
                }
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        quicksortByPrice(start, lo);
        quicksortByPrice(lo == start ? lo + 1 : lo, end);
    }

    /**
     * Same scheme, comparing kolicina, whose values come from loadSaleFromBase or a device read.
     */
    public static final void quicksortByAmount(int start, int end) {
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final long t = ((PLU) PLU.vec.elementAt(mid)).getKolicina();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getKolicina() < t) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getKolicina() > t) {
                    hi--;
                }
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        quicksortByAmount(start, lo);
        quicksortByAmount(lo == start ? lo + 1 : lo, end);
    }

    /**
     * Same scheme, comparing prodato.
     */
    public static final void quicksortBySold(int start, int end) {
        if (start >= end) {
            return;
        }
        int lo = start;
        int hi = end;
        int mid;
        if (end > start) {
            mid = (lo + hi) >> 1;
            final long t = ((PLU) PLU.vec.elementAt(mid)).getProdato();
            while (lo < hi) {
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(lo)).getProdato() < t) {
                    lo++;
                }
                while ((lo < hi)
                        && ((PLU) PLU.vec.elementAt(hi)).getProdato() > t) {
                    hi--;
                }
                if (lo < hi) {
                    final PLU pp = (PLU) PLU.vec.elementAt(lo);
                    PLU.vec.setElementAt(((PLU) PLU.vec.elementAt(hi)), lo);
                    PLU.vec.setElementAt(pp, hi);
                    lo++;
                    hi--;
                }
            }
        }

        if (hi < lo) {
            final int k = hi;
            hi = lo;
            lo = k;
        }
        quicksortBySold(start, lo);
        quicksortBySold(lo == start ? lo + 1 : lo, end);
    }

}
