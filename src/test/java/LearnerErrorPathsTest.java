/*
 * Checks that Learner reports read, lookup and upload failures on the console and then stops
 * without writing TrainingData.txt or the network file. Before each test both files are removed,
 * and stdout and stderr are redirected into one buffer that the assertions search for Learner's
 * messages. The original streams are put back after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LearnerErrorPathsTest {
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final File trainingData = new File("TrainingData.txt");

    @Before
    public void capture() {
        // Removing both outputs first lets the later existence checks prove that the call under
        // test did not create them.
        trainingData.delete();
        new File("musicClassification.nnet").delete();
        // Both streams share one autoflushing buffer, so a message is found whichever stream
        // Learner prints it on.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(out);
        System.setErr(err);
    }

    @Test
    public void toLearnStopsAfterItsMessageWhenTheTrainingDataCannotBeRead() throws Exception {
        Learner.toLearn();

        assertTrue(printed.toString().contains("File not found!"));

        // The first field is not a number, but the row still has eleven fields, so reading reaches
        // a parse error instead of the missing-file error.
        Files.write(trainingData.toPath(), "x,0,0,0,0,0,0,1,0,0,0\n".getBytes());
        Learner.toLearn();
        trainingData.delete();

        assertTrue(printed.toString().contains("Error reading file or bad number format!"));
        // After a read error, no training message may appear and no network file may be written.
        assertFalse(printed.toString().contains("Training neural network"));
        assertFalse(new File("musicClassification.nnet").exists());
    }

    @Test
    public void getDataOnAMissingPathAddsNoRow() throws Exception {
        Learner.getData("rock/missing.mp3");

        assertTrue(printed.toString().contains("Can't find rock/missing.mp3"));
        assertFalse(trainingData.exists());
    }

    @Test
    public void getDataOnAFileWithoutAudioAddsNoRow() throws Exception {
        File noAudio = new File("rock/no-audio.mp3");
        // Files.write throws if the rock folder is absent, so this test needs that folder in the
        // working directory.
        Files.write(noAudio.toPath(), "no audio here".getBytes());
        try {
            Learner.getData(noAudio.getPath());
        } finally {
            // The finally block removes the file even when getData throws, so no later folder scan
            // can list it.
            noAudio.delete();
        }

        assertTrue(printed.toString().contains("Trouble uploading file"));
        assertFalse(trainingData.exists());
    }

    @Test
    public void getMp3sPassesOverAMissingFolderWithAShortName() {
        // mp3Paths is static and shared across tests, so the check compares sizes before and after
        // instead of expecting an empty list.
        int found = Learner.mp3Paths.size();

        Learner.getMp3s(new File("rap"));

        assertEquals(found, Learner.mp3Paths.size());
    }
}
