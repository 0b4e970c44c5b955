/*
 * Raised when getObject hands out nothing after its tries, naming the pooled class or a reason.
 */
package oracle.bi.utilitycomm;

class ObjectPoolFullException extends Throwable
{
    ObjectPoolFullException(Class objClass)
    {
        super(( "object pool for " + objClass.toString() + " is full"));
    }

    ObjectPoolFullException(String reason)
    {
        super(( "object pool is full:" + reason ));
    }
}
