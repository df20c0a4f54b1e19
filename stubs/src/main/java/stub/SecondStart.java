// Stand-in for the install4j launcher's second start: sends its arguments, as one line, to the running
// program's StartupNotification stand-in on 127.0.0.1 (arguments: port, parameters...).
package stub;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SecondStart {

    public static void main(String[] args) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            out.write(String.join(" ", Arrays.copyOfRange(args, 1, args.length)) + "\n");
        }
    }
}
