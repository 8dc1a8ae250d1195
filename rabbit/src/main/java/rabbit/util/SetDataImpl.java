/*
 * Default SetData storage: one field holds the plain value and a Hashtable holds the keyed ones.
 */
package rabbit.util;

import java.util.Hashtable;

public class SetDataImpl
implements SetData {

	public SetDataImpl () {
		super ();
		// The table is created here so keyed calls have one from the start. Because it is a
		// Hashtable, a null key or value throws NullPointerException.
		_hData = new Hashtable<> ();
	}

	Object _data;
	Hashtable<Object,Object> _hData;

	//============================================================
	// interface SetData
	//============================================================
		public Object getData () {
			return _data;
		}
		public void setData (final Object data) {
			_data = data;
		}

		public Object getData (final Object key) {
			return _hData.get (key);
		}
		public void setData (final Object key, final Object data) {
			_hData.put (key, data);
		}
}
