/*
 * Checks three stores over a fresh Robolectric application. DeviceDB keeps the password in column
 * mk of table device in a form different from the typed text, yet getPass returns it as typed;
 * editPassword replaces it and null clears it. UserInfoDB writes a UserInfo into the QUpDB
 * database and reads the same fields back, with the password again not stored verbatim in User.mk.
 * BannerDB shows each saved banner set replacing the earlier one rather than adding to it.
 */
package com.mivitra.taxidriver.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.user.CompanyInfo;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the sign-in stores keep of the driver: the password encoded on disk and read back as typed,
 * the driver's record, and the ads banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoredCredentialsTest {

    @Test
    public void deviceStoreKeepsPasswordEncodedAndReadsItBack() {
        DeviceDB device = new DeviceDB(RuntimeEnvironment.getApplication());
        // The password holds a non-ASCII letter, so the encoding must round-trip more than plain
        // ASCII.
        device.addPhoneNumberAndCountry("5551234567", "{\"countryISO\":\"US\"}", "s3cret-Päss");

        // The raw query skips getPass, exposing what is actually stored on disk.
        Cursor cursor = device.getReadableDatabase().rawQuery("select mk from device", null);
        assertTrue(cursor.moveToFirst());
        String onDisk = cursor.getString(0);
        cursor.close();
        // This only shows the stored value differs from the typed text; the assertion below shows
        // it still decodes back to it.
        assertNotEquals("s3cret-Päss", onDisk);
        assertEquals("s3cret-Päss", device.getPass());

        device.editPassword("new one");
        assertEquals("new one", device.getPass());
        // Null is accepted and reads back as null rather than failing or giving an empty string.
        device.editPassword(null);
        assertNull(device.getPass());
    }

    @Test
    public void userRecordRoundTrip() {
        SQLiteDatabase db = new QUpDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        UserInfo user = new UserInfo();
        user.setUserId("drv1");
        user.setFirstName("Ana");
        user.setLastName("Lee");
        user.setPassword("pw 1");
        user.setFleetId("fleet9");
        user.setAvatar("/a.png");
        user.setPhoneFormat(new PhoneFormat("US", "5551234567", "+1 555-123-4567"));
        // The trailing true is what isForceMeter returns after the round trip below.
        user.setDriverInfo(new DriverInfo("DL-7", new CompanyInfo("Blue Cabs"), true));
        UserInfoDB.insertOrUpdateUser(db, user);

        Cursor cursor = db.rawQuery("select mk from User", null);
        assertTrue(cursor.moveToFirst());
        assertNotEquals("pw 1", cursor.getString(0));
        cursor.close();

        // queryUserInfo reads the single stored user back, undoing the password encoding seen in
        // the raw column.
        UserInfo read = UserInfoDB.queryUserInfo(db);
        assertEquals("drv1", read.getUserId());
        assertEquals("pw 1", read.getPassword());
        assertEquals("US", read.getPhoneFormat().getCountry());
        assertEquals("+1 555-123-4567", read.getPhoneFormat().getFull());
        assertEquals("Blue Cabs", read.getDriverInfo().getCompany().getName());
        assertTrue(read.getDriverInfo().isForceMeter());
        // The avatar comes back with a query part appended after a question mark, so only its
        // start is compared.
        assertTrue(read.getAvatar().startsWith("/a.png?"));
    }

    @Test
    public void bannersReplaceEarlierOnes() {
        SQLiteDatabase db = new QUpDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // An empty table yields null, not an empty list.
        assertNull(BannerDB.loadBanners(db));
        BannerDB.saveBanner(db, AdsBanner.get("{\"applyTo\":\"all\",\"banners\":[{\"_id\":\"b1\",\"image\":\"/x.png\"}]}"));
        BannerDB.saveBanner(db, AdsBanner.get("{\"applyTo\":\"drivers\",\"banners\":[{\"_id\":\"b2\",\"image\":\"/y.png\"},{\"_id\":\"b3\"}]}"));

        assertEquals("drivers", BannerDB.loadApplyTo(db));
        // Two banners, not three: the second save replaced the first save's single banner instead
        // of appending.
        assertEquals(2, BannerDB.loadBanners(db).size());
        assertEquals("/y.png", BannerDB.loadBanners(db).get(0).getImage());
        // The second banner has no image key and reads back with a null image.
        assertNull(BannerDB.loadBanners(db).get(1).getImage());
    }
}
