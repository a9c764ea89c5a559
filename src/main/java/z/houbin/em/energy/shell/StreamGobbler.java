package z.houbin.em.energy.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Thread utility class continuously reading from an InputStream
 */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    private final BufferedReader reader;
    private List<String> writer;

    private OnLineListener listener;

    /**
     * Create a StreamGobbler reading from InputStream stream
     *
     * @param stream the InputStream to gobble up
     * @param writer the list to write the gobbles line to
     */
    public StreamGobbler(InputStream stream, List<String> writer) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.writer = writer;
    }

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.listener = listener;
    }

    /**
     * Read line by line from the stream reader,
     * write to the List and pass each line to the listener
     */
    @Override
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (writer != null) {
                    this.writer.add(line);
                }
                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException ignored) {
        }
        try {
            reader.close();
        } catch (IOException ignored) {
        }
    }

}
