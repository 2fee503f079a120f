package selsalix;

import selsalix.dataStructures.trees.KdTree;
import selsalix.dataStructures.trees.NearestNeighborIterator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

import robocode.util.Utils;

///////////////////////////////////////////////////////////////////////////////////
/// Predict where to move to avoid a threat taking the history search aproach
/// I used one class to predict moves and a diferent to replay the logged status
/// of the bullets and choose a movement. The logic is alliterally the same, but
/// when forms and timings change things can get confusing.
public class PredictorHistory {
    // save results for predictions of fire and move
    double minLimit_;
    /**
     * All three trees are keyed by status vectors from StatusBuilder and hold the target's
     * recorded offset; they share distFunc_, so every sample added to any of them widens the
     * bounds used to normalise all lookups.
     */
    KdTree<Double> lastFiredPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
    KdTree<Double> lastMovePosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
    KdTree<Double> lastEnemyPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
    SmartDistanceFunction distFunc_ = new SmartDistanceFunction(StatusBuilder.GetDimension());
    double[] danger_;
    double minDanger_;
    double maxDanger_;
    List<Point2D.Double> posiblePositions_;
    double fieldWidth_;
    double fieldHeight_;
    /**
     * nextwave_ is sized from nextWaveSlots_ when the object is built; changing nextWaveSlots_
     * afterwards leaves the array at the old length.
     */
    int nextWaveSlots_ = 10;
    double[] nextwave_ = new double[nextWaveSlots_];
    double turnsToReach_;

    public void SetLimit(double fieldWidth, double fieldHeight, double minLimit) {
        fieldWidth_ = fieldWidth;
        fieldHeight_ = fieldHeight;
        minLimit_ = minLimit;
    }

    public void AddMoveAvoidResult(double val, double[] status) {
        // The sample goes into the bounds before the tree, so the stored point always lies inside
        // the range the distance function normalises by.
        distFunc_.AddSample(status);
        lastMovePosition_.addPoint(status, val);

    }

    public void AddEnemyMoveResult(double val, double[] status) {
        distFunc_.AddSample(status);
        lastEnemyPosition_.addPoint(status, val);

    }

    public void AddResult(double val, double[] status) {
        distFunc_.AddSample(status);
        lastFiredPosition_.addPoint(status, val);

    }
    ///////////////////////////////////////////////////////////////////////
    /// using a bulletFollower chose an angle to use.
    /// calculate factor and manage another cornercases if you want to use this
    public double ChooseAngleToFire(
            BulletFollower bulletFollower,
            double[] status ) {
        double angleBegin = bulletFollower.angleBegin_;
        double angleArc = bulletFollower.angleArc_;
        double distance = bulletFollower.distance_;
        //TODO do some timming tests to find a optimal bullet width
        int unitsCeil = ((int)Math.round(Math.ceil(angleArc * distance / (minLimit_ * 2.0))) + 1) * 10;
        // res is half a bin width in arc fractions (1/140 for 70 bins), so inner bin i is centred
        // on i/unitsCeil, the same fraction used to build the angle below.
        double res = 1.0 / (unitsCeil * 2.0);
        double[] stats = new double[unitsCeil + 1];
        NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(status, unitsCeil*3, distFunc_);
        while(iterator.hasNext()) {
            Double doubleVal = iterator.next();
            double val = StatusBuilder.GetAbsoluteValueRelativeToAngle(bulletFollower, doubleVal);
            // Values off the edges of the arc, including ones outside [0, 1], collapse into the
            // two end bins with a flat weight of 1 instead of a distance weight.
            if (val < res) {
                stats[0] += 1.0;
            } else if (val > 1.0 - res) {
                stats[unitsCeil] += 1.0;
            } else {
                // For val in [res, 1-res] this yields ind from 1 to unitsCeil, so the array is
                // never overrun.
                double indD = (val - res) / (res * 2.0);
                int ind = (int)Math.round(Math.floor(indD + 1.0));
                // Closer neighbours weigh more: the weight is the remaining distance below the
                // maximum, squared.
                double factor = SmartDistanceFunction.GetMaxDistance() - iterator.distance();
                stats[ind] += factor * factor;
            }
        }
        double total = 0.0;
        for (int i = 0 ; i < unitsCeil + 1 ; i++) {
            total += stats[i];
        }
        // With no usable history, fire uniformly at random across the arc.
        if (total == 0) {
            return Utils.normalAbsoluteAngle(angleBegin + angleArc * (Utils.getRandom().nextDouble()));
        }
        // Weighted random pick: each bin is chosen in proportion to its accumulated weight.
        double ran = Utils.getRandom().nextDouble() * total;
        total = 0.0;
        for (int i = 0 ; i < unitsCeil + 1 ; i++) {
            total += stats[i];
            if (ran <= total) {
                return Utils.normalAbsoluteAngle(angleBegin + angleArc / (unitsCeil) * i);
            }
        }
        // this should never enter here, just to suppress the warning error
        return Utils.normalAbsoluteAngle(angleBegin + angleArc * (Utils.getRandom().nextDouble()));
    }

