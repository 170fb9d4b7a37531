// Stand-in for the player's BD-J runtime (a device, not rebuilt): what the player tells an xlet.
package javax.tv.xlet;

public interface XletContext
{
   public Object getXletProperty(String key);
}
