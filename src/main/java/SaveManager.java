/*
 * Stores player progress in the RMS record store "Bomberman6", one 60-byte record per save slot,
 * with record ID slot + 1. saveSlot copies fields from Bomberman.config.stats and a few static
 * fields into values, splitting multi-digit numbers into one decimal digit per entry, then casts
 * each entry to a byte and writes the record. loadSlot reads a record back, builds a menu label
 * from it and, if asked, reassembles the digits into the same fields. recordBuffer and values are
 * shared working arrays, so each call starts from whatever the previous call left in them.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager
{
    /**
     * loadSlot reads labels[0] to labels[2], so the menu returned by Bomberman.getMenuItems(1)
     * needs at least three entries. emptyRecord keeps Java's default of all zero bytes, so a fresh
     * slot has map 0 and loads with the default label.
     */
    public SaveManager()
    {
        this.recordLength = 60;

        this.labels = Bomberman.getMenuItems(1);

        recordBuffer = new byte[recordLength];
        values = new int[recordLength];
        emptyRecord = new byte[recordLength];
        emptyRecord[56] = 0;
    }

    /**
     * Opens the store, creating it if absent, and returns null when either RMS exception is
     * raised, because both are swallowed here.
     */
    static RecordStore openStore()
    {
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore("Bomberman6", true);
        }
        catch (RecordStoreNotFoundException e) {}
        catch (RecordStoreException e) {}

        return recordStore;
    }

    /**
     * Only exactly 1 gives true; 0 and every other value, including negative bytes, give false.
     */
    private static boolean intToBool(int n)
    {
        if (n == 1) {return true;}
        else {return false;}
    }

    static int boolToInt(boolean b)
    {
        if (b) {return 1;}
        else {return 0;}
    }

    /**
     * The label stays labels[0] when the record is missing, too long or unreadable, and in that
     * case values keep the previous call's contents, which apply then writes into the game state.
     */
    final String loadSlot(int slot, boolean apply)
    {
        String label = this.labels[0];
        RecordStore recordStore = openStore();

        try
        {
            // getRecord fills recordBuffer from offset 0; a record longer than the 60-byte buffer
            // raises ArrayIndexOutOfBoundsException, which is caught below.
            recordStore.getRecord(slot + 1, recordBuffer, 0);

            for (int i = 0; i < values.length; i++)
            {
                // Bytes are signed, so an entry saved as 200 reads back as -56.
                values[i] = recordBuffer[i];
            }

            // Entry 44 holds the current map, so a nonzero map marks a used slot. Entry 45 is the
            // ones digit of fuelLimit, which saveSlot always writes as 0, so records written by
            // this class take the map-and-money label. Example: money digits 5,4,3,2,1 in entries
            // 23 to 27 give 5 + 40 + 300 + 2000 + 10000 = 12345.
            if (values[44] != 0)
            {
                if (values[45] == 0) {
                    label = this.labels[1] + values[44] + ",$" + (values[23] + values[24]*10 + values[25]*100 + values[26]*1000 + values[27]*10000);
                }
                else {
                    label = this.labels[2];
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {}
        catch (InvalidRecordIDException e) {}
        catch (RecordStoreNotOpenException e) {}
        catch (RecordStoreException e) {}
        try { recordStore.closeRecordStore();}
        catch (RecordStoreNotOpenException e) {}
        catch (RecordStoreException e) {}

        if (apply)
        {
            PlayerState playerState;
            playerState = Bomberman.config.stats;
            playerState.canKick = intToBool(values[0]);
            playerState.ghost = intToBool(values[1]);
            playerState.invisible = intToBool(values[2]);
            playerState.extraBombs = values[3];
            playerState.step = values[4];
            playerState.lives = values[5];
            // Four decimal digits, ones first; entries 7,2,1,0 give 127.
            playerState.health = values[6] + values[7]*10 + values[8]*100 + values[9]*1000;
            playerState.maxFuel = values[10]*10;
            playerState.maxStep = values[11];
            playerState.maxDetonators = values[12];
            playerState.detonators = values[13];
            playerState.maxHealth = values[14] + values[15]*10 + values[16]*100 + values[17]*1000;
            playerState.detonatorsLeft = values[18];
            playerState.energy = values[19] + values[20]*10 + values[21]*100 + values[22]*1000;
            playerState.money = values[23] + values[24]*10 + values[25]*100 + values[26]*1000 + values[27]*10000;
            playerState.slotCount = values[28];
            playerState.invisibleSlot = values[29];
            playerState.keyPicked = intToBool(values[30]);
            playerState.speedSlot = values[31];
            playerState.freezeSlot = values[32];
            playerState.hasKey = intToBool(values[33]);
            playerState.hitReady = intToBool(values[34]);
            playerState.refuelling = intToBool(values[35]);
            // Stored as tenths, so remainders are lost: a maxEnergy of 255 saves as 25 and loads
            // as 250.
            PlayerState.maxEnergy = values[36]*10;
            playerState.kickSlot = values[37];
            playerState.hurt = intToBool(values[38]);
            playerState.gameOver = intToBool(values[39]);
            playerState.maxLives = values[40];
            playerState.hitCooldown = values[41];
            playerState.levelTimer = values[42];
            playerState.levelDone = intToBool(values[43]);
            Bomberman.config.currentMap = values[44];
            playerState.fuelLimit = values[45] + values[46]*10 + values[47]*100 + values[48]*1000;
            playerState.healthLimit = values[49] + values[50]*10 + values[51]*100 + values[52]*1000;
            playerState.fuel = values[53] + values[54]*10 + values[55]*100 + values[56]*1000;
            Bomb.flameRange = values[57];
            MenuCanvas.smsCredits = values[58];
        }

        return label;
    }

    /**
     * Each entry is cast to a byte when written, so a value must stay within -128 to 127 to load
     * back unchanged.
     */
    final void saveSlot(int slot, int n)
    {
        RecordStore recordStore = openStore();
        PlayerState playerState = Bomberman.config.stats;

        values[0] = boolToInt(playerState.canKick);
        values[1] = boolToInt(playerState.ghost);
        values[2] = boolToInt(playerState.invisible);
        values[3] = playerState.extraBombs;
        values[4] = playerState.step;
        values[5] = playerState.lives;
        // Example for health 1234: entries 6 to 9 become 4, 3, 2 and 1; the top entry takes
        // everything from the thousands up, so 12345 stores 12 there.
        values[6] = playerState.health % 10;
        values[7] = playerState.health % 1000 % 100 / 10;
        values[8] = playerState.health % 1000 / 100;
        values[9] = playerState.health / 1000;
        values[10] = playerState.maxFuel / 10;
        values[11] = playerState.maxStep;
        values[12] = playerState.maxDetonators;
        values[13] = playerState.detonators;
        values[14] = playerState.maxHealth % 10;
        values[15] = playerState.maxHealth % 1000 % 100 / 10;
        values[16] = playerState.maxHealth % 1000 / 100;
        values[17] = playerState.maxHealth / 1000;
        values[18] = playerState.detonatorsLeft;
        values[19] = playerState.energy % 10;
        values[20] = playerState.energy % 1000 % 100 / 10;
        values[21] = playerState.energy % 1000 / 100;
        values[22] = playerState.energy / 1000;
        // Money gets five digits: for 12345, 12345 % 10000 % 1000 % 100 / 10 = 45 / 10 = 4.
        values[23] = playerState.money % 10;
        values[24] = playerState.money % 10000 % 1000 % 100 / 10;
        values[25] = playerState.money % 10000 % 1000 / 100;
        values[26] = playerState.money % 10000 / 1000;
        values[27] = playerState.money / 10000;
        values[28] = playerState.slotCount;
        values[29] = playerState.invisibleSlot;
        values[30] = boolToInt(playerState.keyPicked);
        values[31] = playerState.speedSlot;
        values[32] = playerState.freezeSlot;
        values[33] = boolToInt(playerState.hasKey);
        values[34] = boolToInt(playerState.hitReady);
        values[35] = boolToInt(playerState.refuelling);
        values[36] = PlayerState.maxEnergy / 10;
        values[37] = playerState.kickSlot;
        values[38] = boolToInt(playerState.hurt);
        values[39] = boolToInt(playerState.gameOver);
        values[40] = playerState.maxLives;
        values[41] = playerState.hitCooldown;
        values[42] = playerState.levelTimer;
        values[43] = boolToInt(playerState.levelDone);
        values[44] = Bomberman.config.currentMap;
        values[45] = playerState.fuelLimit % 10;
        values[46] = playerState.fuelLimit % 1000 % 100 / 10;
        values[47] = playerState.fuelLimit % 1000 / 100;
        values[48] = playerState.fuelLimit / 1000;
        values[49] = playerState.healthLimit % 10;
        values[50] = playerState.healthLimit % 1000 % 100 / 10;
        values[51] = playerState.healthLimit % 1000 / 100;
        values[52] = playerState.healthLimit / 1000;
        values[53] = playerState.fuel % 10;
        values[54] = playerState.fuel % 1000 % 100 / 10;
        values[55] = playerState.fuel % 1000 / 100;
        values[56] = playerState.fuel / 1000;
        values[57] = Bomb.flameRange;
        values[58] = MenuCanvas.smsCredits;

        // Overwrites the ones digit of fuelLimit after it was split, so a fuelLimit of 357 loads
        // back as 350, and loadSlot picks the map-and-money label.
        this.values[45] = 0;    // value 45 is always saved as 0

        for (int i = 0; i < values.length; i++)
        {
            this.recordBuffer[i] = (byte) this.values[i];
        }

        try
        {
            // In a new, empty store the four added records take IDs 1 to 4, so setRecord can
            // address any slot from 0 to 3; another slot number raises InvalidRecordIDException,
            // which is caught.
            if (recordStore.getNumRecords() == 0)
            {
                // Create all 4 slots before writing real data into the target slot
                for (int i = 0; i < 4; i++)
                {
                    recordStore.addRecord(this.emptyRecord, 0, this.emptyRecord.length);
                }
            }
            recordStore.setRecord(slot + 1, this.recordBuffer, 0, this.recordBuffer.length);
        }
        catch (RecordStoreFullException e) {}
        catch (RecordStoreNotOpenException e) {}
        catch (RecordStoreException e) {}
        // Runs even when the write failed, because every write exception is caught above.
        try { recordStore.closeRecordStore();}
        catch (RecordStoreNotOpenException e) {}
        catch (RecordStoreException e) {}
    }

    /**
     * Shared by loadSlot and saveSlot, recordLength bytes long.
     */
    byte[] recordBuffer;    // working buffer for reading/writing one save slot

    byte[] emptyRecord;     // template for empty (new game) slot

    /**
     * One int per record byte; saveSlot fills it before writing and loadSlot reads it when
     * applying.
     */
    int[] values;   // unpacked field values from a loaded record

    /**
     * Set to 60 in the constructor and used to size all three arrays.
     */
    private int recordLength;   // number of bytes per save slot

    private String[] labels;    // slot labels
}
