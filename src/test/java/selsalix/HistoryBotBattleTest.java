/*
 * Runs a three-round battle of HistoryBot against sample.Fire on an 800 by 600 field, with a
 * Robocode engine whose home is target. A listener gathers the robot's printed output every turn
 * and its results at the end. The test then checks that there are two robots, that some bullet
 * damage was dealt and that no output mentions an Exception.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/////////////////////////////////////////////////////////////////
/// a short battle on the Robocode home that the build lays out in target/
public class HistoryBotBattleTest {
    StringBuilder output_ = new StringBuilder();
    BattleResults result_;

    @Test
    public void FightsScoresAndLearnsWithoutErrors() {
        // the robot paints its danger map too
        System.setProperty("PAINTING", "true");
        // The engine reads its robots from the Robocode home under target.
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent e) {
                for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
                    // Matching by prefix picks the robot whatever follows its class name.
                    if (robot.getName().startsWith("selsalix.HistoryBot")) {
                        output_.append(robot.getOutputStreamSnapshot());
                    }
                }
            }

            public void onBattleCompleted(BattleCompletedEvent e) {
                for (BattleResults result : e.getIndexedResults()) {
                    if (result.getTeamLeaderName().startsWith("selsalix.HistoryBot")) {
                        result_ = result;
                    }
                }
            }
        });
        // Three rounds, so the static histories carry over at least twice.
        BattleSpecification battle = new BattleSpecification(3, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("selsalix.HistoryBot*,sample.Fire"));
        // True makes the call wait for the end of the battle, so result_ and output_ are filled
        // before the asserts.
        engine.runBattle(battle, true);
        engine.close();
        System.out.println(output_);

        assertEquals(2, battle.getRobots().length);
        assertTrue(result_.getBulletDamage() > 0);
        // A failure shows the whole output as its message.
        assertFalse(output_.toString(), output_.toString().contains("Exception"));
    }
}
