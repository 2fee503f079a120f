package selsalix;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

/////////////////////////////////////////////////////////////////////////
/// a wave: one bullet fired at a target, and the arc of absolute angles
/// that the target can reach before the bullet gets there
public class BulletFollower {
    // how fine the arc is narrowed by the walls
    static final double angleStep_ = 0.01;
    Point2D.Double firePos_;
    Point2D.Double targetPos_;
    double velTarget_;
    double headingTarget_;
    double bulletPower_;
    double bulletSpeed_;
    long turnInitial_;
    double distance_;
    /**
     * angleBegin_ is counter-clockwise of the bearing to the target and angleBegin_ + angleArc_
     * clockwise of it.
     */
    double angleBegin_;
    double angleArc_;
    // spans of the arc, as fractions, covered by our own bullets
    List<double[]> shadows_ = new ArrayList<double[]>();

    public BulletFollower(
            Point2D.Double firePos,
            Point2D.Double targetPos,
            double velTarget,
            double headingTarget,
            double bulletPower,
            long turnInitial) {
        firePos_ = firePos;
        targetPos_ = targetPos;
        velTarget_ = velTarget;
        headingTarget_ = headingTarget;
        bulletPower_ = bulletPower;
        bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
        turnInitial_ = turnInitial;
        distance_ = firePos.distance(targetPos);
        double bearing = Math.atan2(
                targetPos.getX() - firePos.getX(),
                targetPos.getY() - firePos.getY());
        double maxEscape = Math.asin(Rules.MAX_VELOCITY / bulletSpeed_);
        double counterClockwise = GetEscapeInField(bearing, -1.0, maxEscape);
        angleBegin_ = Utils.normalAbsoluteAngle(bearing - counterClockwise);
        angleArc_ = counterClockwise + GetEscapeInField(bearing, 1.0, maxEscape);
    }

    ////////////////////////////////////////////////////////////////
    /// the escape angle to one side, narrowed where the target would leave the field
    double GetEscapeInField(double bearing, double sense, double maxEscape) {
        double angle = 0.0;
        while (angle + angleStep_ <= maxEscape) {
            double next = bearing + sense * (angle + angleStep_);
            if (StatusBuilder.IsOut(new Point2D.Double(
                    firePos_.getX() + Math.sin(next) * distance_,
                    firePos_.getY() + Math.cos(next) * distance_))) {
                return angle;
            }
            angle += angleStep_;
        }
        return angle;
    }

    ////////////////////////////////////////////////////////////////
    /// a bullet of ours crossed this wave moving from start to end in one turn
    public void AddShadow(Point2D.Double bulletStart, Point2D.Double bulletEnd) {
        double angleStart = Math.atan2(
                bulletStart.getX() - firePos_.getX(),
                bulletStart.getY() - firePos_.getY());
        double angleEnd = Math.atan2(
                bulletEnd.getX() - firePos_.getX(),
                bulletEnd.getY() - firePos_.getY());
        double valStart = Utils.normalAbsoluteAngle(angleStart - angleBegin_) / angleArc_;
        double valEnd = valStart + Utils.normalRelativeAngle(angleEnd - angleStart) / angleArc_;
        shadows_.add(new double[] {Math.min(valStart, valEnd), Math.max(valStart, valEnd)});
    }

    public boolean IsValuePostionOnShadow(double val) {
        for (double[] shadow : shadows_) {
            if (val >= shadow[0] && val <= shadow[1]) {
                return true;
            }
        }
        return false;
    }
}
