/*
 * Runs AlterCli in a separate JVM against a created test database set to version_sys 1200 and
 * version_db 420, and checks what it prints and its exit code. run builds the java command from
 * the current JVM's home and class path, merges error output into standard output and passes the
 * password in PGPASSWORD.
 */
package com.fenvolio.bspos.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.TestDatabase;

/** The command-line alter: versions, Alter 424, version_sys 1299; usage errors. */
class AlterCliTest {

    @BeforeEach
    void database() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("update system_param set version_sys = 1200, version_db = 420");
    }

    private Process run(String password, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), AlterCli.class.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("PGPASSWORD", password);
        return builder.start();
    }

    @Test
    void appliesAlter424AndRaisesTheVersions() throws Exception {
        Process process = run(TestDatabase.PASSWORD.isEmpty() ? "trust" : TestDatabase.PASSWORD,
                "--host", TestDatabase.HOST, "--port", TestDatabase.PORT,
                "--database", TestDatabase.NAME, "--user", TestDatabase.USER);
        // All output is read before waiting for the exit, and is passed as every assertion's
        // failure message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        // The versions found at start are printed first.
        assertTrue(output.contains("version_sys 1200, version_db 420"), output);
        // From 1200 and 420 the run ends at 1299 and 426.
        assertTrue(output.contains("Done: version_sys 1299, version_db 426"), output);
    }

    @Test
    void aBadArgumentPrintsTheUsage() throws Exception {
        // --base is not a known option: exit code 2, the error, then the usage.
        Process process = run("x", "--base", "x");
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(2, process.waitFor());
        assertTrue(output.startsWith("unknown argument --base"), output);
        assertTrue(output.contains("usage: AlterCli"), output);
    }
}
