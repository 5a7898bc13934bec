/*
 * Runs ConfigRefresher in a separate JVM whose HTTP proxy is a PortalMain stub server, started
 * once in its own process, so every reload URL it builds reaches that server. Each test calls
 * refresh to type an application number and then environments on standard input, and checks the
 * exit status and the captured output. startStandIn must finish before any test runs, since
 * refresh reads stubPort and needs the stub already accepting connections; stopStandIn ends the
 * stub after all tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs ConfigRefresher as its users do, in a JVM of its own, against the PortalMain stand-in
 * (stubs/PortalMain.java) reached as the HTTP proxy.
 */
class ConfigRefresherTest {
    /**
     * Both child processes are started with the java launcher of the running JVM, so they use the
     * same runtime as the tests.
     */
    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    private static final String PAGE = ":8080/PortalMain/src/";
    private static int stubPort;
    private static Process stub;

    private record Run(int status, String output) { }

    @BeforeAll
    static void startStandIn() throws Exception {
        // freePort closes its socket before returning, so the port is only likely to be free when
        // the stub binds it.
        stubPort = freePort();
        stub = new ProcessBuilder(JAVA, "stubs/PortalMain.java", String.valueOf(stubPort))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect every 100 ms for up to 60 seconds, and fails early if the stub process
        // has died; the first successful connect proves the server is listening.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while(true) {
            try (Socket socket = new Socket("127.0.0.1", stubPort)) {
                return;
            } catch(IOException notYet) {
                assertTrue(stub.isAlive() && System.nanoTime() < deadline, "the stand-in did not start listening");
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopStandIn() {
        stub.destroy();
    }

    @Test
    void refreshesBackendOnEveryHostOfEachEnvironment() throws Exception {
        // Application "0" selects the backend page, and the answer "DEV, uat", with mixed case and
        // a space after the comma, must reach three hosts, each called exactly once.
        Run run = refresh(stubPort, "0", "DEV, uat");
        assertEquals(0, run.status(), run.output());
        for(String host : new String[] {"host01", "host04", "host05"}) {
            assertTrue(run.output().contains("Invoking url - http://" + host + ".example" + PAGE + "ReloadBackendProps.jsp?action=reload\n"
                    + host + ".example:8080 ReloadBackendProps.jsp: reloaded 3 properties from stubs/backend.properties\n"
                    + "DONE...."), run.output());
        }
        assertEquals(3, count(run.output(), "Invoking url - "), run.output());
    }

    @Test
    void ndmTakesTheFinalBranchAndEmptyOrUnknownEnvironmentsCallNothing() throws Exception {
        // Application "2" must call the app page on host04 before the backend page on host05,
        // while the empty and unknown names add no calls, which leaves exactly two URLs and two
        // DONE lines.
        Run run = refresh(stubPort, "2", "UAT,,NOWHERE");
        assertEquals(0, run.status(), run.output());
        int first = run.output().indexOf("Invoking url - http://host04.example" + PAGE + "ReloadAppProps.jsp?action=reload");
        int second = run.output().indexOf("Invoking url - http://host05.example" + PAGE + "ReloadBackendProps.jsp?action=reload");
        assertTrue(first >= 0 && second > first, run.output());
        assertEquals(2, count(run.output(), "Invoking url - "), run.output());
        assertEquals(2, count(run.output(), "DONE...."), run.output());
    }

    @Test
    void wrongApplicationNumberExitsWithoutAskingForEnvironments() throws Exception {
        for(String answer : new String[] {"x", "3"}) {
            // "x" is not a number and "3" is out of range, and null environments mean nothing is
            // typed after the number.
            Run run = refresh(stubPort, answer, null);
            assertEquals(255, run.status(), run.output());
            assertTrue(run.output().contains("Invalid application # - " + answer), run.output());
            assertFalse(run.output().contains("Enter the Environment name"), run.output());
        }
    }

    @Test
    void hostThatFailsIsLoggedAndTheNextIsStillCalled() throws Exception {
        // A fresh unused port as the proxy makes every connection fail with ConnectException,
        // which shows that a failing host does not stop the loop and that the exit status stays 0.
        Run run = refresh(freePort(), "1", "UAT");
        assertEquals(0, run.status(), run.output());
        for(String host : new String[] {"host04", "host05"}) {
            assertTrue(run.output().contains("While invoking URL http://" + host + ".example" + PAGE
                    + "ReloadAppProps.jsp?action=reload , got exception -java.net.ConnectException"), run.output());
        }
        assertFalse(run.output().contains("DONE...."), run.output());
    }

    /**
     * Types the application number, waits for the environment prompt before typing the
     * environments (the program takes each answer in one read), and collects all it prints.
     */
    private static Run refresh(int proxyPort, String app, String environments) throws Exception {
        Process process = new ProcessBuilder(JAVA, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort,
                "-cp", "target/classes", "ConfigRefresher").redirectErrorStream(true).start();
        // StringBuffer, because the reader thread appends while the main thread polls toString.
        StringBuffer output = new StringBuffer();
        // Draining output on its own thread keeps the child from blocking on a full pipe while
        // this thread writes input and waits.
        Thread reader = new Thread(() -> {
            try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                for(int c; (c = in.read()) != -1; ) {
                    output.append((char) c);
                }
            } catch(IOException e) {
                output.append(e);
            }
        });
        reader.start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((app + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            // Stops waiting early if the process exits, as it does after an invalid application
            // number.
            while(process.isAlive() && !output.toString().contains("Enter the Environment name") && System.nanoTime() < deadline) {
                Thread.sleep(20);
            }
            // Leaving the try closes the stream, which ends the child's input so it cannot wait
            // for more answers.
            if(environments != null && process.isAlive()) {
                in.write((environments + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean exited = process.waitFor(60, TimeUnit.SECONDS);
        if(!exited) {
            // A hung child is killed, and the reader still gets up to 10 seconds to finish, so the
            // failure message shows everything collected.
            process.destroyForcibly();
        }
        reader.join(10000);
        assertTrue(exited, "ConfigRefresher did not exit: " + output);
        return new Run(process.exitValue(), output.toString());
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "aXbX"
        // split on "X" gives ["a","b",""], length 3, count 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
