/*
 * Builds a music genre classifier in three phases: it collects mp3 paths from four genre folders,
 * sends each track to the Echo Nest service for audio analysis, and trains a neural network on the
 * results. For each track, getData averages segment features and appends one comma-separated row
 * to TrainingData.txt. The row holds seven scaled inputs and a four-value one-hot genre label.
 * getData also appends a readable summary to ReportData.txt. toLearn reads TrainingData.txt back
 * into a 7-input, 4-output perceptron and saves the trained network, so it must run after every
 * getData call.
 */
import com.echonest.api.v4.EchoNestAPI;
import com.echonest.api.v4.EchoNestException;
import com.echonest.api.v4.Segment;
import com.echonest.api.v4.Track;
import com.echonest.api.v4.TrackAnalysis;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.neuroph.core.data.DataSet;
import org.neuroph.nnet.MultiLayerPerceptron;
import org.neuroph.util.TrainingSetImport;
import org.neuroph.util.TransferFunctionType;

public class Learner {
    // Paths of all the mp3s found below a directory by getMp3s
    static ArrayList<String> mp3Paths = new ArrayList<>();
    /**
     * Set by getMp3s to the last non-directory path it visited; getData's parameter of the same
     * name hides it.
     */
    static String path;
    /**
     * These folders are relative to the working directory. The first three letters of each folder
     * name ("roc", "pop", "hip", "pia") are what getData matches to pick the genre label.
     */
    static File rock = new File("rock//");
    static File pop = new File("pop//");
    static File hiphop = new File("hiphop//");
    static File classic = new File("piano//");
    /**
     * getData appends to this file and never clears it, so rows from earlier runs stay in the
     * training set.
     */
    static File txt = new File("TrainingData.txt");
    static File detailed = new File("ReportData.txt");

    /**
     * The phases must run in this order: gather all paths, write one row per track, then train on
     * the finished file.
     */
    public static void main(String[] args) throws EchoNestException, InterruptedException, FileNotFoundException, IOException {
        for (File genre : new File[] {rock, pop, hiphop, classic}) {
            getMp3s(genre);
        }
        for (String mp3 : mp3Paths) {
            getData(mp3);
        }
        toLearn();

    }


