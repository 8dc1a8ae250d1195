/*
 * Attaches one plain value and any number of keyed values to an object.
 */
package rabbit.util;

public interface SetData {

	Object getData();

	void setData(final Object data);

	Object getData(final Object key);

	void setData(final Object key, final Object data);
}
