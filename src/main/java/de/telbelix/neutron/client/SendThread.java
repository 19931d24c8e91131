package de.telbelix.neutron.client;

/**
 * Runs one request at a time and polls every 50 ms. The thread starts in the constructor.
 */
public final class SendThread implements Runnable
{
    private Operation request = null;
    private ClientCore owner = null;
    public volatile boolean stopRequested = false;
    public volatile boolean finishing = false;
    public boolean busy = false;
    public boolean forceSend = false;
    public int lastResult = -1;
    public static String 		label;
    public static volatile int 	liveCount;
    public static int 			idleTicks;
    public static long 			lastSendTime;
    public static long 			lastStart;
    public static boolean		paused = false;
        
    public SendThread(ClientCore owner)
    {
		idleTicks = 0;
        this.owner = owner;
		this.finishing = false;
        new Thread(this).start();
    }
    
    final public void setRequest(Operation request)
    {
		this.stopRequested = false;
        this.request = request;
	}
    
    final public void stop()
    {
		this.stopRequested = true;
	}
    
    final public void run()
    {
	    synchronized (SendThread.class) { liveCount ++; }
		while (!this.stopRequested)
        {
			// While paused, requests wait unless forceSend is set.
			if (request != null && ! ((paused && ! forceSend)) && ! this.busy)
            {
				this.busy = true;
	            lastStart = System.currentTimeMillis();
				lastResult = request.execute();
				// The result is dropped if a stop was requested during execute, since a retry has
				// replaced this thread, or if execute returned 42. ClientCore.tick's retry holds the
				// same lock, so the check and the handling see one state of the retry.
				synchronized (ClientCore.class)
				{
					if (!this.stopRequested && lastResult != 42)
					{
		                ClientCore.handleResponse(request);
		                lastSendTime = System.currentTimeMillis();
					}
				}
				// Returning to -1 lets tick measure timeouts for the next request.
				lastResult = -1;
				this.busy = false;
                request = null;
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
            }
			// finishing ends the loop after the current sleep.
			if (this.finishing)
			{
		    	this.stopRequested = true;
			}
		}
    	synchronized (SendThread.class) { liveCount --; }
    }
    
}
