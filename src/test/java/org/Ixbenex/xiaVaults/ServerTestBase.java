package org.Ixbenex.xiaVaults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in-process, in a fresh folder, with the plugin from the class path, and
 * collects what it prints.
 */
abstract class ServerTestBase {

    @TempDir
    Path folder;
    Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;
    private int seen;

    @BeforeEach
    void captureOutput() {
        original = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
        System.setOut(original);
    }

    /** Starts the server and returns what was printed since the last look. */
    String start() throws Exception {
        server = new Server(folder.toFile());
        server.start();
        return output();
    }

    String restart() throws Exception {
        server.stop();
        return start();
    }

    /** Sets a key of the plugin's config.yml (written from the default one first) before a start. */
    void config(String path, Object value) throws Exception {
        File file = folder.resolve("plugins/XiaVaults/config.yml").toFile();
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        config.set(path, value);
        config.save(file);
    }

    /** Runs console lines and returns what was printed since the last look, async saves included. */
    String run(String... lines) {
        for (String line : lines) server.handle(line);
        server.getScheduler().awaitTasks();
        return output();
    }

    String output() {
        String text = new String(out.toByteArray(), seen, out.size() - seen, StandardCharsets.UTF_8);
        seen = out.size();
        return text;
    }
}
