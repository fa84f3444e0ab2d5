package talderix.communication.client;

import talderix.client.Action;
import talderix.client.Client;
import talderix.client.Piece;
import talderix.client.Position;
import talderix.client.Property;
import talderix.client.Server;
import talderix.client.Symbols;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * The client end of the connection to the game server. Requests are sent as an int code
 * followed by their fields; once the game is started, a thread of its own reads the server's
 * messages and hands each to the client on the Swing event thread.
 */
public class ServerAmbassador implements Server {
    Client client;
    volatile Socket socket;
    DataInputStream in;
    DataOutputStream out;
    boolean started;
    Dimension mapSize;
    /** The id of the last action this client requested. */
    long lastActionId = 0;

    public ServerAmbassador(Client client) {
        this.client = client;
    }

    public boolean connect(String host, int port) {
        try {
            Socket s = new Socket(host, port);
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            started = false;
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Leaves the game (5) once it is started, the setup exchange (14) before, and closes the
     * connection. Does nothing when not connected.
     */
    public void disconnect() {
        Socket s = socket;
        if (s == null)
            return;
        socket = null;
        try {
            send(started ? 5 : 14);
        } catch (IOException ignored) { }
        try {
            s.close();
        } catch (IOException ignored) { }
    }

    /**
     * The roles that can still be joined; an empty tokenizer when the server cannot be asked.
     */
    public StringTokenizer getAvailableRoles() {
        try {
            send(12);
            return new StringTokenizer(in.readUTF(), "\n");
        } catch (Exception e) {
            return new StringTokenizer("");
        }
    }

    public boolean joinAsRole(String role) {
        try {
            synchronized (out) {
                out.writeInt(13);
                out.writeUTF(role);
                out.flush();
            }
            return in.readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /** The server has no such request: its map starts at the origin. */
    public Point getMapUpperLeft() {
        return new Point(0, 0);
    }

    public Dimension getMapSize() {
        try {
            send(3);
            mapSize = new Dimension(in.readInt(), in.readInt());
            return mapSize;
        } catch (Exception e) {
            return new Dimension(1, 1);
        }
    }

    /**
     * Reads the map, three bytes (red, green, blue) a cell row by row, then the images of the
     * unit types, which go to Symbols. Progress is reported to the client, ending at 1.
     */
    public Image getMap() {
        BufferedImage map = null;
        try {
            send(4);
            int w = mapSize.width;
            int h = mapSize.height;
            map = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            byte[] row = new byte[w * 3];
            for (int y = 0; y < h; y++) {
                in.readFully(row);
                for (int x = 0; x < w; x++) {
                    map.setRGB(x, y, ((row[3 * x] & 0xFF) << 16)
                        | ((row[3 * x + 1] & 0xFF) << 8) | (row[3 * x + 2] & 0xFF));
                }
                client.mapLoadingProgressUpdate(0.9 * (y + 1) / h);
            }
            int icons = in.readInt();
            for (int i = 0; i < icons; i++) {
                String type = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                Symbols.addPieceSymbol(type, new ImageIcon(data).getImage());
            }
        } catch (Exception e) {
            // The map stays as far as it came; the client goes on without it.
        }
        client.mapLoadingProgressUpdate(1);
        return map;
    }

    /**
     * Starts the game: the first 8 ends the setup exchange, the second asks for the role's view.
     */
    public void startGame() {
        final Socket s = socket;
        if (s == null)
            return;
        try {
            synchronized (out) {
                out.writeInt(8);
                out.writeInt(8);
                out.flush();
            }
            started = true;
        } catch (IOException e) {
            connectionLost(s);
            return;
        }
        new Thread("ServerAmbassador") {
            public void run() {
                try {
                    while (true)
                        receiveMessage(in.readInt());
                } catch (Exception e) {
                    connectionLost(s);
                }
            }
        }.start();
    }

    /**
     * Sends the action with a new id, which the server sends back when the action is completed
     * or has failed.
     */
    public long doAction(int handle, Action action) {
        long id;
        synchronized (out) {
            id = ++lastActionId;
            try {
                out.writeInt(action.getParameterType() == Action.PIECE ? 1
                    : action.getParameterType() == Action.POSITION ? 2 : 0);
                out.writeLong(id);
                out.writeInt(handle);
                out.writeUTF(action.getType());
                if (action.getParameterType() == Action.PIECE) {
                    out.writeInt(((Piece) action.getParameter()).getHandle());
                } else if (action.getParameterType() == Action.POSITION) {
                    out.writeDouble(((Position) action.getParameter()).x);
                    out.writeDouble(((Position) action.getParameter()).y);
                }
                out.flush();
            } catch (IOException e) {
                // A lost connection is reported by the reading thread.
            }
        }
        return id;
    }

    public void abortAction(long actionId) {
        try {
            synchronized (out) {
                out.writeInt(6);
                out.writeLong(actionId);
                out.flush();
            }
        } catch (IOException e) {
            // A lost connection is reported by the reading thread.
        }
    }

    private void send(int code) throws IOException {
        synchronized (out) {
            out.writeInt(code);
            out.flush();
        }
    }

    /** Tells the client, unless the connection was closed by disconnect. */
    private void connectionLost(Socket s) {
        if (socket == s)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.connectionLost();
                }
            });
    }

    /**
     * Reads the fields of one server message and hands it to the client.
     */
    void receiveMessage(int code) throws IOException {
        final int handle;
        switch (code) {
        case 9: {
            handle = in.readInt();
            final Position p = new Position(in.readDouble(), in.readDouble());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.updatePiece(handle, p);
                }
            });
            break;
        }
        case 11: {
            handle = in.readInt();
            final Property[] p = { new Property(in.readUTF(), in.readUTF()) };
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.updatePiece(handle, p);
                }
            });
            break;
        }
        case 15: {
            handle = in.readInt();
            final String name = in.readUTF();
            final String type = in.readUTF();
            final Position p = new Position(in.readDouble(), in.readDouble());
            final Vector actions = new Vector();
            for (int n = in.readInt(); n > 0; n--)
                actions.add(new Action(in.readUTF(), in.readUTF(), in.readInt(),
                    in.readBoolean()));
            final Vector properties = new Vector();
            for (int m = in.readInt(); m > 0; m--)
                properties.add(new Property(in.readUTF(), in.readUTF()));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.addPiece(handle, name, p, actions.elements(),
                        properties.elements(), type);
                }
            });
            break;
        }
        case 16:
            handle = in.readInt();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.removePiece(handle);
                }
            });
            break;
        case 25:
            handle = in.readInt();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.destroyPiece(handle);
                }
            });
            break;
        case 17: {
            handle = in.readInt();
            final Action a = new Action(in.readUTF(), in.readUTF(), in.readInt(),
                in.readBoolean());
            if (in.readBoolean())
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        client.removePieceAction(handle, a);
                    }
                });
            else
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        client.addPieceAction(handle, a);
                    }
                });
            break;
        }
        case 18: {
            final Point p = new Point(in.readInt(), in.readInt());
            final int rgb = in.readInt();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.mapUpdate(p, rgb);
                }
            });
            break;
        }
        case 19: {
            final Point p = new Point(in.readInt(), in.readInt());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.invisibilizeMapPoint(p);
                }
            });
            break;
        }
        case 20:
        case 21: {
            final long id = in.readLong();
            final String message = in.readUTF();
            final boolean success = (code == 20);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.actionReply(id, success, message);
                }
            });
            break;
        }
        case 22: {
            DataInputStream cells = readCells();
            final Point[] points = new Point[cells.available() / 11];
            final int[] colors = new int[points.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new Point(cells.readInt(), cells.readInt());
                colors[i] = (cells.readUnsignedByte() << 16)
                    | (cells.readUnsignedByte() << 8) | cells.readUnsignedByte();
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.mapUpdate(points, colors);
                }
            });
            break;
        }
        case 23: {
            DataInputStream cells = readCells();
            final Point[] points = new Point[cells.available() / 8];
            for (int i = 0; i < points.length; i++)
                points[i] = new Point(cells.readInt(), cells.readInt());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.invisibilizeMapPoints(points);
                }
            });
            break;
        }
        case 26: {
            handle = in.readInt();
            final String message = in.readUTF();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    client.unitMessage(handle, message);
                }
            });
            break;
        }
        default:
            throw new IOException("Unknown message code " + code);
        }
    }

    /** Reads a length and that many bytes, the packed cells of codes 22 and 23. */
    private DataInputStream readCells() throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