    public static void getData(String path) throws EchoNestException, InterruptedException {
        // A new client is built for every track.
        EchoNestAPI en = new EchoNestAPI("YOUR_ECHONEST_API_KEY");
        File file = new File(path);
        if (!file.exists()) {
            System.err.println("Can't find " + path);
        } else {
            try {
                Track track = en.uploadTrack(file);
                System.out.println("Getting data...");
                TrackAnalysis analysis = track.getAnalysis();
                double dance = track.getDanceability();
                if(!file.exists()){
                    file.createNewFile();
                }
                // This ends up as the mean of each segment's maximum loudness, not a single
                // maximum. For example, segments peaking at -10 and -20 give -15.
                double maxLoudness = 0;
                int sgSize = analysis.getSegments().size();
                for (Segment sg : analysis.getSegments()) {
                    maxLoudness += sg.getLoudnessMax();
                } // end of for loop
                // If a track has no segments, this and the timbre averages divide by zero and
                // become NaN without throwing.
                maxLoudness = maxLoudness / sgSize;
                double t0 = 0;
                double t4 = 0;
                double t5 = 0;
                // Only timbre coefficients 0, 4 and 5 are summed and written.
                for (Segment sg : analysis.getSegments()) {
                    double timbre[] = sg.getTimbre();
                    t0 = t0 + timbre[0];
                    t4 += timbre[4];
                    t5 += timbre[5];
                }
                t0 = t0 / sgSize;
                t4 = t4 / sgSize;
                t5 = t5 / sgSize;

                /*
                    rock = [1,0,0,0]
                    hip hop = [0,1,0,0]
                    pop = [0,0,1,0]
                    classic = [0,0,0,1]

                 Right now there are 7 inputs and 4 outputs
                 */
                String hardRock = "1,0,0,0";
                String classic = "0,0,0,1";
                String pop = "0,0,1,0";
                String hiphop = "0,1,0,0";
                String genre="";
                // The label comes from the relative path's first three characters. For example,
                // "pop/a.mp3" gives "pop" and so the label "0,0,1,0".
                switch(path.substring(0,3)){
                    case "roc":
                        genre=hardRock;
                        break;
                    case "pop":
                        genre=pop;
                        break;
                    case "hip":
                        genre=hiphop;
                        break;
                    case "pia":
                        genre=classic;
                        break;
                }
                // Input order = Loudness,MaxLoudness,energy, timbre0,timbre4,timbre5,dancibility,

                System.out.println(path);
                // Loudness, maximum loudness and timbre values are divided by 100 to bring them
                // nearer the range of energy and danceability. For example, a loudness of -8.5 is
                // written as -0.085.
                String content = analysis.getLoudness().doubleValue() / 100 + ",";
                content += maxLoudness / 100 + ",";
                content += track.getEnergy() + ",";
                content += t0 / 100 + "," + t4 / 100 + "," + t5 / 100 + ",";
                content += dance + ",";
                content += genre+"\n";
                // The writer opens in append mode, so each analysed track adds one row to the
                // existing file.
                PrintWriter out = new PrintWriter(new FileWriter(txt, true));
                System.out.println(content);
                out.println(content);
                out.flush();
                out.close();

                PrintWriter outdetail = new PrintWriter(new FileWriter(detailed,true));
                outdetail.println(path);
                outdetail.println("Loudness : "+ analysis.getLoudness());
                outdetail.println("Tempo : "+ analysis.getTempo());
                outdetail.println("Maximum Loudness : " + maxLoudness);
                outdetail.println("Track Energy : "+ track.getEnergy());
                outdetail.println("Timbre : ");
                outdetail.println(t0);
                outdetail.println(t4);
                outdetail.println(t5);
                outdetail.println("Dancibility : "+dance);
                outdetail.println();
                outdetail.flush();
                outdetail.close();
            } catch (IOException e) {
                // Any IOException from the upload, analysis or either file write ends up here.
                // Rows already written for this track stay in the files.
                System.err.println("Trouble uploading file");
            }
        }
    }


    /**
     * This method takes a File object as a parameter, if that object is a directory it loops through all the files in it uses recursion
     * until it finds a .mp3, this method adds the path to all those .mp3s to an array.
     * <p>Takes a File representing a folder</p>
     */
    public static void getMp3s(File f) {
        File[] files;
        // If listFiles returns null, the directory falls to the else branch and is kept only if
        // its name ends in ".mp3".
        if (f.isDirectory() && (files = f.listFiles()) != null) {
            for (File file : files) {
                getMp3s(file);
            }
        } else {
            path = f.getPath();
            // The match is case-sensitive, so ".MP3" is skipped.
            if (path.endsWith(".mp3")) {
                mp3Paths.add(f.getPath());
            }
        }
    }

    public static void toLearn(){
        String trainingSetFileName = "TrainingData.txt";
        int inputsCount = 7; // each row has 7 input elements (0.1,-0.1,0.1,0.1,-0.1,0.1,0)
        int outputsCount = 4;
        System.out.println("Running Sample");
        System.out.println("Using training set "+ trainingSetFileName);

        // create training set from file
        DataSet trainingSet = null;
        try {
            // Each line is split on commas. The first seven values become inputs and the next four
            // become outputs, which matches the column order getData writes.
            trainingSet = TrainingSetImport.importFromFile(trainingSetFileName, inputsCount, outputsCount, ",");
        } catch (FileNotFoundException ex) {
            System.out.println("File not found!");
            return;
        } catch (IOException | NumberFormatException ex) {
            System.out.println("Error reading file or bad number format!");
            return;
        }



        // create multi layer perceptron
        System.out.println("Creating neural network");
        // The network has 7 inputs, one hidden layer of 20 neurons and 4 outputs, all using
        // sigmoid activation.
        MultiLayerPerceptron neuralNet = new MultiLayerPerceptron(TransferFunctionType.SIGMOID, inputsCount, 20, outputsCount);
        // learn the training set
        System.out.println("Training neural network...");
        neuralNet.learn(trainingSet);
        System.out.println("Learnt!");
        // save the trained network into file
        neuralNet.save("musicClassification.nnet");
        System.out.println("Done!");
    }
}
