/*
 * Checked exception Dcs throws when it cannot be created.
 */
package rabbit.dcs;

public class DcsException extends Exception{
    public	DcsException(){}
    public	DcsException(String message){
        super(message);
    }
}
