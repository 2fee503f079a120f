/*
 * Builds a KdTree of 400 random points, giving each point to a SmartDistanceFunction as a sample.
 * Twenty times it then checks the tree's 15 nearest neighbors against a brute-force scan with the
 * same distance function.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selsalix.dataStructures.trees.KdTree;
import selsalix.dataStructures.trees.NearestNeighborIterator;

public class KdTreeTest {
    @Test
    public void NearestNeighborsMatchABruteForceScan() {
        // A fixed seed makes every run the same.
        Random random = new Random(7);
        int dimensions = StatusBuilder.GetDimension();
        KdTree<Integer> tree = new KdTree<Integer>(dimensions);
        SmartDistanceFunction distFunc = new SmartDistanceFunction(dimensions);
        List<double[]> points = new ArrayList<double[]>();
        for (int i = 0 ; i < 400 ; i++) {
            double[] point = new double[dimensions];
            for (int j = 0 ; j < dimensions ; j++) {
                // Each dimension has its own range, 10 for the first and 20 for the second, and so
                // on.
                point[j] = random.nextDouble() * (j + 1) * 10.0;
            }
            // Every point is sampled before the first search.
            distFunc.AddSample(point);
            tree.addPoint(point, i);
            points.add(point);
        }
        for (int search = 0 ; search < 20 ; search++) {
            double[] searchPoint = points.get(random.nextInt(points.size())).clone();
            // The search point lies near a stored point, moved by less than 1 in the first
            // dimension.
            searchPoint[0] += random.nextDouble();
            List<Double> expected = new ArrayList<Double>();
            for (double[] point : points) {
                expected.add(distFunc.distance(searchPoint, point));
            }
            List<Double> sorted = new ArrayList<Double>(expected);
            Collections.sort(sorted);
            NearestNeighborIterator<Integer> iterator = tree.getNearestNeighborIterator(searchPoint, 15, distFunc);
            for (int i = 0 ; i < 15 ; i++) {
                int index = iterator.next();
                // Delta 0 is used because tree and scan call the same distance function on the
                // same points. The first check matches the rank and the second ties the value,
                // which is the point's index, to its distance.
                assertEquals(sorted.get(i), iterator.distance(), 0.0);
                assertEquals(expected.get(index), iterator.distance(), 0.0);
            }
            // Exactly 15 neighbors are returned.
            assertFalse(iterator.hasNext());
        }
    }
}
