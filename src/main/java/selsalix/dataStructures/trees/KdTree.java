package selsalix.dataStructures.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/////////////////////////////////////////////////////////
/// k dimensional tree of points, each with a value.
/// A leaf keeps a bucket of points and splits on its widest dimension when it
/// is full. Every node keeps the bounds of the points below it, so a search
/// skips the nodes that can not hold a point nearer than the ones found.
public class KdTree<T> {
    static final int bucketSize_ = 24;
    int dimensions_;
    double[] min_;
    double[] max_;
    // a leaf has a bucket, an inner node has two children
    List<double[]> points_ = new ArrayList<double[]>();
    List<T> values_ = new ArrayList<T>();
    int splitDimension_;
    double splitValue_;
    KdTree<T> left_;
    KdTree<T> right_;

    public KdTree(int dimensions) {
        dimensions_ = dimensions;
    }

    public void addPoint(double[] point, T value) {
        KdTree<T> node = this;
        while (true) {
            node.ExtendBounds(point);
            if (node.points_ == null) {
                node = point[node.splitDimension_] > node.splitValue_ ? node.right_ : node.left_;
            } else if (node.points_.size() < bucketSize_ || !node.Split()) {
                node.points_.add(point);
                node.values_.add(value);
                return;
            }
        }
    }

    void ExtendBounds(double[] point) {
        if (min_ == null) {
            min_ = point.clone();
            max_ = point.clone();
            return;
        }
        for (int i = 0 ; i < dimensions_ ; i++) {
            min_[i] = Math.min(min_[i], point[i]);
            max_[i] = Math.max(max_[i], point[i]);
        }
    }

    ////////////////////////////////////////////////////////
    /// split the bucket in the middle of its widest dimension.
    /// false when all the points are the same and there is nothing to split
    boolean Split() {
        splitDimension_ = 0;
        for (int i = 1 ; i < dimensions_ ; i++) {
            if (max_[i] - min_[i] > max_[splitDimension_] - min_[splitDimension_]) {
                splitDimension_ = i;
            }
        }
        if (max_[splitDimension_] == min_[splitDimension_]) {
            return false;
        }
        splitValue_ = (min_[splitDimension_] + max_[splitDimension_]) / 2.0;
        left_ = new KdTree<T>(dimensions_);
        right_ = new KdTree<T>(dimensions_);
        List<double[]> points = points_;
        points_ = null;
        for (int i = 0 ; i < points.size() ; i++) {
            addPoint(points.get(i), values_.get(i));
        }
        values_ = null;
        return true;
    }

    public NearestNeighborIterator<T> getNearestNeighborIterator(
            double[] searchPoint, int maxPointsReturned, DistanceFunction distanceFunction) {
        // the worst of the best found is on top
        PriorityQueue<Neighbor<T>> best = new PriorityQueue<Neighbor<T>>(
                (a, b) -> Double.compare(b.distance_, a.distance_));
        if (min_ != null) {
            Search(searchPoint, maxPointsReturned, distanceFunction, best);
        }
        List<Neighbor<T>> sorted = new ArrayList<Neighbor<T>>(best);
        Collections.sort(sorted, (a, b) -> Double.compare(a.distance_, b.distance_));
        List<T> values = new ArrayList<T>();
        List<Double> distances = new ArrayList<Double>();
        for (Neighbor<T> neighbor : sorted) {
            values.add(neighbor.value_);
            distances.add(neighbor.distance_);
        }
        return new NearestNeighborIterator<T>(values, distances);
    }

    void Search(double[] searchPoint, int count, DistanceFunction distanceFunction,
            PriorityQueue<Neighbor<T>> best) {
        if (best.size() == count &&
                distanceFunction.distanceToRect(searchPoint, min_, max_) > best.peek().distance_) {
            return;
        }
        if (points_ != null) {
            for (int i = 0 ; i < points_.size() ; i++) {
                double distance = distanceFunction.distance(searchPoint, points_.get(i));
                if (best.size() < count) {
                    best.add(new Neighbor<T>(values_.get(i), distance));
                } else if (distance < best.peek().distance_) {
                    best.poll();
                    best.add(new Neighbor<T>(values_.get(i), distance));
                }
            }
            return;
        }
        // the side of the search point first, the other side is pruned more often
        if (searchPoint[splitDimension_] > splitValue_) {
            right_.Search(searchPoint, count, distanceFunction, best);
            left_.Search(searchPoint, count, distanceFunction, best);
        } else {
            left_.Search(searchPoint, count, distanceFunction, best);
            right_.Search(searchPoint, count, distanceFunction, best);
        }
    }

    static class Neighbor<T> {
        T value_;
        double distance_;

        Neighbor(T value, double distance) {
            value_ = value;
            distance_ = distance;
        }
    }
}
