/*
 * Makes Vector's protected removeRange public, removing findex inclusive to tindex exclusive, e.g.
 * (1,3) on [a,b,c,d] leaves [a,d].
 */
package rabbit.util;

import java.util.Collection;
import java.util.Vector;

public class RemoveRangeVector<E> extends Vector<E> {
	public RemoveRangeVector() {
		super();
	}

	public RemoveRangeVector(int initialCapacity) {
		super(initialCapacity);
	}

	public RemoveRangeVector(Collection c) {
		super(c);
	}

	public void removeRange(int findex, int tindex) {
		super.removeRange(findex, tindex);
	}

}
