// Stand-in for the player's BD-J runtime (a device, not rebuilt).
package javax.tv.xlet;

public class XletStateChangeException extends Exception
{
}
