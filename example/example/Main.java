// The example's start: loads the mod on the stand-in host and reads one verb a line from standard input.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    /** The game dir is the first argument, run/ when none is given. */
    public static void main(String[] args) throws IOException {
        ExampleHost host = ExampleHost.start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = input.readLine()) != null) running = host.run(line);
        host.quit();
    }
}
