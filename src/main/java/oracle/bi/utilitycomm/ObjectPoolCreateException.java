/*
 * Checked failure raised when the pool cannot make a new object, with a message naming the class
 * or a reason.
 */
package oracle.bi.utilitycomm;

class ObjectPoolCreateException extends Throwable
{
    ObjectPoolCreateException(Class objClass)
    {
        super(( "create object failed for " + objClass.toString() ));
    }

    ObjectPoolCreateException(String reason)
    {
        super(( "create object failed " + reason ));
    }
}
