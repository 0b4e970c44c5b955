/*
 * Checked failure raised when a pooled object fails its check, naming the class or a reason.
 */
package oracle.bi.utilitycomm;

class ObjectPoolValidateException extends Throwable
{
    ObjectPoolValidateException(Class objClass)
    {
        super(( "validate object failed for " + objClass.toString() ));
    }

    ObjectPoolValidateException(String reason)
    {
        super(( "validate object failed " + reason ));
    }
}
