// Stand-in for the player's BD-J runtime (a device, not rebuilt): the xlet life cycle.
package javax.tv.xlet;

public interface Xlet
{
   public void initXlet(XletContext context) throws XletStateChangeException;
   public void startXlet() throws XletStateChangeException;
   public void pauseXlet();
   public void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
