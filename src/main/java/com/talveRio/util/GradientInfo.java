/*
 * Bundles an orientation flag, a ColorModel, a length and two int colors into an object compared
 * field by field.
 */
package com.talveRio.util;

import java.awt.image.ColorModel;

class GradientInfo
{
        boolean isVertical; 
        ColorModel model;
        int parallelLength, startColor, endColor;

        /**
         * All fields, endColor included, are compared; any
         * non-GradientInfo argument throws ClassCastException.
         */
        public boolean equals(Object obj)
        {
            if( obj == null )return false;
            GradientInfo info = (GradientInfo)obj;
            return 
            (
                (info.model.equals(model)) &&
                (info.parallelLength == parallelLength) &&
                (info.startColor == startColor) &&
                (info.endColor == endColor) &&
                (info.isVertical == isVertical)
            );
        }

        /**
         * Using only parallelLength is consistent with equals, since equal objects share it.
         * Objects that differ only in other fields get the same hash.
         */
        public int hashCode()
        {
            return parallelLength;
        }

        public String toString()
        {
            return String.valueOf(parallelLength);
        }
    }
