/*
 * Holds the set of Mover objects as one Saveable record, with the latest instance kept in the
 * static db that both the constructor and onCreate set. eneableMoverDataBase builds the database
 * when db is null and moves each mover whose version is not 1 into it. loadData then runs
 * onCreate(false) for stored movers missing from Mover.getMovers(), and onSave saves each stored
 * mover.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.HashSet;

public class MoverDataBase extends Saveable {

    private static final long serialVersionUID = 751281453986394803L;
    public HashSet<Mover> saved = new HashSet<>();
    public static MoverDataBase db;

    public MoverDataBase() {
        super("Mover Data DB", "Mover Database");
        db = this;
    }

    @Override
    public void onCreate(boolean firstTime) {
        db = this;
    }

    public void addData(Mover mover) {
        saved.add(mover);
    }

    public void removeData(Mover mover) {
        saved.remove(mover);
    }

    public static void eneableMoverDataBase() {
        if (db == null) {
            // This local shadows the static field, but the constructor has already set the static
            // db, which the loop below uses.
            MoverDataBase db = new MoverDataBase();
            for (Mover mover : Mover.getMovers()) {
                if (mover.version != 1) {
                    mover.version = 1;
                    mover.setSave(false);
                    mover.setLoadOnStart(false);
                    mover.setDelete(true);
                    mover.getFile().delete();
                    MoverDataBase.db.addData(mover);
                }
            }
        }
        db.loadData();
    }

    public void loadData() {
        HashSet<Mover> runCreates = new HashSet<>(saved);
        runCreates.removeAll(Mover.getMovers());

        for (Mover mover : runCreates) {
            mover.onCreate(false);
        }

        MineUtil.sendBannerMessage(Mover.getMovers().size() + " Mover Data files loaded!");
    }

    @Override
    public void onSave() {
        for (Mover mover : saved) {
            mover.onSave();
        }
    }
}
