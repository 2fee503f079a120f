package selsalix;

import selsalix.dataStructures.trees.DistanceFunction;

/////////////////////////////////////////////////////////
/// KdTree organizes the valuesn in a dimensional tree, using distance
/// this class does the work
/// it has a min and max calculated with the circles values. this helps
/// calculating the evaluation. There are two spected distances,
/// one between two points (normalized manhattan) and one between a point and a square
/// for performance improvement. TODO implement oblivious space reduction
public class SmartDistanceFunction implements DistanceFunction {
    /**
     * Static, so each constructor call overwrites it for every instance, and GetMaxDistance
     * reflects the last one built.
     */
    static int dimensions_;
    boolean init_;
    double[] minDim_;
    double[] maxDim_;
    double[] factorDim_;

    public SmartDistanceFunction(int dimensions)
    {
        dimensions_ = dimensions;
        minDim_ = new double[dimensions_];
        maxDim_ = new double[dimensions_];
        factorDim_ = new double[dimensions_];
        // Until the first sample arrives all bounds are 0, so every distance is 0.
        init_ = false;
        for (int i = 0; i < dimensions_; i++) {
            factorDim_[i] = 1.0;
        }
    }

    public void AddSample(double[] point) {
        if (!init_) {
            for (int i = 0; i < dimensions_; i++) {
                minDim_[i] = point[i];
                maxDim_[i] = point[i];
            }
            init_ = true;
            return;
        }
        for (int i = 0 ; i < dimensions_ ; i++) {
            if (minDim_[i] > point[i]) {
                minDim_[i] = point[i];
            }
            if (maxDim_[i] < point[i]) {
                maxDim_[i] = point[i];
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    /// get the theoretical max distance
    static double GetMaxDistance() {
        // Each dimension adds at most 1 when both points lie inside the recorded bounds, so for 7
        // dimensions the sum is at most 7.
        return dimensions_;
    }

    ////////////////////////////////////////////////////////////////
    /// with the known max and min values, evaluate the distance. in diferent
    /// dimensions
    @Override
    public double distance(double[] p1, double[] p2)
    {
        double d = 0.0;
        for (int i = 0; i < dimensions_; i++) {
            double diff ;
            // A dimension with no spread yet contributes nothing, which also avoids dividing by
            // zero.
            if ( maxDim_[i] == minDim_[i] ) {
                diff = 0.0;
            } else {
                // Example: velocity bounds 0..8, values 2 and 6 give 4/8 = 0.5.
                diff = Math.abs((p1[i] - p2[i]) / (maxDim_[i] - minDim_[i]));
            }
            d += diff;
        }
        return d;
    }

    /////////////////////////////////////////////////////////////////
    /// find the minimum distance to a square
    @Override
    public double distanceToRect(double[] point, double[] min, double[] max)
    {
        double d = 0.0;
        for (int i = 0; i < dimensions_; i++) {
            double diff = 0.0;
            // An axis inside the box adds 0, so the result never exceeds the distance to any point
            // in the box; the tree relies on this to prune.
            if (point[i] > max[i]) {
                if (maxDim_[i] != minDim_[i]) {
                    diff = Math.abs((point[i] - max[i]) / (maxDim_[i] - minDim_[i]));
                }
            } else if (point[i] < min[i]) {
                if (maxDim_[i] != minDim_[i]) {
                    diff = Math.abs((point[i] - min[i]) / (maxDim_[i] - minDim_[i]));
                }
            }
            d += diff;
        }
        return d;
    }
}
