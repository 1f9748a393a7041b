/*
 * Checks the data rules that other parts of the app build on, each test using the database and
 * preferences that AppTestBase resets. The tests cover the whitelist table's key and what it
 * refuses, how phone numbers are normalised, the order in which SystemChecker reports errors,
 * panic-history queries grouped by session and read state, and the app folder listing. They call
 * the real helper classes and check their return values rather than screens.
 */
package com.dalratro.x_igent_app;

import android.content.Context;
import android.location.LocationManager;

import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.StorageUtil;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.SystemChecker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: whitelist table, phone format, system check bits, panic-history queries. */
public class CoreRulesTest extends AppTestBase {

    @Test
    public void whitelistRefusesDuplicateOrEmptyPhone() {
        // The phone number is the whitelist key. Insert returns a positive row id for a new phone
        // and -1 for a repeated, blank or null phone or a null entry, and none of the refused rows
        // is stored, as the later count of one shows.
        DatabaseHelperWhitelist db = new DatabaseHelperWhitelist(context);
        assertTrue(db.insertWhitelist(new Whitelist("Ani", "08123456", Whitelist.USER_REGISTERED)) > 0);
        assertEquals(-1, db.insertWhitelist(new Whitelist("Other", "08123456", Whitelist.USER_NON_REGISTERED)));
        assertEquals(-1, db.insertWhitelist(new Whitelist("Empty", " ", Whitelist.USER_NON_REGISTERED)));
        assertEquals(-1, db.insertWhitelist(new Whitelist("None", null, Whitelist.USER_NON_REGISTERED)));
        assertEquals(-1, db.insertWhitelist(null));
        List<Whitelist> all = db.getAllWhitelist();
        assertEquals(1, all.size());
        assertEquals("Ani", all.get(0).getName());
        assertEquals(Whitelist.USER_REGISTERED, all.get(0).getStatusRegister());
        // an edit may change the key; the old phone is then free
        assertEquals(1, db.updateWhitelist(new Whitelist("Ani", "0877777777", Whitelist.USER_UNCONFIRMED), "08123456"));
        // After the update reports one changed row, the old phone finds nothing and the new phone
        // carries the new status.
        assertNull(db.getWhitelist("08123456"));
        assertEquals(Whitelist.USER_UNCONFIRMED, db.getWhitelist("0877777777").getStatusRegister());
        // Delete returns the number of rows removed for that phone, after which the table is
        // empty.
        assertEquals(1, db.deleteWhitelist("0877777777"));
        assertEquals(0, db.getRowCount());
    }

    @Test
    public void phoneNormalisation() {
        // From these cases, a leading +62 becomes 0, and spaces and dashes are dropped. Another
        // country code only loses its plus, so +1 555-1234 becomes 15551234.
        assertEquals("081234567", StringUtil.getStringFromPhoneFormat("+62 812-345-67"));
        assertEquals("0812345", StringUtil.getStringFromPhoneFormat("0812 345"));
        assertEquals("15551234", StringUtil.getStringFromPhoneFormat("+1 555-1234"));
        // A five-digit number is refused both ways: the formatter gives null and isInvalidPhone is
        // true, while six digits pass.
        assertNull(StringUtil.getStringFromPhoneFormat("  12345  "));
        assertNull(StringUtil.getStringFromPhoneFormat(null));
        assertTrue(StringUtil.isInvalidPhone(" 12345 "));
        assertFalse(StringUtil.isInvalidPhone("123456"));
    }

    /**
     * checkAllError returns a single code, chosen in a fixed order. GPS off with the network on
     * and an empty whitelist gives ERROR_ALL. With GPS on, the empty whitelist gives
     * ERROR_WHITELIST. After a whitelist entry is added, the network being off gives ERROR_GPS.
     * With both providers on, only the phone is left to check.
     */
    @Test
    public void systemCheckerErrorBits() {
        // ShadowLocationManager lets the test switch each location provider on or off without a
        // device.
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(SystemChecker.ERROR_ALL, SystemChecker.checkAllError(context));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(SystemChecker.ERROR_WHITELIST, SystemChecker.checkAllError(context));

        // The status is passed as the literal 1; only the presence of some entry matters for the
        // checker.
        new DatabaseHelperWhitelist(context).insertWhitelist(new Whitelist("Ani", "08123456", 1));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // no phone saved either, but the phone is checked only when all else passes
        assertEquals(SystemChecker.ERROR_GPS, SystemChecker.checkAllError(context));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(SystemChecker.ERROR_PHONE_NUMBER, SystemChecker.checkAllError(context));
        pref.saveStringPreference(MainPreference.KEY_PHONE, "0812");
        // A saved phone of four characters still gives ERROR_PHONE_NUMBER, and one of five gives
        // NORMAL.
        assertEquals(SystemChecker.ERROR_PHONE_NUMBER, SystemChecker.checkAllError(context));
        pref.saveStringPreference(MainPreference.KEY_PHONE, "08123");
        assertEquals(SystemChecker.NORMAL, SystemChecker.checkAllError(context));
    }

