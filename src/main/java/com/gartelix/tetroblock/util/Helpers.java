package com.gartelix.tetroblock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartelix.api.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.anddev.andengine.util.EngineDebug;
import org.anddev.andengine.util.StreamUtils;

public class Helpers {
    private final static String TAG = "Helpers";

    /**
     * Rotates (x, y) around (xr, yr) by the absolute value of <code>degree</code>
     * and stores the result in <code>res</code>, which must have length 2.
     */
    public static float[] getRotatedCoord(float xr, float yr, float x,
                                          float y, float degree, float[] res) {
        // The caller supplies the 2-element result array, and that same array is returned.
        if( null == res
             || 2 != res.length ) {
            throw new RuntimeException ( "result array is null or length is not 2!" );
        }

        // The sign is dropped, so -90 and 90 give the same point.
        float unsignedDegree = Math.abs(degree);
        float cv = (float)Math.cos(unsignedDegree / 180.0 * Math.PI);
        float sv = (float)Math.sin(unsignedDegree / 180.0 * Math.PI);

        // make it a bit cleaner
        cv = ( Math.abs( cv ) < 0.01f ? 0 : cv );
        // Near-zero sine and cosine are snapped to 0, so right angles give exact results. Rotating
        // (1, 0) around (0, 0) by 90 gives exactly (0, 1).
        sv = ( Math.abs( sv ) < 0.01f ? 0 : sv );

        res[0] =  ( x - xr) * cv + xr - (y - yr) * sv;
        res[1] =  ( x - xr) * sv + yr + (y - yr) * cv;
        return res;
    }

    /**
     * number of decimal digits in <code>num</code>; 0 for negative numbers
     */
    public static int getNumberCount( int num ) {
        // The do-while runs at least once, so 0 gives 1; 12345 gives 5.
        int ret = 0;

        if( num < 0 ) {
            ret = 0;
        } else {
            do {
                num /= 10;
                ++ret;
            } while( num > 0 );
        }

        return ret;
    }

    /** whether <code>checkV</code> exist in <code>array</code> */
    public static boolean exist(int[] array, int len, int checkV) {
        if( null != array ) {
            // Only the first len entries are checked; len must not exceed array.length.
            for( int i=0; i<len; ++i ) {
                if( checkV == array[i] ) {
                    return true;
                }
            }
        }

        return false;
    }

    /** whether any of element in <code>indices</code> is occupied */
    public static boolean exist(int[] indices, boolean[] occupied) {
        if( null != indices
            && null != occupied) {
            for( int index: indices ) {
                // Indices outside occupied are skipped rather than failing.
                if( index >= 0
                    && index < occupied.length
                    && occupied[index] ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null if the asset cannot be opened.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap retBmp = null;
        InputStream in = null;

        try {
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            in = context.getAssets().open(path);
            retBmp = BitmapFactory.decodeStream(in, null, decodeOptions);
        } catch (final IOException e) {
            EngineDebug.e("Failed loading Bitmap for: " + path, e);
        } finally {
            StreamUtils.closeStream(in);
        }

        return retBmp;
    }

    /**
     * whether the squares defined by <code>indexBuf</code> and <code>indices</code>
     * are adjacent.
     * <br>
     * NOTE:
     *      the indices are based on a grid with 10 squares per row
     *      and both <code>indexBuf</code> and <code>indices</code> must not be null
     */
    public static boolean adjacent(ArrayList<Integer> indexBuf, int[] indices) {
        if( null == indexBuf
             || null == indices ) {
            throw new RuntimeException( "null input when calling adjacent()" );
        } else if( 0 == indexBuf.size()
                    || 0 == indices.length ) {
            Debug.w(TAG, "0 length param when calling adjacent");
            return false;
        }

        for( int i=0; i<indices.length; ++i ) {
            int chkIndex = indices[i];

            for( int j=0; j<indexBuf.size(); ++j ) {
                int index = indexBuf.get(j);
                int absDist = Math.abs( index - chkIndex );

                // index / 10 is the row. 9 and 10 differ by 1 but lie in different rows, so they
                // are not neighbours. With 0 handled first, the column test only matches a
                // distance of exactly 10, one row apart.
                if( 0 == absDist ) {
                    // include itself
                    return true;
                } else if( 1 == absDist
                            && ( index / 10 == chkIndex / 10 ) ) {
                    // at the same row
                    return true;
                } else if( 10 >= absDist
                            && absDist  % 10 == 0 ) {
                    // at the same column
                    return true;
                }
            }
        }

        return false;
    }
}
