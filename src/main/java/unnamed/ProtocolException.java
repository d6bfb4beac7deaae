/*
 * Checked exception whose public errorCode starts at 1 and can be reassigned by the thrower.
 */
package unnamed;

public final class ProtocolException extends Exception
{
    public int errorCode = 1;

    public ProtocolException(int reason)
    {

    }
}
