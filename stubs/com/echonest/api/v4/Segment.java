// Stand-in for the Echo Nest client, whose web service is gone: one window of a track's samples.
package com.echonest.api.v4;

public class Segment {
    private final double loudnessMax;
    private final double[] timbre = new double[12];

    Segment(float[] samples, int rate) {
        double peak = 0;
        for (float sample : samples) {
            peak = Math.max(peak, Math.abs(sample));
        }
        loudnessMax = decibels(peak);
        // Timbre: the level in dB of 12 bands, measured (Goertzel) at 50 Hz * (rate / 100) ^ (b / 12)
        // for band b, from 50 Hz up to just below half the sample rate.
        for (int b = 0; b < 12; b++) {
            double coefficient = 2 * Math.cos(2 * Math.PI * 50 * Math.pow(rate / 100.0, b / 12.0) / rate);
            double s1 = 0;
            double s2 = 0;
            for (float sample : samples) {
                double s0 = sample + coefficient * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = Math.max(0, s1 * s1 + s2 * s2 - coefficient * s1 * s2);
            timbre[b] = decibels(2 * Math.sqrt(power) / samples.length);
        }
    }

    // Peak level in dB below full scale.
    public double getLoudnessMax() {
        return loudnessMax;
    }

    public double[] getTimbre() {
        return timbre;
    }

    // A level of 1 is 0 dB; silence is floored at -100 dB.
    static double decibels(double level) {
        return 20 * Math.log10(Math.max(level, 1e-5));
    }
}
