// Stand-in for the Echo Nest client, whose web service is gone: a track analysed on this machine.
package com.echonest.api.v4;

import java.util.List;

public class Track {
    private final TrackAnalysis analysis;

    Track(TrackAnalysis analysis) {
        this.analysis = analysis;
    }

    public TrackAnalysis getAnalysis() {
        return analysis;
    }

    // From the RMS level: 0 at -60 dB or below, 1 at full scale.
    public double getEnergy() {
        return Math.max(0, 1 + analysis.getLoudness() / 60);
    }

    // How evenly the rises in segment loudness are spaced: 1 / (1 + their coefficient of
    // variation), so 1 for a steady beat; 0 with fewer than two rises.
    public double getDanceability() {
        List<Double> intervals = analysis.riseIntervals;
        if (intervals.isEmpty()) {
            return 0;
        }
        double mean = analysis.meanRiseInterval();
        double variance = intervals.stream().mapToDouble(d -> (d - mean) * (d - mean)).average().getAsDouble();
        return 1 / (1 + Math.sqrt(variance) / mean);
    }
}
