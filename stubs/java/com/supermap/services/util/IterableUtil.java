// Stand-in for the host server's library class of this name: only the members this module calls.
package com.supermap.services.util;

public class IterableUtil {

	public interface Visitor<T> {
		/** Returns true to stop the walk. */
		boolean visit(T element);
	}

	public static <T> void iterate(Iterable<T> elements, Visitor<T> visitor) {
		for (T element : elements) {
			if (visitor.visit(element)) {
				return;
			}
		}
	}
}
