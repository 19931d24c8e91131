/*
 * Encodes one request as a big-endian binary message, POSTs it over HTTP to the shared url and
 * decodes the binary answer into responseData, messageType and returnCode. The request body is the
 * operation code and sequence id, each as a short, then the parameter table written by writeValue.
 * The answer is read whole by readAll and walked with readValue, which mirrors writeValue tag by
 * tag, so both must change together. Callers fill parameters and sequenceId before execute and
 * read the answer fields afterwards.
 */
package de.telbelix.neutron.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.ui.Navigator;

/**
 * One request to the server and, after execute, its answer. A request is the operation code, the
 * sequence id and the parameters; an answer is the echoed code and sequence id, the message type,
 * the return code and the answer's parameters. Values are written as typed values by writeValue.
 */
public final class Operation
{
    public static String url;
    public int operationCode;
    /**
     * Request values only; getParameter never reads this table.
     */
    public Hashtable parameters = new Hashtable();
    /**
     * Replaced as a whole by a successful execute and left as it was when execute returns 42.
     */
    public Hashtable responseData = new Hashtable();
    /**
     * Written as a short right after the operation code; the caller assigns it before sending.
     */
    public short sequenceId;
    public int messageType;
    /**
     * Not set by anything in this class; the test shows ClientCore filling it from CODE_2 on a
     * type-6 answer.
     */
    public String token;
    /**
     * Read with readShort, so it is signed, from -32768 to 32767; 129 arrives as 129.
     */
    public int returnCode;

    public Operation(int operationCode)
    {
        this.operationCode = operationCode;
    }

    public void setParameter(Object key, Object value)
    {
        // Hashtable rejects null keys and values, so a null value throws here rather than at send
        // time.
        parameters.put(key, value);
    }

    /** A parameter of the answer. */
    public Object getParameter(Object key)
    {
        // Reads the answer, not the request, so a key just given to setParameter comes back null
        // until a matching answer arrives.
        return responseData.get(key);
    }

    /**
     * POSTs the operation to url and decodes the answer. Returns 0, or 42 when the exchange fails.
     */
    public int execute()
    {
        // Kept outside the try so that finally can close it on every exit path, including the
        // early returns.
        HttpConnection c = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(operationCode);
            out.writeShort(sequenceId);
            writeValue(out, parameters);
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = c.openOutputStream();
            os.write(bytes.toByteArray());
            os.close();
            // Any status other than 200 counts as failure, with the same 42 as an exception, so
            // callers cannot tell the two apart.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return 42;
            }
            byte[] data = readAll(c.openInputStream());
            DataInputStream in = Navigator.newInputStream(data, 0, data.length);
            // The echoed operation code and sequence id.
            Navigator.skipFully(in, 4);
            int type = in.readByte();
            int code = in.readShort();
            // Answer fields are assigned only after the whole body has decoded, so a body cut
            // short leaves messageType and returnCode from the earlier exchange; a top-level value
            // that is not a table throws ClassCastException, which also gives 42.
            responseData = (Hashtable) readValue(in);
            messageType = type;
            returnCode = code;
            return 0;
        } catch (Exception e) {
            return 42;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads until read returns no more bytes, then closes the stream; the caller gets the full
     * body as one array.
     */
    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /**
     * Each value is a one-byte tag, then its payload; e.g. Integer 5 becomes 'i' then 00 00 00 05,
     * five bytes. Vectors and Hashtables give a count and recurse, so values nest. Hashtable key
     * order is not fixed, so the same table may encode in a different byte order. A type without a
     * tag throws IOException, which execute turns into 42.
     */
    public static void writeValue(DataOutputStream out, Object v) throws IOException
    {
        if (v instanceof String) {
            out.writeByte('s');
            out.writeUTF((String) v);
        } else if (v instanceof Byte) {
            out.writeByte('b');
            out.writeByte(((Byte) v).byteValue());
        } else if (v instanceof Short) {
            out.writeByte('h');
            out.writeShort(((Short) v).shortValue());
        } else if (v instanceof Integer) {
            out.writeByte('i');
            out.writeInt(((Integer) v).intValue());
        } else if (v instanceof Boolean) {
            out.writeByte('z');
            out.writeBoolean(((Boolean) v).booleanValue());
        } else if (v instanceof byte[]) {
            out.writeByte('a');
            out.writeInt(((byte[]) v).length);
            out.write((byte[]) v);
        } else if (v instanceof Vector) {
            Vector list = (Vector) v;
            out.writeByte('v');
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                writeValue(out, list.elementAt(i));
            }
        } else if (v instanceof Hashtable) {
            Hashtable table = (Hashtable) v;
            out.writeByte('t');
            out.writeInt(table.size());
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                writeValue(out, key);
                writeValue(out, table.get(key));
            }
        } else {
            throw new IOException("no encoding for " + v);
        }
    }

    /**
     * Reads one tagged value as writeValue wrote it. Duplicate keys in a table keep the last
     * value, and an unknown tag throws IOException.
     */
    public static Object readValue(DataInputStream in) throws IOException
    {
        int n;
        switch (in.readByte()) {
            case 's':
                return in.readUTF();
            case 'b':
                return new Byte(in.readByte());
            case 'h':
                return new Short(in.readShort());
            case 'i':
                return new Integer(in.readInt());
            case 'z':
                return new Boolean(in.readBoolean());
            case 'a':
                // A negative length throws NegativeArraySizeException; execute's catch turns it
                // into 42.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return data;
            case 'v':
                n = in.readInt();
                Vector list = new Vector();
                for (int i = 0; i < n; i++) {
                    list.addElement(readValue(in));
                }
                return list;
            case 't':
                n = in.readInt();
                Hashtable table = new Hashtable();
                for (int i = 0; i < n; i++) {
                    Object key = readValue(in);
                    table.put(key, readValue(in));
                }
                return table;
            default:
                throw new IOException("unknown value type");
        }
    }
}
