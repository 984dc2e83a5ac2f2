package ellalin.xenaddons;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

// Plays a session script the way run.sh does (xenhost.Launch on target/classes + the run class path),
// in its own run directory, and keeps what the game printed.
final class Session {
    final Path dir;
    final List<String> lines;

    private Session(Path dir, List<String> lines) {
        this.dir = dir;
        this.lines = lines;
    }

    /**
     * Each call gets a fresh temporary run directory, so no config from an earlier run is seen.
     */
    static Session run(String script, String... properties) throws Exception {
        return run(Files.createTempDirectory("xenaddons-session"), script, properties);
    }

    static Session run(Path dir, String script, String... properties) throws Exception {
        Path file = dir.resolve("test.session");
        Files.writeString(file, script);
        // Compiled mod classes come first; ':' is the class path separator on Linux and macOS.
        String classPath = Path.of("target/classes").toAbsolutePath() + ":" + Files.readString(Path.of("target/classpath.txt")).trim();
        List<String> command = new ArrayList<>(List.of("java", "-cp", classPath));
        // The outside services point at this machine (nothing listens there) unless a test serves them
        for (String service : List.of("cosmetics.api", "update", "items.api")) {
            command.add("-Dxenaddons." + service + ".url=http://127.0.0.1:9/");
        }
        // These come after the service URLs, so a test can point one of them elsewhere.
        for (String property : properties) command.add("-D" + property);
        command.add("xenhost.Launch");
        command.add(file.toString());
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading stdout to its end first keeps the game from stalling on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A game still running after 60 seconds is killed; the exit code is not checked.
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        System.out.println(out);
        return new Session(dir, out.lines().collect(Collectors.toList()));
    }

    // The printed lines with this tag, without the tag
    List<String> tagged(String tag) {
        String prefix = "[" + tag + "] ";
        // "[server] /chat party" gives "/chat party"; a line without the trailing space is
        // dropped.
        return lines.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).collect(Collectors.toList());
    }

    String config() throws IOException {
        // Throws if the game saved no config in its run directory.
        return Files.readString(dir.resolve("config/xenaddons_config.json"));
    }
}
