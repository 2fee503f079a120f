/*
 * Checks StatusBuilder on an 800 by 600 field. The first test covers the wall entries of a status
 * array for a target driving backwards. The second checks that the value of a position on a wave,
 * turned back by GetAbsoluteValueRelativeToAngle, gives the position's fraction along the arc,
 * with the target moving forwards and backwards.
 */
package selsalix;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.util.Utils;

public class StatusBuilderTest {
    @Test
    public void WallDistancesFollowTheWayTheTargetMoves() {
        StatusBuilder.SetDimesions(800, 600);
        // heading east driving backwards: it moves west, 50 px from the west wall
        double[] status = StatusBuilder.GetStatusArray(new Point2D.Double(50, 300), -8.0, Math.PI / 2.0,
                new Point2D.Double(400, 300), 2.0, 0.0, 1.0);
        assertEquals(7.0, status[5], 0.0);
        assertEquals(94.0, status[6], 0.0);
    }

    @Test
    public void ValueOfAPositionTurnsBackToItsPlaceInTheArc() {
        StatusBuilder.SetDimesions(800, 600);
        // Forward and backward target velocities both give a valid wave for the round trip.
        for (double vel : new double[] {8.0, -8.0}) {
            BulletFollower wave = new BulletFollower(
                    new Point2D.Double(400, 100), new Point2D.Double(400, 400), vel, 1.0, 2.0, 0);
            for (double angle : new double[] {-0.3, 0.1, 0.4}) {
                Point2D.Double pos = new Point2D.Double(400 + Math.sin(angle) * 300, 100 + Math.cos(angle) * 300);
                double val = StatusBuilder.GetValueOfPositionOnBulletFollower(wave, pos);
                // The expected value is the angle's distance clockwise from angleBegin_, divided
                // by the arc, within 1e-9.
                assertEquals(Utils.normalAbsoluteAngle(angle - wave.angleBegin_) / wave.angleArc_,
                        StatusBuilder.GetAbsoluteValueRelativeToAngle(wave, val), 1e-9);
            }
        }
    }
}
