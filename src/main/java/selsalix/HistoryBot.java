/*
 * A one-on-one robot whose gun and movement each learn from a static PredictorHistory, so what is
 * learned survives from round to round. Each turn the run loop keeps the radar spinning, updates
 * the enemy waves, picks a place to drive to and records its own position, velocity and heading.
 * onScannedRobot reads a drop in enemy energy as a shot and builds an enemy wave from the enemy's
 * last scanned position toward the robot's recorded state of the turn before. It also retires the
 * robot's own waves once they reach the enemy, fires on the previous aim wave and starts a new
 * one. The hit events feed moveHistory_ and correct enemyEnergy_ so that only firing shows up as a
 * drop.
 */
package selsalix;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

///////////////////////////////////////////////////////////////////////////////////
/// 1 vs 1 robot: the gun and the movement each learn from a PredictorHistory.
/// The histories are static, so what is learned stays from round to round.
public class HistoryBot extends AdvancedRobot {
    // half a robot's width
    static final double minLimit_ = 18.0;
    /**
     * Used for every bullet and every aim wave, which gives 20 - 3 * 2 = 14 px per turn.
     */
    static final double firePower_ = 2.0;
    /**
     * Handed to ChooseSavePlace as the distance the movement aims to keep.
     */
    static final double idealDistance_ = 400.0;
    /**
     * Created only on the first round, when the static field is still null.
     */
    static PredictorHistory gunHistory_;
    static PredictorHistory moveHistory_;
    /**
     * Written at the end of each run loop iteration, so when a scan arrives these three hold the
     * state of the turn before, and that state becomes the target of a new enemy wave.
     */
    Point2D.Double myPos_;
    double myVel_;
    double myHeading_;
    /**
     * The position from the last scan, which becomes the origin of the next enemy wave before it
     * is overwritten.
     */
    Point2D.Double enemyPos_;
    double enemyEnergy_;
    // waves of the enemy bullets that are still on their way
    List<BulletFollower> enemyWaves_ = new ArrayList<BulletFollower>();
    // our waves that did not reach the enemy, with the bullet fired on them
    Map<BulletFollower, Bullet> myWaves_ = new LinkedHashMap<BulletFollower, Bullet>();
    // the wave the gun is turning to
    BulletFollower aimWave_;

    public void run() {
        double width = getBattleFieldWidth();
        double height = getBattleFieldHeight();
        // Each round the field size goes to StatusBuilder before any wave is built.
        StatusBuilder.SetDimesions(width, height);
        if (gunHistory_ == null) {
            gunHistory_ = new PredictorHistory();
            gunHistory_.SetLimit(width, height, minLimit_);
            moveHistory_ = new PredictorHistory();
            moveHistory_.SetLimit(width, height, minLimit_);
        }
        // The gun turns independently of the body and the radar of the gun, so turns set in
        // onScannedRobot are not thrown off by the other parts.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        while (true) {
            // the radar searches until the enemy is found, then onScannedRobot keeps it on him
            if (getRadarTurnRemainingRadians() == 0) {
                // An endless turn keeps the radar spinning until a scan sets a finite turn that
                // locks it on the enemy.
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
            }
            Point2D.Double myPos = new Point2D.Double(getX(), getY());
            // Waves are updated first, so Move only weighs the waves still on their way.
            FollowEnemyWaves(myPos);
            Move(myPos);
            // Stored after Move and before execute, so this is the position of the current turn.
            myPos_ = myPos;
            myVel_ = getVelocity();
            myHeading_ = getHeadingRadians();
            execute();
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        // Absolute bearing is the robot's heading plus the bearing relative to it.
        double bearing = getHeadingRadians() + e.getBearingRadians();
        Point2D.Double myPos = new Point2D.Double(getX(), getY());
        Point2D.Double enemyPos = new Point2D.Double(
                myPos.getX() + Math.sin(bearing) * e.getDistance(),
                myPos.getY() + Math.cos(bearing) * e.getDistance());
        // Doubling the remaining angle makes the radar overshoot past the enemy, so it sweeps back
        // over him on every turn.
        setTurnRadarRightRadians(Utils.normalRelativeAngle(bearing - getRadarHeadingRadians()) * 2.0);

        // a drop of energy is a bullet the enemy fired the turn before
        double drop = enemyEnergy_ - e.getEnergy();
        // A drop from 0.1 to 3 counts as a shot, for example 100 to 98 gives a wave of power 2 at
        // 14 px per turn. A previous scan and a recorded state are both needed to place it.
        if (enemyPos_ != null && myPos_ != null && drop >= Rules.MIN_BULLET_POWER && drop <= Rules.MAX_BULLET_POWER) {
            // The shot left on the turn before, from where the enemy was then, toward where the
            // robot was then.
            enemyWaves_.add(new BulletFollower(enemyPos_, myPos_, myVel_, myHeading_, drop, getTime() - 1));
        }
        enemyEnergy_ = e.getEnergy();
        enemyPos_ = enemyPos;

        // our waves that reach the enemy tell where he went
        Iterator<BulletFollower> waves = myWaves_.keySet().iterator();
        while (waves.hasNext()) {
            BulletFollower wave = waves.next();
            // The wave front is the bullet speed times the elapsed turns, for example 14 * 30 =
            // 420 px. Once it covers the enemy's distance, his current position is the outcome
            // that gets recorded.
            if (wave.bulletSpeed_ * (getTime() - wave.turnInitial_) >= wave.firePos_.distance(enemyPos)) {
                gunHistory_.AddResult(
                        StatusBuilder.GetValueOfPositionOnBulletFollower(wave, enemyPos),
                        StatusBuilder.GetStatusArrayFromBulletFollower(wave));
                // Removing through the iterator keeps the loop valid.
                waves.remove();
            }
        }

        // the gun turned to the last wave's angle: fire it when it is there
        if (aimWave_ != null && getGunHeat() == 0 && getGunTurnRemainingRadians() == 0) {
            // The bullet is paired with aimWave_, which the gun has been turning toward since the
            // last scan. A null bullet means nothing was fired, so the wave is not stored.
            Bullet bullet = setFireBullet(firePower_);
            if (bullet != null) {
                myWaves_.put(aimWave_, bullet);
            }
        }
        // A new aim wave is built on every scan, whether or not a bullet was fired.
        aimWave_ = new BulletFollower(myPos, enemyPos, e.getVelocity(), e.getHeadingRadians(), firePower_, getTime());
        double angle = gunHistory_.ChooseAngleToFire(
                aimWave_, StatusBuilder.GetStatusArrayFromBulletFollower(aimWave_));
        // The normalized difference turns the gun the shorter way.
        setTurnGunRightRadians(Utils.normalRelativeAngle(angle - getGunHeadingRadians()));
    }

