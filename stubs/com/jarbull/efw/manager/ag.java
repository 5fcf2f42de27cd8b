/*
 * Stand-in for the maker's framework class ag, which no registry serves: the game's settings,
 * kept as key and value records in an RMS record store.
 */
package com.jarbull.efw.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.SettingEntry;

public final class ag {

    private static final String STORE = "settings";

    ag() {
    }

    /**
     * The stored value, or null when the key is unset.
     */
    public String a(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                int id = find(store, key);
                if (id == 0) {
                    return null;
                }
                DataInputStream record = read(store.getRecord(id));
                record.readUTF();
                return record.readUTF();
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void a(SettingEntry entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(entry.key);
            out.writeUTF(entry.value);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                int id = find(store, entry.key);
                if (id == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(id, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static int find(RecordStore store, String key) throws RecordStoreException, IOException {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                if (key.equals(read(store.getRecord(id)).readUTF())) {
                    return id;
                }
            }
            return 0;
        } finally {
            records.destroy();
        }
    }

    /**
     * A record's stream; its first string is the key.
     */
    private static DataInputStream read(byte[] record) {
        return new DataInputStream(new ByteArrayInputStream(record));
    }
}
