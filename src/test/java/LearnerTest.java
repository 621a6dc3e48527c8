/*
 * Runs Learner.main on the genre folders in the working directory and checks its outputs. It
 * expects the exact set of mp3 paths, one distinct TrainingData.txt row per path, each path listed
 * in ReportData.txt, and a saved network. Each row's first seven values go into the loaded
 * network, whose output for the genre named by the path's top folder must beat the other three;
 * the last four values must be that genre's one-hot label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.neuroph.core.NeuralNetwork;

public class LearnerTest {
    // Genre folders in the order of the one-hot label.
    static final List<String> GENRES = Arrays.asList("rock", "hiphop", "pop", "piano");

    @Test
    public void mainWritesARowPerMp3AndTrainsANetworkThatTellsTheGenres() throws Exception {
        // Outputs from earlier runs are deleted and the static list cleared, so nothing left over
        // is counted.
        for (String written : new String[] {"TrainingData.txt", "ReportData.txt", "musicClassification.nnet"}) {
            new File(written).delete();
        }
        Learner.mp3Paths.clear();

        Learner.main(new String[0]);

        assertEquals(new HashSet<>(Arrays.asList("rock/riff.mp3", "rock/live/encore.mp3", "pop/chorus.mp3",
                "hiphop/beat.mp3", "piano/nocturne.mp3")), new HashSet<>(Learner.mp3Paths));
        List<String> rows = Files.readAllLines(new File("TrainingData.txt").toPath()).stream()
                .filter(line -> !line.isEmpty()).collect(Collectors.toList());
        String report = new String(Files.readAllBytes(new File("ReportData.txt").toPath()));
        assertEquals(Learner.mp3Paths.size(), rows.size());
        // Equal sizes of list and set mean no row is repeated.
        assertEquals(rows.size(), new HashSet<>(rows).size());
        NeuralNetwork network = NeuralNetwork.createFromFile("musicClassification.nnet");
        // Row i is checked against mp3Paths.get(i), so rows must be written in the order of the
        // path list.
        for (int i = 0; i < rows.size(); i++) {
            String path = Learner.mp3Paths.get(i);
            assertTrue(report.contains(path + "\n"));
            double[] values = Arrays.stream(rows.get(i).split(",")).mapToDouble(Double::parseDouble).toArray();
            assertEquals(11, values.length);
            // For example, "pop/chorus.mp3" gives folder "pop" and index 2, so the expected label
            // prints as [0.0, 0.0, 1.0, 0.0].
            int genre = GENRES.indexOf(path.substring(0, path.indexOf('/')));
            double[] label = new double[4];
            label[genre] = 1;
            assertEquals(Arrays.toString(label), Arrays.toString(Arrays.copyOfRange(values, 7, 11)));
            network.setInput(Arrays.copyOf(values, 7));
            network.calculate();
            double[] output = network.getOutput();
            for (int other = 0; other < 4; other++) {
                // The comparison is strict, so a tie with another genre fails.
                assertTrue(other == genre || output[other] < output[genre]);
            }
        }
    }
}