    ////////////////////////////////////////////////////////////////
    /// shadows of our bullets on the enemy waves, and the waves that passed us unhurt
    void FollowEnemyWaves(Point2D.Double myPos) {
        Iterator<BulletFollower> waves = enemyWaves_.iterator();
        while (waves.hasNext()) {
            BulletFollower wave = waves.next();
            // Radius of the wave front this turn.
            double radius = wave.bulletSpeed_ * (getTime() - wave.turnInitial_);
            for (Bullet bullet : myWaves_.values()) {
                Point2D.Double bulletEnd = new Point2D.Double(bullet.getX(), bullet.getY());
                // The bullet's position one turn ago, found by stepping back along its heading by
                // its velocity.
                Point2D.Double bulletStart = new Point2D.Double(
                        bullet.getX() - Math.sin(bullet.getHeadingRadians()) * bullet.getVelocity(),
                        bullet.getY() - Math.cos(bullet.getHeadingRadians()) * bullet.getVelocity());
                // outside the wave a turn ago, inside now
                if (bullet.isActive() &&
                        bulletStart.distance(wave.firePos_) > radius - wave.bulletSpeed_ &&
                        bulletEnd.distance(wave.firePos_) <= radius) {
                    // Only bullets still active can cast a shadow.
                    wave.AddShadow(bulletStart, bulletEnd);
                }
            }
            // The front passed the robot by more than half a robot width without a hit, so the
            // position is recorded as an avoided one.
            if (radius > wave.firePos_.distance(myPos) + minLimit_) {
                moveHistory_.AddMoveAvoidResult(
                        StatusBuilder.GetValueOfPositionOnBulletFollower(wave, myPos),
                        StatusBuilder.GetStatusArrayFromBulletFollower(wave));
                waves.remove();
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    /// with an enemy wave on its way drive to the safest place we can reach
    void Move(Point2D.Double myPos) {
        BulletFollower nearest = null;
        BulletFollower next = null;
        double nearestTurns = Double.MAX_VALUE;
        double nextTurns = Double.MAX_VALUE;
        for (BulletFollower wave : enemyWaves_) {
            // Turns left until the wave reaches the robot, for example 280 / 14 - 5 elapsed = 15.
            double turns = wave.firePos_.distance(myPos) / wave.bulletSpeed_ - (getTime() - wave.turnInitial_);
            // The two smallest are kept: a new smallest pushes the old one into next.
            if (turns < nearestTurns) {
                next = nearest;
                nextTurns = nearestTurns;
                nearest = wave;
                nearestTurns = turns;
            } else if (turns < nextTurns) {
                next = wave;
                nextTurns = turns;
            }
        }
        // With no enemy wave the previous driving orders stand.
        if (nearest == null) {
            return;
        }
        List<Point2D.Double> places = new ArrayList<Point2D.Double>();
        List<Integer> turns = new ArrayList<Integer>();
        // Staying put is a candidate that takes 0 turns.
        places.add(myPos);
        turns.add(0);
        for (double dist = 25.0 ; dist <= 100.0 ; dist += 25.0) {
            // Sixteen directions 22.5 degrees apart on rings of 25, 50, 75 and 100 px, up to 65
            // candidates in all.
            for (int i = 0 ; i < 16 ; i++) {
                Point2D.Double place = new Point2D.Double(
                        myPos.getX() + Math.sin(Math.PI / 8.0 * i) * dist,
                        myPos.getY() + Math.cos(Math.PI / 8.0 * i) * dist);
                // Only places at least half a robot width from every wall are kept.
                if (place.getX() >= minLimit_ && place.getY() >= minLimit_ &&
                        place.getX() <= getBattleFieldWidth() - minLimit_ &&
                        place.getY() <= getBattleFieldHeight() - minLimit_) {
                    places.add(place);
                    // Turns to get there at 8 px per turn: 25, 50, 75 and 100 px take 4, 7, 10 and
                    // 13 turns.
                    turns.add((int)Math.ceil(dist / Rules.MAX_VELOCITY));
                }
            }
        }
        Point2D.Double place = moveHistory_.ChooseSavePlace(places, turns, nearest, next,
                new Point2D.Double(getBattleFieldWidth() / 2.0, getBattleFieldHeight() / 2.0),
                getTime(), idealDistance_);
        // drive backwards when it is behind us
        double angle = Utils.normalRelativeAngle(
                Math.atan2(place.getX() - myPos.getX(), place.getY() - myPos.getY()) - getHeadingRadians());
        double dist = place.distance(myPos);
        // A target more than 90 degrees off the heading is reached in reverse, for example 135
        // degrees becomes -45 degrees with a negative distance.
        if (Math.abs(angle) > Math.PI / 2.0) {
            angle = Utils.normalRelativeAngle(angle + Math.PI);
            dist = -dist;
        }
        setTurnRightRadians(angle);
        setAhead(dist);
    }

    ////////////////////////////////////////////////////////////////
    /// the enemy wave a bullet of his belongs to: the one whose front is nearest to it
    BulletFollower FindEnemyWave(Bullet bullet) {
        Point2D.Double bulletPos = new Point2D.Double(bullet.getX(), bullet.getY());
        BulletFollower found = null;
        double foundDiff = Double.MAX_VALUE;
        for (BulletFollower wave : enemyWaves_) {
            double diff = Math.abs(wave.bulletSpeed_ * (getTime() - wave.turnInitial_)
                    - wave.firePos_.distance(bulletPos));
            // A wave matches only at the same power within 0.001, and among the matches the one
            // whose front is closest to the bullet is chosen.
            if (Math.abs(wave.bulletPower_ - bullet.getPower()) < 0.001 && diff < foundDiff) {
                found = wave;
                foundDiff = diff;
            }
        }
        return found;
    }

    ////////////////////////////////////////////////////////////////
    /// an enemy bullet stopped: the place it reached is a place to avoid
    double[] AddEnemyBulletResult(Bullet bullet) {
        // With no matching wave nothing is recorded, and null goes back to the caller.
        BulletFollower wave = FindEnemyWave(bullet);
        if (wave == null) {
            return null;
        }
        double[] status = StatusBuilder.GetStatusArrayFromBulletFollower(wave);
        moveHistory_.AddResult(StatusBuilder.GetValueOfPositionOnBulletFollower(
                wave, new Point2D.Double(bullet.getX(), bullet.getY())), status);
        // Removed, so FollowEnemyWaves does not also record this wave as avoided.
        enemyWaves_.remove(wave);
        return status;
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // A hit gives the enemy 3 times the power back, and adding it keeps that gain from hiding
        // the next drop.
        enemyEnergy_ += Rules.getBulletHitBonus(e.getPower());
        double[] status = AddEnemyBulletResult(e.getBullet());
        if (status != null) {
            // The status is printed only when the robot was hit.
            moveHistory_.PrintStatus(status);
        }
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        AddEnemyBulletResult(e.getHitBullet());
    }

    public void onBulletHit(BulletHitEvent e) {
        // Power 2 deals 4 * 2 + 2 = 10 damage, and subtracting it keeps that loss from being read
        // as a shot.
        enemyEnergy_ -= Rules.getBulletDamage(e.getBullet().getPower());
    }

    public void onPaint(Graphics2D g) {
        moveHistory_.onPaint(g);
    }
}
