// Stand-in for the Echo Nest client, whose web service is gone: uploadTrack decodes and analyses
// the mp3 on this machine.
package com.echonest.api.v4;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class EchoNestAPI {
    // There are no accounts, so the key is not used.
    public EchoNestAPI(String apiKey) {
    }

    /**
     * Decodes the mp3 with its channels mixed to one, samples scaled to -1..1, and analyses it.
     */
    public Track uploadTrack(File file) throws IOException {
        float[] samples = new float[0];
        int count = 0;
        int rate = 0;
        try (InputStream in = new FileInputStream(file)) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channels = frame.getChannelCount();
                short[] buffer = frame.getBuffer();
                rate = frame.getSampleFrequency();
                if (count + frame.getBufferLength() > samples.length) {
                    samples = Arrays.copyOf(samples, 2 * (count + frame.getBufferLength()));
                }
                for (int i = 0; i + channels <= frame.getBufferLength(); i += channels) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += buffer[i + c];
                    }
                    samples[count++] = sum / channels / 32768;
                }
                bitstream.closeFrame();
            }
        } catch (JavaLayerException e) {
            throw new IOException("Can't decode " + file, e);
        }
        if (count == 0) {
            throw new IOException("No mp3 frame in " + file);
        }
        return new Track(new TrackAnalysis(Arrays.copyOf(samples, count), rate));
    }
}
