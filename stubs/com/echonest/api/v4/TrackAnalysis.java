// Stand-in for the Echo Nest client, whose web service is gone: the analysis of decoded samples.
package com.echonest.api.v4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackAnalysis {
    static final double SEGMENT_SECONDS = 0.25;
    // A segment whose peak is this many dB above the one before starts a beat.
    static final double RISE_DB = 3;
    private final List<Segment> segments = new ArrayList<>();
    private final double loudness;
    // Seconds between consecutive rises in segment loudness.
    final List<Double> riseIntervals = new ArrayList<>();

    TrackAnalysis(float[] samples, int rate) {
        double squares = 0;
        for (float sample : samples) {
            squares += sample * sample;
        }
        loudness = Segment.decibels(Math.sqrt(squares / samples.length));
        int size = (int) (rate * SEGMENT_SECONDS);
        for (int start = 0; start < samples.length; start += size) {
            segments.add(new Segment(Arrays.copyOfRange(samples, start, Math.min(start + size, samples.length)), rate));
        }
        int lastRise = -1;
        for (int i = 1; i < segments.size(); i++) {
            if (segments.get(i).getLoudnessMax() - segments.get(i - 1).getLoudnessMax() > RISE_DB) {
                if (lastRise >= 0) {
                    riseIntervals.add((i - lastRise) * SEGMENT_SECONDS);
                }
                lastRise = i;
            }
        }
    }

    public List<Segment> getSegments() {
        return segments;
    }

    // RMS level of the whole track in dB below full scale.
    public Double getLoudness() {
        return loudness;
    }

    // Beats per minute from the mean time between rises; 0 with fewer than two rises.
    public Double getTempo() {
        return riseIntervals.isEmpty() ? 0 : 60 / meanRiseInterval();
    }

    double meanRiseInterval() {
        return riseIntervals.stream().mapToDouble(d -> d).average().orElse(0);
    }
}
