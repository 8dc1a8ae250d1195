/*
 * Raw-typed combo box whose only addition is a SetData store. The constructors pass the model,
 * array or Vector to JComboBox unchanged. The four SetData methods forward to a SetDataImpl
 * created for each instance, so every box keeps its own single value and key table.
 */
package rabbit.util;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SetDataComboBox
	extends JComboBox
implements SetData {


	public SetDataComboBox () {
		super ();
	}

	public SetDataComboBox (
		final ComboBoxModel aModel
	) {
		super (aModel);
	}
	public SetDataComboBox (
		final Object[] items
	) {
		super (items);
	}

	public SetDataComboBox (
		final Vector items
	) {
		super (items);
	}


	//============================================================
	// interface SetData
	//============================================================

	SetDataImpl _setData = new SetDataImpl ();

	public Object getData () {
		return _setData.getData ();
	}
	public void setData (final Object data) {
		_setData.setData (data);
	}

	public Object getData (final Object key) {
		return _setData.getData (key);
	}
	public void setData (final Object key, final Object data) {
		_setData.setData (key, data);
	}

}
