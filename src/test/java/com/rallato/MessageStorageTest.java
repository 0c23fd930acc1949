/*
 * Drives MessageStorage's SQL entry points the way JavaScript does and reads the answers from
 * Host's callback queue. It covers messages, fault logs, Wi-Fi passwords, secret keys, weather and
 * water statistics, and key-value pairs. Rows come back as lists of maps keyed by names the module
 * chooses, which can differ from the columns: a fault's faultCode comes back as faultType.
 */
package com.rallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallato.Module.RallaToModule.MessageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageStorageTest {
    private final Host host = new Host();
    private final MessageStorage storage = host.module("MessageStorage");

    /**
     * Takes the next answer and returns its first row; an empty answer fails with
     * IndexOutOfBoundsException.
     */
    private Map<?, ?> firstRow() throws InterruptedException {
        return (Map<?, ?>) ((List<?>) host.answer()).get(0);
    }

    @Test
    public void storesMessagesAndReadsThemBackAsMaps() throws InterruptedException {
        // Seven values with null first, so the table assigns the ID; the first row gets 1.
        storage.excute("insert into newmessagestorage values (null,'Filter','Change it','2026-12-17','appliance','D1','u1')");
        storage.get("select * from newmessagestorage", host.callback());
        List<?> rows = (List<?>) host.answer();
        assertEquals(1, rows.size());
        Map<?, ?> row = (Map<?, ?>) rows.get(0);
        // assertEquals(Object, Object) boxes 1 as an Integer, so the ID must come back as an
        // Integer, not a Long.
        assertEquals(1, row.get("ID"));
        assertEquals("Change it", row.get("content"));
        assertEquals("appliance", row.get("from"));
        assertEquals("u1", row.get("userid"));
    }

    @Test
    public void faultLogBelongsToTheUserKeptInPreferencesNewestFirst() throws InterruptedException {
        // The user id kept here, u7, chooses the table faultstorageu7 that the calls below use.
        host.context.getSharedPreferences("useridsave", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
        storage.faultExcute("create table if not exists faultstorageu7 (guid integer primary key autoincrement,"
                + "userID text,deviceID text,faultCode text,faultDetail text,timeNow text)");
        storage.insertFaultWithFaultCode("u7", "D1", "E1", "dry", "09:00");
        storage.insertFaultWithFaultCode("u7", "D1", "E2", "hot", "10:00");
        storage.insertFaultWithFaultCode("u7", "D1", "E3", "cold", "11:00");
        // Guids run 1, 2, 3 in insert order, so this removes E2.
        storage.deleteFaultWithGUID(2);
        storage.selectAllFault(host.callback());
        List<?> faults = (List<?>) host.answer();
        assertEquals(2, faults.size());
        // Newest first: E3 (guid 3), then E1 (guid 1).
        assertEquals("E3", ((Map<?, ?>) faults.get(0)).get("faultType"));
        assertEquals(1, ((Map<?, ?>) faults.get(1)).get("guid"));
        // getFault runs the given SQL as written, here against the same table.
        storage.getFault("select * from faultstorageu7 where faultCode = 'E1'", host.callback());
        assertEquals("dry", firstRow().get("faultDetail"));
    }

    @Test
    public void faultLogWithoutAKeptUserIsTheDefaultOne() {
        // Without a kept user the table is faultstoragedefaultid, whatever user id is passed to
        // the insert.
        storage.faultExcute("create table faultstoragedefaultid (guid integer primary key autoincrement,"
                + "userID text,deviceID text,faultCode text,faultDetail text,timeNow text)");
        storage.insertFaultWithFaultCode("nobody", "D1", "E1", "dry", "09:00");
        storage.selectAllFault(host.callback());
        // poll does not wait, so this relies on selectAllFault answering before it returns.
        assertEquals(1, ((List<?>) host.answers.poll()[0]).size());
    }

    @Test
    public void wifiPasswordIsReplacedPerUserAndAppliance() throws InterruptedException {
        // A second insert for the same user and appliance replaces the first password rather than
        // adding a row.
        storage.insertWifiInfo("u1", "Home", "AA:01", "old", true);
        storage.insertWifiInfo("u1", "Home", "AA:01", "new", true);
        storage.getWifiInfo("u1", "AA:01", host.callback());
        Map<?, ?> info = (Map<?, ?>) host.answer();
        assertEquals("new", info.get("PASSWORD"));
        assertEquals("Home", info.get("ESSID"));
    }

    @Test
    public void wifiPasswordNotInsertedIsOnlyDeleted() throws InterruptedException {
        storage.insertWifiInfo("u1", "Home", "AA:01", "secret", true);
        // With the flag false, the stored entry is deleted and the new password is not written, so
        // the lookup answers an empty map.
        storage.insertWifiInfo("u1", "Home", "AA:01", "ignored", false);
        storage.getWifiInfo("u1", "AA:01", host.callback());
        assertTrue(((Map<?, ?>) host.answer()).isEmpty());
    }

    @Test
    public void secretKeysStatisticsAndKeyValues() throws InterruptedException {
        // Three columns: a null id, the account number, the key.
        storage.excute("insert into secretkeystorage values (null,'ACC-1','k3y')");
        storage.getSecretKey("select * from secretkeystorage", host.callback());
        Map<?, ?> key = firstRow();
        assertEquals("ACC-1", key.get("accountNum"));
        assertEquals("k3y", key.get("secretKey"));

        storage.excute("insert into weatherstorage values (null,'D1','sunny','2026-12-17')");
        storage.excute("insert into waterstorage values (null,'D1','12L','2026-12-17')");
        // The value column of either statistics table comes back as content.
        storage.getStatic("select * from weatherstorage", host.callback());
        assertEquals("sunny", firstRow().get("content"));
        storage.getStatic("select * from waterstorage", host.callback());
        assertEquals("12L", firstRow().get("content"));

        storage.excute("insert into keyvalue values (null,'language','zh')");
        storage.getValueByKey("select * from keyvalue where key = 'language'", host.callback());
        assertEquals("zh", host.answer());
        // A key with no row answers the string "false", not null or a Boolean.
        storage.getValueByKey("select * from keyvalue where key = 'missing'", host.callback());
        assertEquals("false", host.answer());
    }
}