    ///////////////////////////////////////////////////////////////////////
    /// Loop all the avaliable positiion counting the historic instances of position
    /// TODO use some filter to get a dynamic insted of a hardcoded fov of the past
    public Point2D.Double ChooseSavePlace(
            List<Point2D.Double> posiblePositions,
            List<Integer> positionsTurns,
            BulletFollower bulletFollower,
            BulletFollower secondayBulletFollower,
            Point2D.Double statregicPoint,
            long turnNow,
            double idealDist) {
        int size = posiblePositions.size();
        double angleBegin = bulletFollower.angleBegin_;
        double angleArc = bulletFollower.angleArc_;

        double[] rangeMin = new double[size];
        double[] rangeMax = new double[size];
        posiblePositions_ = posiblePositions;
        danger_ = new double[size];
        maxDanger_ = -Double.MAX_VALUE;
        minDanger_ = Double.MAX_VALUE;
        int savestPos = 0;
        // Half-width of a position, in arc fractions. Example: minLimit 18, arc 0.5, distance 400
        // gives 18/200 = 0.09, so a position covers its angle ±0.09.
        double modifier = minLimit_ / (angleArc * bulletFollower.distance_);
        for (int i = 0 ; i < size ; i++) {
            Point2D.Double point = posiblePositions.get(i);
            double angle = Math.atan2(
                point.getX() - bulletFollower.firePos_.getX(),
                point.getY() - bulletFollower.firePos_.getY());
            // 0 means angleBegin and 1 means the end of the arc; points counter-clockwise of
            // angleBegin wrap to large values.
            angle = Utils.normalAbsoluteAngle(angle-angleBegin)/angleArc;
            rangeMin[i] = angle - modifier;
            rangeMax[i] = angle + modifier;
            danger_[i] = 0;
            // hard coded 100 to be shure that the value is big enough
            if (bulletFollower.IsValuePostionOnShadow(angle)) {
                danger_[i] -= 100;
            }
            if (bulletFollower.IsValuePostionOnShadow(rangeMin[i])) {
                danger_[i] -= 100;
            }
            if (bulletFollower.IsValuePostionOnShadow(rangeMax[i])) {
                danger_[i] -= 100;
            }
            // Each covered sample subtracts exactly 100, so these equality checks hold; two
            // covered samples score -500 and three score -1000, which strongly favours fully
            // shadowed spots.
            if (danger_[i] == -200) {
                danger_[i] = -500;
            } else if (danger_[i] == -300) {
                danger_[i] = -1000;
            }
            double dist = point.distance(bulletFollower.firePos_);
            double distObj = Math.abs(idealDist - dist);
            // Pull toward the strategic point, normalised by field size, so it adds 0 to 200
            // inside the field.
            danger_[i] += (
                    (Math.abs(point.getX() - statregicPoint.getX()) / fieldWidth_ +
                    Math.abs(point.getY() - statregicPoint.getY()) / fieldHeight_) * 100.0);
            // Example: idealDist 500 and dist 200 give distObj 300, raised to the fifth power ≈
            // 2.4e12, which outweighs every other term.
            if (dist < idealDist/2.0) {
                // too close to the shooter: rise danger sharply
                distObj = distObj * distObj * distObj * distObj * distObj;
            }
            danger_[i] += distObj;
        }

        double[] status = StatusBuilder.GetStatusArrayFromBulletFollower(bulletFollower);
        NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(
                status, size*3, distFunc_);
        while(iterator.hasNext()) {
            Double doubleVal = iterator.next();
            double val = StatusBuilder.GetAbsoluteValueRelativeToAngle(bulletFollower, doubleVal);
            // Shadowed offsets are skipped, since a bullet there cannot land.
            if (!bulletFollower.IsValuePostionOnShadow(val)) {
                for (int i = 0 ; i < size ; i++) {
                    if (val >= rangeMin[i] && val <= rangeMax[i]) {
                        // score is from  SmartDistanceFunction.GetMaxDistance() + danger
                        double factor = SmartDistanceFunction.GetMaxDistance() - iterator.distance();
                        // Recorded fire results count double compared with move-avoid results.
                        danger_[i] += (2.0* factor * factor) ;
                    }
                }
            }
        }
        // iterate for the move avoid results
        iterator = lastMovePosition_.getNearestNeighborIterator(status, size*3, distFunc_);
        while(iterator.hasNext()) {
            Double doubleVal = iterator.next();
            double val = StatusBuilder.GetAbsoluteValueRelativeToAngle(bulletFollower, doubleVal);
            if (!bulletFollower.IsValuePostionOnShadow(val)) {
                for (int i = 0 ; i < size ; i++) {
                    if (val >= rangeMin[i] && val <= rangeMax[i]) {
                        double factor = SmartDistanceFunction.GetMaxDistance() - iterator.distance();
                        danger_[i] += factor * factor ;
                    }
                }
            }
        }
        if (secondayBulletFollower != null) {
            // a virtual wave with stats for the next shoot
            // the same that the above but projected in the next wave

            for (int i = 0 ; i < nextWaveSlots_ ; i++) {
                nextwave_[i] = 0;
            }
            double[] status2 = StatusBuilder.GetStatusArrayFromBulletFollower(secondayBulletFollower);
            iterator = lastFiredPosition_.getNearestNeighborIterator(
                    status2, nextWaveSlots_*2, distFunc_);
            while (iterator.hasNext()) {
                Double doubleVal = iterator.next();
                double val = StatusBuilder.GetAbsoluteValueRelativeToAngle(
                        secondayBulletFollower, doubleVal);
                if (!secondayBulletFollower.IsValuePostionOnShadow(val)) {
                    // Offsets inside the arc map to slots 0 to 9 with triple weight; offsets past
                    // either edge go to the end slots with single weight.
                    int index = (int)Math.round(Math.floor(val * nextWaveSlots_));
                    double factor = SmartDistanceFunction.GetMaxDistance() - iterator.distance();
                    if (index < 0) {
                        nextwave_[0] += factor*factor;
                    } else if ( index > nextWaveSlots_ - 1) {
                        nextwave_[nextWaveSlots_ - 1] += factor*factor;
                    } else {
                        // higher score for slots inside the wave
                        nextwave_[index] += 3.0*factor*factor;
                    }
                }
            }

            // The distance of the first position stands in for all positions.
            double dist = posiblePositions.get(0).distance(secondayBulletFollower.firePos_);
            // Arc length of one slot divided by 4. Example: dist 400, arc 0.5 gives 400*0.5/10 =
            // 20, so 5.
            double elementTurns = dist * secondayBulletFollower.angleArc_ / nextWaveSlots_ / 4.0;
            // remove the turns that are passed since the wave was fired
            double turnToReach = (dist ) / (secondayBulletFollower.bulletSpeed_);
            turnToReach -= turnNow - secondayBulletFollower.turnInitial_;
            for (int i = 0 ; i < size ; i++) {
                Point2D.Double point = posiblePositions.get(i);
                //we have a hit probability in an arc, all we need to see now is the arc were we can be
                double turnToReachThis = turnToReach - positionsTurns.get(i);
                int nums = 0;
                // nums is how many slots to each side can still be reached before the wave
                // arrives. Example: 12 turns left with elementTurns 5 gives round(2.4) = 2, a
                // window of index ±2.
                if (turnToReachThis > 0) {
                    nums = (int) (Math.round(
                            turnToReachThis / elementTurns));
                }
                double angle = Math.atan2(
                        point.getX() - secondayBulletFollower.firePos_.getX(),
                        point.getY() - secondayBulletFollower.firePos_.getY());
                angle = Utils.normalRelativeAngle(angle - secondayBulletFollower.angleBegin_);
                double valPos = angle / secondayBulletFollower.angleArc_;
                int index = (int)Math.round(Math.floor(valPos * nextWaveSlots_));
                // a position outside the arc takes the end slot on its side, like the offsets
                if (index < 0) {
                    index = 0;
                } else if (index > nextWaveSlots_ - 1) {
                    index = nextWaveSlots_ - 1;
                }
                int startIndex = index - nums;
                int endIndex = index + 1 + nums;
                if (startIndex <= 0) {
                    startIndex = 0;
                }
                if (endIndex > nextWaveSlots_) {
                    endIndex = nextWaveSlots_;
                }
                // bullets are not aditive, we can get lucky...
                double minValInc = Double.MAX_VALUE;
                for (int j = startIndex ; j < endIndex ; j++) {
                    if (nextwave_[j] < minValInc) {
                        minValInc = nextwave_[j];
                    }
                }
                danger_[i] += minValInc;
            }
        }
        // find the safest spot
        for (int i = 0 ; i < size ; i++) {
            // maxDanger_ is used only for painting; a strict < keeps the earliest index on ties.
            if (danger_[i] > maxDanger_) {
                maxDanger_ = danger_[i];
            }
            if (danger_[i] < minDanger_) {
                minDanger_ = danger_[i];
                savestPos = i;
            }
        }
        Point2D.Double point = posiblePositions.get(savestPos);
        turnsToReach_ = positionsTurns.get(savestPos);
        // use a copy, its safer
        return new Point2D.Double(point.getX(), point.getY());
    }

    public void onPaint(Graphics2D g) {
        if (posiblePositions_ != null) {
            int size = posiblePositions_.size();
            for (int i = 0 ; i < size ; i++) {
                float dang = 0.0f;
                // When all dangers are equal every spot is drawn green, and the division by zero
                // is avoided.
                if (maxDanger_ > minDanger_) {
                    // Scales from green at the lowest danger to red at the highest; danger_ and
                    // posiblePositions_ come from the same ChooseSavePlace call, so their lengths
                    // match.
                    dang = (float)((danger_[i] - minDanger_) / (maxDanger_ - minDanger_));
                }
                g.setColor(new Color(dang, 1.0f - dang, 0.0f));
                g.drawRect(
                        (int)(posiblePositions_.get(i).getX() - 1.0),
                        (int)(posiblePositions_.get(i).getY() - 1.0),
                        2, 2);
            }
        }
    }

    public void PrintStatus(double[] status) {
        // print debug of the status
        for (int i = 0 ; i < StatusBuilder.GetDimension() ; i++) {
            System.out.printf("%f ", status[i]);
        }
        System.out.printf("\n");
    }
}
