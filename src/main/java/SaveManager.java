import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager
{
    public SaveManager()
    {
        String[] slotNames = new String[] {"slota", "slotb", "slotv", "slotd"};
        this.recordLength = 60;

        this.labels = Bomberman.getMenuItems(1);

        recordBuffer = new byte[recordLength];
        values = new int[recordLength];
        emptyRecord = new byte[recordLength];
        emptyRecord[56] = 0;
    }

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

    final String loadSlot(int slot, boolean bool)
    {
        String label = this.labels[0];
        RecordStore recordStore = openStore();

        try
        {
            recordStore.getRecord(slot + 1, recordBuffer, 0);

            for (int i = 0; i < values.length; i++)
            {
                values[i] = (int)recordBuffer[i];
            }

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

        if (bool)
        {
            PlayerState playerState;
            playerState = Bomberman.menuRenderer.playerState;
            playerState.musicOn = intToBool(values[0]);
            playerState.sfxOn = intToBool(values[1]);
            playerState.hintsOn = intToBool(values[2]);
            playerState.bombs = values[3];
            PlayerState.level = values[4];
            playerState.continues = values[5];
            playerState.score = values[6] + values[7]*10 + values[8]*100 + values[9]*1000;
            playerState.extraLife = values[10]*10;
            playerState.speedLevel = values[11];
            playerState.powerLevel = values[12];
            playerState.bombLevel = values[13];
            playerState.highScore = values[14] + values[15]*10 + values[16]*100 + values[17]*1000;
            playerState.kills = values[18];
            playerState.time = values[19] + values[20]*10 + values[21]*100 + values[22]*1000;
            playerState.totalScore = values[23] + values[24]*10 + values[25]*100 + values[26]*1000 + values[27]*10000;
            playerState.rank = values[28];
            playerState.rankTier = values[29];
            playerState.hasKey = intToBool(values[30]);
            playerState.coins = values[31];
            playerState.keys = values[32];
            playerState.hasShield = intToBool(values[33]);
            playerState.hasSpeed = intToBool(values[34]);
            playerState.hasPower = intToBool(values[35]);
            PlayerState.gold = values[36]*10;
            playerState.mode = values[37];
            playerState.fullscreen = intToBool(values[38]);
            playerState.soundEffects = intToBool(values[39]);
            playerState.world = values[40];
            playerState.zone = values[41];
            playerState.slot = values[42];
            playerState.tutorialDone = intToBool(values[43]);
            Bomberman.menuRenderer.continueCount = values[44];
            playerState.bonusScore = values[45] + values[46]*10 + values[47]*100 + values[48]*1000;
            playerState.bestTime = values[49] + values[50]*10 + values[51]*100 + values[52]*1000;
            playerState.totalTime = values[53] + values[54]*10 + values[55]*100 + values[56]*1000;
            Bomb.globalY = values[57];
            MenuCanvas.shopCanvas = values[58];
        }

        return label;
    }

    final void saveSlot(int slot, int n)
    {
        RecordStore recordStore = openStore();
        PlayerState playerState = Bomberman.menuRenderer.playerState;

        values[0] = boolToInt(playerState.musicOn);
        values[1] = boolToInt(playerState.sfxOn);
        values[2] = boolToInt(playerState.hintsOn);
        values[3] = playerState.bombs;
        values[4] = PlayerState.level;
        values[5] = playerState.continues;
        values[6] = playerState.score % 10;
        values[7] = playerState.score % 1000 % 100 / 10;
        values[8] = playerState.score % 1000 / 100;
        values[9] = playerState.score / 1000;
        values[10] = playerState.extraLife / 10;
        values[11] = playerState.speedLevel;
        values[12] = playerState.powerLevel;
        values[13] = playerState.bombLevel;
        values[14] = playerState.highScore % 10;
        values[15] = playerState.highScore % 1000 % 100 / 10;
        values[16] = playerState.highScore % 1000 / 100;
        values[17] = playerState.highScore / 1000;
        values[18] = playerState.kills;
        values[19] = playerState.time % 10;
        values[20] = playerState.time % 1000 % 100 / 10;
        values[21] = playerState.time % 1000 / 100;
        values[22] = playerState.time / 1000;
        values[23] = playerState.totalScore % 10;
        values[24] = playerState.totalScore % 10000 % 1000 % 100 / 10;
        values[25] = playerState.totalScore % 10000 % 1000 / 100;
        values[26] = playerState.totalScore % 10000 / 1000;
        values[27] = playerState.totalScore / 10000;
        values[28] = playerState.rank;
        values[29] = playerState.rankTier;
        values[30] = boolToInt(playerState.hasKey);
        values[31] = playerState.coins;
        values[32] = playerState.keys;
        values[33] = boolToInt(playerState.hasShield);
        values[34] = boolToInt(playerState.hasSpeed);
        values[35] = boolToInt(playerState.hasPower);
        values[36] = PlayerState.gold / 10;
        values[37] = playerState.mode;
        values[38] = boolToInt(playerState.fullscreen);
        values[39] = boolToInt(playerState.soundEffects);
        values[40] = playerState.world;
        values[41] = playerState.zone;
        values[42] = playerState.slot;
        values[43] = boolToInt(playerState.tutorialDone);
        values[44] = Bomberman.menuRenderer.continueCount;
        values[45] = playerState.bonusScore % 10;
        values[46] = playerState.bonusScore % 1000 % 100 / 10;
        values[47] = playerState.bonusScore % 1000 / 100;
        values[48] = playerState.bonusScore / 1000;
        values[49] = playerState.bestTime % 10;
        values[50] = playerState.bestTime % 1000 % 100 / 10;
        values[51] = playerState.bestTime % 1000 / 100;
        values[52] = playerState.bestTime / 1000;
        values[53] = playerState.totalTime % 10;
        values[54] = playerState.totalTime % 1000 % 100 / 10;
        values[55] = playerState.totalTime % 1000 / 100;
        values[56] = playerState.totalTime / 1000;
        values[57] = Bomb.globalY;
        values[58] = MenuCanvas.shopCanvas;

        this.values[45] = 0;    // value 45 is always saved as 0

        for (int i = 0; i < values.length; i++)
        {
            this.recordBuffer[i] = (byte) this.values[i];
        }

        try
        {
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
        try { recordStore.closeRecordStore();}
        catch (RecordStoreNotOpenException e) {}
        catch (RecordStoreException e) {}
    }

    byte[] recordBuffer;    // working buffer for reading/writing one save slot

    byte[] emptyRecord;     // template for empty (new game) slot

    int[] values;   // unpacked field values from a loaded record

    private int recordLength;   // number of bytes per save slot

    private String[] labels;    // slot labels
}