    private static Logger row(String email, long session, long dateTime, int logType, boolean read) {
        // Name, phone, status, coordinates, accuracy, provider and confirm state are fixed, so
        // rows differ only in email, session, time, log type and read flag.
        return new Logger("Name", email, "0812345", Logger.LOG_STATUS_EMERGE_RECEIVE, -6.2, 106.8, null,
                dateTime, session, logType, false, 5f, "gps", Logger.LOG_CONFIRM_NONE, read);
    }

    private static List<Long> dateTimes(List<Logger> rows) {
        // Reduces rows to their times, so both the order and the content can be compared as one
        // list.
        List<Long> list = new ArrayList<>();
        for (Logger logger : rows) list.add(logger.getDateTime());
        return list;
    }

    @Test
    public void panicHistoryQueriesBySession() {
        DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(context);
        // Person a has session 100 at times 1000, 3000 and 2000, inserted out of order, plus a
        // read session 200. Person b has session 100 and session 300, the latter of another log
        // type.
        db.insertLogger(row("a@x.id", 100, 1000, Logger.LOG_TYPE_PANIC_WHITELIST, false));
        db.insertLogger(row("a@x.id", 100, 3000, Logger.LOG_TYPE_PANIC_WHITELIST, false));
        db.insertLogger(row("a@x.id", 100, 2000, Logger.LOG_TYPE_PANIC_WHITELIST, false));
        db.insertLogger(row("a@x.id", 200, 5000, Logger.LOG_TYPE_PANIC_WHITELIST, true));
        db.insertLogger(row("b@x.id", 100, 4000, Logger.LOG_TYPE_PANIC_WHITELIST, false));
        db.insertLogger(row("b@x.id", 300, 6000, Logger.LOG_TYPE_PANIC_COLLABORATION, false));

        // The boolean chooses the time order, true ascending and false descending. An unknown
        // session gives an empty list.
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), dateTimes(db.getUserLoggerBySession("a@x.id", 100, true)));
        assertEquals(Arrays.asList(3000L, 2000L, 1000L), dateTimes(db.getUserLoggerBySession("a@x.id", 100, false)));
        assertTrue(db.getUserLoggerBySession("a@x.id", 999, true).isEmpty());

        // Without a filter the result size is three, matching the distinct session ids 100, 200
        // and 300; the email-and-type form gives a's whitelist sessions 100 and 200.
        assertEquals(3, db.getUniqueSessionLogger().size());
        assertEquals(2, db.getUniqueSessionLogger(Logger.LOG_TYPE_PANIC_WHITELIST).size()); // per person
        assertEquals(2, db.getUniqueSessionLogger("a@x.id", Logger.LOG_TYPE_PANIC_WHITELIST).size());

        // unread sessions, not rows: a has one (100), everyone two (100, 300)
        assertEquals(1, db.getUnreadCount("a@x.id"));
        assertEquals(2, db.getUnreadCount());
        // reading a session's points marks its rows read, as MapsActivity does
        for (Logger logger : db.getUserLoggerBySession("a@x.id", 100, true)) {
            logger.setRead(true);
            db.updateLogger(logger);
        }
        // After a's three rows are saved as read, a has no unread session. The overall count stays
        // two because b's rows in sessions 100 and 300 are still unread.
        assertEquals(0, db.getUnreadCount("a@x.id"));
        assertEquals(2, db.getUnreadCount());
    }

    @Test
    public void appFolderListingIsEmptyBeforeTheFolderExists() {
        // The listing is an empty list, not null, before anything is written; after one write it
        // holds that file's name.
        assertTrue(StorageUtil.getFilesName().isEmpty());
        StorageUtil.writeToExternal("line\n", "log.txt");
        assertEquals(Arrays.asList("log.txt"), StorageUtil.getFilesName());
    }
}
