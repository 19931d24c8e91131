package de.telbelix.neutron.client;

/**
 * This player's side of the session: the session id, the entered game and the login token.
 */
public final class Peer
{
    /** Data that rides on the next operation sent (ClientCore.sendFirst). */
    public static byte[] pendingData = new byte[0];
    public byte[] sessionId;
    public PacketHandler handler;

    /** Keeps the token for the next login. */
    public void setToken(String token)
    {
        ClientCore.saveSettings(token);
    }

    /** 1 when the answer reports success, else 0. */
    public static int checkResponse(Operation op)
    {
        return op.returnCode == 0 ? 1 : 0;
    }

    /** Takes the session id and the entered game from an answer that carries them. */
    public void update(Operation op)
    {
        if (op.getParameter(ClientCore.CODE_3) != null) {
            sessionId = (byte[]) op.getParameter(ClientCore.CODE_3);
        }
        if (op.getParameter(ClientCore.CODE_63) != null) {
            handler = new PacketHandler(op, this);
        }
    }
}
