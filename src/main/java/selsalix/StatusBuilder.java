package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/////////////////////////////////////////////////
/// this class converts the variables into a status variable
/// The status variable is a set interpreted by a kdtree.
/// since the distance on every dimention are relative we can cleanly merge diferent dimentions
public class StatusBuilder {
    /**
     * Must match the seven-entry layout below.
     */
    static final int dimensions_ = 7;
    /**
     * Until SetDimesions runs both are 0, so any point with positive coordinates counts as out and
     * wall distances come out 0.
     */
    static double fieldWidth_;
    static double fieldHeight_;

    static int GetDimension() {return dimensions_;}

    public static void SetDimesions(double fieldWidth, double fieldHeight) {
        fieldWidth_ = fieldWidth;
        fieldHeight_ = fieldHeight;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // BulletFollowerPossition: one variable is the position.
    // each dimetion is comparable to each other
    // [ 0 ].- velocity.
    // [ 1 ].- distance, in turns of bullet flight
    // [ 2 ].- heading, as a positive value
    // [ 3 ].- angle to targeted
    // [ 4 ].- angle not to targeted
    // [ 5 ].- turns to wall moving forward
    // [ 6 ].- turns to wall moving backward

    ////////////////////////////////////////////////////////
    /// use a bulletReference(from range case in linear gun) and take the values for the status
    public static double[] GetStatusArrayFromBulletFollower(BulletFollower follower) {
        return GetStatusArray(follower.targetPos_, follower.velTarget_,
                follower.headingTarget_, follower.firePos_,
                follower.bulletPower_, follower.angleBegin_, follower.angleArc_);
    }

    ////////////////////////////////////////////////////////
    /// same as above, calculate values for de status variable
    public static double[] GetStatusArray(
            Point2D.Double targetPos,
            double vel,
            double heading,
            Point2D.Double firePos,
            double power,
            double angleBegin,
            double angleArc
            ) {
        double[] ret = new double[dimensions_];

        // make the velocity positive, turning the heading around
        if (vel < 0) {
            vel = -vel;
            heading = Utils.normalRelativeAngle(heading + Math.PI);
        }
        // Example: 400 px at power 3 is a bullet speed of 20 - 9 = 11, so about 36.4 turns.
        double dist = (targetPos.distance(firePos) / Rules.getBulletSpeed(power));
        double ang1 = Utils.normalAbsoluteAngle(
                Math.atan2(
                targetPos.getX() - firePos.getX(),
                targetPos.getY() - firePos.getY()) - angleBegin);
        // angle complementary of ang1
        double ang2 = angleArc - ang1;

        ret[0] = vel;
        ret[1] = dist;
        // A negative heading is mirrored: it is stored as positive and the two side angles swap,
        // so mirror-image situations map to one point.
        if (heading >= 0) {
            ret[2] = heading;
            ret[3] = ang1;
            ret[4] = ang2;

            ret[5] = GetDistanceTurnToWall(targetPos, heading, 1.0);
            ret[6] = GetDistanceTurnToWall(targetPos, heading, -1.0);
        } else {
            ret[2] = -heading;
            ret[3] = ang2;
            ret[4] = ang1;
            ret[5] = GetDistanceTurnToWall(targetPos, heading, 1.0);
            ret[6] = GetDistanceTurnToWall(targetPos, heading, -1.0);
        }
        return ret;
    }

    static boolean IsOut(Point2D.Double pos) {
        if (pos.getX() < 0.0 || pos.getY() < 0.0 ||
                pos.getX() > fieldWidth_ || pos.getY() > fieldHeight_) {
            return true;
        }
        return false;
    }

    static double GetDistanceTurnToWall(Point2D.Double pos, double heading, double sense) {
        double turn = 0;
        // move straight at max velocity until leaving the field
        double vel = 8.0*sense;
        Point2D.Double wPos = new Point2D.Double(pos.getX(), pos.getY());
        // A start outside the field returns 0; sense must be non-zero or the loop never ends.
        // Example: x 100 heading east in an 800 wide field needs 88 steps.
        while (!IsOut(wPos)) {
            wPos.setLocation(wPos.getX() + Math.sin(heading) * vel,
                    wPos.getY() + Math.cos(heading) * vel);
            turn += 1;
        }
        return turn;
    }

    //////////////////////////////////////////////////////////////////////////////
    //// same as above
    /// convert the movil pos and the bulletFollower into a value
    public static double GetValueOfPositionOnBulletFollower(BulletFollower follower, Point2D.Double movilPos) {
        double vel = follower.velTarget_;
        double heading = follower.headingTarget_;
        Point2D.Double firePos = follower.firePos_;
        Point2D.Double targetPos = follower.targetPos_;
        double angleBegin = follower.angleBegin_;
        double angleArc = follower.angleArc_;
        // make the velocity positive, turning the heading around
        if (vel < 0) {
            vel = -vel;
            heading = Utils.normalRelativeAngle(heading + Math.PI);
        }
        // angle to the target from the firePossition
        double ang = Utils.normalAbsoluteAngle(
                Math.atan2(
                    targetPos.getX() - firePos.getX(),
                    targetPos.getY() - firePos.getY()));
        // angle to auxTarget from beggining of the avaliable path
        // this is the angle mouvil the targetPos
        double ang1 = Utils.normalAbsoluteAngle(ang - angleBegin);
        // angle complementary of ang1
        double ang2 = angleArc - ang1;
        // angle to point from fire point
        double angMovil = Utils.normalAbsoluteAngle(
                Math.atan2(movilPos.getX() - firePos.getX(),
                movilPos.getY() - firePos.getY()));
        // angle from ang to mov, positive on clockwise turn
        double angDiff = Utils.normalRelativeAngle(ang - angMovil);
        // if is clockwise
        if (angDiff >= 0.0) {
            // the + is hit the near wall
            // if ang == 0 - you are shooting on a wall, value of 0...
            if (ang1 == 0) {
                return 0.0;
            }
            // if the target is hiting clockwise you are on the positiv side,
            //  else you on the negativ side
            if (heading >= 0) {
                return angDiff / ang1;
            } else {
                return -angDiff / ang1;
            }
            // if is hitting anticlockwise you are on the diferent side
        } else {
            // the + is hit the near wall
            // if ang == 0 - you are shooting on a wall, value of 0...
            if (ang2 == 0) {
                return 0.0;
            }

            if (heading >= 0) {
                return  angDiff / ang2;
            } else {
                return -angDiff / ang2;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    /// Same as above... This function erase the shadow seen in the paint, in a way
    /// If i multiply <val> by <arc>, i will obtain a valid angle in absolute coordinates
    public static double GetAbsoluteValueRelativeToAngle(BulletFollower follower, double val) {
        double vel = follower.velTarget_;
        double heading = follower.headingTarget_;
        Point2D.Double firePos = follower.firePos_;
        Point2D.Double targetPos = follower.targetPos_;
        double angleBegin = follower.angleBegin_;
        double angleArc = follower.angleArc_;
        // make the velocity positive, turning the heading around
        if (vel < 0) {
            vel = -vel;
            heading = Utils.normalRelativeAngle(heading + Math.PI);
        }
        // angle to the target from the firePossition
        double ang = Utils.normalAbsoluteAngle(
                Math.atan2(
                    targetPos.getX() - firePos.getX(),
                    targetPos.getY() - firePos.getY()));
        double ang1 = Utils.normalAbsoluteAngle(ang - angleBegin);
        double ang2 = angleArc - ang1;

        if (heading >= 0) {
            if (val >= 0) {
                return (ang1 - ang1 * val) / angleArc;
            }
            return (ang1 - ang2 * val) / angleArc;
        } else {
            if (val >= 0) {
                return (ang1 + ang2 * val) / angleArc;
            }
            return (ang1 + ang1 * val) / angleArc;
        }
    }

}
