package de.telbelix.neutron.client;

import java.util.Hashtable;

/**
 * The entered game, built from the server's answer (the game's name under CODE_63).
 */
public final class PacketHandler
{
    /** A queue answer (operation 42) with at least this many entries is fetched again. */
    public static Integer minQueueSize = new Integer(8);
    /** 0 entered, 1 the opponent has joined (event 70); ClientCore sets 2 and 3. */
    public int state;
    private final String name;

    public PacketHandler(Operation op, Peer peer)
    {
        this.name = (String) op.getParameter(ClientCore.CODE_63);
    }

    public String getName()
    {
        return name;
    }

    public void handleEvent(int code, Hashtable event)
    {
        if (code == 70) {
            state = 1;
        }
    }
}
