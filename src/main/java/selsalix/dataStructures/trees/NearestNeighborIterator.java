package selsalix.dataStructures.trees;

import java.util.List;

/////////////////////////////////////////////////////////
/// walks the values found by KdTree.getNearestNeighborIterator, nearest first
public class NearestNeighborIterator<T> {
    List<T> values_;
    List<Double> distances_;
    int next_ = 0;

    NearestNeighborIterator(List<T> values, List<Double> distances) {
        values_ = values;
        distances_ = distances;
    }

    public boolean hasNext() {
        return next_ < values_.size();
    }

    public T next() {
        return values_.get(next_++);
    }

    ////////////////////////////////////////////////////////
    /// distance of the value that next() returned last
    public double distance() {
        return distances_.get(next_ - 1);
    }
}
