package selsalix.dataStructures.trees;

/////////////////////////////////////////////////////////
/// distance used by the KdTree: between two points, and from a point to the
/// box that bounds a node. distanceToRect must never exceed the distance to
/// any point inside the box, the search prunes with it.
public interface DistanceFunction {
    public double distance(double[] p1, double[] p2);

    public double distanceToRect(double[] point, double[] min, double[] max);
}
