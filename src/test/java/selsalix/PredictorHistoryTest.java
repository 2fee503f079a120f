/*
 * Tests PredictorHistory on one fixed wave fired from (400, 100) at a target 300 px north. They
 * check that the gun aims at a recorded offset and stays inside the arc without history, that the
 * movement choice avoids places fired at and follows shadows, the distance rule and the next
 * wave's arc, and that the danger map is painted in red and green. SetUp seeds Robocode's random
 * and sets the field and limits before each test.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import robocode.control.RandomFactory;
import robocode.util.Utils;

public class PredictorHistoryTest {
    PredictorHistory history_ = new PredictorHistory();
    BulletFollower wave_;
    double[] status_;

    @Before
    public void SetUp() {
        // The seed makes any random choice repeat from run to run.
        RandomFactory.setRandom(new Random(3));
        StatusBuilder.SetDimesions(800, 600);
        history_.SetLimit(800, 600, 18);
        // Speed 8, heading 1, power 2 and turn 0. The bearing is 0 because the target lies
        // straight up in y.
        wave_ = new BulletFollower(new Point2D.Double(400, 100), new Point2D.Double(400, 400), 8.0, 1.0, 2.0, 0);
        status_ = StatusBuilder.GetStatusArrayFromBulletFollower(wave_);
    }

    /// a place dist px from the shooter, angle radians clockwise of the target
    Point2D.Double Place(double angle, double dist) {
        // Robocode angles run clockwise from north, hence sin for x and cos for y.
        return new Point2D.Double(400 + Math.sin(angle) * dist, 100 + Math.cos(angle) * dist);
    }

    void AddFiredResult(Point2D.Double pos) {
        history_.AddResult(StatusBuilder.GetValueOfPositionOnBulletFollower(wave_, pos), status_);
    }

    Point2D.Double Choose(List<Point2D.Double> places) {
        // Both places take 0 turns, there is no next wave, the centre is (400, 300), the time is 0
        // and the ideal distance is 300.
        return history_.ChooseSavePlace(places, Arrays.asList(0, 0), wave_, null,
                new Point2D.Double(400, 300), 0, 300);
    }

    @Test
    public void GunFiresAtTheRecordedOffset() {
        // The tolerance is a seventieth of the arc.
        double binWidth = wave_.angleArc_ / 70;
        AddFiredResult(Place(0.3, 300));
        assertEquals(0.3, Utils.normalRelativeAngle(history_.ChooseAngleToFire(wave_, status_)), binWidth);
    }

    @Test
    public void GunWithNoHistoryFiresInsideTheArc() {
        for (int i = 0 ; i < 50 ; i++) {
            double angle = history_.ChooseAngleToFire(wave_, status_);
            // Measured from the arc's start, every angle must fall within the arc's length.
            assertTrue(Utils.normalAbsoluteAngle(angle - wave_.angleBegin_) <= wave_.angleArc_);
        }
    }

    @Test
    public void MovementAvoidsFiredPlacesPrefersShadowsAndKeepsItsDistance() {
        Point2D.Double left = Place(0.2, 300);
        Point2D.Double right = Place(-0.2, 300);
        AddFiredResult(left);
        // The place fired at loses to its mirror image.
        assertEquals(right, Choose(Arrays.asList(left, right)));

        // The shadow spans the directions around -0.2 near the right place. The fresh history
        // holds no results, so only the shadow separates the two places.
        wave_.AddShadow(Place(-0.19, 300), Place(-0.21, 290));
        history_ = new PredictorHistory();
        history_.SetLimit(800, 600, 18);
        assertEquals(right, Choose(Arrays.asList(left, right)));

        // twice fired at, but closer than half the ideal distance is worse
        AddFiredResult(left);
        AddFiredResult(left);
        // Place(0.0, 140) is 140 px from the shooter, under 150, half of the ideal 300.
        assertEquals(left, Choose(Arrays.asList(Place(0.0, 140), left)));
    }

    @Test
    public void PlaceOutsideTheNextWaveArcTakesItsEndSlot() {
        Point2D.Double inside = Place(0.2, 300);
        // just counter-clockwise of the arc's start
        Point2D.Double outside = Place(-wave_.angleArc_ / 2 - 0.1, 300);
        AddFiredResult(inside);
        // The same wave is passed as the next wave as well.
        assertEquals(outside, history_.ChooseSavePlace(Arrays.asList(inside, outside), Arrays.asList(0, 0),
                wave_, wave_, new Point2D.Double(400, 300), 0, 300));
    }

    @Test
    public void DangerMapGoesFromGreenToRed() {
        Point2D.Double left = Place(0.2, 300);
        Point2D.Double right = Place(-0.2, 300);
        AddFiredResult(left);
        Choose(Arrays.asList(left, right));
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        history_.onPaint(g);
        // Each place is read 1 px up and to the left, with the alpha masked off: the right place
        // must be green and the one fired at red.
        assertEquals(0x00ff00, image.getRGB((int)(right.getX() - 1.0), (int)(right.getY() - 1.0)) & 0xffffff);
        assertEquals(0xff0000, image.getRGB((int)(left.getX() - 1.0), (int)(left.getY() - 1.0)) & 0xffffff);
    }
}
