/*
 * Joins the elements of a collection or iterator into one string, using each element's toString
 * and a single-character separator.
 */
package com.gartelix.api.util;

import java.util.Collection;
import java.util.Iterator;

public class StringUtils {
	public static String join( Collection<?> container, char separator ) {
		return container == null ?  null : join( container.iterator(), separator );
	}

	public static String join( Iterator<?> iterator, char separator ) {
		// Null or empty input gives null, not an empty string. Null elements after the first are
		// dropped along with their separator, so a, null, b joined with ',' gives "a,b".
		if ( iterator == null || !iterator.hasNext() ) {
			return null;
		}
		
		StringBuffer strBuf = new StringBuffer();
		Object tmp = iterator.next();
		if ( tmp != null )
			strBuf.append( tmp.toString() );

		while ( iterator.hasNext() ) {
			tmp = iterator.next();
			if ( tmp != null ) {
				strBuf.append( separator );
				strBuf.append( tmp.toString() );
			}			
		}

		return strBuf.toString();
	}
}
