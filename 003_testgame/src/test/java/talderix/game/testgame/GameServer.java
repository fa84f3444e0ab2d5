/*
 * Runs StartServer as a separate Java process, using the running JVM's java binary and the
 * location that StartServer was loaded from as the class path. Standard error is merged into
 * standard output. A daemon thread copies every line into output and opens the ready latch at the
 * first line starting "Server is ready". Callers then either wait for readiness (start,
 * awaitReady) or wait for the process to end (exitStatus), and stop kills it. copyGame and edit
 * build changed game directories for tests that need one.
 */
package talderix.game.testgame;

import talderix.server.startup.StartServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A server started as its own program on a game directory, on a free port.
 */
class GameServer {
  /**
   * A relative path, resolved against the test's working directory.
   */
  static final File GAME = new File("game");

  final Process process;
  final int port;
  /**
   * A StringBuffer, because the reader thread appends to it while test threads read it.
   */
  final StringBuffer output = new StringBuffer();
  private final CountDownLatch ready = new CountDownLatch(1);
  private final Thread reader;

  GameServer(File game, boolean gameOnStdin) throws Exception {
    // Uses a port that was free when freePort checked it.
    this(game, gameOnStdin, freePort());
  }

  GameServer(File game, boolean gameOnStdin, int port) throws Exception {
    this.port = port;
    String main = StartServer.class.getName();
    String classPath = new File(StartServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getPath();
    // With gameOnStdin the -game option is left out, and the server gets the directory from its
    // standard input instead.
    ProcessBuilder pb = gameOnStdin
        ? new ProcessBuilder(java(), "-cp", classPath, main, "port", "" + port)
        : new ProcessBuilder(java(), "-cp", classPath, main, "-game", game.getPath(), "port", "" + port);
    process = pb.redirectErrorStream(true).start();
    if (gameOnStdin) {
      // The trailing newline ends the line the server reads.
      process.getOutputStream().write((game.getPath() + "\n").getBytes());
      process.getOutputStream().flush();
    }
    reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        for (String line; (line = in.readLine()) != null;) {
          output.append(line).append('\n');
          // Only the first such line matters, because the latch counts down from one.
          if (line.startsWith("Server is ready"))
            ready.countDown();
        }
      } catch (Exception ignored) { }
    });
    // As a daemon, the reader never keeps the test JVM alive.
    reader.setDaemon(true);
    reader.start();
  }

  /** Starts the server and waits until it is ready. */
  static GameServer start(File game) throws Exception {
    GameServer server = new GameServer(game, false);
    server.awaitReady();
    return server;
  }

  void awaitReady() throws Exception {
    // On timeout, the output gathered so far goes into the failure message.
    if (!ready.await(30, TimeUnit.SECONDS))
      throw new AssertionError("server not ready:\n" + output);
  }

  /** Waits for the program to end and returns its exit status. */
  int exitStatus() throws Exception {
    if (!process.waitFor(30, TimeUnit.SECONDS))
      throw new AssertionError("server still running:\n" + output);
    // Waits for the reader to finish, so output holds the last lines before callers search it for
    // messages.
    reader.join(10000);
    return process.exitValue();
  }

  void stop() {
    // Does not wait for the process to end.
    process.destroyForcibly();
  }

  /** Copies the test game to dir. */
  static File copyGame(File dir) throws Exception {
    Path source = GAME.toPath();
    try (Stream<Path> files = Files.walk(source)) {
      // Files.walk lists a directory before its contents, so each directory exists before files
      // are copied into it. Files.copy fails on an existing target, so dir should be empty.
      for (Path p : (Iterable<Path>) files::iterator) {
        // The path relative to GAME is rebuilt under dir: game/conf/units.conf becomes
        // dir/conf/units.conf.
        Path target = dir.toPath().resolve(source.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(target);
        else
          Files.copy(p, target);
      }
    }
    return dir;
  }

  /** Replaces from with to in a conf file of the game. */
  static File edit(File game, String confFile, String from, String to) throws Exception {
    Path conf = game.toPath().resolve("conf/" + confFile);
    String text = new String(Files.readAllBytes(conf));
    // Fails when the text is absent, so a changed conf file cannot quietly leave the game
    // unedited.
    if (!text.contains(from))
      throw new IllegalArgumentException(from + " not in " + confFile);
    // String.replace changes every occurrence, not just the first.
    Files.write(conf, text.replace(from, to).getBytes());
    return game;
  }

  static int freePort() throws Exception {
    // Port 0 lets the system pick a free port, which is read back before the socket closes.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static String java() {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }
}
