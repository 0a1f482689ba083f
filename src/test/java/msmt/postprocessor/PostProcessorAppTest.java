/*
 * Runs the post-processor as a separate java process and checks what it prints or writes. run()
 * builds the command from this JVM's java home, class path and preferences root, so the child
 * reads the settings that each test stores through BasicInfo just before the start. The batch test
 * passes a scenario path and expects one stats file and one summary file beside it, for an
 * absolute path and for a bare name in the working folder. The other test starts with an empty
 * data folder and drives the window through ExitByMenu.
 */
package msmt.postprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import msmt.prefs.BasicInfo;

import org.junit.Test;

/**
 * Runs the program in a JVM of its own, as its users start it.
 */
public class PostProcessorAppTest {

    private static final File SAMPLE = new File("src/test/resources/sample/runs");

    /**
     * Starts the class with the test's settings in the working directory dir (this one if null);
     * returns what it printed, once it has ended.
     */
    private static String run(File dir, String mainClass, String... args) throws Exception {
        // Passing the same java.util.prefs.userRoot lets the child see the settings written here
        // rather than the user's own.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java",
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a child that prints a lot cannot block
        // on a full pipe. stderr is merged into it.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // Exit code 0 is required. ExitByMenu falls back to System.exit(3) if File > Exit has not
        // ended the JVM after 60 s, and the printed output serves as the failure message.
        assertEquals(output, 0, p.exitValue());
        return output;
    }

    private static String readOnly(File dir, String suffix) throws Exception {
        // Exactly one file with the ending must exist, and its text is returned as UTF-8.
        File[] files = dir.listFiles((d, n) -> n.endsWith(suffix));
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    private static Path copySample() throws Exception {
        // Results are written beside the input, so each run gets a fresh copy of the sample
        // folder.
        Path dir = Files.createTempDirectory("batch");
        for (File f : SAMPLE.listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        return dir;
    }

    @Test
    public void batchWritesStatsAndSummaryBesideInputAndExits() throws Exception {
        Path dir = copySample();
        // The data folder is stored before the start, and the child reads it from preferences.
        new BasicInfo(false).setDataDir(new File("data").getAbsolutePath());

        run(null, PostProcessorApp.class.getName(), dir.resolve("run1.nemo").toString());

        String stats = readOnly(dir.toFile(), ".stats.csv");
        assertTrue(stats, stats.contains("#EventName=Sample Event\n#OpArea=SampleArea\n"));
        // The values have two decimals. The Monte Carlo table in PostProcessorViewTest shows the
        // same 0.14 and 1.00 at the matching columns.
        assertTrue(stats, stats.contains("\nBlue Whale,Endangered,0.14,0.24,0.02,0.26,"
                + "0.00,0.00,0.00,0.00,1.00,0.00,1.00,1.00,0.00,0.00,0.00,0.00,"
                + "0.00,0.00,0.00,0.00,1.00,0.00,1.00,1.00\n"));
        String summary = readOnly(dir.toFile(), ".summary.txt");
        // One summary row: the name padded to 30 columns, then six counts padded to 12 each.
        assertTrue(summary, summary.contains(String.format("%-30s%-12s%-12s%-12s%-12s%-12s%-12s\n",
                "Blue Whale", 3, 4, 2, 2, 1, 2)));
        // 1663 km² is the box area checked in LimitsTest: 0.4° by 0.4° at 33° N.
        assertTrue(summary, summary.contains("box.lim                                 1663 Km^2"));

        // a bare file name lies in the working directory
        Path bare = copySample();
        // The copy is the working directory and the argument is relative, so both outputs must
        // land in that same folder.
        run(bare.toFile(), PostProcessorApp.class.getName(), "run1.nemo");
        assertTrue(readOnly(bare.toFile(), ".stats.csv").contains("\nBlue Whale,Endangered,0.14,"));
        readOnly(bare.toFile(), ".summary.txt");
    }

    @Test
    public void startWithInvalidDataDirSaysSoThenExitEnds() throws Exception {
        // A fresh empty temp folder holds no data files, so the start-up check finds the data
        // folder invalid.
        new BasicInfo(false).setDataDir(Files.createTempDirectory("nodata").toString());

        String output = run(null, ExitByMenu.class.getName());

        // ExitByMenu prints the start-up dialog's text and the Open state. "will EXIT" comes from
        // the program itself as it leaves.
        assertTrue(output, output.contains(
                "start dialog: Data Directory is invalid\nPlease set before opening scenario\n"));
        assertTrue(output, output.contains("open enabled: false\n"));
        assertTrue(output, output.contains("will EXIT"));
    }
}
