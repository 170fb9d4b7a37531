/*
 * Declares one callback that tells an implementer a connection timed out.
 */
package unnamed;

public interface StatusObserver
{
   public void onConnectionTimeout();
}
