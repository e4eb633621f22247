/*
 * Counts grid ticks down to the next enemy wave. At zero it launches a wave only if BiterWaves
 * allows this grid to be attacked, then sets a new delay of waveAttackInterval plus a random
 * offset drawn with rollRange. Nothing happens while wave attacks are turned off.
 */
package com.MT.xxxtrigger50xxx.PowerGrid;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Pollution.BiterWaves;

public class GridWaveAttack {

    private PowerGrid grid;

    public GridWaveAttack(PowerGrid grid) {this.grid = grid;
    }

    private int nextWave = MineMain.waveAttackInterval + TUMaths.rollRange(-MineMain.waveAttackVariance, MineMain.waveAttackVariance);

    public void tickWaveSystem(){
        if (!MineMain.useWaveAttacks){return;}
        if (nextWave <= 0){
            if (BiterWaves.canBeAttacked(grid)) {
                BiterWaves.createWaveAttack(grid);
            }

            // The delay is redrawn whether or not a wave started, so a grid that cannot be
            // attacked waits a full interval before it is checked again.
            nextWave = MineMain.waveAttackInterval + TUMaths.rollRange(-MineMain.waveAttackVariance, MineMain.waveAttackVariance);
        } else {
            nextWave--;
        }
    }

}
