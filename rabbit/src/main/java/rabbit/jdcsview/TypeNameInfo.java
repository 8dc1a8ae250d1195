/*
 * Holds two integer codes, type and atype, together with a name.
 */
package rabbit.jdcsview;

public class TypeNameInfo {
	int type, atype;
	String name;
	public TypeNameInfo(int type, int atype, String name) {
		this.type = type;
		this.atype = atype;
		this.name = name;
	}
}
