// Stand-in for the player's BD-J runtime (a device, not rebuilt).
package org.bluray.vfs;

public class PreparingFailedException extends Exception
{
}
