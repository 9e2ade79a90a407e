package lib;

import javax.microedition.rms.RecordStoreException;

/** The record-store calls of battle2, each handing on to javax.microedition.rms.RecordStore. */
public final class RecordStore {
    public static javax.microedition.rms.RecordStore cpenRecordStore(String name, boolean create) throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }

    public static void celeteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(name);
    }
}
