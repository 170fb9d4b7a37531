/*
 * Timer task that calls refresh on its update session each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

class SessionRefreshTask extends TimerTask 
{
	private final UpdateSession session;
	   
	SessionRefreshTask(UpdateSession session) 
    {
		this.session = session;
    }

    public void run() 
    {  
    	session.refresh();
    }
}
